/*
 * Shows one bug report fetched from the server by the id passed in the intent, and lets the user
 * like it and post comments with an optional photo. onCreate wires the views, sizes the three
 * image slots and starts getBug; the getBug callback fills the texts, map marker, images and
 * comment list and stores bugID, which the send button requires before addComment runs. Photos
 * come from the camera or the gallery: attachPhoto checks permissions, the chosen source writes
 * imagePath, and setImage turns it into commentImage, which addComment uploads and then clears.
 * Scrolling moves the map, its shadow and about_bug_bar at slower rates than the content, giving a
 * parallax effect.
 */
package org.selleren.selleren;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.selleren.selleren.Adapters.CommentsAdapter;
import org.selleren.selleren.CustomViews.ObservableScrollView.ObservableScrollView;
import org.selleren.selleren.CustomViews.ObservableScrollView.ObservableScrollViewCallbacks;
import org.selleren.selleren.CustomViews.ObservableScrollView.ScrollState;
import org.selleren.selleren.Models.AddCommentResponse;
import org.selleren.selleren.Models.Bug;
import org.selleren.selleren.Models.ComentItem;
import org.selleren.selleren.Models.Comment;
import org.selleren.selleren.Models.Image;
import org.selleren.selleren.Models.LanguagesModel;
import org.selleren.selleren.Models.LikeResponse;
import org.selleren.selleren.Models.SingleBugResponse;
import org.selleren.selleren.Utils.App;
import org.selleren.selleren.Utils.AppUtils;
import org.selleren.selleren.Utils.CircleImageView;
import org.selleren.selleren.Utils.Constants;
import org.selleren.selleren.Utils.Icons;
import org.selleren.selleren.Utils.MapIcons;
import org.selleren.selleren.Utils.Methods;
import org.selleren.selleren.Utils.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one bug report that also acts as the map-ready callback and as the scroll listener
 * for the comment scroll view.
 */
public class AboutBugActivity extends BaseActivity implements OnMapReadyCallback, ObservableScrollViewCallbacks {

    /**
     * Request codes that tell onActivityResult whether a result came from the camera or from the
     * gallery picker; they only need to differ from each other.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0xAD;
    private static final int PICK_IMAGE_ID = 0xEE;
    private EditText about_bug_com_edittext;
    private ImageButton about_bug_com_send_btn;
    private ImageView about_bug_com_camera_btn;
    private ImageView about_bug_com_photo_btn;
    private ImageView about_bug_like_btn;
    private ImageView comment_taked_image;
    private ListView comment_listview;
    private GoogleMap mMap;
    private ObservableScrollView comment_scroll_view;
    /**
     * Backing list shared with comAdapter: getBug and addComment append to it, then notify the
     * adapter so the rows appear.
     */
    private ArrayList<ComentItem> comments = new ArrayList<>();
    private CommentsAdapter comAdapter;
    /**
     * Bug id from the "ClickBugid" intent extra; used to fetch the bug and to send likes, and
     * stays 0 when the extra is absent.
     */
    private int clickBugid = 0;
    private ImageButton about_bug_more_btn;
    private RelativeLayout more_action_content, about_bug_loading_view_rel;
    private ProgressBar about_bug_img_loading_1, about_bug_img_loading_2, about_bug_img_loading_3;
    private Button about_bug_edit_bug_btn, about_bug_delete_bug_btn;
    /**
     * Screen width in pixels, read once in onCreate and used to size the image slots.
     */
    private int width;
    private LinearLayout about_bug_bar;
    private TextView about_bug_user_name;
    private TextView about_bug_address;
    private TextView city_about_bug_name;
    private TextView about_bug_date_time_text;
    private TextView about_bug_description_text;
    private TextView no_comments_txt_view;
    private TextView about_bug_cat_name;
    private TextView about_bug_status_text;
    private TextView about_bug_likes_count_txt;
    private CircleImageView about_bug_user_image;
    private ImageView fullsize_comment_image;
    private ImageView about_bug_image1;
    private ImageView about_bug_image2;
    private ImageView about_bug_image3;
    private ImageButton about_back_btn;
    private ImageView about_bug_cat_img;
    private ImageView about_bug_status_img;
    private RelativeLayout fullsize_comment_image_content;
    private Bug thisBug;
    /**
     * Id reported by the server for the loaded bug; -1 until getBug succeeds, and the send button
     * refuses to comment while it is -1.
     */
    private int bugID = -1;
    /**
     * Text of the comment being sent, set right before addComment.
     */
    private String commentBug = null;
    /**
     * Photo file to attach to the next comment; null means a text-only comment. setImage sets it
     * and a successful addComment resets it to null.
     */
    private File commentImage = null;
    private boolean bugIsLiked = false;
    private View mapView;
    /**
     * Tracks whether the edit/delete action sheet is slid up, so popActionsAnimation knows which
     * direction to animate.
     */
    private boolean actionsIsOpened = false;
    private LinearLayout about_bug_actions_content,status_content_add_bug,shadow_map_id;
    /**
     * Chooses the photo source for attachPhoto; kept in a field so the retry after a permission
     * grant opens the same source.
     */
    private boolean isCamera = true;
    /**
     * File path of the chosen or captured photo, written by createImageFile or by the gallery
     * branch of onActivityResult and read by setImage.
     */
    private String imagePath;
    /**
     * Counts failed getBug answers so retries stop after the third request.
     */
    private int getBugTries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_bug);
        // The map loads asynchronously; onMapReady stores it in mMap, and only then can getBug
        // place a marker.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_about_bug);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        mapView = mapFragment.getView();
        // Screen size in pixels, needed below to split the width into three square image slots.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        about_back_btn = findViewById(R.id.about_back_btn);
        about_bug_com_send_btn = findViewById(R.id.about_bug_com_send_btn);
        about_bug_com_camera_btn = findViewById(R.id.about_bug_com_camera_btn);
        about_bug_com_photo_btn = findViewById(R.id.about_bug_com_photo_btn);
        about_bug_like_btn = findViewById(R.id.about_bug_like_btn);
        about_bug_more_btn = findViewById(R.id.about_bug_more_btn);
        about_bug_edit_bug_btn = findViewById(R.id.about_bug_edit_bug_btn);
        about_bug_delete_bug_btn = findViewById(R.id.about_bug_delete_bug_btn);
        about_bug_img_loading_1 = findViewById(R.id.about_bug_img_loading_1);
        about_bug_img_loading_2 = findViewById(R.id.about_bug_img_loading_2);
        about_bug_img_loading_3 = findViewById(R.id.about_bug_img_loading_3);
        comment_listview = findViewById(R.id.comment_listview);
        about_bug_com_edittext = findViewById(R.id.about_bug_com_edittext);
        comment_scroll_view = findViewById(R.id.comment_scroll_view);
        about_bug_user_name = findViewById(R.id.about_bug_user_name);
        about_bug_address = findViewById(R.id.about_bug_address);
        city_about_bug_name = findViewById(R.id.city_about_bug_name);
        about_bug_date_time_text = findViewById(R.id.about_bug_date_time_text);
        about_bug_description_text = findViewById(R.id.about_bug_description_text);
        no_comments_txt_view = findViewById(R.id.no_comments_txt_view);
        about_bug_cat_name = findViewById(R.id.about_bug_cat_name);
        about_bug_status_text = findViewById(R.id.about_bug_status_text);
        about_bug_likes_count_txt = findViewById(R.id.about_bug_likes_count_txt);
        about_bug_user_image = findViewById(R.id.about_bug_user_image);
        fullsize_comment_image = findViewById(R.id.fullsize_comment_image);
        about_bug_image1 = findViewById(R.id.about_bug_image1);
        about_bug_image2 = findViewById(R.id.about_bug_image2);
        about_bug_image3 = findViewById(R.id.about_bug_image3);
        comment_taked_image = findViewById(R.id.comment_taked_image);
        about_bug_cat_img = findViewById(R.id.about_bug_cat_img);
        about_bug_status_img = findViewById(R.id.about_bug_status_img);
        fullsize_comment_image_content = findViewById(R.id.fullsize_comment_image_content);
        about_bug_loading_view_rel = findViewById(R.id.about_bug_loading_view_rel);
        more_action_content = findViewById(R.id.more_action_content);
        status_content_add_bug = findViewById(R.id.status_content_add_bug);
        about_bug_actions_content = findViewById(R.id.about_bug_actions_content);
        about_bug_bar = findViewById(R.id.about_bug_bar);
        shadow_map_id = findViewById(R.id.shadow_map_id);
        // These dashed views are given software layers so their dashed drawing is rendered; the
        // layer type is per view, so each one is set.
        findViewById(R.id.dashed_1_about).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        findViewById(R.id.dashed_2_about).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        comment_scroll_view.setScrollViewCallbacks(this);

        // Each image slot is made square with side (width minus four 1dp gaps) / 3. Example: width
        // 1080 with 1dp converting to 3px gives (1080 - 12) / 3 = 356px.
        ViewGroup.LayoutParams old_width_params = about_bug_image1.getLayoutParams();
        old_width_params.height = old_width_params.width = (int) ((width - (Methods.convertDpToPixel(1.0f , this) * 4)) / 3);
        about_bug_image1.setLayoutParams(old_width_params);
        ViewGroup.LayoutParams old_width_params2 = about_bug_image2.getLayoutParams();
        old_width_params2.height = old_width_params2.width = (int) ((width - (Methods.convertDpToPixel(1.0f , this) * 4)) / 3);
        about_bug_image2.setLayoutParams(old_width_params2);
        ViewGroup.LayoutParams old_width_params3 = about_bug_image3.getLayoutParams();
        old_width_params3.height = old_width_params3.width = (int) ((width - (Methods.convertDpToPixel(1.0f , this) * 4)) / 3);
        about_bug_image3.setLayoutParams(old_width_params3);
        // The action sheet starts 101dp below its normal spot via a negative bottom margin, which
        // hides it; popActionsAnimation slides it up by the same 101dp.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) about_bug_actions_content.getLayoutParams();
        params.bottomMargin = - (int) Methods.convertDpToPixel(101.0f , this);
        about_bug_actions_content.setLayoutParams(params);

        // Without the extra nothing is fetched, so bugID stays -1 and commenting shows the generic
        // error dialog.
        if(getIntent().hasExtra("ClickBugid")){
            clickBugid = getIntent().getIntExtra("ClickBugid", 0);
            getBug();
        }

        about_bug_like_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading overlay covers the screen until the like callback hides it.
                about_bug_loading_view_rel.setVisibility(View.VISIBLE);
                like();
            }
        });
        about_bug_more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popActionsAnimation();
            }
        });
        // Tapping the dimmed area behind the open action sheet closes it again.
        more_action_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popActionsAnimation();
            }
        });
        about_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboard(AboutBugActivity.this);
                finish();
                // Slide animation run as the screen closes, matching the back-button path in
                // onBackPressed.
                overridePendingTransition(R.anim.left_right_slide, R.anim.right_left_slide);
            }
        });

        comAdapter = new CommentsAdapter(AboutBugActivity.this, comments);
        comment_listview.setAdapter(comAdapter);
        // A tap on a comment with a photo opens the full-size viewer. Values containing "http" are
        // treated as remote URLs and loaded without cache; anything else is treated as a local
        // file path and decoded directly.
        comment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.d("SelleRen", "itemClick: position = " + position + ", id = "+ id);
                if(comAdapter.getProduct(position).commentImage != null){
                    fullsize_comment_image_content.setVisibility(View.VISIBLE);
                    if(comAdapter.getProduct(position).commentImage.indexOf("http") > -1)
                        Picasso.get().load(comAdapter.getProduct(position).commentImage).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(fullsize_comment_image);
                    else
                        fullsize_comment_image.setImageBitmap(BitmapFactory.decodeFile(comAdapter.getProduct(position).commentImage));
                }
            }
        });
        about_bug_com_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text, or text made of spaces only, is rejected; only the space character
                // is stripped, so other whitespace counts as content.
                if(about_bug_com_edittext.getText() == null || about_bug_com_edittext.getText().length() == 0 || about_bug_com_edittext.getText().toString().replace(" ", "").length() == 0){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AboutBugActivity.this);
                    alertDialogBuilder.setTitle(LanguagesModel.commenting_error_text);
                    alertDialogBuilder.setMessage(LanguagesModel.add_comment_error_text);
                    alertDialogBuilder.setPositiveButton(LanguagesModel.ok_text,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#4997dd"));
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4997dd"));
                }else if(bugID != -1){
                    commentBug = about_bug_com_edittext.getText().toString();
                    addComment();
                    // The overlay stays up until addComment's callback hides it.
                    about_bug_loading_view_rel.setVisibility(View.VISIBLE);
                }else{
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AboutBugActivity.this);
                    alertDialogBuilder.setTitle(LanguagesModel.commenting_error_text);
                    alertDialogBuilder.setMessage(LanguagesModel.something_error_text);
                    alertDialogBuilder.setPositiveButton(LanguagesModel.ok_text,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#4997dd"));
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4997dd"));
                }
            }
        });
        // Both photo buttons set isCamera first, because attachPhoto and the later permission
        // callback read it to choose the source.
        about_bug_com_camera_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCamera = true;
                attachPhoto();
            }
        });
        about_bug_com_photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCamera = false;
                attachPhoto();
            }
        });
        fullsize_comment_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fullsize_comment_image_content.setVisibility(View.GONE);
            }
        });
        // With exactly one image the photo sits in the middle slot (see getBug), so the first slot
        // ignores taps in that case; otherwise it shows the first image full size when its URL is
        // non-empty.
        about_bug_image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(thisBug.getImages().size() != 1){
                    if(thisBug.getImages().size() > 0 && thisBug.getImages().get(0) != null && thisBug.getImages().get(0).getImageUrl() != null && thisBug.getImages().get(0).getImageUrl().length() > 0){
                        fullsize_comment_image_content.setVisibility(View.VISIBLE);
                        Picasso.get().load(thisBug.getImages().get(0).getImageUrl()).into(fullsize_comment_image);
                    }
                }
            }
        });
        // The middle slot shows the second image when there are several, or the only image when
        // the list has exactly one entry.
        about_bug_image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(thisBug.getImages().size() != 1){
                    if(thisBug.getImages().size() > 1 && thisBug.getImages().get(1) != null && thisBug.getImages().get(1).getImageUrl() != null && thisBug.getImages().get(1).getImageUrl().length() > 0){
                        fullsize_comment_image_content.setVisibility(View.VISIBLE);
                        Picasso.get().load(thisBug.getImages().get(1).getImageUrl()).into(fullsize_comment_image);
                    }
                }else{
                    if(thisBug.getImages().get(0) != null && thisBug.getImages().get(0).getImageUrl() != null){
                        fullsize_comment_image_content.setVisibility(View.VISIBLE);
                        Picasso.get().load(thisBug.getImages().get(0).getImageUrl()).into(fullsize_comment_image);
                    }
                }
            }
        });
        // The third slot opens only when a third image with a non-empty URL exists.
        about_bug_image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(thisBug.getImages().size() > 2 && thisBug.getImages().get(2) != null && thisBug.getImages().get(2).getImageUrl() != null && thisBug.getImages().get(2).getImageUrl().length() > 0){
                    fullsize_comment_image_content.setVisibility(View.VISIBLE);
                    Picasso.get().load(thisBug.getImages().get(2).getImageUrl()).into(fullsize_comment_image);
                }
            }
        });
    }

    /**
     * Toggles the edit/delete action sheet. Opening shows the overlay and slides the sheet up
     * 101dp in 300ms; closing slides it back and hides the overlay after the same 300ms, so it
     * stays tappable until the slide has finished.
     */
    public void popActionsAnimation(){
        if(!actionsIsOpened){
            more_action_content.setVisibility(View.VISIBLE);
            ObjectAnimator animation = ObjectAnimator.ofFloat(about_bug_actions_content, "translationY", 0f, -Methods.convertDpToPixel(101.0f , this));
            animation.setDuration(300);
            animation.start();
            actionsIsOpened = true;
        }else{
            ObjectAnimator animation = ObjectAnimator.ofFloat(about_bug_actions_content, "translationY", -Methods.convertDpToPixel(101.0f , this) , 0f);
            animation.setDuration(300);
            animation.start();
            actionsIsOpened = false;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        more_action_content.setVisibility(View.GONE);
                    }
                }
            }, 300);
        }
    }

    /**
     * Opens the camera or the gallery only when Methods.checkCameraAndStorage returns true;
     * otherwise onRequestPermissionsResult calls this again once all permissions are granted.
     */
    private void attachPhoto(){
        if (Methods.checkCameraAndStorage(this)) {
            if (isCamera)
                dispatchTakePictureIntent();
            else
                pickImage();
        }
    }

    /**
     * The camera app writes into the file from createImageFile through a FileProvider URI; its
     * result intent is not read, so setImage later relies on imagePath. Nothing starts when no
     * camera app resolves the intent or no file is made.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Builds a file named from the current time in "yyyyMMdd_HHmmss" form plus ".JPEG" inside
     * DCIM/Camera, creating the folder if needed, and records its path in imagePath for setImage.
     * Two captures in the same second get the same name.
     */
    private File createImageFile() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageName = String.format(Locale.ENGLISH, "%s.JPEG", timeStamp);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

        if (!folder.exists()) {
            folder.mkdirs();
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        }

        File imageFile = new File(folder, imageName);
        imagePath = imageFile.getAbsolutePath();

        return imageFile;
    }

    /**
     * Opens the system gallery; the chosen image arrives in onActivityResult under PICK_IMAGE_ID.
     */
    public void pickImage() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_ID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Got permission for camera
        if (requestCode == Methods.CAMERA_AND_STORAGE_REQUEST && hasAllPermissionsGranted(grantResults)) {
            attachPhoto();
        }
    }

    /**
     * Returns false as soon as any result is PERMISSION_DENIED; an empty array has nothing denied
     * and returns true.
     */
    public boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a camera result the photo is already in the file at imagePath, so only the preview
        // has to be refreshed.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                setImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_IMAGE_ID && resultCode == RESULT_OK) {
            try {
                // The picked content URI is resolved to a file path through the DATA column, which
                // is what setImage expects in imagePath.
                Uri uri = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE};
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);

                if (cursor != null) {
                    cursor.moveToFirst();
                }
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imagePath = cursor.getString(columnIndex);
                cursor.close();
                setImage();
            } catch (Exception e) {
                // Any failure while resolving the picked image ends in a short "Error" toast and
                // leaves the previous attachment in place.
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns imagePath into the file to upload and shows it as a cropped preview. The old bitmap is
     * cleared first and caching is bypassed, so the preview is read from the file again each time.
     */
    private void setImage(){
        commentImage = new File(imagePath);
        comment_taked_image.setVisibility(View.VISIBLE);
        comment_taked_image.setImageBitmap(null);
        Picasso.get().load(commentImage).centerCrop().fit().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(comment_taked_image);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-size image viewer if it is open; only a second press leaves
        // the screen.
        if(fullsize_comment_image_content.getVisibility() == View.GONE){
            finish();
            overridePendingTransition(R.anim.left_right_slide, R.anim.right_left_slide);
        }else{
            fullsize_comment_image_content.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // The map is kept only when Methods.checkLocationPermission passes; otherwise mMap stays
        // null and getBug skips the marker and camera move.
        if(Methods.checkLocationPermission(this)) {
            mMap = googleMap;
            mMap.getUiSettings().setMapToolbarEnabled(false);
        }
    }

    /**
     * Fetches the bug with the session token and the app locale, then fills the whole screen from
     * the answer. Each block in the callback has its own try/catch, so a missing field only leaves
     * that part of the screen empty.
     */
    private void getBug(){
        Call<SingleBugResponse> call = RetrofitClient
                .getInstance().getApi().getSingleBug(Constants.SESSION_TOKEN_TYPE + " " + Constants.SESSION_TOKEN, App.getInstance().getPreferences().getLocale(), clickBugid);
        call.enqueue(new Callback<SingleBugResponse>() {
            @Override
            public void onResponse(@NonNull Call<SingleBugResponse> call, @NonNull Response<SingleBugResponse> response) {
                try {
                    if (response.body() != null) {
                        if (response.body().getError()) {
                            // An error answer triggers a new request; the counter is never reset,
                            // so at most three requests are made in total. Example: errors bring
                            // it to 1 and 2 with a retry each time, and at 3 an "Error" toast is
                            // shown instead.
                            if (++getBugTries < 3) {
                                getBug();
                            } else {
                                Toast.makeText(AboutBugActivity.this, "Error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            thisBug = response.body().getBug();
                            String addres = thisBug.getAddress();
                            // Addresses under 21 characters go into the city field as is. Longer
                            // ones are split at commas: the text between the first and last comma
                            // becomes the city and the text after the last comma fills the address
                            // line, e.g. "Main Street 5, Old Town, North" gives " Old Town" and "
                            // North". Without a comma, substring gets an end index of -1 and
                            // throws, which the catch swallows.
                            if (addres.length() < 21) {
                                city_about_bug_name.setText(addres);
                                about_bug_address.setVisibility(View.GONE);
                            } else{
                                try{
                                    city_about_bug_name.setText(addres.substring(addres.indexOf(",") + 1, addres.lastIndexOf(",")));
                                    about_bug_address.setText(addres.substring(addres.lastIndexOf(",") + 1));
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                            try {
                                bugIsLiked = thisBug.getLiked();
                                // bugID is set here, which is what enables the comment button.
                                bugID = thisBug.getId();
                                about_bug_date_time_text.setText(thisBug.getCreatedAt());
                                about_bug_description_text.setText(thisBug.getComment());
                                about_bug_status_text.setText(thisBug.getStatus().getTranslatedName());
                                about_bug_likes_count_txt.setText(thisBug.getLikesCount() + " ");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The liked icon is set only when liked; otherwise the layout's
                            // default icon stays.
                            if (bugIsLiked)
                                about_bug_like_btn.setBackgroundResource(R.drawable.liked_icon);

                            MarkerOptions marker = new MarkerOptions();
                            marker.position(new LatLng(thisBug.getLatitude(), thisBug.getLongitude()));
                            // The marker icon depends on the category id (0 when the bug has none)
                            // and on whether the status type is "completed".
                            int catId = thisBug.getCategory() != null ? thisBug.getCategory().getId() : 0;
                            boolean completed = thisBug.getStatus().getType().equals("completed");
                            int catIcon = completed ? MapIcons.getCompletedIcons(catId) : MapIcons.getNotCompletedIcons(catId);
                            marker.icon(BitmapDescriptorFactory.fromResource(catIcon));
                            // If the map is not ready yet when the answer arrives, no marker is
                            // added and the camera does not move.
                            if (mMap != null) {
                                mMap.addMarker(marker);
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(new LatLng(thisBug.getLatitude(), thisBug.getLongitude()))
                                        .zoom(14).tilt(0).build();
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }

                            try {
                                // Status text is green for a "completed" type, compared ignoring
                                // case, and red for every other type.
                                if (thisBug.getStatus().getType().equalsIgnoreCase("completed")) {
                                    about_bug_status_text.setTextColor(Color.parseColor("#10e14f"));
                                } else {
                                    about_bug_status_text.setTextColor(Color.RED);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // A bundled category icon is tried first; if that lookup throws,
                                // the category's in-bug-view image is loaded from its URL instead.
                                about_bug_cat_img.setImageDrawable(getDrawable(Icons.getCategoryIcons(thisBug.getCategory().getId())));
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (thisBug.getCategory() != null)
                                    Picasso.get().load(thisBug.getCategory().getInBugViewUrl()).into(about_bug_cat_img);
                            }

                            try {
                                // Status images already saved on the device are looked up under
                                // "statusinbugview" plus the status id; when missing, the image
                                // comes from the status URL.
                                if (Constants.GLOB_SAVED_STATUS_IN_BUG_VIEW_IMAGES.containsKey("statusinbugview" + thisBug.getStatus().getId())) {
                                    about_bug_status_img.setImageBitmap(BitmapFactory.decodeFile(Constants.GLOB_SAVED_STATUS_IN_BUG_VIEW_IMAGES.get("statusinbugview" + thisBug.getStatus().getId())));
                                } else {
                                    Picasso.get().load(thisBug.getStatus().getInBugViewUrl()).into(about_bug_status_img);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The author avatar is scaled to 50x50 and center-cropped before it is
                            // set.
                            Picasso.get().load(thisBug.getAuthor().getImageUrl()).resize(50, 50).centerCrop().into(about_bug_user_image);
                            about_bug_user_name.setText(thisBug.getAuthor().getFirstName() + " " + thisBug.getAuthor().getLastName());
                            try {
                                about_bug_cat_name.setText(thisBug.getCategory().getTranslatedName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Thumbnail side is width/3 (integer division) minus 2dp,
                                // requested from the URL through w, h and fit=crop parameters and
                                // also resized locally. Example: width 1080 and 3px per dp gives
                                // 360 - 6 = 354.
                                int imgWH = (int) (width / 3 - 2 * Methods.convertDpToPixel(1.0f, AboutBugActivity.this));
                                // A single image goes into the middle slot; with several, indexes
                                // 0 to 2 fill the slots in order and any further images are not
                                // shown.
                                if (thisBug.getImages().size() == 1) {
                                    Picasso.get().load(thisBug.getImages().get(0).getImageUrl() + "?w=" + imgWH + "&h=" + imgWH + "&fit=crop").resize(imgWH, imgWH).centerCrop().into(about_bug_image2);
                                    about_bug_img_loading_2.setVisibility(View.VISIBLE);
                                } else {
                                    for (int i = 0; i < thisBug.getImages().size(); i++) {
                                        if (thisBug.getImages().get(i).getImageUrl() != null && thisBug.getImages().get(i).getImageUrl().length() > 0) {
                                            switch (i) {
                                                case 0:
                                                    Picasso.get().load(thisBug.getImages().get(0).getImageUrl() + "?w=" + imgWH + "&h=" + imgWH + "&fit=crop").resize(imgWH, imgWH).centerCrop().into(about_bug_image1);
                                                    about_bug_img_loading_1.setVisibility(View.VISIBLE);
                                                    break;
                                                case 1:
                                                    Picasso.get().load(thisBug.getImages().get(1).getImageUrl() + "?w=" + imgWH + "&h=" + imgWH + "&fit=crop").resize(imgWH, imgWH).centerCrop().into(about_bug_image2);
                                                    about_bug_img_loading_2.setVisibility(View.VISIBLE);
                                                    break;
                                                case 2:
                                                    Picasso.get().load(thisBug.getImages().get(2).getImageUrl() + "?w=" + imgWH + "&h=" + imgWH + "&fit=crop").resize(imgWH, imgWH).centerCrop().into(about_bug_image3);
                                                    about_bug_img_loading_3.setVisibility(View.VISIBLE);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                List<Comment> commentItems = thisBug.getComments();
                                if (commentItems.size() > 0) {
                                    for (int i = 0; i < commentItems.size(); i++) {
                                        try {
                                            // A comment's image URL is used only when its image
                                            // field is non-null; otherwise the item gets a null
                                            // image and the row click does nothing.
                                            String commentImage = commentItems.get(i).getImage();
                                            if (commentImage != null) {
                                                commentImage = commentItems.get(i).getImageUrl();
                                            }
                                            // Each comment is converted in its own try block, so
                                            // one malformed comment is skipped without dropping
                                            // the rest.
                                            comments.add(new ComentItem(commentItems.get(i).getAuthor().getImageUrl(), commentItems.get(i).getAuthor().getFirstName() + " " + commentItems.get(i).getAuthor().getLastName(), commentItems.get(i).getComment(), commentImage, commentItems.get(i).getLikesCount(), commentItems.get(i).getLiked(), commentItems.get(i).getId(), commentItems.get(i).getCreatedAt()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                comAdapter.notifyDataSetChanged();
                                // Called after notifyDataSetChanged so the list view's height is
                                // recalculated with the new rows.
                                Methods.setListViewHeightBasedOnItems(comment_listview);
                                // The list is shown only when at least one comment came back.
                                if (commentItems.size() > 0) {
                                    if (comment_listview.getVisibility() == View.GONE)
                                        comment_listview.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }
                }catch(Exception e){}
                // The overlay is hidden after every answer, including error answers that start a
                // retry.
                about_bug_loading_view_rel.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<SingleBugResponse> call, @NonNull Throwable t) {
                about_bug_loading_view_rel.setVisibility(View.GONE);
                Toast.makeText(AboutBugActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the comment text with an optional "image" multipart part to the bug given by bugID. On
     * success the new row is built from the user's own name and photo in Constants plus the ids,
     * counts and date the server returns.
     */
    private void addComment(){
        MultipartBody.Part img = null;
        if(commentImage != null){
            // The whole photo file becomes the request body of the multipart part, named after the
            // file.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), commentImage);
            img = MultipartBody.Part.createFormData("image", commentImage.getName(), requestFile);
        }

        Call<AddCommentResponse> call = RetrofitClient
                .getInstance()
                .getApi()
                .comment(Constants.SESSION_TOKEN_TYPE + " " + Constants.SESSION_TOKEN, bugID, commentBug, img);
        call.enqueue(new Callback<AddCommentResponse>() {
            @Override
            public void onResponse(@NonNull Call<AddCommentResponse> call, @NonNull Response<AddCommentResponse> response) {
                if (response.body() != null){
                    if(!response.body().isError()){
                        Toast.makeText(AboutBugActivity.this, LanguagesModel.comment_added_successfully_text, Toast.LENGTH_SHORT).show();
                        try {
                            commentBug = about_bug_com_edittext.getText().toString();
                            String commentImage = null;
                            if (response.body().getComment().getImage() != null) {
                                commentImage = response.body().getComment().getImageUrl();
                            }

                            // The row text is read from the edit text at answer time, so typing
                            // after pressing send changes the shown text.
                            comments.add(new ComentItem(Constants.USER_IMAGE, Constants.USER_NAME, about_bug_com_edittext.getText().toString(), commentImage, response.body().getComment().getLikesCount(), response.body().getComment().getLiked(), response.body().getComment().getId(), response.body().getComment().getCreatedAt()));
                            comAdapter.notifyDataSetChanged();
                            Methods.setListViewHeightBasedOnItems(comment_listview);
                            // Scrolls to the bottom so the new comment, appended last, is visible.
                            comment_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
                            about_bug_com_edittext.setText("");
                            AppUtils.hideKeyboard(AboutBugActivity.this);
                            if (comment_listview.getVisibility() == View.GONE)
                                comment_listview.setVisibility(View.VISIBLE);
                            // Clearing the attachment keeps the next comment from re-sending the
                            // same photo; on an error answer it stays attached.
                            AboutBugActivity.this.commentImage = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AboutBugActivity.this);
                        alertDialogBuilder.setTitle(LanguagesModel.commenting_error_text);
                        alertDialogBuilder.setMessage(response.body().getMessage());
                        alertDialogBuilder.setPositiveButton(LanguagesModel.ok_text,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#4997dd"));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4997dd"));
                    }
                    // Runs after both success and error answers, hiding the overlay and the photo
                    // preview.
                    about_bug_loading_view_rel.setVisibility(View.GONE);
                    comment_taked_image.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<AddCommentResponse> call, @NonNull Throwable t) {
                about_bug_loading_view_rel.setVisibility(View.GONE);
                Toast.makeText(AboutBugActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a like for clickBugid under the "bugs" type; the server answer gives the new liked
     * state and count, so the icon can switch either way.
     */
    private void like(){
        Call<LikeResponse> call = RetrofitClient
                .getInstance()
                .getApi()
                .like(Constants.SESSION_TOKEN_TYPE + " " + Constants.SESSION_TOKEN, "bugs", clickBugid);
        call.enqueue(new Callback<LikeResponse>() {
            @Override
            public void onResponse(@NonNull Call<LikeResponse> call, @NonNull Response<LikeResponse> response) {
                if (response.body() != null){
                    if (response.body().getError()){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AboutBugActivity.this);
                        alertDialogBuilder.setTitle("Error");
                        alertDialogBuilder.setPositiveButton(LanguagesModel.ok_text,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#4997dd"));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4997dd"));
                    } else {
                        try {
                            bugIsLiked = response.body().getLiked();
                            if (bugIsLiked) {
                                about_bug_like_btn.setBackgroundResource(R.drawable.liked_icon);
                            } else {
                                about_bug_like_btn.setBackgroundResource(R.drawable.not_liked_icon);
                            }
                            // The count from the server replaces the shown count, followed by a
                            // space as in getBug.
                            about_bug_likes_count_txt.setText(response.body().getCount() + " ");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    about_bug_loading_view_rel.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(@NonNull Call<LikeResponse> call, @NonNull Throwable t) {
                about_bug_loading_view_rel.setVisibility(View.GONE);
                Toast.makeText(AboutBugActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-applies the parallax offsets for the restored scroll position, which would otherwise
        // start at zero.
        onScrollChanged(comment_scroll_view.getCurrentScrollY(), false, false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Map and shadow move at half the scroll distance and about_bug_bar at two thirds of it.
        // Example: scrollY 101 gives integer 50 for the map and about 67.3 for the bar.
        ViewHelper.setTranslationY(mapView, scrollY / 2);
        ViewHelper.setTranslationY(shadow_map_id, scrollY / 2);
        ViewHelper.setTranslationY(about_bug_bar, scrollY / 1.5f);
    }

    /**
     * Touch callbacks required by ObservableScrollViewCallbacks; this screen only reacts to scroll
     * changes.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
}
