/*
 * Robolectric tests of reporting a bug, run against the stub ApiServer. Each report starts on the
 * home map: the test types a text, picks a category and sends, and the resulting intent then
 * builds AddBugActivity. There it changes the category, adds photos from the gallery or through
 * the app's file provider, and accepts, or it checks the dialogs for a missing description, photo
 * or category and for leaving. The helpers drive the UI and always read the most recently shown
 * dialog, so each check must come right after the click that shows it. Tests rely on the shared
 * server and on static Constants fields.
 */
package org.selleren.selleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import org.selleren.selleren.Models.LanguagesModel;
import org.selleren.selleren.Providers.LegacyCompatFileProvider;
import org.selleren.selleren.Utils.Constants;
import org.selleren.selleren.Utils.MapIcons;

import stub.server.ApiServer;

public class ReportBugTest extends AppTestBase {

    /**
     * getChildAt indexes only the laid-out children, so a position maps to its cell only while the
     * earlier cells are on screen; the item id passed equals the position.
     */
    private static void tapCell(Activity activity, int gridId, int position) {
        idleFor(50); // the grid lays out its cells
        AdapterView<?> grid = activity.findViewById(gridId);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Casts to the support AlertDialog, so a platform dialog shown last would throw
     * ClassCastException.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the latest dialog (its click arrives through the main looper). */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        // Lets the posted click handler run before the caller checks its effect.
        idleFor(50);
    }

    /**
     * Reads the message view of the latest dialog, so call it right after the action that shows
     * that dialog.
     */
    private static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** On the map: types what's up, opens the categories, picks the first, sends; AddBugActivity as it starts. */
    private static ActivityController<AddBugActivity> reportFromMap(HomeBugActivity home, String text) {
        ((EditText) home.findViewById(R.id.home_whats_up_edittext)).setText(text);
        // Opens the category grid from the edit field's send button.
        home.findViewById(R.id.add_btn_from_edit).performClick();
        tapCell(home, R.id.add_bug_cats_id, 0);
        home.findViewById(R.id.send_btn).performClick();
        // Pops the intent that the send started, which carries the text and the category to the
        // report screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Cell 0 yields category id 1, which the test then expects as categories index 1 on the
        // report screen.
        assertEquals(1, intent.getIntExtra("SelectedItemCatId", -1));
        // setup() runs create, start and resume with that intent, as if the activity had been
        // launched by it.
        return Robolectric.buildActivity(AddBugActivity.class, intent).setup();
    }

    /** Picks a new PNG of this colour from the gallery for the photo slot behind this button. */
    private void pickFromGallery(AddBugActivity addBug, int button, String name, int color) throws Exception {
        Uri picture = galleryPicture(name, color);
        addBug.findViewById(button).performClick();
        AlertDialog choice = dialog();
        // Item 0 of the source choice is the gallery; the camera test uses item 1.
        choice.getListView().performItemClick(null, 0, 0); // gallery
        Intent pick = shadowOf(addBug).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Hands the picture's URI back as the picker's OK result, as if the user chose it.
        shadowOf(addBug).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void aReportFromTheMapWithAnotherCategoryAndTwoPhotosReachesTheServerAndHomeShowsIt() throws Exception {
        HomeBugActivity home = signInToHome();
        ActivityController<AddBugActivity> controller = reportFromMap(home, "Broken bench near the fountain");
        AddBugActivity addBug = controller.get();
        assertEquals("Broken bench near the fountain", ((TextView) addBug.findViewById(R.id.description)).getText().toString());
        // Category id 1 from the map shows as the translated name of categories index 1.
        assertEquals(Constants.categories.get(1).getTranslatedName(),
                ((TextView) addBug.findViewById(R.id.add_bug_category_textview)).getText().toString().trim());

        // Another category: the list holds the dashboard's categories without "All"
        addBug.findViewById(R.id.add_bug_category_content).performClick();
        // Builds the category picker from the intent that the category row started.
        ChangeCategoryActivity change = Robolectric.buildActivity(ChangeCategoryActivity.class,
                shadowOf(addBug).getNextStartedActivity()).setup().get();
        // Cell 2 here means categories index 3: positions sit one past the list's start, and the
        // server later stores category id 3.
        tapCell(change, R.id.change_category_grid, 2);
        assertTrue(change.isFinishing());
        // The label is checked only after a pause and resume, the cycle the report screen goes
        // through when the finished picker returns.
        controller.pause().resume();
        assertEquals(Constants.categories.get(3).getTranslatedName(),
                ((TextView) addBug.findViewById(R.id.add_bug_category_textview)).getText().toString().trim());

        ((EditText) addBug.findViewById(R.id.notes)).setText("Behind the kiosk");
        pickFromGallery(addBug, R.id.add_bug_camera_btn1, "one.png", Color.RED);
        pickFromGallery(addBug, R.id.add_bug_camera_btn2, "album/one.png", Color.BLUE); // another photo of the same name
        addBug.findViewById(R.id.add_bug_accept_btn).performClick();
        // Accepting uploads in the background; the screen finishes once sending is done.
        waitFor(addBug::isFinishing);

        // Looks the report up by the id the app recorded after a successful add.
        ApiServer.StoredBug bug = server.bug(Constants.successfullyAddedBugId);
        assertEquals(6, bug.id);
        assertEquals(3, bug.categoryId);
        assertEquals("Broken bench near the fountain", bug.description);
        assertEquals("Behind the kiosk", bug.addressNotes);
        // Coordinates must match the test location to within 1e-6 degrees.
        assertEquals(LAT, bug.latitude, 1e-6);
        assertEquals(LNG, bug.longitude, 1e-6);
        assertEquals(2, bug.images.size());
        for (String image : bug.images) {
            // Each stored name must resolve to a non-empty file in the server's uploads folder.
            assertTrue(image, server.uploadsFolder().resolve(image).toFile().length() > 0);
        }
        // The red and the blue picture differ, so equal bytes would mean one upload overwrote the
        // other, both being named one.png.
        assertFalse(Arrays.equals(Files.readAllBytes(server.uploadsFolder().resolve(bug.images.get(0))),
                Files.readAllBytes(server.uploadsFolder().resolve(bug.images.get(1)))));

        // The activity that AddBug started next is the home screen.
        HomeBugActivity next = openHome(shadowOf(addBug).getNextStartedActivity());
        // Home has loaded the new report once its popup shows that description.
        waitFor(() -> "Broken bench near the fountain".equals(
                ((TextView) next.findViewById(R.id.pin_popup_bug_description)).getText().toString()));
        int selected = 0;
        for (Marker marker : mapOf(next).getMarkers()) {
            // Markers using the selected icon of category 3 are counted; exactly one must exist,
            // drawn with z-index 100.
            if (marker.getIcon().getResourceId() == MapIcons.getSelectedIcons(3)) {
                selected++;
                assertEquals(100f, marker.getZIndex(), 0f);
            }
        }
        assertEquals(1, selected);
    }

    @Test
    public void aCameraPhotoGoesThroughTheAppsFileProviderAndDeleteRemovesIt() throws Exception {
        AddBugActivity addBug = reportFromMap(signInToHome(), "Pothole").get();
        // the phone has mounted shared storage, a camera app, and the app's file provider runs as on a device
        java.nio.file.Path storage = app.getFilesDir().toPath().resolve("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // A resolvable camera activity lets the app's capture intent find a handler.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = camera.activityInfo.packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The provider is created from the manifest entry for this authority, with its meta-data,
        // so it reads its configured paths.
        String authority = app.getPackageName() + ".fileprovider";
        Robolectric.buildContentProvider(LegacyCompatFileProvider.class)
                .create(app.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA));

        addBug.findViewById(R.id.add_bug_camera_btn1).performClick();
        // Item 1 of the source choice is the camera.
        dialog().getListView().performItemClick(null, 1, 1); // camera
        Intent capture = shadowOf(addBug).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT is the URI the camera must write the photo to.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo URI must come from the app's provider.
        assertEquals(authority, photo.getAuthority());
        // an older camera app asks for the file's path columns, then writes the photo through the URI
        Cursor cursor = app.getContentResolver().query(photo, new String[] {MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.getColumnIndex(MediaStore.MediaColumns.DATA) >= 0);
        // The display name is the URI's last segment.
        assertEquals(photo.getLastPathSegment(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            // Writes a 640x480 JPEG at quality 90 through the provider URI.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No result data comes back, as when a camera got EXTRA_OUTPUT, so the app must read the
        // photo from that URI.
        shadowOf(addBug).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(shown(addBug, R.id.add_bug_image1));

        // After delete, accepting complains of no photo, which proves the photo left the report
        // rather than only being hidden.
        addBug.findViewById(R.id.delete_taked_photo_1).performClick();
        assertFalse(shown(addBug, R.id.add_bug_image1));
        addBug.findViewById(R.id.add_bug_accept_btn).performClick();
        // Lets the accept handler show its dialog.
        idleFor(50);
        assertEquals(LanguagesModel.add_bug_photo_error_text, dialogMessage());
    }

    @Test
    public void withoutADescriptionOrAPhotoADialogSaysWhatIsMissingAndNothingIsSent() {
        ActivityController<AddBugActivity> controller = reportFromMap(signInToHome(), "Pothole");
        AddBugActivity addBug = controller.get();
        // Counts the stored reports so the test can show that nothing new arrives.
        int before = server.bugs().size();

        ((EditText) addBug.findViewById(R.id.description)).setText("");
        addBug.findViewById(R.id.add_bug_accept_btn).performClick();
        assertEquals(LanguagesModel.something_error_text, latestDialogTitle());
        assertEquals(LanguagesModel.add_bug_description_error_text, dialogMessage());
        // Dismisses the first dialog so the next click shows a fresh one.
        press(DialogInterface.BUTTON_POSITIVE);

        ((EditText) addBug.findViewById(R.id.description)).setText("Pothole");
        addBug.findViewById(R.id.add_bug_accept_btn).performClick();
        assertEquals(LanguagesModel.something_error_text, latestDialogTitle());
        // With a description present, the missing photo is the remaining error.
        assertEquals(LanguagesModel.add_bug_photo_error_text, dialogMessage());

        // Gives any stray send time to reach the server before counting.
        idleFor(300);
        assertEquals(before, server.bugs().size());
        assertFalse(addBug.isFinishing());
    }

    @Test
    public void sendingFromTheMapWithoutTextOrCategoryShowsADialogInstead() {
        HomeBugActivity home = signInToHome();
        // Drops intents started earlier so the final null check sees only this test's.
        shadowOf(home).clearNextStartedActivities();
        // A category but no text
        home.findViewById(R.id.add_bug_btn_home).performClick();
        // Cell 1 is picked but no text is entered; on the map the error text is the dialog's
        // title.
        tapCell(home, R.id.add_bug_cats_id, 1);
        home.findViewById(R.id.send_btn).performClick();
        assertEquals(LanguagesModel.add_bug_description_error_text, latestDialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);

        // Text, and the categories open afresh with none picked
        ((EditText) home.findViewById(R.id.home_whats_up_edittext)).setText("Pothole");
        home.findViewById(R.id.add_btn_from_edit).performClick();
        home.findViewById(R.id.send_btn).performClick();
        // Reopening the categories dropped the earlier pick, so sending asks for a category.
        assertEquals(LanguagesModel.select_category_text, latestDialogTitle());
        // Neither failed send started the report screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backAndCloseAskBeforeLeavingAndOkGoesHome() {
        AddBugActivity addBug = reportFromMap(signInToHome(), "Pothole").get();
        // Back asks first; the negative button keeps the report open.
        addBug.onBackPressed();
        assertEquals(LanguagesModel.delete_bug_confirmation_text, latestDialogTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(addBug.isFinishing());

        addBug.findViewById(R.id.add_bug_close_btn).performClick();
        assertEquals(LanguagesModel.delete_bug_confirmation_text, latestDialogTitle());
        assertFalse(addBug.isFinishing());
        // OK finishes the report and starts the home screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(addBug.isFinishing());
        assertEquals(HomeBugActivity.class.getName(), shadowOf(addBug).getNextStartedActivity().getComponent().getClassName());
    }
}
