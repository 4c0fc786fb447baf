/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test it starts and resets
 * ApiServer on its default port and grants location, camera and storage permissions. It also fixes
 * the last GPS location, installs a Picasso singleton once, and resets the static Constants fields
 * the screens read. Helpers drive the app from there: sign-in by answering the login request,
 * opening Home, reaching map instances, adding gallery pictures, simulating an offline device or a
 * failing server, and running the main looper until a condition holds. signInToHome chains
 * startWelcome, signInWith and openHome.
 */
package org.selleren.selleren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.facebook.login.LoginManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;

import org.selleren.selleren.HomeFragments.GmapFragment;
import org.selleren.selleren.Utils.Constants;

import stub.server.ApiServer;

/** The device (location, permissions) and the stand-in server that every test starts from. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * These coordinates serve both as the device's last known location and as every gallery
     * picture's location columns.
     */
    static final double LAT = 40.1792, LNG = 44.4991;
    /**
     * Static because Picasso accepts setSingletonInstance only once per process, and the tests
     * share one process.
     */
    private static boolean picassoSet;
    protected ApiServer server;
    private HttpServer unavailable;
    protected Application app;

    @Before
    public void setUpDevice() {
        // reset runs right after start, so each test begins from the server's initial data.
        server = ApiServer.start(ApiServer.DEFAULT_PORT);
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        if (!picassoSet) {
            // The host's Picasso fetches only from this machine (the user photo URL names Facebook's host)
            Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new OkHttp3Downloader(new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // Any other host fails with an IOException, which Picasso treats as a
                        // failed load, so image loads never leave the machine.
                        if (!chain.request().url().host().equals("127.0.0.1")) throw new IOException("not on this machine");
                        return chain.proceed(chain.request());
                    }).build())).build());
            picassoSet = true;
        }
        // Statics outlive an Android process here: start each test as a fresh start of the app
        Constants.successfullyAddedBugId = -1;
        Constants.globGridSelectedId = -1;
        Constants.openDrawer = false;
        Constants.globBugs = null;
    }

    @After
    public void stopUnavailableServer() {
        // Frees the port so the next test's ApiServer.start can bind it.
        if (unavailable != null) unavailable.stop(0);
        unavailable = null;
    }

    /** In the stand-in server's place: a server that answers every request with 503. Counts the requests. */
    AtomicInteger serverUnavailable() throws IOException {
        // The test server is stopped first so the 503 server can bind the same loopback port, and
        // requests sent to that port reach it.
        server.stop();
        AtomicInteger requests = new AtomicInteger();
        unavailable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ApiServer.DEFAULT_PORT), 0);
        unavailable.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unavailable.start();
        return requests;
    }

    /** The device goes offline; its settings app has the public wireless settings and no other network screen. */
    void offlineWithOnlyTheWirelessSettings() {
        // A null active network makes CheckNetwork report the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. The phone's network screen in openNetworkSettings therefore
        // fails, and its fallback to the registered wireless settings runs.
        shadowOf(app).checkActivities(true);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.WirelessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIRELESS_SETTINGS), settings);
    }

    /** Stands for the phone's gallery app: content://media.test/PATH is the file PATH in the app's files dir. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every URI yields one row: the file path under _data, plus the fixed coordinates.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "latitude", "longitude"});
            cursor.addRow(new Object[]{new File(getContext().getFilesDir(), uri.getPath()).getPath(), LAT, LNG});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A new picture of this colour in the gallery (the app's files dir, PATH in it): its content URI there. */
    Uri galleryPicture(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), name);
        // The name may contain subfolders, so the parent directories are created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers the provider under the authority that the returned URI uses.
        Robolectric.setupContentProvider(Gallery.class, "media.test");
        return Uri.parse("content://media.test/" + name);
    }

    /** The map that Home's map fragment shows. */
    static GoogleMap mapOf(HomeBugActivity home) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof GmapFragment) return mapOf((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map));
        }
        throw new AssertionError("no map fragment");
    }

    static GoogleMap mapOf(SupportMapFragment fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        // The callback may arrive later, so the array holds the map and waitFor runs the looper
        // until it is set.
        fragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    static void waitFor(Callable<Boolean> condition) {
        // Fails with "timed out" after 10 s. Between checks the looper is idled and the thread
        // sleeps 5 ms, so answers from server threads can be posted.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition, and interruptions of the sleep, become assertion
            // failures, so callers need no throws clause. The timeout's AssertionError is an Error
            // and passes through unchanged.
            throw new AssertionError(e);
        }
    }

    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Like waitFor but with no exit condition; it lets a fixed time pass so a test can show
        // that something did not happen.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts; both INVISIBLE and GONE read as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Welcome with its languages loaded. */
    static WelcomeActivity startWelcome() {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Welcome saves the languages into App's preferences, so a non-empty map together with a
        // hidden spinner means loading is done.
        waitFor(() -> !shown(welcome, R.id.progress) && App().getPreferences().getLanguages().size() > 0);
        return welcome;
    }

    static org.selleren.selleren.Utils.App App() {
        return org.selleren.selleren.Utils.App.getInstance();
    }

    /** Taps the login button and answers the sign-in screen with this account, as the Facebook app would. */
    static void signInWith(WelcomeActivity welcome, String token, String id, String name) {
        welcome.findViewById(R.id.fb_login).performClick();
        // The login library starts its screen for a result. The test answers that request directly
        // with the account extras, and no login UI runs.
        Intent request = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertTrue(LoginManager.ACTION_LOGIN.equals(request.getAction()));
        shadowOf(welcome).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_TOKEN, token).putExtra(LoginManager.EXTRA_USER_ID, id)
                .putExtra(LoginManager.EXTRA_NAME, name).putExtra(LoginManager.EXTRA_EMAIL, id + "@example.com"));
    }

    /** Signs in as Anna from Welcome; the finished Welcome, whose next started activity is Home. */
    static WelcomeActivity signInAsAnna() {
        WelcomeActivity welcome = startWelcome();
        signInWith(welcome, "fb-token-anna", "1001", "Anna Petrosyan");
        // Welcome finishes after a successful sign-in; once it has, its intent for Home has been
        // started.
        waitFor(welcome::isFinishing);
        return welcome;
    }

    /** Signs in as Anna from Welcome and opens the Home screen that Welcome starts, with its bugs loaded. */
    static HomeBugActivity signInToHome() {
        return openHome(shadowOf(signInAsAnna()).getNextStartedActivity());
    }

    static HomeBugActivity openHome(Intent intent) {
        final HomeBugActivity home = Robolectric.buildActivity(HomeBugActivity.class, intent).setup().get();
        // Home is ready when the bug list is in Constants.globBugs and the spinner is hidden.
        // setUpDevice sets globBugs to null, so a list left over from an earlier test cannot
        // satisfy this.
        waitFor(() -> Constants.globBugs != null && !shown(home, R.id.progress));
        return home;
    }

    static String latestDialogTitle() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is no longer showing. The title is read
        // from the support library's alertTitle view, so only such alert dialogs have one here.
        return dialog == null || !dialog.isShowing() ? null
                : ((android.widget.TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }
}
