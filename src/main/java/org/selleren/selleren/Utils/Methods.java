/*
 * Static helpers: runtime permission checks that request whatever is missing, dp-to-pixel
 * conversion, a background colour fade, and sizing a ListView to its full content. Both permission
 * helpers go through checkPermissions and differ only in their permissions and request code. The
 * activity gets that code back in onRequestPermissionsResult.
 */
package org.selleren.selleren.Utils;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class Methods {

    /**
     * The two request codes differ, so the activity can tell which group's result has arrived.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 180;
    public static final int CAMERA_AND_STORAGE_REQUEST = 181;

    public static boolean checkLocationPermission(Activity activity) {
        return checkPermissions(activity, LOCATION_PERMISSION_REQUEST,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean checkCameraAndStorage(Activity activity) {
        return checkPermissions(activity, CAMERA_AND_STORAGE_REQUEST, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** True when all are granted; otherwise asks for the missing ones with requestCode. */
    private static boolean checkPermissions(Activity activity, int requestCode, String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        // Only the missing permissions are requested. A false return means the request is pending
        // and the answer comes later through the result callback.
        if (missing.isEmpty()) return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Multiplies by the display density without rounding: 16 dp at density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void colorAnimator(View view, int fromColor, int toColor) {
        ObjectAnimator animator = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(300);
        animator.start();
    }

    /** Gives a ListView inside a ScrollView the height of all its rows. */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        // AT_MOST with the list's current width lets each row wrap. A list not yet laid out has a
        // width of 0 here.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no convertView, only so it can be measured; the view
            // is then thrown away.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. Three rows of 50 px with 2 px dividers give 150 + 2·2 =
        // 154, and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
