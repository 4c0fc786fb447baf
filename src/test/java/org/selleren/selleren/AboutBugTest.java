/*
 * Robolectric tests of the bug details screen, run against the test server. Each test signs in
 * through AppTestBase, then opens the screen either from a marker on Home or directly with the
 * ClickBugid extra. It waits for loading to end before making its checks. The tests cover what an
 * open and a completed bug show, running without location permission, requests for an unknown bug,
 * like and unlike, comments with a gallery photo, blank comments, and the loading view when the
 * server is gone. server.bug and server.requestLog show what the app actually sent.
 */
package org.selleren.selleren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import org.selleren.selleren.Models.LanguagesModel;

import stub.server.ApiServer;

public class AboutBugTest extends AppTestBase {

    /** Taps the bug's marker on Home, then its popup, and opens the details screen that the popup starts. */
    private AboutBugActivity openFromHome(HomeBugActivity home, int bugId) {
        // The marker is matched on the stored bug's exact coordinates, so the app has to place
        // markers at the server's values without rounding.
        ApiServer.StoredBug bug = server.bug(bugId);
        GoogleMap map = mapOf(home);
        Marker marker = map.getMarkers().stream().filter(m -> m.getPosition().latitude == bug.latitude
                && m.getPosition().longitude == bug.longitude).findFirst().orElseThrow(AssertionError::new);
        map.clickMarker(marker);
        // Clicking the marker opens a popup, and tapping its content starts the details screen.
        // The test builds that screen itself from the captured intent.
        home.findViewById(R.id.pin_popup_content_layout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutBugActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(bugId, intent.getIntExtra("ClickBugid", -1));
        AboutBugActivity about = Robolectric.buildActivity(AboutBugActivity.class, intent).setup().get();
        // Both conditions must hold, so the helper returns only once the bug's data is on screen,
        // not merely when the spinner hides.
        waitFor(() -> !shown(about, R.id.about_bug_loading_view_rel) && !text(about, R.id.about_bug_description_text).isEmpty());
        return about;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    private static int likeIcon(AboutBugActivity about) {
        // Reads which drawable the like button's background was created from, so liked and
        // not-liked states can be compared by resource id.
        return shadowOf(about.findViewById(R.id.about_bug_like_btn).getBackground()).getCreatedFromResId();
    }

    private static List<String> commentTexts(AboutBugActivity about) {
        // Reads the comment texts from the adapter rather than from the row views, so the result
        // does not depend on the rows being laid out.
        ListView list = about.findViewById(R.id.comment_listview);
        return java.util.stream.IntStream.range(0, list.getAdapter().getCount())
                .mapToObj(i -> ((org.selleren.selleren.Models.ComentItem) list.getAdapter().getItem(i)).comment)
                .collect(Collectors.toList());
    }

    private static Marker onlyMarker(AboutBugActivity about) {
        List<Marker> markers = mapOf((SupportMapFragment) about.getSupportFragmentManager().findFragmentById(R.id.map_about_bug)).getMarkers();
        // The details map must show exactly one marker, the bug's own.
        assertEquals(1, markers.size());
        return markers.get(0);
    }

    private void sendComment(AboutBugActivity about, String text) {
        ((EditText) about.findViewById(R.id.about_bug_com_edittext)).setText(text);
        about.findViewById(R.id.about_bug_com_send_btn).performClick();
    }

    @Test
    public void detailsShowTheBugItsPhotosMarkerAndComments() {
        HomeBugActivity home = signInToHome();
        AboutBugActivity about = openFromHome(home, 1);
        ApiServer.StoredBug bug = server.bug(1);
        // signed in in Armenian, the language of Yerevan

        // "Republic Square, Yerevan, Armenia": the city, then the last part
        assertEquals("Yerevan", text(about, R.id.city_about_bug_name));
        assertEquals("Armenia", text(about, R.id.about_bug_address));
        // The expected text is the stored createdAt formatted in the default time zone with a US
        // locale and the pattern yyyy-MM-dd HH:mm.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date(bug.createdAt)),
                text(about, R.id.about_bug_date_time_text));
        assertEquals(bug.description, text(about, R.id.about_bug_description_text));
        // The status label appears in the signed-in language, and for this open bug it is drawn in
        // red.
        assertEquals("Ընթացքում", text(about, R.id.about_bug_status_text));
        assertEquals(Color.RED, ((TextView) about.findViewById(R.id.about_bug_status_text)).getCurrentTextColor());
        assertEquals("1", text(about, R.id.about_bug_likes_count_txt));
        // The single existing like comes from another user, id 1002, so the signed-in user's
        // button shows not_liked_icon.
        assertEquals(R.drawable.not_liked_icon, likeIcon(about));
        assertEquals("Ճանապարհներ", text(about, R.id.about_bug_cat_name));
        assertEquals("Anna Petrosyan", text(about, R.id.about_bug_user_name));
        assertTrue(shown(about, R.id.comment_listview));
        assertEquals(bug.comments.stream().map(c -> c.text).collect(Collectors.toList()), commentTexts(about));
        Marker marker = onlyMarker(about);
        assertEquals(bug.latitude, marker.getPosition().latitude, 1e-9);
        assertEquals(bug.longitude, marker.getPosition().longitude, 1e-9);
        // Category 1 with a bug that is not completed selects marker_1_open from MapIcons.
        assertEquals(R.drawable.marker_1_open, marker.getIcon().getResourceId());

        // a bug photo: tap = full size, back = the details again
        about.findViewById(R.id.about_bug_image1).performClick();
        assertTrue(shown(about, R.id.fullsize_comment_image_content));
        // Back must first close the full-size view without finishing the activity.
        about.onBackPressed();
        assertFalse(shown(about, R.id.fullsize_comment_image_content));
        assertFalse(about.isFinishing());

        // a completed bug that Anna likes
        AboutBugActivity done = openFromHome(home, 3);
        assertEquals("Ավարտված", text(done, R.id.about_bug_status_text));
        assertEquals(Color.parseColor("#10e14f"), ((TextView) done.findViewById(R.id.about_bug_status_text)).getCurrentTextColor());
        assertEquals("2", text(done, R.id.about_bug_likes_count_txt));
        // Bug 3's two likes include the signed-in user, so its button starts as liked_icon.
        assertEquals(R.drawable.liked_icon, likeIcon(done));
        assertEquals(R.drawable.marker_1_done, onlyMarker(done).getIcon().getResourceId());
        assertEquals(java.util.Collections.singletonList("Repainted last week, thanks!"), commentTexts(done));
    }

    @Test
    public void withoutTheLocationPermissionTheDetailsStillShowAll() {
        signInToHome();
        // Permissions are denied after sign-in, and the screen is then opened directly with the id
        // extra rather than through Home's map.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AboutBugActivity about = Robolectric.buildActivity(AboutBugActivity.class, new Intent().putExtra("ClickBugid", 1)).setup().get();
        waitFor(() -> !shown(about, R.id.about_bug_loading_view_rel) && !text(about, R.id.about_bug_description_text).isEmpty());
        assertEquals("Anna Petrosyan", text(about, R.id.about_bug_user_name));
        assertEquals(server.bug(1).comments.size(), commentTexts(about).size());
    }

    @Test
    public void aBugTheServerDoesNotHaveIsAskedForThreeTimes() {
        signInToHome();
        AboutBugActivity about = Robolectric.buildActivity(AboutBugActivity.class, new Intent().putExtra("ClickBugid", 99)).setup().get();
        // Nothing visible marks the end of the retries, so the looper runs for a fixed 500 ms
        // before the requests are counted.
        idleFor(500);
        assertFalse(shown(about, R.id.about_bug_loading_view_rel));
        // Id 99 is unknown to the server. Exactly three GET requests mean one first try and two
        // retries, after which the spinner is hidden.
        assertEquals(3, server.requestLog().stream().filter(r -> r.startsWith("GET /api/bug?")).count());
    }

    @Test
    public void aLikeOrCommentThatCannotReachTheServerEndsTheLoadingView() {
        AboutBugActivity about = openFromHome(signInToHome(), 1);
        // With the server stopped, both requests fail to connect, and each must still hide the
        // loading view.
        server.stop();
        about.findViewById(R.id.about_bug_like_btn).performClick();
        waitFor(() -> !shown(about, R.id.about_bug_loading_view_rel));
        sendComment(about, "Still there today.");
        // The spinner is visible while the comment request runs, which shows the send was
        // attempted.
        assertTrue(shown(about, R.id.about_bug_loading_view_rel));
        waitFor(() -> !shown(about, R.id.about_bug_loading_view_rel));
    }

    @Test
    public void likeThenUnlikeFollowTheServer() {
        AboutBugActivity about = openFromHome(signInToHome(), 1);
        about.findViewById(R.id.about_bug_like_btn).performClick();
        waitFor(() -> !shown(about, R.id.about_bug_loading_view_rel));
        assertEquals("2", text(about, R.id.about_bug_likes_count_txt));
        assertEquals(R.drawable.liked_icon, likeIcon(about));
        // 1001 is the user id used to sign in, so the server recorded the like for the signed-in
        // user.
        assertTrue(server.bug(1).likedBy.contains("1001"));

        about.findViewById(R.id.about_bug_like_btn).performClick();
        waitFor(() -> !shown(about, R.id.about_bug_loading_view_rel));
        assertEquals("1", text(about, R.id.about_bug_likes_count_txt));
        assertEquals(R.drawable.not_liked_icon, likeIcon(about));
        // After the unlike only the other user's like remains, and the count is back to 1.
        assertEquals(java.util.Collections.singleton("1002"), server.bug(1).likedBy);
    }

    @Test
    public void aCommentWithAGalleryPhotoReachesTheServerAndItsPhotoOpensFullSize() throws Exception {
        // The picture file is written before the screen opens, and galleryPicture registers the
        // provider that resolves its URI.
        Uri picture = galleryPicture("IMG_0001.png", Color.BLUE);
        AboutBugActivity about = openFromHome(signInToHome(), 1);

        about.findViewById(R.id.about_bug_com_photo_btn).performClick();
        Intent pick = shadowOf(about).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Answers the pick request as the gallery app would; the chosen picture's preview must
        // then be visible before sending.
        shadowOf(about).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(shown(about, R.id.comment_taked_image));

        sendComment(about, "Still there today.");
        waitFor(() -> !shown(about, R.id.about_bug_loading_view_rel));
        // The bug already had two comments, so the new one is appended at index 2.
        ApiServer.StoredComment stored = server.bug(1).comments.get(2);
        assertEquals("Still there today.", stored.text);
        assertNotNull(stored.image);
        // The upload must match the device file byte for byte, which requires the original file to
        // be sent and not a re-encoded bitmap.
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "IMG_0001.png").toPath()), Files.readAllBytes(server.uploadsFolder().resolve(stored.image)));
        assertEquals("Still there today.", commentTexts(about).get(2));
        // After a successful send both the photo preview and the text field are cleared.
        assertFalse(shown(about, R.id.comment_taked_image));
        assertEquals("", text(about, R.id.about_bug_com_edittext));

        ListView list = about.findViewById(R.id.comment_listview);
        list.performItemClick(null, 0, 0); // no photo: nothing to show
        assertFalse(shown(about, R.id.fullsize_comment_image_content));
        // Row 2 is the new comment with a photo, so clicking it opens the full-size view.
        list.performItemClick(null, 2, 0);
        assertTrue(shown(about, R.id.fullsize_comment_image_content));
        about.onBackPressed();
        assertFalse(shown(about, R.id.fullsize_comment_image_content));
        assertFalse(about.isFinishing());
    }

    @Test
    public void anEmptyOrBlankCommentShowsTheDialogAndSendsNothing() {
        AboutBugActivity about = openFromHome(signInToHome(), 1);
        // Both an empty and a whitespace-only text must be rejected, so the screen has to trim the
        // text before testing it.
        for (String text : new String[] {"", "   "}) {
            sendComment(about, text);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(LanguagesModel.commenting_error_text, shadowOf(dialog).getTitle().toString());
            assertEquals(LanguagesModel.add_comment_error_text, shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
        }
        // Gives any request started by the clicks time to reach the server log before the log is
        // checked.
        idleFor(300);
        assertFalse(server.requestLog().stream().anyMatch(r -> r.contains("/comments")));
        // Both the server and the list still hold only the bug's original two comments.
        assertEquals(2, server.bug(1).comments.size());
        assertEquals(2, commentTexts(about).size());
    }
}
