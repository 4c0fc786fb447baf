/*
 * Robolectric tests of Home's map screen, run against the stub ApiServer: markers and their icons,
 * the filter panel, the marker popup and selection, and the offline and exit dialogs. They also
 * cover address lookup, the camera buttons and location updates. The markers helper maps markers
 * back to server bug ids by their coordinates, so assertions can talk in bug ids. The reload
 * helper counts "GET /api/bugs?" requests before a click, then waits for a newer request and a
 * hidden progress view. The cell and click helpers wrap grid taps and button taps as Runnables, so
 * reload treats both the same way. The Geocoding shadow replaces Geocoder only in the test that
 * names it in @Config.
 */
package org.selleren.selleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import org.selleren.selleren.Models.LanguagesModel;
import org.selleren.selleren.Utils.Constants;
import org.selleren.selleren.Utils.MapIcons;

import stub.server.ApiServer;

public class HomeMapTest extends AppTestBase {

    /** The markers by the id of the server's bug at their position. */
    Map<Integer, Marker> markers(GoogleMap map) {
        // A TreeMap keeps the ids in ascending order, which makes failure messages readable. The
        // match uses exact double equality. A marker that matches no bug is left out, and bugs
        // sharing one point all map to the same marker.
        Map<Integer, Marker> shown = new TreeMap<>();
        for (Marker m : map.getMarkers())
            for (ApiServer.StoredBug b : server.bugs())
                if (b.latitude == m.getPosition().latitude && b.longitude == m.getPosition().longitude) shown.put(b.id, m);
        return shown;
    }

    /** Clicks like a user and waits for the bugs it reloads; returns the ids then on the map. */
    Set<Integer> reload(HomeBugActivity home, GoogleMap map, Runnable click) {
        // The count is taken before the click, so the wait needs a strictly newer request. A click
        // that sends no request would leave the wait unmet.
        long before = bugRequests();
        click.run();
        waitFor(() -> bugRequests() > before && !shown(home, R.id.progress));
        return markers(map).keySet();
    }

    long bugRequests() {
        return server.requestLog().stream().filter(r -> r.startsWith("GET /api/bugs?")).count();
    }

    static Set<Integer> set(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    static Runnable cell(HomeBugActivity home, int gridId, int position) {
        // The grid is looked up when the Runnable runs, not when it is built. This lets a cell be
        // prepared before its panel is on screen.
        return () -> {
            GridView grid = home.findViewById(gridId);
            // The click passes the child view, the position and the adapter's item id, as a real
            // tap does.
            grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        };
    }

    static Runnable click(HomeBugActivity home, int id) {
        return () -> home.findViewById(id).performClick();
    }

    static String text(HomeBugActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void theMapShowsAMarkerPerNearbyBugWithItsStateAndTheDrawerTheUser() {
        HomeBugActivity home = signInToHome();
        Map<Integer, Marker> shown = markers(mapOf(home));
        // all time at start; bug 5 is far away
        assertEquals(set(1, 2, 3, 4), shown.keySet());
        assertEquals(MapIcons.getNotCompletedIcons(1), shown.get(1).getIcon().getResourceId());
        assertEquals(MapIcons.getCompletedIcons(2), shown.get(2).getIcon().getResourceId());
        assertEquals(MapIcons.getCompletedIcons(1), shown.get(3).getIcon().getResourceId());
        assertEquals(MapIcons.getNotCompletedIcons(2), shown.get(4).getIcon().getResourceId());
        assertEquals("Anna Petrosyan", text(home, R.id.name_id_home));
        // This is the first letter of the name shown above, displayed next to the round user
        // image.
        assertEquals("A", text(home, R.id.image_for_name));
        assertTrue(shown(home, R.id.user_image_circle_view));
    }

    @Test
    public void eachFilterReloadsOnlyTheMatchingBugs() {
        HomeBugActivity home = signInToHome();
        GoogleMap map = mapOf(home);
        home.findViewById(R.id.filter_btn_home).performClick();
        // The filter panel is opened once, and the looper is idled so its grids have laid out
        // their children before any cell is clicked.
        idleFor(50);

        // "My bugs" leaves only bugs 1 and 3.
        assertEquals(set(1, 3), reload(home, map, click(home, R.id.my_bugs_switch_btn)));
        assertEquals(set(1, 2, 3, 4), reload(home, map, click(home, R.id.all_bugs_switch_btn)));
        // Lighting, then the completed ones of it; "All" categories keeps the status; completed tapped again: off
        assertEquals(set(2, 4), reload(home, map, cell(home, R.id.add_bug_cats_id, 2)));
        assertEquals(set(2), reload(home, map, cell(home, R.id.cat_bug_cats_id_grid, 2)));
        assertEquals(set(2, 3), reload(home, map, cell(home, R.id.add_bug_cats_id, 0)));
        assertEquals(set(1, 2, 3, 4), reload(home, map, cell(home, R.id.cat_bug_cats_id_grid, 2)));
        // last week, last month, back to last week
        assertEquals(set(1), reload(home, map, click(home, R.id.date_right_btn)));
        assertEquals(set(1, 2), reload(home, map, click(home, R.id.date_right_btn)));
        assertEquals(set(1), reload(home, map, click(home, R.id.date_left_btn)));
    }

    @Test
    public void aTappedMarkerFillsThePopupAndIsSelectedUntilClosed() {
        HomeBugActivity home = signInToHome();
        GoogleMap map = mapOf(home);
        Marker first = markers(map).get(1), second = markers(map).get(2);

        map.clickMarker(first);
        ImageView photo = home.findViewById(R.id.pin_popup_bug_img);
        waitFor(() -> photo.getDrawable() != null);
        ApiServer.StoredBug bug = server.bug(1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(bug.createdAt)),
                text(home, R.id.pin_popup_bug_date_time));
        // The popup cuts the description to 60 characters plus "...", longer than the list's 35.
        assertEquals(bug.description.substring(0, 60) + "...", text(home, R.id.pin_popup_bug_description));
        assertEquals("Ընթացքում", text(home, R.id.pin_popup_bug_status_text)); // in progress, in Armenian
        assertEquals("Anna Petrosyan", text(home, R.id.pin_popup_username));
        assertEquals(MapIcons.getSelectedIcons(1), first.getIcon().getResourceId());
        // The selected marker is raised to z-index 100. The 0 is the delta, so the match must be
        // exact.
        assertEquals(100, first.getZIndex(), 0);

        // Tapping the popup body opens the bug's details with the id in "ClickBugid".
        home.findViewById(R.id.pin_popup_content_layout).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutBugActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(1, about.getIntExtra("ClickBugid", -1));

        // another marker: the first is restored
        map.clickMarker(second);
        assertEquals(MapIcons.getNotCompletedIcons(1), first.getIcon().getResourceId());
        assertEquals("Street light broken", text(home, R.id.pin_popup_bug_description));
        assertEquals(MapIcons.getSelectedIcons(2), second.getIcon().getResourceId());

        home.findViewById(R.id.close_pin_popup_btn).performClick();
        // Closing the popup restores the normal icon and drops the marker below 100.
        assertEquals(MapIcons.getCompletedIcons(2), second.getIcon().getResourceId());
        assertTrue(second.getZIndex() < 100);

        // bug 3 has no photo: the popup shows none
        map.clickMarker(markers(map).get(3));
        // With no photo there is no drawable to wait for, so the test idles for a fixed time
        // before checking that none arrived.
        idleFor(100);
        assertNull(photo.getDrawable());
    }

    @Test
    public void aJustAddedBugWithoutPhotosIsSelectedAndItsMarkerOpensThePopup() {
        WelcomeActivity welcome = signInAsAnna();
        // This is set before Home is opened so that Home sees it on start.
        Constants.successfullyAddedBugId = 3; // as AddBugActivity leaves it; the server has no photo of it
        HomeBugActivity home = openHome(shadowOf(welcome).getNextStartedActivity());
        GoogleMap map = mapOf(home);
        Marker added = markers(map).get(3);
        // Bug 3 uses completed icon number 1, as in the first test, and while selected it shows
        // selected icon number 1.
        assertEquals(MapIcons.getSelectedIcons(1), added.getIcon().getResourceId());

        map.clickMarker(markers(map).get(1));
        // Clicking another marker takes the selection away and restores the added bug's completed
        // icon.
        assertEquals(MapIcons.getCompletedIcons(1), added.getIcon().getResourceId());
        map.clickMarker(added);
        // The popup shows the stored description exactly as the server holds it.
        assertEquals(server.bug(3).description, text(home, R.id.pin_popup_bug_description));
    }

    @Test
    public void withPlayServicesDisabledHomeStillLoadsTheBugs() {
        WelcomeActivity welcome = signInAsAnna();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // The Play services package is installed first, since a package has to be known to the
        // package manager before it can be disabled.
        app.getPackageManager().setApplicationEnabledSetting("com.google.android.gms", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        openHome(shadowOf(welcome).getNextStartedActivity());
        // The dashboard is still requested with Play services disabled.
        assertTrue(server.requestLog().stream().anyMatch(r -> r.startsWith("GET /api/dashboard")));
    }

    @Test
    public void offlineHomeAsksToOpenTheNetworkSettings() {
        HomeBugActivity home = signInToHome();
        offlineWithOnlyTheWirelessSettings();
        // A new Home is built from the old intent after going offline, so the check runs in its
        // onCreate path.
        HomeBugActivity offline = Robolectric.buildActivity(HomeBugActivity.class, home.getIntent()).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LanguagesModel.no_internet_contection_text, shadowOf(dialog).getTitle().toString());
        // The positive button must start the wireless settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());
    }

    @Test
    public void backAsksAndOkClosesTheApp() {
        HomeBugActivity home = signInToHome();
        // Back does not finish Home at once; it asks first, and only the positive button finishes
        // it.
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LanguagesModel.exit_confirmation_text, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(20);
        assertTrue(home.isFinishing());
    }

    /** The device's geocoder: the address of a point is its coordinates. Remembers the thread that asked. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * This field is volatile because it is written on whatever thread calls the geocoder and
         * read on the test thread.
         */
        static volatile Thread asker;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            asker = Thread.currentThread();
            Address address = new Address(Locale.US);
            // "%.4f" rounds each coordinate to four places. For example, 40.3 and 44.7 become
            // "40.3000, 44.7000", the text the test waits for below.
            address.setAddressLine(0, String.format(Locale.US, "%.4f, %.4f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = Geocoding.class)
    public void theMapCentresOnTheUserAndFollowsTheZoomAndMyLocationButtons() {
        HomeBugActivity home = signInToHome();
        GoogleMap map = mapOf(home);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-9);
        // Home starts at zoom 17, so one zoom in gives 18 and two zoom outs give 16.
        assertEquals(17, map.getCameraPosition().zoom, 0);
        // the centre's address, looked up off the main thread
        waitFor(() -> text(home, R.id.home_address_edittext).equals("40.1792, 44.4991"));
        // This asserts that the lookup ran off the main thread.
        assertNotEquals(Looper.getMainLooper().getThread(), Geocoding.asker);

        home.findViewById(R.id.zoom_in_btn).performClick();
        assertEquals(18, map.getCameraPosition().zoom, 0);
        home.findViewById(R.id.zoom_out_btn).performClick();
        home.findViewById(R.id.zoom_out_btn).performClick();
        assertEquals(16, map.getCameraPosition().zoom, 0);

        // the user moves the map away, then asks for their location
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(40.3, 44.7), 12, 0, 0)));
        waitFor(() -> text(home, R.id.home_address_edittext).equals("40.3000, 44.7000"));
        // My-location restores both target and zoom 17, whatever the camera showed before.
        home.findViewById(R.id.my_location_btn).performClick();
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(17, map.getCameraPosition().zoom, 0);
        waitFor(() -> text(home, R.id.home_address_edittext).equals("40.1792, 44.4991"));
    }

    @Test
    public void aLocationUpdateCentresAMapThatHadNoLocation() {
        WelcomeActivity welcome = signInAsAnna();
        // the device loses its fix before Home starts
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With no last known GPS location, Home starts with nothing to centre on, and no markers
        // are expected.
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        HomeBugActivity home = openHome(shadowOf(welcome).getNextStartedActivity());
        GoogleMap map = mapOf(home);
        assertTrue(map.getMarkers().isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        device.simulateLocation(fix);
        // Exact equality is used here because the camera target is expected to equal the very
        // double given to the simulated fix.
        waitFor(() -> map.getCameraPosition().target.latitude == LAT);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(17, map.getCameraPosition().zoom, 0);
    }
}
