// Host runner (not a test): starts the stand-in API server and the app's launcher activity under Robolectric,
// the app's host here, and prints what the Welcome screen shows. It does only the host's part: the device has a
// location and the user allows the location permission.
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.selleren.selleren.R;
import org.selleren.selleren.Utils.App;
import org.selleren.selleren.WelcomeActivity;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions outright, with no dialog; on a real device the user has
        // to grant them when the app asks at run time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(System.getProperty("latitude", "40.1792")));
        location.setLongitude(Double.parseDouble(System.getProperty("longitude", "44.4991")));
        location.setTime(System.currentTimeMillis());
        // Plants a fixed last-known GPS fix taken from the system properties, where a real device
        // reports whatever fix its provider last had.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (App.getInstance().getPreferences().getLanguages().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("Server: " + server.baseUrl());
        System.out.println("Welcome screen, device at " + location.getLatitude() + ", " + location.getLongitude());
        System.out.println("  languages offered: " + App.getInstance().getPreferences().getLanguages().values());
        TextSwitcher switcher = welcome.findViewById(R.id.language_textview);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < switcher.getChildCount(); i++) shown.append(((TextView) switcher.getChildAt(i)).getText());
        System.out.println("  language switcher shows: " + shown);
        System.out.println("  more languages to the right: "
                + (welcome.findViewById(R.id.welcome_select_right_img).getVisibility() == View.VISIBLE));
        System.out.println("  sign-in button: " + ((TextView) welcome.findViewById(R.id.fb_login)).getText());
        server.stop();
    }
}
