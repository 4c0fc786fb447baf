/*
 * Collects a report made of a map position, address text, notes, a description, a category and up
 * to three photos, then uploads it as one multipart request. Intent extras seed the position,
 * address, city, category and a prefilled description in onCreate. onResume applies a category
 * picked in ChangeCategoryActivity, which is passed back through static Constants fields. Each
 * camera button stores its slot in imageCount before the source dialog opens, and that slot is
 * carried through the permission check and the camera or gallery result into setImage, which fills
 * images. The accept button requires a description and at least one photo, then sendBug posts
 * everything and, on success, returns to HomeBugActivity with a cleared task.
 */
package org.selleren.selleren;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.selleren.selleren.Models.AddBugResponse;
import org.selleren.selleren.Models.LanguagesModel;
import org.selleren.selleren.Utils.App;
import org.selleren.selleren.Utils.AppUtils;
import org.selleren.selleren.Utils.Constants;
import org.selleren.selleren.Utils.Icons;
import org.selleren.selleren.Utils.Methods;
import org.selleren.selleren.Utils.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddBugActivity extends AppCompatActivity {

    private TextView add_bug_city;
    private TextView add_bug_address_textview;
    private TextView add_bug_category_textview;
    private TextView add_bug_text_for_add_photo_help;
    private ImageView add_bug_camera_btn1;
    private ImageView add_bug_camera_btn2;
    private ImageView add_bug_camera_btn3;
    private ImageView add_bug_image1;
    private ImageView add_bug_image2;
    private ImageView add_bug_image3;
    private EditText notes;
    private EditText description;
    private ImageView closeButton;
    private ImageView acceptButton;
    private ImageView delete_taked_photo_1;
    private ImageView delete_taked_photo_2;
    private ImageView delete_taked_photo_3;
    /**
     * Most recent source photo: the camera output target from createImageFile, or the file path
     * resolved from a gallery pick. setImage reads it for both compression and the preview.
     */
    private File image;
    /**
     * Both coordinates stay 0 when the launching Intent lacks the extras, and they are sent to
     * createBug as they are.
     */
    private double mapLat = 0;
    private double mapLong = 0;
    private String address = "";
    private String addressNotes = "";
    private String descriptionText = "";
    /**
     * Slot index 0 to 2 chosen by the last camera button. Activity results carry no slot, so this
     * must be set before startDialog and must not change until setImage runs.
     */
    private int imageCount = 0;
    /**
     * One entry per photo slot, null when empty. Delete handlers reset an entry to null, and
     * sendBug skips null entries.
     */
    private File[] images = new File[3];

    /**
     * Stays -1 until an Intent extra or onResume supplies a category. It is passed to
     * Icons.getCategoryIcons and sent to createBug.
     */
    private int bugCatId = -1;
    private String bugCatImageUrl = null;
    private String bugCatName = null;
    private String bugCatUpdatedTime = null;
    private String WhatsUpTextFromHome = null;

    private RelativeLayout add_bug_loading_view;
    private LinearLayout add_bug_category_content;
    private ImageView cat_img_add_bug;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private final int ACTION_CAPTURE = 234;
    private final int ACTION_PICK = 587;
    /**
     * Set by the source dialog and read by attachPhoto, including the retry after a permission
     * grant.
     */
    private boolean isCamera = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bug);

        acceptButton = findViewById(R.id.add_bug_accept_btn);
        closeButton = findViewById(R.id.add_bug_close_btn);
        add_bug_camera_btn1 = findViewById(R.id.add_bug_camera_btn1);
        add_bug_camera_btn2 = findViewById(R.id.add_bug_camera_btn2);
        add_bug_camera_btn3 = findViewById(R.id.add_bug_camera_btn3);
        add_bug_category_content = findViewById(R.id.add_bug_category_content);
        cat_img_add_bug = findViewById(R.id.cat_img_add_bug);
        add_bug_image1 = findViewById(R.id.add_bug_image1);
        add_bug_image2 = findViewById(R.id.add_bug_image2);
        add_bug_image3 = findViewById(R.id.add_bug_image3);
        delete_taked_photo_1 = findViewById(R.id.delete_taked_photo_1);
        delete_taked_photo_2 = findViewById(R.id.delete_taked_photo_2);
        delete_taked_photo_3 = findViewById(R.id.delete_taked_photo_3);
        add_bug_loading_view = findViewById(R.id.add_bug_loading_view);
        add_bug_address_textview = findViewById(R.id.add_bug_address_textview);
        add_bug_city = findViewById(R.id.add_bug_city);
        add_bug_category_textview = findViewById(R.id.add_bug_category_textview);
        add_bug_text_for_add_photo_help = findViewById(R.id.add_bug_text_for_add_photo_help);
        notes = findViewById(R.id.notes);
        description = findViewById(R.id.description);


        // The hint lookups are wrapped so that an exception is only logged and the screen still
        // opens.
        try {
            notes.setHint(LanguagesModel.address_notes_text);
            description.setHint(LanguagesModel.add_bug_description);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Draws these two views in a software layer instead of a hardware-accelerated one.
        findViewById(R.id.dashed_1_add).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        findViewById(R.id.dashed_2_add).setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        add_bug_text_for_add_photo_help.setText(LanguagesModel.upload_bugs_photo_text);

        if (getIntent().getStringExtra("AddressExtra") != null) {
            add_bug_address_textview.setText(getIntent().getStringExtra("AddressExtra"));
        }

        if (getIntent().getStringExtra("CityExtra") != null) {
            add_bug_city.setText(getIntent().getStringExtra("CityExtra"));
        }

        // The hasExtra guards keep the 0 defaults when a coordinate is not supplied.
        if (getIntent().hasExtra("MapLatitude"))
            mapLat = getIntent().getDoubleExtra("MapLatitude", 0);
        if (getIntent().hasExtra("MapLongitude"))
            mapLong = getIntent().getDoubleExtra("MapLongitude", 0);


        if (getIntent().hasExtra("SelectedItemCatId")) {
            bugCatId = getIntent().getIntExtra("SelectedItemCatId", 0);
        }

        if (getIntent().hasExtra("SelectedItemCatName")) {
            bugCatName = getIntent().getStringExtra("SelectedItemCatName");
            // Three leading spaces pad the category name. onResume uses the same padding.
            add_bug_category_textview.setText("   " + bugCatName);
        }

        if (getIntent().hasExtra("SelectedItemCatImageURL")) {
            bugCatImageUrl = getIntent().getStringExtra("SelectedItemCatImageURL");
        }

        if (getIntent().hasExtra("WhatsUpTextFromHome")) {
            WhatsUpTextFromHome = getIntent().getStringExtra("WhatsUpTextFromHome");
            description.setText(WhatsUpTextFromHome);
        }

        if (getIntent().hasExtra("SelectedItemUpdatedTime")) {
            bugCatUpdatedTime = getIntent().getStringExtra("SelectedItemUpdatedTime");
        }

        // A bundled icon for the category id is tried first. If the lookup or getDrawable throws,
        // the icon is loaded from the category image URL with Picasso. With no category extra, -1
        // is passed to the lookup.
        try {
            cat_img_add_bug.setImageDrawable(getDrawable(Icons.getCategoryIcons(bugCatId)));
        } catch (Exception e) {
            e.printStackTrace();
            Picasso.get().load(bugCatImageUrl).into(cat_img_add_bug);
        }


        // Opens the category chooser with an ordinary startActivity. The selection comes back
        // through Constants fields that onResume reads, not through an activity result.
        add_bug_category_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent slideLeftIntent = new Intent(AddBugActivity.this, ChangeCategoryActivity.class);
                startActivity(slideLeftIntent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });


        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                descriptionText = description.getText().toString();
                addressNotes = notes.getText().toString();
                address = add_bug_address_textview.getText().toString();

                AppUtils.hideKeyboard(AddBugActivity.this);


                try {
                    // The description is checked before the photos, so with an empty description
                    // and no photo only the description error is shown.
                    if (descriptionText == null || descriptionText.length() <= 0) {
                        AppUtils.showDialog(AddBugActivity.this, LanguagesModel.something_error_text, LanguagesModel.add_bug_description_error_text, LanguagesModel.ok_text, null, null, null);
                    } else if (!((images.length > 0 && images[0] != null && images[0].length() > 0) || (images[1] != null && images[1].length() > 0) || (images[2] != null && images[2].length() > 0))) {
                        AppUtils.showDialog(AddBugActivity.this, LanguagesModel.something_error_text, LanguagesModel.add_bug_photo_error_text, LanguagesModel.ok_text, null, null, null);
                    } else {
                        // sendBug only enqueues the request. The loading view shown here is hidden
                        // in both callbacks.
                        sendBug();
                        add_bug_loading_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Passes false, so a confirmed close uses the left_right_slide animation pair.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeThisRequest(false);
            }
        });

        // Each camera button records its slot before opening the source dialog, so the later
        // result fills the matching preview.
        add_bug_camera_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageCount = 0;
                startDialog();
            }
        });
        add_bug_camera_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageCount = 1;
                startDialog();
            }
        });
        add_bug_camera_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageCount = 2;
                startDialog();
            }
        });
        // Evicts the file from Picasso's cache, clears and hides the preview and its delete
        // button, and nulls the slot so validation and sendBug ignore it.
        delete_taked_photo_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Picasso.get().invalidate(images[0]);
                add_bug_image1.setImageBitmap(null);
                delete_taked_photo_1.setVisibility(View.GONE);
                add_bug_image1.setVisibility(View.GONE);
                images[0] = null;
            }
        });
        delete_taked_photo_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Picasso.get().invalidate(images[1]);
                add_bug_image2.setImageBitmap(null);
                delete_taked_photo_2.setVisibility(View.GONE);
                add_bug_image2.setVisibility(View.GONE);
                images[1] = null;

            }
        });
        delete_taked_photo_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Picasso.get().invalidate(images[2]);
                add_bug_image3.setImageBitmap(null);
                delete_taked_photo_3.setVisibility(View.GONE);
                add_bug_image3.setVisibility(View.GONE);
                images[2] = null;
            }
        });

    }

    /**
     * Asks for confirmation before leaving. On OK it hides the keyboard, opens HomeBugActivity and
     * finishes this screen. swipeRight picks the slide_in/slide_out pair, otherwise the left_right
     * pair is used. The cancel button gets a null listener.
     */
    private void closeThisRequest(final boolean swipeRight) {

        AppUtils.showDialog(this, LanguagesModel.delete_bug_confirmation_text, null, LanguagesModel.ok_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppUtils.hideKeyboard(AddBugActivity.this);
                Intent gotoHome = new Intent(AddBugActivity.this, HomeBugActivity.class);
                startActivity(gotoHome);
                finish();
                if (swipeRight) {
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                } else {
                    overridePendingTransition(R.anim.left_right_slide, R.anim.right_left_slide);
                }
            }
        }, LanguagesModel.cancel_text, null);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the selection left by ChangeCategoryActivity, then resets each field to its empty
        // marker (-1 or null) so the same choice is not applied again on a later resume.
        if (Constants.globGridSelectedId > -1)
            bugCatId = Constants.globGridSelectedId;
        Constants.globGridSelectedId = -1;

        if (Constants.globGridSelectedName != null) {
            bugCatName = Constants.globGridSelectedName;
            add_bug_category_textview.setText("   " + bugCatName);
            Constants.globGridSelectedName = null;
        }

        // The icon refresh runs after bugCatId has been updated above, so the bundled icon matches
        // the new id. The URL fallback works the same way as in onCreate.
        if (Constants.globGridSelectedIconUrl != null) {
            bugCatImageUrl = Constants.globGridSelectedIconUrl;

            try {
                cat_img_add_bug.setImageDrawable(getDrawable(Icons.getCategoryIcons(bugCatId)));
            } catch (Exception e) {
                e.printStackTrace();
                Picasso.get().load(bugCatImageUrl).into(cat_img_add_bug);
            }

            Constants.globGridSelectedIconUrl = null;
        }

    }

    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
        String title = LanguagesModel.select_image_action;
        String cameraString = LanguagesModel.camera;
        String gallaryString = LanguagesModel.gallery;

        // Falls back to English labels when a translation has not been loaded.
        if (cameraString == null)
            cameraString = "Camera";

        if (gallaryString == null)
            gallaryString = "Gallery";

        if (title == null)
            title = "Select an Action";

        myAlertDialog.setTitle(title);

        // Item 0 is the gallery and item 1 is the camera. The click handler below relies on this
        // order to set isCamera.
        String[] types = {gallaryString, cameraString};
        myAlertDialog.setItems(types, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    isCamera = false;
                } else {
                    isCamera = true;
                }
                attachPhoto();
            }
        });

        AlertDialog alert = myAlertDialog.show();

        alert.show();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.appBlue));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.appBlue));

    }


    //Attach photo
    private void attachPhoto() {
        // When the check returns false, nothing starts here. After the user grants
        // CAMERA_AND_STORAGE_REQUEST, onRequestPermissionsResult calls attachPhoto again with
        // isCamera and imageCount unchanged.
        if (Methods.checkCameraAndStorage(this)) {
            if (isCamera) {
                dispatchTakePictureIntent();
            } else {
                pickImage();
            }
        }
    }

    public void pickImage() {
        // Opens a picker over external images. The result arrives in onActivityResult under
        // ACTION_PICK.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, ACTION_PICK);
    }

    private void dispatchTakePictureIntent() {
        // The capture starts only when an app resolves the intent. The FileProvider URI, with
        // authority package name plus ".fileprovider", lets the camera app write into image. For
        // ACTION_CAPTURE, onActivityResult reads image and ignores the returned data.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            createImageFile();

            // Continue only if the File was successfully created
            if (image != null) {
                Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", image);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, ACTION_CAPTURE);
            }
        }
    }

    private void createImageFile() {
        // Builds the name from the current time to the second in the pattern yyyyMMdd_HHmmss,
        // followed by ".JPEG", inside the public DCIM/Camera folder, creating the folders when
        // absent. Only the File path is set here; the camera app writes the content.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = String.format(Locale.ENGLISH, "%s.JPEG", timeStamp);
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        }
        image = new File(storageDir, imageFileName);
    }


    /**
     * Retries the pending photo action only when every requested permission was granted. Other
     * request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Methods.CAMERA_AND_STORAGE_REQUEST:
                if (hasAllPermissionsGranted(grantResults)) {
                    attachPhoto();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false on the first denied result. An empty array returns true because the loop never
     * runs.
     */
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other codes, or whose result code is not RESULT_OK, are ignored, and images
        // stays unchanged.
        if (requestCode == ACTION_CAPTURE && resultCode == RESULT_OK) {
            setImage();
        } else if (requestCode == ACTION_PICK && resultCode == RESULT_OK) {
            // Resolves the picked content URI to a file path through the MediaStore DATA column,
            // then handles it like a camera photo. Any exception during the lookup or in setImage
            // shows a short "Error" toast.
            try {
                Uri selectedImg = data.getData();
                Cursor cursor = getContentResolver().query(selectedImg, new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE}, null, null, null);
                if (cursor != null)
                    cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String imageString = cursor.getString(columnIndex);
                image = new File(imageString);
                cursor.close();
                setImage();

            } catch (Exception e) {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores a compressed copy in the current slot and shows a preview of the uncompressed source.
     */
    private void setImage() {

        try {
            // The compressed file is named slot plus "_" plus the source name, so slot 1 with
            // photo.JPEG gives "1_photo.JPEG". On IOException the uncompressed source is stored
            // instead.
            File compressedImg = new Compressor(AddBugActivity.this).compressToFile(image, imageCount + "_" + image.getName());
            images[imageCount] = compressedImg;
        } catch (IOException e) {
            images[imageCount] = image;
            e.printStackTrace();
        }

        // Picasso caches are bypassed so that a path reused for a new photo does not show an old
        // bitmap. Each case reveals the preview and delete button of its own slot.
        switch (imageCount) {
            case 0:
                Picasso.get().load(image)
                        .centerCrop()
                        .fit()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(add_bug_image1);
                add_bug_image1.setClickable(true);
                delete_taked_photo_1.setVisibility(View.VISIBLE);
                add_bug_image1.setVisibility(View.VISIBLE);
                break;
            case 1:
                Picasso.get().load(image)
                        .centerCrop()
                        .fit()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(add_bug_image2);
                add_bug_image2.setClickable(true);
                delete_taked_photo_2.setVisibility(View.VISIBLE);
                add_bug_image2.setVisibility(View.VISIBLE);
                break;
            case 2:
                Picasso.get().load(image)
                        .centerCrop()
                        .fit()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(add_bug_image3);
                add_bug_image3.setClickable(true);
                delete_taked_photo_3.setVisibility(View.VISIBLE);
                add_bug_image3.setVisibility(View.VISIBLE);
                break;

        }


    }

    /**
     * Uses the same confirmation as the close button, always with the left_right_slide animation
     * pair.
     */
    @Override
    public void onBackPressed() {

        AppUtils.showDialog(this, LanguagesModel.delete_bug_confirmation_text, null, LanguagesModel.ok_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppUtils.hideKeyboard(AddBugActivity.this);
                Intent gotoHome = new Intent(AddBugActivity.this, HomeBugActivity.class);
                startActivity(gotoHome);
                finish();
                overridePendingTransition(R.anim.left_right_slide, R.anim.right_left_slide);
            }
        }, LanguagesModel.cancel_text, null);

    }

    private void sendBug() {
        // Part indexes match the photo slots, and empty slots stay null in the array passed to
        // createBug.
        MultipartBody.Part[] requestImage = new MultipartBody.Part[3];

        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                RequestBody imageFile = RequestBody.create(MediaType.parse("image/*"), images[i]);
                requestImage[i] = MultipartBody.Part.createFormData("images[]", images[i].getName(), imageFile);
            }
        }

        // The authorization value is the token type, a space and the token. Longitude is passed
        // before latitude.
        RetrofitClient.getInstance().getApi().createBug(
                Constants.SESSION_TOKEN_TYPE + " " + Constants.SESSION_TOKEN,
                App.getInstance().getPreferences().getLocale(),
                mapLong,
                mapLat,
                address,
                addressNotes,
                descriptionText,
                bugCatId,
                requestImage
        ).enqueue(new Callback<AddBugResponse>() {
            @Override
            public void onResponse(Call<AddBugResponse> call, Response<AddBugResponse> response) {

                add_bug_loading_view.setVisibility(View.GONE);

                // A null body, which Retrofit gives for unsuccessful responses, and a body flagged
                // as an error both show the same generic dialog. The entered data stays on screen
                // so the user can retry.
                if (response.body() != null) {
                    if (response.body().getError()) {
                        AppUtils.showDialog(AddBugActivity.this, LanguagesModel.something_error_text, null, LanguagesModel.ok_text, null, null, null);
                    } else {
                        // Saves the returned id in a static field, then opens HomeBugActivity as
                        // the root of a cleared task.
                        Constants.successfullyAddedBugId = response.body().getId();
                        AppUtils.hideKeyboard(AddBugActivity.this);
                        Intent gotoHome = new Intent(AddBugActivity.this, HomeBugActivity.class);
                        gotoHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(gotoHome);
                        finish();
                        overridePendingTransition(R.anim.left_right_slide, R.anim.right_left_slide);
                    }
                } else {
                    AppUtils.showDialog(AddBugActivity.this, LanguagesModel.something_error_text, null, LanguagesModel.ok_text, null, null, null);
                }

            }

            // Called for network or conversion failures. It hides the loading view and shows the
            // generic error, keeping the entered data for a retry.
            @Override
            public void onFailure(Call<AddBugResponse> call, Throwable t) {
                add_bug_loading_view.setVisibility(View.GONE);
                AppUtils.showDialog(AddBugActivity.this, LanguagesModel.something_error_text, null, LanguagesModel.ok_text, null, null, null);
            }
        });

    }


}
