/*
 * Robolectric tests for the screens that Home's navigation drawer leads to: Settings, Contact Us
 * and Achievements. Each test signs in through the base-class helpers, drives views by id and
 * reads the intents that activities start from their Robolectric shadows. Two kinds of static
 * state link the screens. Constants.openDrawer is set when Achievements is left and cleared once
 * Home has reopened its drawer. The LanguagesModel labels are rewritten when a language is picked
 * in Settings. A test therefore observes state that earlier steps in the same test have left
 * behind.
 */
package org.selleren.selleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import org.selleren.selleren.Models.LanguagesModel;
import org.selleren.selleren.Utils.Constants;

public class DrawerScreensTest extends AppTestBase {

    /** Clicks a drawer item of Home and returns the activity it starts. */
    private static Intent drawerItem(HomeBugActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // getNextStartedActivity removes the intent it returns from the shadow's queue. Calling
        // drawerItem several times in a row therefore gives each click its own intent rather than
        // the first one again.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDrawerItemsOpenSettingsContactUsAndAchievements() {
        HomeBugActivity home = signInToHome();
        assertEquals(SettingsActivity.class.getName(), drawerItem(home, R.id.nav_settings).getComponent().getClassName());
        assertEquals(ContactUsActivity.class.getName(), drawerItem(home, R.id.nav_callback).getComponent().getClassName());
        assertEquals(AchievementsActivity.class.getName(), drawerItem(home, R.id.nav_achivments).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void achievementsFitTheScreenAndASwipeOrBackReturnsToHomeWithTheDrawerOpen() {
        WelcomeActivity welcome = signInAsAnna();
        ActivityController<HomeBugActivity> home =
                Robolectric.buildActivity(HomeBugActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        // Home must have loaded its bugs and hidden its progress view before it is paused.
        // Otherwise its loading could still be running while Achievements is on top.
        waitFor(() -> Constants.globBugs != null && !shown(home.get(), R.id.progress));
        // Pausing leaves Home in the background while Achievements runs. The resume call further
        // down is what lets Home act on Constants.openDrawer.
        home.pause();

        AchievementsActivity achievements = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        assertEquals(LanguagesModel.awards_text, text(achievements, R.id.awards_title));
        // 720 px wide: ((720 / 2) * 2) / 3 = 240, 240 / 1.65 = 145
        for (int id : new int[] {R.id.achiev_img_1, R.id.achiev_img_2, R.id.achiev_img_3,
                R.id.achiev_img_4, R.id.achiev_img_5, R.id.achiev_img_6}) {
            assertEquals(240, achievements.findViewById(id).getLayoutParams().width);
            assertEquals(145, achievements.findViewById(id).getLayoutParams().height);
        }

        // a fast swipe to the right over the awards
        View content = achievements.findViewById(R.id.achievements_all_content);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The swipe moves along x = 50, 150, 250, 350 at y = 300, with times t, t+10, t+20 and
            // t+30. That is 300 px to the right in 30 ms.
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], 50 + 100 * i, 300, 0);
            content.dispatchTouchEvent(event);
            event.recycle();
        }
        // Finishing by swipe must also set the flag that tells Home to open its drawer.
        assertTrue(achievements.isFinishing());
        assertTrue(Constants.openDrawer);

        home.resume();
        DrawerLayout drawer = home.get().findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 50; frame++) { // the host draws no frames: run the drawer's slide as they would
            // 50 frames of 20 ms each give one second of looper time, which is enough for the
            // drawer to settle open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Home clears the flag once it has acted on it, so a later resume would not open the
        // drawer again.
        assertFalse(Constants.openDrawer);

        // A fresh Achievements activity is used to check that the back button takes the same path
        // as the swipe.
        achievements = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        achievements.findViewById(R.id.achievements_back_btn).performClick();
        assertTrue(achievements.isFinishing());
        assertTrue(Constants.openDrawer);
    }

    @Test
    public void theLanguageChosenInSettingsBecomesTheLabelsAndTheLocaleOfHomesRequests() {
        HomeBugActivity home = signInToHome();
        // Before anything is chosen in Settings, the stored locale is Armenian ("hy").
        assertEquals("hy", App().getPreferences().getLocale());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, drawerItem(home, R.id.nav_settings)).setup().get();
        assertEquals(LanguagesModel.settings_text, text(settings, R.id.settings_title));

        ListView list = settings.findViewById(R.id.settings_languages_list);
        int english = 0;
        while (!"English".equals(list.getAdapter().getItem(english))) english++;
        // The row view is built by the adapter itself, so the click reaches the list's item
        // listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(english, null, list), english, english);

        assertEquals("en", App().getPreferences().getLocale());
        assertEquals("Settings", LanguagesModel.settings_text);
        // Choosing a language finishes Settings and restarts Home, so the new labels are read on
        // the next start.
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeBugActivity.class.getName(), next.getComponent().getClassName());

        home = openHome(next);
        // Two dashboard requests are expected: the one from the Home opened at sign-in and the one
        // from the restarted Home.
        waitFor(() -> dashboardRequests().size() == 2);
        List<String> dashboards = dashboardRequests();
        // The first request still carries the old locale, which proves the locale changed between
        // the two requests.
        assertTrue(dashboards.get(0), dashboards.get(0).contains("locale=hy"));
        assertTrue(dashboards.get(1), dashboards.get(1).contains("locale=en"));
        assertEquals("Map", text(home, R.id.home_map_text_id));
    }

    private List<String> dashboardRequests() {
        // The request log is filtered by prefix, so query strings such as the locale stay in each
        // entry for the assertions.
        return server.requestLog().stream().filter(r -> r.startsWith("GET /api/dashboard")).collect(Collectors.toList());
    }

    @Test
    public void contactUsHandsTheTypedMessageToTheMailAppForTheSupportAddress() {
        signInToHome();
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals(LanguagesModel.callback_text, text(contact, R.id.contact_us_title));

        ((EditText) contact.findViewById(R.id.contact_us_message)).setText("The lamp on Abovyan street is broken");
        contact.findViewById(R.id.contact_us_send_btn).performClick();

        // The send button starts a chooser whose inner EXTRA_INTENT holds the actual SENDTO mail
        // intent.
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto recipient comes from the support_email string resource, and the typed text is
        // passed unchanged as EXTRA_TEXT.
        assertEquals("mailto:" + app.getString(R.string.support_email), mail.getDataString());
        assertEquals("The lamp on Abovyan street is broken", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
