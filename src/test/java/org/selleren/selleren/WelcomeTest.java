/*
 * Robolectric tests of the welcome screen against the stub server and the stub Facebook sign-in.
 * They cover the language switcher loaded for the device location, and a sign-in that reaches home
 * in the chosen language and stores the session. They also cover failed sign-ins, unavailable
 * languages, the offline dialog, a cancelled sign-in, going straight home while signed in until
 * log-out, and the dialog shown when location is off. Tests assert directly on shared static state
 * in Constants and LanguagesModel and on the app's preferences.
 */
package org.selleren.selleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

import org.selleren.selleren.Models.LanguagesModel;
import org.selleren.selleren.Utils.Constants;

public class WelcomeTest extends AppTestBase {

    /** The language the switcher holds (the host's TextSwitcher writes its texts into one child). */
    private static String shownLanguage(WelcomeActivity welcome) {
        TextSwitcher switcher = welcome.findViewById(R.id.language_textview);
        StringBuilder texts = new StringBuilder();
        // An empty child adds nothing, so the joined text is the one language shown.
        for (int i = 0; i < switcher.getChildCount(); i++) texts.append(((TextView) switcher.getChildAt(i)).getText());
        return texts.toString();
    }

    @Test
    public void languagesLoadForTheLocationAndTheSwitcherMovesBetweenThem() {
        // The test location is Yerevan, which decides the server's language order.
        WelcomeActivity welcome = startWelcome();
        // Yerevan: the server puts Armenian first
        assertEquals("Հայերեն", shownLanguage(welcome));
        // On the first language the left arrow is INVISIBLE rather than GONE, so it keeps its
        // space.
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.welcome_select_left_img).getVisibility());
        assertTrue(shown(welcome, R.id.welcome_select_right_img));

        welcome.findViewById(R.id.language_to_right).performClick();
        // English is the last language, so the right arrow hides.
        assertEquals("English", shownLanguage(welcome));
        assertTrue(shown(welcome, R.id.welcome_select_left_img));
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.welcome_select_right_img).getVisibility());

        // Another right click on the last language leaves it shown.
        welcome.findViewById(R.id.language_to_right).performClick();
        assertEquals("English", shownLanguage(welcome));
        welcome.findViewById(R.id.language_to_left).performClick();
        assertEquals("Հայերեն", shownLanguage(welcome));
    }

    @Test
    public void signInReachesHomeInTheChosenLanguageWithTheSessionStored() {
        WelcomeActivity welcome = startWelcome();
        // English is chosen before signing in; the locale and LanguagesModel texts then follow it.
        welcome.findViewById(R.id.language_to_right).performClick();
        // Signs in with a Facebook token, an account id and a name.
        signInWith(welcome, "fb-token-anna", "1001", "Anna Petrosyan");
        waitFor(welcome::isFinishing);

        assertEquals(HomeBugActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals("en", App().getPreferences().getLocale());
        assertEquals("Settings", LanguagesModel.settings_text);
        assertEquals("Bearer", Constants.SESSION_TOKEN_TYPE);
        // The session token must be saved under SESSION_TOKEN in My_PREFERENCES and match the one
        // in Constants.
        assertEquals(Constants.SESSION_TOKEN,
                welcome.getSharedPreferences("My_PREFERENCES", 0).getString("SESSION_TOKEN", null));
        assertEquals("Anna Petrosyan", Constants.USER_NAME);
        // After sign-in the app registers a device token for account 1001 on the server.
        waitFor(() -> !server.deviceTokens("1001").isEmpty());
    }

    @Test
    public void aSignInThatFailsStaysOnWelcomeSignedOut() {
        final WelcomeActivity welcome = startWelcome();
        // The server does not accept this account's token.
        signInWith(welcome, "fb-token-stranger", "999", "Stranger");
        waitFor(() -> server.requestLog().stream().anyMatch(r -> r.contains("oauth/token")));
        // Gives the failure response time to be handled before checking the screen.
        idleFor(300);
        assertFalse(welcome.isFinishing());
        assertFalse(shown(welcome, R.id.progress));
        assertFalse(App().getPreferences().isLogin());

        // Facebook gives no profile for the token: the server is not asked
        signInWith(welcome, "fb-token-anna", null, null);
        idleFor(300);
        assertFalse(shown(welcome, R.id.progress));
        // Only the first attempt reached oauth/token; the profile-less one stopped before any
        // request.
        assertEquals(1, server.requestLog().stream().filter(r -> r.contains("oauth/token")).count());

        // the server can't be reached
        server.stop();
        signInWith(welcome, "fb-token-anna", "1001", "Anna Petrosyan");
        waitFor(() -> !shown(welcome, R.id.progress));
        assertFalse(welcome.isFinishing());
        assertFalse(App().getPreferences().isLogin());
    }

    @Test
    public void languagesThatFailEndTheLoadingView() throws Exception {
        // The counter tracks requests that reach the unavailable server.
        AtomicInteger requests = serverUnavailable();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> !shown(welcome, R.id.progress));
        idleFor(300);
        // After the idle, exactly three requests have arrived and none follow.
        assertEquals(3, requests.get());

        stopUnavailableServer();
        // A fresh screen with nothing listening must also end its loading view.
        WelcomeActivity offline = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> !shown(offline, R.id.progress));
    }

    @Test
    public void aResultWhileOfflineAsksToOpenTheNetworkSettings() {
        WelcomeActivity welcome = startWelcome();
        offlineWithOnlyTheWirelessSettings();
        // before any login click, e.g. after the activity was recreated
        welcome.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // The no-internet dialog's positive button leads to the wireless settings.
        assertEquals(LanguagesModel.no_internet_contection_text, latestDialogTitle());
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());
    }

    @Test
    public void aCancelledSignInHidesTheLoadingView() {
        WelcomeActivity welcome = startWelcome();
        welcome.findViewById(R.id.fb_login).performClick();
        // The click shows the loading view and starts the sign-in screen for a result.
        assertTrue(shown(welcome, R.id.progress));
        // A cancelled result goes through the stub LoginManager to onCancel.
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_CANCELED, null);
        assertFalse(shown(welcome, R.id.progress));
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void aSignedInUserGoesStraightToHomeUntilLogOut() {
        HomeBugActivity home = signInToHome();
        // Clearing the token in memory shows that the next welcome restores it from storage.
        Constants.SESSION_TOKEN = null;

        WelcomeActivity second = org.robolectric.Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A signed-in user's welcome finishes at once and starts home.
        assertTrue(second.isFinishing());
        assertNotNull(Constants.SESSION_TOKEN);
        home = openHome(shadowOf(second).getNextStartedActivity());

        ((android.support.design.widget.NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        WelcomeActivity third = org.robolectric.Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(third.isFinishing());
    }

    private static WelcomeActivity welcomeWithLocationOff(android.app.Application app) {
        // Both the GPS and network providers are disabled before the screen is built, so it finds
        // location off.
        org.robolectric.shadows.ShadowLocationManager location = shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        location.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
        return org.robolectric.Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static android.widget.Button dialogButton(int which) {
        // Button of the most recent dialog, cast to the support AlertDialog.
        return ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which);
    }

    @Test
    public void locationOffAsksAndCancelStillLoadsTheLanguages() {
        welcomeWithLocationOff(app);
        dialogButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel still loads the languages, without a location.
        waitFor(() -> App().getPreferences().getLanguages().size() > 0);
        // Without a location the server offers English first
        assertEquals("en", App().getPreferences().getLanguageModels().keySet().iterator().next());
    }

    @Test
    public void locationOffOkOpensTheLocationSettingsAndTheReturnLoadsTheLanguages() {
        WelcomeActivity welcome = welcomeWithLocationOff(app);
        dialogButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the settings intent is started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The screen uses request code 863 for the location settings.
        assertEquals(863, settings.requestCode);
        // Returning cancelled from settings still loads the languages.
        shadowOf(welcome).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null);
        waitFor(() -> App().getPreferences().getLanguages().size() > 0);
    }
}
