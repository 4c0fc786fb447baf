/*
 * Static helpers for screens: a location check that can prompt with a two-button dialog, a jump to
 * the network settings, hiding the soft keyboard, building that dialog, and a fire-and-forget
 * upload of the device token. Dialog texts come from the static LanguagesModel fields; only the
 * button labels have English fallbacks. sendToken reads the session from Constants and the device
 * token from App's preferences, so it needs App created and the session fields filled first.
 */
package org.selleren.selleren.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.selleren.selleren.Models.LanguagesModel;

public class AppUtils {

    /**
     * Passed with the location settings screen, so the calling activity receives this code in
     * onActivityResult when the user comes back.
     */
    public static final int LOCATION_SETTINGS_REQUEST = 863;

    /** Location on? If not and showDialog, asks to turn it on: OK opens the settings, Cancel runs onCancel. */
    public static boolean isLocationEnabled(final Activity activity, boolean showDialog, DialogInterface.OnClickListener onCancel) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on if either the GPS or the network provider is enabled. A missing
        // LocationManager counts as off.
        boolean enabled = manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        // The return value is the state at the moment of the call. Turning location on from the
        // dialog is only seen by a later call.
        if (!enabled && showDialog) {
            showDialog(activity, LanguagesModel.location_error_text, LanguagesModel.location_error_message_text,
                    LanguagesModel.ok_text != null ? LanguagesModel.ok_text : "Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTINGS_REQUEST);
                        }
                    },
                    LanguagesModel.cancel_text != null ? LanguagesModel.cancel_text : "Cancel", onCancel);
        }
        return enabled;
    }

    /** Opens the phone's network settings, or the public wireless settings on a device that lacks that screen. */
    public static void openNetworkSettings(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.phone", "com.android.phone.NetworkSetting");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies the token. It belongs to the same window,
        // so the keyboard is still hidden.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showDialog(Context context, String title, String message,
                                  String positiveText, DialogInterface.OnClickListener positive,
                                  String negativeText, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        // A null label leaves that button out. A null listener keeps the button, and tapping it
        // only dismisses the dialog.
        if (positiveText != null) builder.setPositiveButton(positiveText, positive);
        if (negativeText != null) builder.setNegativeButton(negativeText, negative);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The colours are set after show because the dialog's button views exist only once it has
        // been created and shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#4997dd"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4997dd"));
    }

    /** Registers this device's token with the server under the current session. */
    public static void sendToken() {
        // The first argument joins the token type and the token with one space: type "Bearer" and
        // token "abc" give "Bearer abc". Both callbacks are empty, so the reply and any failure
        // are dropped and nothing is retried.
        RetrofitClient.getInstance().getApi()
                .sendToken(Constants.SESSION_TOKEN_TYPE + " " + Constants.SESSION_TOKEN, App.getInstance().getPreferences().getDeviceToken())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }
}
