/*
 * Runs the home screen: a two-page ViewPager holding a map page and a list page, a start-edge
 * navigation drawer with four localized entries, and a bottom bar that switches pages. onCreate
 * binds the views, wires the drawer and its header from the static user fields in Constants,
 * builds the pager and then checks connectivity. The isMap flag, kept current by the page-change
 * listener, decides whether a bottom-bar tap scrolls at all. Location updates are registered in
 * onResume and removed in onPause, and each fix is passed to the map page's fragment, which is
 * fetched through the pager adapter. The adapter is also used to reach the list fragment and to
 * react to the location-settings result.
 */
package org.selleren.selleren;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.squareup.picasso.Picasso;

import org.selleren.selleren.HomeFragments.BugsCategoryListFragment;
import org.selleren.selleren.HomeFragments.GmapFragment;
import org.selleren.selleren.Models.LanguagesModel;
import org.selleren.selleren.Utils.App;
import org.selleren.selleren.Utils.AppUtils;
import org.selleren.selleren.Utils.CheckNetwork;
import org.selleren.selleren.Utils.CircleImageView;
import org.selleren.selleren.Utils.Constants;
import org.selleren.selleren.Utils.Methods;

/**
 * Also receives drawer item clicks, because onCreate registers the activity itself as the
 * NavigationView's listener.
 */
public class HomeBugActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawer;
    private NavigationView navigationView;
    private CircleImageView user_image_circle_view;
    private TextView image_for_name;
    private ImageButton home_menu_img_btn;
    private TextView name_id_home;
    /**
     * True while page 0 (the map) is selected. Only onPageSelected writes it, and the bottom-bar
     * click handlers read it. It starts true to match the pager's initial page 0.
     */
    private boolean isMap = true;
    private LinearLayout go_to_map_frag;
    private LinearLayout go_to_list_frag;
    private ImageView home_map_selection_texture;
    private ImageView home_list_selection_texture;
    private LinearLayout home_bottom_part_linear_layout;
    /**
     * Holds the result of the latest checkNetwork call. While it is false, onResume checks again
     * and reloads the activity once the connection is back.
     */
    private boolean internetIsConnected = true;
    private TextView home_map_text_id;
    private TextView home_list_text_id;
    /**
     * A new callback is created on every onResume, and onPause removes whatever this field holds.
     * The field must therefore still be the instance that was registered.
     */
    private LocationCallback locationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_bug);
        // Must run before any line below that uses the view fields; otherwise those fields are
        // still null.
        initViews();
        setTitle("");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        home_map_text_id.setText(LanguagesModel.map_text);
        home_list_text_id.setText(LanguagesModel.list_text);

        // View.setElevation exists only from API 21, so older devices skip the shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            home_bottom_part_linear_layout.setElevation(10);
        }
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The menu button toggles the start drawer. It uses the same open/close test as the
        // toolbar navigation click below.
        home_menu_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerVisible(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerVisible(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });
        navigationView.setNavigationItemSelectedListener(this);

        // The header picture is shown only when a user id is set. Picasso loads USER_IMAGE, scales
        // it to 50x50 and center-crops it into the circle view.
        if (Constants.USER_ID != null && Constants.USER_ID.length() > 0) {
            user_image_circle_view.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(Constants.USER_IMAGE)
                    .resize(50, 50)
                    .centerCrop()
                    .into(user_image_circle_view);
        }
        if (Constants.USER_NAME != null && Constants.USER_NAME.length() > 0) {
            name_id_home.setText(Constants.USER_NAME);
        }
        // Uses the first character of whatever the header name shows, either USER_NAME or the
        // layout's own text. That text must be non-empty here, because charAt(0) on an empty
        // string throws StringIndexOutOfBoundsException.
        image_for_name.setText(String.valueOf(name_id_home.getText().charAt(0)));

        navigationView.setNavigationItemSelectedListener(this);
        // Titles are set by menu position: 0 settings, 1 callback, 2 awards, 3 logout. Reordering
        // the menu resource changes which text lands on which entry. onResume unchecks the same
        // four indices.
        navigationView.getMenu().getItem(0).setTitle(LanguagesModel.settings_text);
        navigationView.getMenu().getItem(1).setTitle(LanguagesModel.callback_text);
        navigationView.getMenu().getItem(2).setTitle(LanguagesModel.awards_text);
        navigationView.getMenu().getItem(3).setTitle(LanguagesModel.logout_text);
        initViewPager();
        // Called after the pager is built, so the no-internet dialog appears over a fully set-up
        // screen rather than stopping setup.
        checkNetwork();
    }

    private void initViews() {
        go_to_map_frag = findViewById(R.id.go_to_map_frag);
        go_to_list_frag = findViewById(R.id.go_to_list_frag);
        home_bottom_part_linear_layout = findViewById(R.id.home_bottom_part_linear_layout);
        home_map_selection_texture = findViewById(R.id.home_map_selection_texture);
        home_list_selection_texture = findViewById(R.id.home_list_selection_texture);
        home_menu_img_btn = findViewById(R.id.home_menu_img_btn);
        home_map_text_id = findViewById(R.id.home_map_text_id);
        home_list_text_id = findViewById(R.id.home_list_text_id);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        image_for_name = headerView.findViewById(R.id.image_for_name);
        name_id_home = headerView.findViewById(R.id.name_id_home);
        user_image_circle_view = headerView.findViewById(R.id.user_image_circle_view);
    }

    private FragmentPagerAdapter adapterViewPager;
    private ViewPager vpPager;

    /**
     * Attaches the two-page adapter to the pager and hooks the bottom-bar clicks and page changes
     * to it. If any exception occurs, the stack trace is printed and the whole method runs again
     * by recursion.
     */
    private void initViewPager() {
        try {
            vpPager = findViewById(R.id.content_home_bug);
            adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
            vpPager.setAdapter(adapterViewPager);
            go_to_map_frag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the map button scrolls only when the list is showing, so tapping
                    // the current page does nothing.
                    if (!isMap) {
                        vpPager.setCurrentItem(0, true);
                    }
                }
            });
            go_to_list_frag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMap) {
                        vpPager.setCurrentItem(1, true);
                    }
                }
            });
            // On each page change, the listener recolors the two selection indicators and updates
            // isMap. For page 1 it also asks the list fragment to set up its views. In every case
            // it then closes any open popup on the map fragment.
            // FragmentPagerAdapter.instantiateItem returns the fragment already added for that
            // position when one exists, so these calls reach the live fragments.
            vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        home_list_selection_texture.setBackgroundColor(Color.parseColor("#8EEA9E"));
                        home_map_selection_texture.setBackgroundColor(Color.parseColor("#ffffff"));
                        isMap = true;
                    } else if (position == 1) {
                        home_list_selection_texture.setBackgroundColor(Color.parseColor("#ffffff"));
                        home_map_selection_texture.setBackgroundColor(Color.parseColor("#8EEA9E"));
                        isMap = false;
                        ((BugsCategoryListFragment) adapterViewPager.instantiateItem(vpPager, 1))
                                .setupViews();
                    }
                    ((GmapFragment) adapterViewPager.instantiateItem(vpPager, 0)).closePopUpIfOpen();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Retries the setup after the failure has been printed.
            initViewPager();
        }
    }

    /**
     * Shows the exit confirmation dialog. OK hides the keyboard and calls finishAffinity, which
     * finishes this activity and the activities below it in the same task. Cancel only dismisses
     * the dialog.
     */
    private void closeThisRequest() {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                HomeBugActivity.this);
        alertDialog2.setTitle(
                LanguagesModel.exit_confirmation_text
        );
        alertDialog2.setPositiveButton(LanguagesModel.ok_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.hideKeyboard(HomeBugActivity.this);
                        finishAffinity();
                    }
                });
        alertDialog2.setNegativeButton(LanguagesModel.cancel_text,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog mAlertDialog2 = alertDialog2.create();
        mAlertDialog2.show();
        // The buttons are recolored after show(), because the dialog's buttons do not exist until
        // it has been shown.
        mAlertDialog2.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(Color.parseColor("#4997dd"));
        mAlertDialog2.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.parseColor("#4997dd"));
    }

    @Override
    public void onBackPressed() {
        // Forces the soft keyboard hidden. Back then closes an open drawer first, and only asks to
        // exit when the drawer is already closed.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            closeThisRequest();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no options menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Consumes action_settings without any action; other ids go to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent = null;
        int id = item.getItemId();
        // Each of the four drawer ids maps to one target activity.
        switch (id) {
            case R.id.nav_achivments:
                intent = new Intent(HomeBugActivity.this, AchievementsActivity.class);
                break;
            case R.id.nav_callback:
                intent = new Intent(HomeBugActivity.this, ContactUsActivity.class);
                break;
            case R.id.nav_manage:
                // For logout, the stored login flag is cleared before the welcome screen is
                // opened.
                App.getInstance().getPreferences().setLogin(false);
                intent = new Intent(HomeBugActivity.this, WelcomeActivity.class);
                break;
            case R.id.nav_settings:
                intent = new Intent(HomeBugActivity.this, SettingsActivity.class);
                break;
        }
        startActivity(intent);
        // Only logout finishes this activity, so Back from the welcome screen does not return to
        // the home screen. The other entries keep it on the back stack.
        if (id == R.id.nav_manage) this.finish();
        // Applies the slide transition to the activity that was just started.
        overridePendingTransition(
                R.anim.left_right_slide, R.anim.right_left_slide
        );
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the checked state of all four entries, so no drawer item stays highlighted after
        // the user returns from the screen it opened.
        navigationView.getMenu().getItem(0).setChecked(false);
        navigationView.getMenu().getItem(1).setChecked(false);
        navigationView.getMenu().getItem(2).setChecked(false);
        navigationView.getMenu().getItem(3).setChecked(false);
        // A one-shot request: the drawer is opened and the flag is reset, so the drawer opens only
        // once per time the flag is set.
        if (Constants.openDrawer) {
            drawer.openDrawer(GravityCompat.START);
            Constants.openDrawer = false;
        }

        // If the connection was missing and is now back, the activity reloads itself by finishing
        // and restarting with its own intent. The zero animations hide the reload. If it is still
        // missing, checkNetwork shows its dialog again.
        if (!internetIsConnected) {
            if (checkNetwork()) {
                Intent i = getIntent();
                finish();
                overridePendingTransition(0, 0);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        }

        // Forwards each fix's last location to the map fragment. Any exception from the fragment
        // lookup or from changeLocation is printed and that fix is dropped.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                try {
                    GmapFragment gmapFragment = ((GmapFragment) adapterViewPager.instantiateItem(vpPager, 0));
                    gmapFragment.changeLocation(locationResult.getLastLocation());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Updates are requested only when location permission is granted. The request uses
        // balanced power accuracy, an interval of 8000 ms, a fastest interval of 5000 ms and a
        // smallest displacement of 0.1 m. The null looper makes callbacks arrive on the calling
        // thread's looper, which here is the main thread.
        if (Methods.checkLocationPermission(HomeBugActivity.this)) {
            FusedLocationProviderClient fusedLocationProviderClient =
                    LocationServices.getFusedLocationProviderClient(HomeBugActivity.this);
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            mLocationRequest.setInterval(8000);
            mLocationRequest.setFastestInterval(5000);
            mLocationRequest.setSmallestDisplacement(0.1f);
            fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the updates registered in the matching onResume, so no fixes are delivered while
        // the activity is paused.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the user returns from the location settings screen, the map fragment re-runs its
        // location check with false.
        if (requestCode == AppUtils.LOCATION_SETTINGS_REQUEST) {
            ((GmapFragment) adapterViewPager.instantiateItem(vpPager, 0)).checkLocation(false);
        }
    }

    /**
     * Stores and returns whether the internet is reachable. When it is not, it shows a dialog
     * whose OK button opens the network settings and whose Cancel button only dismisses it. The
     * result drives the reload logic in onResume.
     */
    private boolean checkNetwork() {
        if (!CheckNetwork.isInternetAvailable(HomeBugActivity.this)) {
            internetIsConnected = false;
            AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                    HomeBugActivity.this);
            alertDialog2.setTitle(LanguagesModel.no_internet_contection_text);
            alertDialog2
                    .setMessage(LanguagesModel.no_in_connection_message_text);
            alertDialog2.setPositiveButton(LanguagesModel.ok_text,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.openNetworkSettings(HomeBugActivity.this);
                        }
                    });
            alertDialog2.setNegativeButton(LanguagesModel.cancel_text,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog mAlertDialog2 = alertDialog2.create();
            mAlertDialog2.show();
            mAlertDialog2.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(Color.parseColor("#4997dd"));
            mAlertDialog2.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(Color.parseColor("#4997dd"));
        } else {
            internetIsConnected = true;
        }
        return internetIsConnected;
    }

    /**
     * A static nested adapter, so it holds no reference to the activity. It serves exactly two
     * pages, and the activity reaches those pages' fragments through instantiateItem.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private static int NUM_ITEMS = 2;

        MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the map and position 1 is the list. The null default is never
            // requested, because getCount returns 2.
            switch (position) {
                case 0:
                    return new GmapFragment();
                case 1:
                    return new BugsCategoryListFragment();
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is just the position number, for example "Page 1" for the list.
            return "Page " + position;
        }
    }
}
