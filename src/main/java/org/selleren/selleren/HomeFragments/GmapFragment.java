/*
 * Shows a map of reported bugs around the device and lets the user filter them or start reporting
 * a new one at the map centre. onCreateView binds the views, requests the map asynchronously and
 * starts a location check. The location result leads to getDashboardData, whose success fills the
 * category and status grids and calls getBugs, which clears the map and rebuilds every marker
 * through setupMarkers. The listeners share a set of fields: mMap, the marker and bug maps, the
 * filter id lists and boolean open/closed flags that each animation path checks and then flips.
 * One slide-up panel serves both as a filter and as a category picker for a new bug, and which one
 * depends on whether the text field has focus.
 */
package org.selleren.selleren.HomeFragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.selleren.selleren.AboutBugActivity;
import org.selleren.selleren.Adapters.HomeGridViewAdapter;
import org.selleren.selleren.AddBugActivity;
import org.selleren.selleren.CustomViews.ExpandableHeightGridView;
import org.selleren.selleren.HomeBugActivity;
import org.selleren.selleren.Models.Bug;
import org.selleren.selleren.Models.BugStatus;
import org.selleren.selleren.Models.BugsResponse;
import org.selleren.selleren.Models.Category;
import org.selleren.selleren.Models.DashboardResponse;
import org.selleren.selleren.Models.ImageItem;
import org.selleren.selleren.Models.LanguagesModel;
import org.selleren.selleren.R;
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
 * The host must be a HomeBugActivity because onAttach casts to it. Most work runs on the main
 * thread inside listeners and Retrofit callbacks, and the fields below carry state between them.
 */
public class GmapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Set in onAttach by casting the context. Every view lookup, intent, toast and drawable load
     * goes through it, so attaching the fragment to any other activity type throws
     * ClassCastException.
     */
    private HomeBugActivity activity;

    /**
     * Copies localized strings from LanguagesModel's static fields into the hint, the two switch
     * buttons and the four date labels. prepareViews calls it before setUpDateTextSwitcher, which
     * reads datesSwitcherArray to show its first label.
     */
    public void setupLanguages(){
        home_whats_up_edittext.setHint(LanguagesModel.whatsup_text);
        all_bugs_switch_btn.setText(LanguagesModel.all_text);
        my_bugs_switch_btn.setText(LanguagesModel.my_bugs_text);
        datesSwitcherArray[0] = LanguagesModel.all_time_text;
        datesSwitcherArray[1] = LanguagesModel.last_week_text;
        datesSwitcherArray[2] = LanguagesModel.last_month_text;
        datesSwitcherArray[3] = LanguagesModel.last_year_text;
    }

    // HOME ----------------------------------------------------------------------------------------------------------------------------------------
    private ImageView close_btn, open_btn, date_cont_bottom, date_cont_top, add_btn_from_edit, pin_home_id ;
    /**
     * View references bound in prepareViews from this fragment's own layout. The pin popup views
     * further down come from the activity's layout instead.
     */
    private LinearLayout bugs_switch_content_layout, home_top_texts_content, cats_date_content_layout, scrollView_content_for_all;
    private RelativeLayout home_bug_loading_view, map_touch_content;
    private ScrollView cats_pop_scrollview;
    private ExpandableHeightGridView homeAddBugCats, cat_bug_cats_id_grid;
    private EditText home_whats_up_edittext;
    private TextView home_address_edittext;
    private ImageButton date_left_btn, date_right_btn, my_location_btn, add_bug_btn_home, filter_btn_home, zoom_in_btn, zoom_out_btn;
    private RelativeLayout home_slide_content;
    private TextSwitcher date_textview_for_week;
    private Button all_bugs_switch_btn, my_bugs_switch_btn;

    // PIN POPUP ELEMENTS
    private TextView pin_popup_bug_date_time, pin_popup_bug_description, pin_popup_username, pin_popup_bug_status_text;
    private ImageView pin_popup_bug_img, pin_popup_bug_status_img;
    private CircleImageView pin_popup_user_img;
    private RelativeLayout pin_popup_content_layout, closePinPopupBtn;
    private ImageButton go_to_about_bug_pin_popup_btn;

    // VARIABLES
    private int minusSize = 100,  clicked_bug_id;
    /**
     * isPopUpwindowOpened and isPinPopupOpened record whether the slide panel and the pin popup
     * are showing, so their open and close animations are not replayed from the wrong position.
     * isFromFilter selects the multi-select filter behaviour of the category grid.
     * isActiveSlideFunction becomes true on the first camera move. finalPosIsFilter records that
     * the panel was last opened as a filter, so reopening it for a new bug clears the filter
     * picks.
     */
    private boolean isPopUpwindowOpened = false, isMyBugs = false, isFromFilter = false, isPinPopupOpened = false, isActiveSlideFunction = false, finalPosIsFilter = false;
    private LinearLayout home_bottom_part_linear_layout;
    /**
     * Stays null until onMapReady runs with a location permission granted. Most map-touching code
     * checks it first.
     */
    private GoogleMap mMap;
    /**
     * Camera centre, refreshed on every camera idle. This is the position handed to
     * AddBugActivity, while mLat and mLong hold the device location used for the server queries.
     */
    private double mapLat, mapLong;
    /**
     * Rebuilt on each click of open_btn from the grid positions, not category ids, whose item is
     * marked clicked.
     */
    private ArrayList<Integer> selectedCatIds = new ArrayList<Integer>();
    private List<Bug> myBugs = new ArrayList<Bug>();
    private List<Category> categories = new ArrayList<>();
    private List<BugStatus> statuses = new ArrayList<>();
    /**
     * Category ids picked in filter mode. getBugs sends them as indexed category_ids[i]
     * parameters. prepareAndSetupGridAdapters empties this list every time it rebuilds the grids.
     */
    private ArrayList<Integer> filterSelectedCats = new ArrayList<Integer>();
    /**
     * Status ids picked in the status grid, sent as status_ids[i] and emptied together with
     * filterSelectedCats.
     */
    private ArrayList<Integer> filterSelectedStatuses = new ArrayList<Integer>();
    /**
     * markers and myBugsHashMap are both keyed by Marker.getId(). setupMarkers fills them together
     * and getBugs clears them together, so a marker id present in one maps to its bug in the
     * other.
     */
    private HashMap<String, Marker> markers = new HashMap<String, Marker>();
    private HashMap<String, Bug> myBugsHashMap = new HashMap<String, Bug>();
    /**
     * Id of the highlighted marker. setAllMarkerIconsNotHovered uses it to restore that marker's
     * normal icon. After getBugs clears markers, the lookup finds nothing and the restore is
     * skipped.
     */
    private String selectedMarkerId;
    private HomeGridViewAdapter gridAdapter, catsGridAdapter;
    /**
     * -1 means no category is chosen in add-bug mode. This value, the icon URL, the name and the
     * time are cleared together when the choice is undone.
     */
    private int gridSelectedId = -1;
    private String gridSelectedIconUrl = null, gridSelectedName=null, gridUpdatedTime = null;
    private String whatsupText = null;
    private boolean whatsUpTextHasFocused = false;
    /**
     * homeGlobalPopState stores the start position the category grid was built with: 0 for filter
     * mode, which includes the first category entry, and 1 for add-bug mode, which skips it.
     * selectedDays starts at 7, but setUpDateTextSwitcher overwrites it from dPos before any
     * request is sent.
     */
    private int homeGlobalPopState = 0, selectedDays = 7;
    /**
     * Counts failed getLastLocation attempts. The first failure makes it 1 and the second makes it
     * 2, and both retry. The third makes it 3, and setLocation(null) then loads the dashboard
     * without a fix.
     */
    private int locationTries = 0;

    /**
     * Device location. It stays 0/0 until a fix arrives, and changeLocation and changeMap treat
     * zero as "no fix yet".
     */
    public double mLat, mLong;
    /**
     * Last camera target read in onCameraIdle.
     */
    private LatLng mCenterLatLong;
    // City variable
    protected String mCity;

    //Bottom part open close animation
    boolean bottomPartIsOpened = true;

    // Dashboard is downloaded boolean
    private boolean dashboardIsDownloaded = false;
    /**
     * Set by changeMap once the camera has actually been moved. onMapReady skips its own centring
     * when a fix arrived before the map did.
     */
    private boolean mapReady = false;

    @Override
    public void onAttach(Context context) {
        // Runs before onCreateView, so activity is available to every later lifecycle step.
        super.onAttach(context);
        activity = (HomeBugActivity) context;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map is a child fragment inside the inflated layout. getMapAsync delivers onMapReady
        // later on the main thread, after the views below are bound.
        View rootView = inflater.inflate(R.layout.home_map_fragment, container, false);
        SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
        if(mapFragment!=null){
            mapFragment.getMapAsync(this);
        }
        // prepareViews must run first: customizeViews reads open_btn and home_slide_content layout
        // params, and setupClicks attaches listeners to those bound views. checkLocation runs last
        // because its callbacks touch the views.
        prepareViews(rootView);
        customizeViews();
        setupClicks();
        checkLocation(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The pin popup, the loading view and the bottom bar live in the activity's layout, so
        // they are looked up through activity once the activity's views exist, not in
        // onCreateView.
        super.onActivityCreated(savedInstanceState);

        // pin_popup_elements_side_effects
        closePinPopupBtn  = activity.findViewById(R.id.close_pin_popup_btn);
        go_to_about_bug_pin_popup_btn = activity.findViewById(R.id.go_to_about_bug_pin_popup_btn);
        pin_popup_content_layout = activity.findViewById(R.id.pin_popup_content_layout);
        home_bug_loading_view = activity.findViewById(R.id.progress);

        pin_popup_bug_img = activity.findViewById(R.id.pin_popup_bug_img);
        pin_popup_user_img = activity.findViewById(R.id.pin_popup_user_img);
        pin_popup_bug_date_time = activity.findViewById(R.id.pin_popup_bug_date_time);
        pin_popup_bug_description = activity.findViewById(R.id.pin_popup_bug_description);
        pin_popup_username = activity.findViewById(R.id.pin_popup_username);
        pin_popup_bug_status_text = activity.findViewById(R.id.pin_popup_bug_status_text);
        pin_popup_bug_status_img = activity.findViewById(R.id.pin_popup_bug_status_img);
        home_bottom_part_linear_layout = activity.findViewById(R.id.home_bottom_part_linear_layout);

        // Map and Pin popup functionality
        pin_popup_content_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pin_popup_content_layout.getLayoutParams();
                if (layoutParams.topMargin == -pin_popup_content_layout.getMeasuredHeight()) return;
                layoutParams.topMargin = -pin_popup_content_layout.getMeasuredHeight();
                pin_popup_content_layout.setLayoutParams(layoutParams);
            }
        });
        // The close animation only runs when the popup is open, because it animates from the shown
        // offset back to 0.
        closePinPopupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPinPopupOpened){
                    pinPopupCloseAnimation();
                    isPinPopupOpened = false;
                }
            }
        });
        // clicked_bug_id comes from the last tapped marker or from the newly added bug highlighted
        // in setupMarkers.
        go_to_about_bug_pin_popup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goAboutActivityIntent = new Intent(activity, AboutBugActivity.class);
                goAboutActivityIntent.putExtra("ClickBugid", clicked_bug_id);
                activity.startActivity(goAboutActivityIntent);
                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
        // Tapping anywhere on the popup opens the same bug details screen as the arrow button.
        pin_popup_content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goAboutActivityIntent = new Intent(activity, AboutBugActivity.class);
                goAboutActivityIntent.putExtra("ClickBugid", clicked_bug_id);
                activity.startActivity(goAboutActivityIntent);
                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
    }

    // Close pin popup For Activity Controlling
    public void closePopUpIfOpen(){
        if(isPinPopupOpened){
            pinPopupCloseAnimation();
            isPinPopupOpened = false;
        }
    }

    // Fragments Lifecycle Methods
    @Override
    public void onDestroy() {
        // Runs the close animation so the centre pin and the selected marker icon are restored.
        // The flag itself is left as it was.
        super.onDestroy();
        if(isPinPopupOpened){
            pinPopupCloseAnimation();
        }
    }

    // Google Maps API methods
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without either location permission the method returns before storing the map. mMap then
        // stays null, no camera listeners are attached, and later code that checks mMap does
        // nothing.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap = googleMap;
        // The blue dot is disabled first and enabled again in the try block below, so a
        // SecurityException there is only logged instead of breaking setup.
        mMap.setMyLocationEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // If setLocation already centred the camera, mapReady is true and this is skipped.
        // Otherwise it centres on mLat/mLong, which at 0/0 gives a zoom 0 world view.
        if(!mapReady) changeMap(mLat, mLong);
        // Seeds the shared globals with the device position until the first camera idle replaces
        // them with the map centre.
        Constants.globMapLatitude  = mapLat = mLat;
        Constants.globMapLongitude  = mapLong = mLong;
        try {
            mMap.setMyLocationEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Any drag closes the panel and drops the text focus with its keyboard. The first move
        // only arms isActiveSlideFunction, so the camera animation fired during startup does not
        // close a panel.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if(isPopUpwindowOpened && isActiveSlideFunction){
                    popWindowsCloseAnimation();
                    isPopUpwindowOpened = false;
                }

                if(whatsUpTextHasFocused){
                    AppUtils.hideKeyboard(activity);
                    home_whats_up_edittext.clearFocus();
                }

                if(!isActiveSlideFunction) {
                    isActiveSlideFunction = true;
                }
            }
        });

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

            @Override
            public void onCameraIdle() {
                // Get the center of the Map.
                mCenterLatLong = mMap.getCameraPosition().target;

                Constants.globMapLatitude = mapLat = mCenterLatLong.latitude;
                Constants.globMapLongitude = mapLong = mCenterLatLong.longitude;

                // Geocoder.getFromLocation blocks on I/O, so it runs on a new thread. lat and lng
                // are captured so the UI step can drop a stale answer: if the geocode was for
                // (40.10, 44.50) but the camera has since settled at 40.20, the check fails and
                // the address is not shown.
                final double lat = mapLat, lng = mapLong;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses the app's saved locale so address lines come back in the app
                            // language rather than the device language.
                            Locale locale = new Locale(App.getInstance().getPreferences().getLocale());
                            Geocoder geocoder = new Geocoder(activity, locale);
                            final List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                            // Only the first result is used. An empty list or an IOException
                            // leaves the previous address and city in place.
                            if(addresses != null && addresses.size() > 0){
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (lat != mapLat || lng != mapLong) return;
                                        home_address_edittext.setText(addresses.get(0).getAddressLine(0));
                                        mCity = addresses.get(0).getLocality();
                                    }
                                });
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        // Shown here and hidden by the dashboard callbacks. getBugs shows it again for its own
        // request.
        home_bug_loading_view.setVisibility(View.VISIBLE);
        // Resets the previous highlight, shows the popup, closes the panel and fills the popup
        // from the bug mapped to this marker id. Returning false lets the map run its default
        // marker handling as well.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Clearing the id stops the next setupMarkers from reopening the popup for the bug
                // that was just added.
                Constants.successfullyAddedBugId = -1;
                setAllMarkerIconsNotHovered();
                selectedMarkerId = marker.getId();
                if(!isPinPopupOpened){
                    pinPopupOpenAnimation();
                    isPinPopupOpened = true;
                }
                if (isPopUpwindowOpened) {
                    popWindowsCloseAnimation();
                    isPopUpwindowOpened = false;
                }

                //SetData To Pin Popup
                Bug selectedBug = myBugsHashMap.get(marker.getId());
                // Raising the z-index to 100 draws the highlighted marker above the others, which
                // setAllMarkerIconsNotHovered drops back to 1.
                marker.setIcon(BitmapDescriptorFactory.fromResource(MapIcons.getSelectedIcons(selectedBug.getCategoryId())));
                marker.setZIndex(100);

                clicked_bug_id = selectedBug.getId();

                // The first image is requested with w, h and fit=crop query parameters equal to
                // 100dp in pixels, and Picasso resizes to the same square. For example, at a
                // density of 3 both are 300.
                if(selectedBug.getImages().size()!=0){
                    String imgUrl = selectedBug.getImages().get(0).getImageUrl();
                    int imageWidthHeight = (int)Methods.convertDpToPixel(100, activity);
                    Picasso.get().load(imgUrl+"?w="+imageWidthHeight+"&h="+imageWidthHeight+"&fit=crop").resize(imageWidthHeight,imageWidthHeight).centerCrop().into(pin_popup_bug_img);
                } else {
                    Picasso.get().load((String) null).into(pin_popup_bug_img);
                }

                if(selectedBug.getCreatedAt()!=null){
                    String bugDate = selectedBug.getCreatedAt();
                    pin_popup_bug_date_time.setText(bugDate);
                }
                if(selectedBug.getComment()!=null){
                    String bugDesc = selectedBug.getComment();
                    // Descriptions over 60 characters are cut. A 75-character comment becomes its
                    // first 60 characters plus "..." (63 in total). A null comment clears the text
                    // so the previous bug's text does not remain.
                    if(bugDesc.length() <= 60) {
                        pin_popup_bug_description.setText(bugDesc);
                    } else {
                        bugDesc = bugDesc.substring(0, 60) + "...";
                        pin_popup_bug_description.setText(bugDesc);
                    }
                } else {
                    pin_popup_bug_description.setText("");
                }
                pin_popup_bug_status_text.setText(selectedBug.getStatus().getTranslatedName());

                // Prefers the bundled drawable for the status type. If resolving it throws, it
                // falls back to loading the status icon URL with Picasso.
                try {
                    pin_popup_bug_status_img.setImageDrawable(activity.getDrawable(Icons.getStatusIcon(selectedBug.getStatus().getType())));
                }catch (Exception e){
                    e.printStackTrace();
                    Picasso.get().load(selectedBug.getStatus().getIconUrl()).into(pin_popup_bug_status_img);
                }
                pin_popup_username.setText(selectedBug.getAuthor().getFirstName()+" "+selectedBug.getAuthor().getLastName());
                Picasso.get().load(selectedBug.getAuthor().getImageUrl()).resize(50,50).centerCrop().into(pin_popup_user_img);

                return false;
            }
        });

    }
    @SuppressLint("MissingPermission")
    private void getLocation(){
        if(Methods.checkLocationPermission(activity)) {
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @SuppressLint("MissingPermission")
                @Override
                public void onSuccess(Location location) {
                    setLocation(location);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    // Retries up to three failures in total, then continues without a fix so the
                    // dashboard still loads.
                    if (++locationTries < 3) getLocation();
                    else setLocation(null);
                }
            });
        }
    }
    /**
     * If location services are on, it fetches a fix, and the dashboard follows from setLocation.
     * If they are off and no dialog was asked for, it loads the dashboard directly. If they are
     * off and a dialog was asked for, loading is left to the click listener passed to
     * AppUtils.isLocationEnabled.
     */
    public void checkLocation(boolean showDialog){
        boolean isLocationEnabled = AppUtils.isLocationEnabled(activity, showDialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDashboardData();
            }
        });

        if(isLocationEnabled) getLocation();
        else if(!showDialog) getDashboardData();
    }
    /**
     * A null location keeps the previous coordinates, which are 0/0 at startup, but the dashboard
     * is still requested. The camera only moves if the map is already ready.
     */
    private void setLocation(Location location){
        if(location != null) {
            Constants.globUserLatitude = mLat = location.getLatitude();
            Constants.globUserLongitude = mLong = location.getLongitude();
            if(mMap != null) {
                changeMap(mLat, mLong);
            }
        }
        getDashboardData();
    }
    /**
     * Public entry for later location updates from the activity. The camera moves only when this
     * is the first fix, meaning both stored coordinates were 0. Later updates refresh the
     * coordinates and globals without yanking the map.
     */
    public void changeLocation(Location location){
        if(location != null){
            boolean isZero = mLat == 0 && mLong == 0;
            Constants.globUserLatitude = mLat = location.getLatitude();
            Constants.globUserLongitude = mLong = location.getLongitude();
            if(isZero){
                changeMap(mLat, mLong);
            }
        }
    }
    /**
     * Zoom is 17 when latitude and mLong are both non-zero and 0 otherwise. For example, (0, 0)
     * shows the whole world, while (40.18, 44.51) after a fix gives street level. mapReady is set
     * only when permission exists and the map is present.
     */
    private void changeMap(double latitude, double longitude) {
        if(Methods.checkLocationPermission(activity)) {
            if(mMap != null) {
                LatLng latlng = new LatLng(latitude, longitude);
                float zoomLevel = (latitude != 0 && mLong != 0) ? 17f : 0;
                CameraPosition position = new CameraPosition.Builder().target(latlng).zoom(zoomLevel).tilt(0).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                mapReady = true;
            }
        }
    }

    ///// my own methods
    public void changePopParams(boolean toTrue){
        if(toTrue){
            date_cont_bottom.setVisibility(View.VISIBLE);
            cats_date_content_layout.setVisibility(View.VISIBLE);
            date_cont_top.setVisibility(View.VISIBLE);
            bugs_switch_content_layout.setVisibility(View.VISIBLE);
            cat_bug_cats_id_grid.setVisibility(View.VISIBLE);
            open_btn.setVisibility(View.GONE);
        } else {
            date_cont_bottom.setVisibility(View.GONE);
            cats_date_content_layout.setVisibility(View.GONE);
            date_cont_top.setVisibility(View.GONE);
            bugs_switch_content_layout.setVisibility(View.GONE);
            cat_bug_cats_id_grid.setVisibility(View.GONE);
            open_btn.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Translates from 0 down by the measured height. Combined with the negative top margin set in
     * onActivityCreated, this brings the popup into view. The centre pin is hidden while a bug is
     * shown.
     */
    public void pinPopupOpenAnimation(){
        ObjectAnimator anim = ObjectAnimator.ofFloat(pin_popup_content_layout, "translationY", 0.0f, pin_popup_content_layout.getMeasuredHeight());
        anim.setDuration(200);
        anim.start();
        pin_home_id.setVisibility(View.GONE);
    }
    /**
     * Reverses the open animation, brings back the centre pin, restores the highlighted marker's
     * icon and forgets the just-added bug id.
     */
    public void pinPopupCloseAnimation(){
        ObjectAnimator anim = ObjectAnimator.ofFloat(pin_popup_content_layout, "translationY", pin_popup_content_layout.getMeasuredHeight(), 0.0f);
        anim.setDuration(200);
        anim.start();
        pin_home_id.setVisibility(View.VISIBLE);

        setAllMarkerIconsNotHovered();
        Constants.successfullyAddedBugId = -1;
    }
    /**
     * Slides the bottom bar back up from 45dp below its place. The flag stops a second run from
     * jumping the bar.
     */
    public void bottomPartOpenAnimation(){
        if(!bottomPartIsOpened) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(home_bottom_part_linear_layout, "translationY", Methods.convertDpToPixel(45, activity), 0.0f);
            anim.setDuration(200);
            anim.start();
            bottomPartIsOpened = true;
        }
    }
    /**
     * Slides the bottom bar 45dp down while the text field has focus.
     */
    public void bottomPartCloseAnimation(){
        if(bottomPartIsOpened) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(home_bottom_part_linear_layout, "translationY", 0.0f, Methods.convertDpToPixel(45, activity));
            anim.setDuration(200);
            anim.start();
            bottomPartIsOpened = false;
        }
    }
    /**
     * First makes the grid match the mode: focused text means add-bug mode, so the grid is rebuilt
     * from position 1, and no focus means filter mode, built from 0. A rebuild also empties the
     * filter id lists. The panel then rises by its height plus minusSize. For example, 400 + 120
     * moves it -520px.
     */
    public void popWindowsOpenAnimation(){
        if(whatsUpTextHasFocused) {
            if(homeGlobalPopState == 0){
                prepareAndSetupGridAdapters(1, false);
            }
        } else {
            if(homeGlobalPopState == 1){
                prepareAndSetupGridAdapters(0, false);
            }
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(home_slide_content, "translationY", 0.0f, -home_slide_content.getLayoutParams().height - minusSize);
        anim.setDuration(500);
        anim.start();
    }
    /**
     * Reverses the open translation back to the hidden offset set in customizeViews.
     */
    public void popWindowsCloseAnimation(){
        ObjectAnimator anim = ObjectAnimator.ofFloat(home_slide_content, "translationY", -home_slide_content.getLayoutParams().height - minusSize, 0.0f);
        anim.setDuration(500);
        anim.start();
    }
    /**
     * Only the single marker stored in selectedMarkerId is restored: z-index 1 and the completed
     * or not-completed icon for its category, chosen by status type.
     */
    public void setAllMarkerIconsNotHovered(){
        Marker selectedMarker = markers.get(selectedMarkerId);
        if(selectedMarker != null){
            selectedMarker.setZIndex(1);
            Bug selectedBug = myBugsHashMap.get(selectedMarker.getId());
            int currentCategoryId = selectedBug.getCategory().getId();
            selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(selectedBug.getStatus().getType().equals("completed") ? MapIcons.getCompletedIcons(currentCategoryId) : MapIcons.getNotCompletedIcons(currentCategoryId)));
        }
    }
    /**
     * The auth header is the token type, a space and the token. Locale and the device coordinates
     * are sent too. On success it starts getBugs first, but that request is asynchronous, so the
     * category and status lists and the grids are set before its response arrives. A server error
     * flag, an empty body or a network failure all show the same toast.
     */
    private void getDashboardData(){
        Call<DashboardResponse> dashboardResponseCall = RetrofitClient.getInstance().getApi().getDashboard(Constants.SESSION_TOKEN_TYPE + ' ' + Constants.SESSION_TOKEN, App.getInstance().getPreferences().getLocale(),  mLat, mLong);
        dashboardResponseCall.enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                home_bug_loading_view.setVisibility(View.GONE);
                if(response.body() != null) {
                    if(response.body().getError()){
                        Toast.makeText(activity, "Dashboard error", Toast.LENGTH_SHORT).show();
                    } else {
                        getBugs(); // Getting bugs through dashboard Request
                        Constants.categories = categories = response.body().getCategories();
                        statuses = response.body().getStatuses();
                        prepareAndSetupGridAdapters(0, true);
                        dashboardIsDownloaded = true;
                    }
                } else {
                    Toast.makeText(activity, "Dashboard error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                home_bug_loading_view.setVisibility(View.GONE);
                Toast.makeText(activity, "Dashboard error", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Each change of mode, date, category or status calls this, and every call replaces all
     * markers with the server's answer for the current filters.
     */
    private void getBugs(){
        home_bug_loading_view.setVisibility(View.VISIBLE);

        // Putting filtering cat and status ids into arrays
        int[] filterCatIds = new int[filterSelectedCats.size()];
        // Copies the picked ids into plain arrays, which are then expanded into indexed form
        // parameters below.
        for(int i = 0; i < filterCatIds.length; i++){
            filterCatIds[i] = filterSelectedCats.get(i);
        }
        int[] filterStatusIds = new int[filterSelectedStatuses.size()];
        for(int i = 0; i < filterStatusIds.length; i++){
            filterStatusIds[i] = filterSelectedStatuses.get(i);
        }

        // Creating Map for sending variables to api request.
        Map<String, Object> filterParams = new HashMap<>();
        filterParams.put("longitude", mLong);
        filterParams.put("latitude", mLat);
        filterParams.put("locale", App.getInstance().getPreferences().getLocale());
        // For example, picked categories [3, 7] become category_ids[0]=3 and category_ids[1]=7. An
        // empty list sends no category key at all.
        if(filterCatIds.length > 0){
            for(int i=0;i<filterCatIds.length;i++){
                filterParams.put("category_ids[" + i + "]", filterCatIds[i]);
            }
        }
        // date carries the day count from the date switcher, such as 31 for the third position.
        if(selectedDays != 1) {
            filterParams.put("date",  selectedDays);
        }
        if(filterStatusIds.length > 0){
            for(int i=0;i<filterStatusIds.length;i++){
                filterParams.put("status_ids["+i+"]", filterStatusIds[i]);
            }
        }
        // The me flag is sent only in "my bugs" mode. In "all" mode the key is absent, not false.
        if(isMyBugs) filterParams.put("me", true);

        Call<BugsResponse> bugsResponseCall = RetrofitClient.getInstance().getApi().getBugs(Constants.SESSION_TOKEN_TYPE + ' ' + Constants.SESSION_TOKEN, filterParams);
        bugsResponseCall.enqueue(new Callback<BugsResponse>() {
            @Override
            public void onResponse(Call<BugsResponse> call, Response<BugsResponse> response) {
                home_bug_loading_view.setVisibility(View.GONE);
                if(response.body() != null) {
                    if(response.body().getError()){
                        Toast.makeText(activity, "Bugs filtering error", Toast.LENGTH_SHORT).show();
                    } else {
                        // The map and all three collections are cleared before the new list is
                        // stored, so marker ids from the previous set never map to the new bugs. A
                        // null body only hides the loading view, with no toast.
                        if(mMap != null) mMap.clear();
                        myBugsHashMap.clear();
                        myBugs.clear();
                        markers.clear();
                        // The same list object is published in Constants.globBugs for other
                        // screens.
                        Constants.globBugs = myBugs = response.body().getBugs();
                        setupMarkers();
                    }
                }
            }

            @Override
            public void onFailure(Call<BugsResponse> call, Throwable t) {
                home_bug_loading_view.setVisibility(View.GONE);
                Toast.makeText(activity, "Bugs filtering error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupClicks() {
        // home_whats_up_edittext
        home_whats_up_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() > 0){
                    add_btn_from_edit.setVisibility(View.VISIBLE);
                } else {
                    add_btn_from_edit.setVisibility(View.GONE);
                    filter_btn_home.setBackgroundResource(R.drawable.filter_btn_res);
                }
            }
        });
        // Focus switches the screen into add-bug mode: the panel closes, filter_btn_home shows the
        // add drawable, the bottom bar slides away and the map_touch_content overlay appears to
        // catch taps. Losing focus reverses each of these, and whatsUpTextHasFocused also blocks
        // filter requests while focused.
        home_whats_up_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                whatsUpTextHasFocused = hasFocus;
                if(hasFocus){
                    //////////////////////ANIMATION
                    int startColor = Color.parseColor("#00ffffff");
                    int endColor = Color.parseColor("#ffffffff");

                    int startColor2 = Color.parseColor("#ffffff");
                    int endColor2 = Color.parseColor("#FAFAFA");

                    Methods.colorAnimator(home_top_texts_content, startColor, endColor);
                    Methods.colorAnimator(home_whats_up_edittext, startColor2, endColor2);
                    /////////////////////END ANIMATION

                    if(isPopUpwindowOpened){
                        popWindowsCloseAnimation();
                        isPopUpwindowOpened = false;
                    }
                    home_address_edittext.setTextColor(Color.parseColor("#8091A1"));
                    filter_btn_home.setBackgroundResource(R.drawable.add_btn_res);
                    bottomPartCloseAnimation();

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        home_whats_up_edittext.setElevation(0);
                        home_top_texts_content.setElevation(10);
                    }

                    map_touch_content.setVisibility(View.VISIBLE);
                } else {
                    int startColor = Color.parseColor("#00ffffff");
                    int endColor = Color.parseColor("#ffffffff");

                    int startColor2 = Color.parseColor("#FAFAFA");
                    int endColor2 = Color.parseColor("#ffffff");

                    Methods.colorAnimator(home_top_texts_content, endColor, startColor);
                    Methods.colorAnimator(home_whats_up_edittext, startColor2, endColor2);
                    home_address_edittext.setTextColor(Color.parseColor("#000000"));
                    filter_btn_home.setBackgroundResource(R.drawable.filter_btn_res);
                    bottomPartOpenAnimation();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        home_whats_up_edittext.setElevation(10);
                        home_top_texts_content.setElevation(0);
                    }
                    map_touch_content.setVisibility(View.GONE);
                }
            }
        });
        // A touch on the overlay hides the keyboard and clears focus. The focus listener above
        // then hides the overlay again. Returning false leaves the event unconsumed.
        map_touch_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(whatsUpTextHasFocused) {
                    AppUtils.hideKeyboard(activity);
                    home_whats_up_edittext.clearFocus();
                }
                return false;
            }
        });
        // Add_btn_from_edit
        add_btn_from_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home_whats_up_edittext.requestFocus();
                AppUtils.hideKeyboard(activity);
                if(!isPopUpwindowOpened) {
                    cats_pop_scrollview.scrollTo(0, 0);
                    popWindowsOpenAnimation();
                    isPopUpwindowOpened = true;
                    isFromFilter = false;
                    changePopParams(false);
                }
                if(isPinPopupOpened){
                    pinPopupCloseAnimation();
                    isPinPopupOpened = false;
                }
                if(finalPosIsFilter){
                    finalPosIsFilter = false;
                }
            }
        });
        // All_bugs_switch_btn
        all_bugs_switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isMyBugs) {
                    all_bugs_switch_btn.setBackgroundResource(R.drawable.all_bugs_shp_selected);
                    my_bugs_switch_btn.setBackgroundResource(R.drawable.my_bugs_shp_not_selected);
                    isMyBugs = false;
                    getBugs();
                }
            }
        });
        // My_bugs_switch_btn
        my_bugs_switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isMyBugs) {
                    my_bugs_switch_btn.setBackgroundResource(R.drawable.my_bugs_shp_selected);
                    all_bugs_switch_btn.setBackgroundResource(R.drawable.all_bugs_shp_not_selected);
                    isMyBugs = true;
                    getBugs();
                }
            }
        });
        // Validates in order: empty text shows the description dialog, text with no clicked grid
        // item shows the category dialog, and only then is AddBugActivity started. The address,
        // city and map centre extras are always attached, and the optional extras only when set.
        open_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addBugIntent = new Intent(activity, AddBugActivity.class);
                addBugIntent.putExtra("AddressExtra", home_address_edittext.getText().toString());
                addBugIntent.putExtra("CityExtra", mCity);
                addBugIntent.putExtra("MapLatitude", mapLat);
                addBugIntent.putExtra("MapLongitude", mapLong);

                selectedCatIds.clear();
                // Records grid positions, not ids, of every item marked clicked. In add-bug mode
                // the grid keeps at most one such item.
                for(int i = 0; i < gridAdapter.getCount();i++){
                    if(gridAdapter.getImageItem(i).getClickState()){
                        selectedCatIds.add(i);
                    }
                }
                whatsupText = home_whats_up_edittext.getText().toString();
                if(!whatsupText.equals("")){
                    if(selectedCatIds.size() > 0){
                        addBugIntent.putExtra("SelectedItemsCatArray", selectedCatIds);
                        if(gridSelectedId > -1) addBugIntent.putExtra("SelectedItemCatId", gridSelectedId);
                        if(gridSelectedIconUrl != null) addBugIntent.putExtra("SelectedItemCatImageURL", gridSelectedIconUrl);
                        if(gridSelectedName != null && gridSelectedName.length() > 0) addBugIntent.putExtra("SelectedItemCatName", gridSelectedName);
                        if(gridUpdatedTime != null && gridUpdatedTime.length() > 0) addBugIntent.putExtra("SelectedItemUpdatedTime", gridUpdatedTime);
                        if(whatsupText.length() > 0) addBugIntent.putExtra("WhatsUpTextFromHome", whatsupText);

                        activity.startActivity(addBugIntent);
                        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        selectedCatIds.clear();
                    } else {
                        AppUtils.showDialog(activity, LanguagesModel.select_category_text, null, LanguagesModel.ok_text, null, null, null);
                    }
                } else {
                    AppUtils.showDialog(activity, LanguagesModel.add_bug_description_error_text, null, LanguagesModel.ok_text, null, null, null);
                }
            }
        });
        // With focus it acts as an add button: it opens the panel in add-bug layout and, if the
        // panel was last a filter, unselects categories 1 to size-1 and resets the count. Without
        // focus it opens the panel as a filter and marks finalPosIsFilter.
        filter_btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(whatsUpTextHasFocused){
                    if(!isPopUpwindowOpened){
                        cats_pop_scrollview.scrollTo(0, 0);
                        popWindowsOpenAnimation();
                        isPopUpwindowOpened = true;
                        isFromFilter = false;
                        changePopParams(false);
                    }
                    if(isPinPopupOpened){
                        pinPopupCloseAnimation();
                        isPinPopupOpened = false;
                    }
                    if(finalPosIsFilter){
                        catsSelectionCount = 0;
                        for(int i = 1; i < categories.size(); i++ ){
                            setCatGridItemUnSelected(i);
                        }
                        finalPosIsFilter = false;
                    }
                } else {
                    if(!isPopUpwindowOpened){
                        cats_pop_scrollview.scrollTo(0, 0);
                        popWindowsOpenAnimation();
                        isPopUpwindowOpened = true;
                        isFromFilter = true;
                        changePopParams(true);
                    }
                    if(isPinPopupOpened){
                        pinPopupCloseAnimation();
                        isPinPopupOpened = false;
                    }

                    if(!finalPosIsFilter){
                        finalPosIsFilter = true;
                    }
                }
            }
        });

        // Opens the panel in add-bug layout. Filter picks left from a previous filter session are
        // unselected so they do not look like a chosen category.
        add_bug_btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isPopUpwindowOpened) {
                    cats_pop_scrollview.scrollTo(0, 0);
                    popWindowsOpenAnimation();
                    isPopUpwindowOpened = true;
                    isFromFilter = false;
                    changePopParams(false);
                }
                if(isPinPopupOpened){
                    pinPopupCloseAnimation();
                    isPinPopupOpened = false;
                }

                if(finalPosIsFilter){
                    catsSelectionCount = 0;
                    for(int i = 1; i < categories.size(); i++ ){
                        setCatGridItemUnSelected(i);
                    }
                    finalPosIsFilter = false;
                }
            }
        });
        // Only closes the panel. Selections and filters stay as they are.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPopUpwindowOpened) {
                    popWindowsCloseAnimation();
                    isPopUpwindowOpened = false;
                }
            }
        });
    }
    /**
     * Builds grid items from startPos. Index 0 always uses the selected icon for id 1, and the
     * others use their normal icon by category id. With 5 categories and startPos 1 it returns 4
     * items, so grid position p maps to category p + 1.
     */
    private ArrayList<ImageItem> getData(int startPos) {
        final ArrayList<ImageItem> imageItems = new ArrayList<>();
        for (int i = startPos; i < categories.size(); i++) {
            if(i == 0) {
                imageItems.add(new ImageItem(Icons.getCategoryIconsSelected(1), categories.get(i).getTranslatedName()));
            } else {
                imageItems.add(new ImageItem(Icons.getCategoryIcons(categories.get(i).getId()), categories.get(i).getTranslatedName()));
            }
        }
        return imageItems;
    }
    /**
     * Status items always start at index 0. The first uses the selected "all" icon and the rest
     * use the plain icon for their type.
     */
    private ArrayList<ImageItem> getDataCats(){
        final ArrayList<ImageItem> imageItems = new ArrayList<>();
        for (int i = 0; i < statuses.size(); i++) {
            if(i == 0) {
                imageItems.add(new ImageItem(Icons.getStatusIconSelected("all"), statuses.get(i).getTranslatedName()));
            } else {
                imageItems.add(new ImageItem(Icons.getStatusIcon(statuses.get(i).getType()), statuses.get(i).getTranslatedName()));
            }
        }
        return imageItems;
    }
    /**
     * Each bug is handled in its own try block, so a bug that throws, for example on a missing
     * category, is skipped without stopping the loop. When a bug matches
     * Constants.successfullyAddedBugId, the camera zooms to 18 on it and the popup is filled and
     * opened as if its marker had been tapped.
     */
    public void setupMarkers(){
        if(myBugs.size() > 0) {
            for (int i = 0; i < myBugs.size(); i++) {
                try {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(myBugs.get(i).getLatitude(), myBugs.get(i).getLongitude()));

                    Bug thisIterationBug = myBugs.get(i);
                    int currentCategoryId = thisIterationBug.getCategory().getId();
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(thisIterationBug.getStatus().getType().equals("completed") ? MapIcons.getCompletedIcons(currentCategoryId) : MapIcons.getNotCompletedIcons(currentCategoryId)));
                    Marker marker = mMap.addMarker(markerOptions);
                    if(Constants.successfullyAddedBugId > -1 && thisIterationBug.getId() == Constants.successfullyAddedBugId ) {
                        CameraPosition position = new CameraPosition.Builder().target(new LatLng(thisIterationBug.getLatitude(), thisIterationBug.getLongitude())).zoom(18f).tilt(0).build();
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                        if(!isPinPopupOpened){
                            pinPopupOpenAnimation();
                            isPinPopupOpened = true;
                        }
                        marker.setZIndex(100);
                        clicked_bug_id = thisIterationBug.getId();
                        String imgUrl = thisIterationBug.getImages().size() > 0 ? thisIterationBug.getImages().get(0).getImageUrl() : null;
                        String bugDate = thisIterationBug.getCreatedAt();
                        String bugDesc = thisIterationBug.getComment();

                        int imageWidthHeight = (int)Methods.convertDpToPixel(100, activity);
                        Picasso.get().load(imgUrl).resize(imageWidthHeight,imageWidthHeight).centerCrop().into(pin_popup_bug_img);
                        pin_popup_bug_date_time.setText(bugDate);
                        if(bugDesc.length() <= 60) {
                            pin_popup_bug_description.setText(bugDesc);
                        } else {
                            bugDesc = bugDesc.substring(0, 60) + "...";
                            pin_popup_bug_description.setText(bugDesc);
                        }
                        pin_popup_bug_status_text.setText(thisIterationBug.getStatus().getTranslatedName());

                        Picasso.get().load(thisIterationBug.getStatus().getIconUrl()).into(pin_popup_bug_status_img);

                        pin_popup_username.setText(thisIterationBug.getAuthor().getFirstName()+" "+thisIterationBug.getAuthor().getLastName());
                        Picasso.get().load(thisIterationBug.getAuthor().getImageUrl()).resize(50,50).centerCrop().into(pin_popup_user_img);
                        marker.setIcon(BitmapDescriptorFactory.fromResource(MapIcons.getSelectedIcons(currentCategoryId)));
                        selectedMarkerId = marker.getId();
                    }
                    // Only registered after the popup branch succeeds. A bug whose branch throws
                    // gets a marker on the map but no entry in either map.
                    markers.put(marker.getId(), marker);
                    myBugsHashMap.put(marker.getId(), myBugs.get(i));

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Records the mode in homeGlobalPopState, drops all filter picks and builds fresh adapters, so
     * every previous selection state is lost. The address field is disabled so it only displays
     * geocoded text. Click listeners are re-attached with the matching position offset.
     */
    private void prepareAndSetupGridAdapters(int startPos, boolean getMap){
        homeGlobalPopState = startPos;
        filterSelectedCats.clear();
        filterSelectedStatuses.clear();
        gridAdapter = new HomeGridViewAdapter(activity, R.layout.grid_item_cats, getData(startPos));
        homeAddBugCats.setAdapter(gridAdapter);
        homeAddBugCats.setExpanded(true);
        home_address_edittext.setEnabled(false);
        catsGridAdapter = new HomeGridViewAdapter(activity, R.layout.grid_item_cats, getDataCats());
        cat_bug_cats_id_grid.setAdapter(catsGridAdapter);
        cat_bug_cats_id_grid.setExpanded(true);
        setupGridClicks(startPos);
    }
    /**
     * fPos is the start position the grid was built with, so category index equals fPos +
     * position. For example, fPos 1 and position 2 give categories.get(3). Filter mode allows many
     * picks, with position 0 resetting to "all". Add-bug mode keeps a single pick tracked by
     * lastPosCat.
     */
    private void setupGridClicks(int fPos){
        homeAddBugCats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(isFromFilter){
                    if(position != 0) {
                        if (!gridAdapter.getImageItem(position).getClickState()) {
                            setCatGridItemSelected(position);
                        } else {
                            setCatGridItemUnSelected(position);
                        }
                    } else {
                        setCatGridItemSelected(0);
                        filterSelectedCats.clear();
                        catsSelectionCount = 0;
                        for(int i = 1; i < categories.size(); i++ ){
                            setCatGridItemUnSelected(i);
                        }
                    }
                    // Filter picks refetch immediately, but only when not in add-bug mode and
                    // after the dashboard has loaded categories and statuses.
                    if(!whatsUpTextHasFocused && dashboardIsDownloaded) {
                        getBugs();
                    }

                } else {
                    if(!gridAdapter.getImageItem(position).getClickState()){
                        // Before highlighting a new category, the previous pick's icon and click
                        // state are reverted, which keeps the single-choice rule.
                        if(lastPosCat > -1){
                            ImageView customIm = homeAddBugCats.getChildAt(lastPosCat).findViewById(R.id.home_grid_cat_img);
                            try {
                                customIm.setImageDrawable(activity.getDrawable(Icons.getCategoryIcons(categories.get(lastPosCat + fPos).getId())));
                            }catch (Exception e){
                                e.printStackTrace();
                                Picasso.get().load(categories.get(lastPosCat + fPos).getIconUrl()).into(customIm);
                            }
                            gridAdapter.getImageItem(lastPosCat).setUnClicked();
                        }
                        ImageView customIm = homeAddBugCats.getChildAt(position).findViewById(R.id.home_grid_cat_img);
                        try {
                            customIm.setImageDrawable(activity.getDrawable(Icons.getCategoryIconsSelected(categories.get(fPos + position).getId())));
                        }catch (Exception e){
                            e.printStackTrace();
                            Picasso.get().load(categories.get(fPos + position).getIconHoverUrl()).into(customIm);
                        }
                        gridAdapter.getImageItem(position).setClicked();
                        gridSelectedId = categories.get(fPos + position).getId();
                        gridSelectedIconUrl = categories.get(fPos + position).getIconUrl();
                        gridSelectedName = categories.get(fPos + position).getTranslatedName();
                        lastPosCat = position;
                    } else {
                        ImageView customIm = homeAddBugCats.getChildAt(position).findViewById(R.id.home_grid_cat_img);
                        try {
                            customIm.setImageDrawable(activity.getDrawable(Icons.getCategoryIcons(categories.get(fPos + position).getId())));
                        }catch (Exception e){
                            e.printStackTrace();
                            Picasso.get().load(categories.get(fPos + position).getIconUrl()).into(customIm);
                        }
                        gridSelectedIconUrl = null;
                        gridSelectedId = -1;
                        gridSelectedName = null;
                        gridUpdatedTime = null;
                        gridAdapter.getImageItem(position).setUnClicked();
                    }
                }
            }
        });
        // Status filter works like the category filter: position 0 selects "all" and clears every
        // other status, and other positions toggle.
        cat_bug_cats_id_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position != 0){
                    if(!catsGridAdapter.getImageItem(position).getClickState()){
                        setStatusGridItemSelected(position);
                    } else {
                        setStatusGridItemUnSelected(position);
                    }
                } else {
                    setStatusGridItemSelected(0);
                    filterSelectedStatuses.clear();
                    statusesSelectionCount = 0;
                    for(int i = 1; i < statuses.size(); i++ ){
                        setStatusGridItemUnSelected(i);
                    }
                }
                if(!whatsUpTextHasFocused && dashboardIsDownloaded) {
                    getBugs();
                }
            }
        });
    }
    /**
     * Count of selected non-zero status positions, raised and lowered by the two methods below.
     */
    int statusesSelectionCount = 0;
    /**
     * Restores the plain icon on both the adapter item and the visible child at this position. If
     * the drawable lookup throws, the icon URL is loaded instead. Position 0 never holds a filter
     * id, so only non-zero positions change the count and the id list.
     */
    public void setStatusGridItemUnSelected(int position){
        if(position != 0) statusesSelectionCount--;
        ImageView customIm = cat_bug_cats_id_grid.getChildAt(position).findViewById(R.id.home_grid_cat_img);
        catsGridAdapter.getImageItem(position).setImage(Icons.getStatusIcon(statuses.get(position).getType()));
        try {
            customIm.setImageDrawable(activity.getDrawable(Icons.getStatusIcon(statuses.get(position).getType())));
        }catch (Exception e){
            e.printStackTrace();
            Picasso.get().load(statuses.get(position).getIconUrl()).into(customIm);
        }
        catsGridAdapter.getImageItem(position).setUnClicked();
        if(position != 0) {
            if(filterSelectedStatuses.indexOf(statuses.get(position).getId()) != -1) {
                filterSelectedStatuses.remove(statuses.get(position).getId());
            }
        }
    }
    /**
     * Shows the selected icon and marks the item clicked. For non-zero positions it also appends
     * the status id, so selecting an already selected item would add the id twice; the click
     * handler prevents this by checking the click state first.
     */
    public void setStatusGridItemSelected(int position){
        if(position != 0) statusesSelectionCount++;
        ImageView customIm = cat_bug_cats_id_grid.getChildAt(position).findViewById(R.id.home_grid_cat_img);
        try {
            customIm.setImageDrawable(activity.getDrawable(Icons.getStatusIconSelected(statuses.get(position).getType())));
        }catch (Exception e){
            e.printStackTrace();
            Picasso.get().load(statuses.get(position).getIconHoverUrl()).into(customIm);
        }
        catsGridAdapter.getImageItem(position).setClicked();
        if(position != 0) filterSelectedStatuses.add(statuses.get(position).getId());
    }
    /**
     * catsSelectionCount counts selected non-zero category positions in filter mode. lastPosCat is
     * the grid position picked in add-bug mode, -1 when none.
     */
    int catsSelectionCount=0;
    int lastPosCat = -1;
    /**
     * Indexes categories by the grid position directly, matching a grid built from start position
     * 0 as in filter mode.
     */
    public void setCatGridItemUnSelected(int position){
        if(position != 0) catsSelectionCount--;
        ImageView customIm = homeAddBugCats.getChildAt(position).findViewById(R.id.home_grid_cat_img);
        try {
            customIm.setImageDrawable(activity.getDrawable(Icons.getCategoryIcons(categories.get(position).getId())));
        }catch (Exception e){
            e.printStackTrace();
            Picasso.get().load(categories.get(position).getIconUrl()).into(customIm);
        }
        gridAdapter.getImageItem(position).setUnClicked();
        if(position != 0) {
            if(filterSelectedCats.indexOf(categories.get(position).getId()) != -1) {
                filterSelectedCats.remove(categories.get(position).getId());
            }
        }
    }
    /**
     * Appends the category id for non-zero positions. Callers check the click state first so an id
     * is not added twice.
     */
    public void setCatGridItemSelected(int position){
        if(position != 0) catsSelectionCount++;
        ImageView customIm = homeAddBugCats.getChildAt(position).findViewById(R.id.home_grid_cat_img);
        try {
            customIm.setImageDrawable(activity.getDrawable(Icons.getCategoryIconsSelected(categories.get(position).getId())));
        }catch (Exception e){
            e.printStackTrace();
            Picasso.get().load(categories.get(position).getIconHoverUrl()).into(customIm);
        }
        gridAdapter.getImageItem(position).setClicked();
        if(position != 0) filterSelectedCats.add(categories.get(position).getId());
    }
    /**
     * minusSize takes open_btn's layout height. The panel is then pushed below the bottom by its
     * own height plus minusSize, the same distance popWindowsOpenAnimation translates it up. This
     * needs both heights to be fixed pixel sizes in the layout.
     */
    private void customizeViews() {
        minusSize = open_btn.getLayoutParams().height;
        cats_pop_scrollview.requestFocus();
        scrollView_content_for_all.requestFocus();
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) home_slide_content.getLayoutParams();
        relParams.bottomMargin = -home_slide_content.getLayoutParams().height - minusSize;
        home_slide_content.setLayoutParams(relParams);
        home_slide_content.setBottom(-home_slide_content.getLayoutParams().height - minusSize);
    }
    /**
     * Binds this fragment's views, then sets up the zoom and my-location buttons, the localized
     * texts and the date switcher. The language strings must be applied before the switcher reads
     * its labels.
     */
    private void prepareViews(View rootView) {
        home_slide_content = rootView.findViewById(R.id.home_slide_content);
        map_touch_content = rootView.findViewById(R.id.map_touch_content);
        close_btn = rootView.findViewById(R.id.close_btn);
        open_btn = rootView.findViewById(R.id.send_btn);
        date_left_btn = rootView.findViewById(R.id.date_left_btn);
        date_right_btn = rootView.findViewById(R.id.date_right_btn);
        my_location_btn = rootView.findViewById(R.id.my_location_btn);
        date_textview_for_week = rootView.findViewById(R.id.date_textview_for_week);
        add_bug_btn_home = rootView.findViewById(R.id.add_bug_btn_home);
        add_btn_from_edit = rootView.findViewById(R.id.add_btn_from_edit);
        pin_home_id = rootView.findViewById(R.id.pin_home_id);
        all_bugs_switch_btn = rootView.findViewById(R.id.all_bugs_switch_btn);
        my_bugs_switch_btn = rootView.findViewById(R.id.my_bugs_switch_btn);
        home_address_edittext = rootView.findViewById(R.id.home_address_edittext);
        filter_btn_home = rootView.findViewById(R.id.filter_btn_home);
        zoom_in_btn = rootView.findViewById(R.id.zoom_in_btn);
        zoom_out_btn = rootView.findViewById(R.id.zoom_out_btn);
        bugs_switch_content_layout = rootView.findViewById(R.id.bugs_switch_content_layout);
        home_top_texts_content = rootView.findViewById(R.id.home_top_texts_content);
        home_whats_up_edittext = rootView.findViewById(R.id.home_whats_up_edittext);
        cats_date_content_layout = rootView.findViewById(R.id.cats_date_content_layout);
        scrollView_content_for_all = rootView.findViewById(R.id.scrollView_content_for_all);
        cats_pop_scrollview = rootView.findViewById(R.id.cats_pop_scrollview);
        date_cont_bottom  = rootView.findViewById(R.id.date_cont_bottom);
        date_cont_top  = rootView.findViewById(R.id.date_cont_top);
        homeAddBugCats = rootView.findViewById(R.id.add_bug_cats_id);
        cat_bug_cats_id_grid = rootView.findViewById(R.id.cat_bug_cats_id_grid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
           home_whats_up_edittext.setElevation(10);
        }
        // Each tap changes the current zoom by exactly one level and is ignored until the map is
        // ready.
        zoom_in_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMap != null){
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom + 1));
                }
            }
        });
        zoom_out_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMap != null){
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom - 1));
                }
            }
        });
        // Recentres on the device location, or shows the zoom 0 world view when no fix has arrived
        // yet.
        my_location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMap != null){
                    changeMap(mLat, mLong);
                }
            }
        });
        setupLanguages();
        setUpDateTextSwitcher();
    }
    /**
     * dMax 3 gives four date labels, indexed 0 to 3 by dPos.
     */
    private final int dMax = 3;
    String[] datesSwitcherArray = new String[dMax+1];
    int dPos = 0;
    /**
     * Two plain TextViews are added as the switcher's children so setText can swap between them.
     * The loop breaks at the first exception instead of retrying.
     */
    public void setUpDateTextSwitcher(){
        // A TextSwitcher holds exactly two child views
        for(int i = 0; i < 2; i++){
            try {
                final TextView tv = new TextView(activity);
                tv.setTextColor(Color.parseColor("#ffffff"));
                date_textview_for_week.addView(tv);
            }catch (Exception e){
                e.printStackTrace();
                break;
            }
        }
        try {
            // Falls back to a fixed label only if the array is missing or empty. Normally it shows
            // the label at dPos 0.
            if(datesSwitcherArray == null || datesSwitcherArray.length == 0) {
                date_textview_for_week.setText("Weeks");
            } else {
                date_textview_for_week.setText(datesSwitcherArray[dPos]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        updateTextSwitcherButtons();
        date_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one step left only while dPos > 0. A press at the left end still
                // recomputes selectedDays and refetches.
                if(dPos > 0) {
                    date_textview_for_week.setInAnimation(activity, R.anim.left_right_slide);
                    date_textview_for_week.setOutAnimation(activity, R.anim.right_left_slide);
                    dPos--;
                    date_textview_for_week.setText(datesSwitcherArray[dPos]);
                }
                updateTextSwitcherButtons();
                // Maps the position to the day count sent by getBugs: 0 gives 100000, 1 gives 7, 2
                // gives 31 and 3 gives 365.
                switch (dPos){
                    case 0:
                        // All time
                        selectedDays = 100000;
                        break;
                    case 1:
                        // Last week
                        selectedDays = 7;
                        break;
                    case 2:
                        // Last month
                        selectedDays = 31;
                        break;
                    case 3:
                        // Last year
                        selectedDays = 365;
                        break;
                }
                if(!whatsUpTextHasFocused && dashboardIsDownloaded) {
                    getBugs();
                }
            }
        });
        date_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one step right while dPos is below the last index, which is 3 for four
                // labels.
                if(dPos < datesSwitcherArray.length-1) {
                    date_textview_for_week.setInAnimation(activity, R.anim.right_right_left_slide);
                    date_textview_for_week.setOutAnimation(activity, R.anim.right_left_right_slide);
                    dPos++;
                    date_textview_for_week.setText(datesSwitcherArray[dPos]);
                }
                updateTextSwitcherButtons();
                switch (dPos){
                    case 0:
                        // All time
                        selectedDays = 100000;
                        break;
                    case 1:
                        // Last week
                        selectedDays = 7;
                        break;
                    case 2:
                        // Last month
                        selectedDays = 31;
                        break;
                    case 3:
                        // Last year
                        selectedDays = 365;
                        break;
                }
                if(!whatsUpTextHasFocused && dashboardIsDownloaded) {
                    getBugs();
                }
            }
        });
        // Sets the starting day count from dPos before any request. At dPos 0 this replaces the
        // field's initial 7 with 100000.
        switch (dPos){
            case 0:
                // All time
                selectedDays = 100000;
                break;
            case 1:
                // Last week
                selectedDays = 7;
                break;
            case 2:
                // Last month
                selectedDays = 31;
                break;
            case 3:
                // Last year
                selectedDays = 365;
                break;
        }
    }
    /**
     * Hides the left arrow at index 0 and the right arrow at the last index, and shows them
     * elsewhere. INVISIBLE is used rather than GONE so the label keeps its place, and visibility
     * is only changed when it differs.
     */
    private void updateTextSwitcherButtons(){
        if(dPos == 0){
            if(date_left_btn.getVisibility() == View.VISIBLE){
                date_left_btn.setVisibility(View.INVISIBLE);
            }
        } else {
            if(date_left_btn.getVisibility() == View.INVISIBLE){
                date_left_btn.setVisibility(View.VISIBLE);
            }
        }

        if(dPos == datesSwitcherArray.length-1){
            if(date_right_btn.getVisibility() == View.VISIBLE){
                date_right_btn.setVisibility(View.INVISIBLE);
            }
        } else {
            if(date_right_btn.getVisibility() == View.INVISIBLE){
                date_right_btn.setVisibility(View.VISIBLE);
            }
        }
    }
}
