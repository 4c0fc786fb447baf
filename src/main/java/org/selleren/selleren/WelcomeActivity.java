/*
 * Runs the app's first screen: it checks the network, restores an earlier session or offers
 * Facebook sign-in, and loads the interface languages offered for the device's location. onCreate
 * wires the views and the login button, then checkLocation either gets a location fix
 * (getLocation, then setLocation) or falls through to getLanguages, which stores locales and
 * labels in the app preferences and fills the language picker. The picker position iPos and the
 * chosen locale are shared by the arrow handlers, updateTextSwitcherButtons and login. A Facebook
 * sign-in saves the profile and then trades the Facebook token for session tokens in login; both
 * that path and autoLogin apply a language and open HomeBugActivity.
 */
package org.selleren.selleren;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.selleren.selleren.Models.Language;
import org.selleren.selleren.Models.LanguageResponse;
import org.selleren.selleren.Models.LanguagesModel;
import org.selleren.selleren.Models.LanguagesModel1;
import org.selleren.selleren.Models.RequestToken;
import org.selleren.selleren.Utils.App;
import org.selleren.selleren.Utils.AppUtils;
import org.selleren.selleren.Utils.CheckNetwork;
import org.selleren.selleren.Utils.Constants;
import org.selleren.selleren.Utils.Methods;
import org.selleren.selleren.Utils.RetrofitClient;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the view references, the profile and token values gathered during sign-in, and the
 * coordinates sent with the languages request.
 */
public class WelcomeActivity extends AppCompatActivity {

    private Button language_to_right, language_to_left;
    private TextSwitcher language_textview;
    private ImageView welcome_select_left_img, welcome_select_right_img;
    /**
     * Index into locals of the language on screen; the arrow handlers keep it between 0 and
     * languages.size() - 1.
     */
    private int iPos = 0;
    /**
     * Locale keys in the key order of the stored language models, filled by setupTextSwitcher.
     */
    private String[] locals;

    private SharedPreferences sharedpreferences;
    /**
     * id, name, email and facebookToken start as empty strings, so the length checks in the Graph
     * callback skip any value that never arrived.
     */
    private String id = "";
    private String name = "";
    private String email = "";
    private String facebookToken = "";
    /**
     * Both stay 0.0 until setLocation runs, so a languages request made without a fix sends 0.0
     * for each.
     */
    double mLat, mLong;

    /**
     * Set once a fix arrives, so later getLocation calls (for example from a permission result) do
     * not ask for another one.
     */
    private boolean hasLocation = false;
    private LoginButton loginButton;
    private CallbackManager callbackManager;

    /**
     * Chosen locale: set by the picker, by setupTextSwitcher to the first key, or by autoLogin
     * from preferences; login saves it and setupLanguagesStream reads it.
     */
    private String locale;
    private HashMap<String, String> languages;

    private RelativeLayout welocome_loading_view;
    /**
     * Counts responses with a null body; getLanguages retries until the count reaches 3 and never
     * resets it.
     */
    private int languageTries = 0;

    /**
     * Order matters: initViews must run before fbLogin, which uses loginButton, and
     * sharedpreferences must be set before any callback reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initViews();

        sharedpreferences = getSharedPreferences("My_PREFERENCES", Context.MODE_PRIVATE);
        fbLogin();

        checkLocation(true);
    }

    /**
     * Runs on every resume, so the network check and auto-login repeat after the user returns from
     * the wireless settings screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkNetworkAndAutoLogin();
    }

    /**
     * When offline, shows a dialog whose texts come from LanguagesModel, with English fallbacks
     * while no labels are loaded. When online, auto-login needs both the login flag and a
     * non-empty saved session token.
     */
    private void checkNetworkAndAutoLogin() {
        if (!CheckNetwork.isInternetAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (LanguagesModel.no_internet_contection_text != null)
                builder.setTitle(LanguagesModel.no_internet_contection_text);
            else
                builder.setTitle("No Internet Connection");
            if (LanguagesModel.no_in_connection_message_text != null)
                builder.setMessage(LanguagesModel.no_in_connection_message_text);
            else
                builder.setMessage("Please turn on your Internet");

            builder.setPositiveButton(
                    LanguagesModel.ok_text != null ? LanguagesModel.ok_text : "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system wireless settings; returning from there triggers
                            // onResume, which runs this check again.
                            Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(intent);
                        }
                    });

            builder.setNegativeButton(
                    LanguagesModel.cancel_text != null ? LanguagesModel.cancel_text : "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
            // The dialog's buttons exist only after show(), so their colours are set afterwards.
            alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#4997dd"));
            alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4997dd"));
        } else if (App.getInstance().getPreferences().isLogin() && sharedpreferences.getString("SESSION_TOKEN", "").length() > 0) {
            autoLogin();
        }
    }

    // Signed in before: restore the session, the user and the saved language, and go straight to Home
    private void autoLogin() {
        // Copies the saved session and profile into the static Constants fields; any missing key
        // becomes an empty string.
        Constants.SESSION_TOKEN = sharedpreferences.getString("SESSION_TOKEN", "");
        Constants.REFRESH_SESSION_TOKEN = sharedpreferences.getString("REFRESH_SESSION_TOKEN", "");
        Constants.SESSION_TOKEN_TYPE = sharedpreferences.getString("SESSION_TOKEN_TYPE", "");
        Constants.FACEBOOK_ACCES_TOKEN = sharedpreferences.getString("FACEBOOK_ACCES_TOKEN", "");
        Constants.USER_ID = sharedpreferences.getString("userID", "");
        Constants.USER_NAME = sharedpreferences.getString("userNAME", "");
        Constants.USER_EMAIL = sharedpreferences.getString("userEMAIL", "");
        // The profile picture address is built from the user id, so it is set only when an id was
        // saved.
        if (Constants.USER_ID.length() > 0)
            Constants.USER_IMAGE = "https://graph.facebook.com/" + Constants.USER_ID + "/picture?type=large";
        // Takes the saved locale and applies its labels; if the stored model map has no entry for
        // it, the current labels stay as they are.
        locale = App.getInstance().getPreferences().getLocale();
        setupLanguagesStream();
        // finish() removes this screen, so Back from Home does not return here.
        startActivity(new Intent(WelcomeActivity.this, HomeBugActivity.class));
        finish();
    }

    /**
     * Fills the picker from the maps that getLanguages saved. The labels come from one map and the
     * locale keys from another, and both are indexed by the same iPos.
     */
    private void setupTextSwitcher() {

        languages = App.getInstance().getPreferences().getLanguages();
        locals = App.getInstance().getPreferences().getLanguageModels().keySet().toArray(new String[0]);
        // The first key becomes the default choice; login saves it if the user never moves the
        // picker.
        locale = locals[0];
        try {
            // A TextSwitcher swaps between two child views. ViewSwitcher throws
            // IllegalStateException when a third child is added, and the try block catches that.
            for (int i = 0; i < 2; i++) {
                TextView textView = new TextView(this);
                textView.setTextColor(Color.parseColor("#4997DD"));
                language_textview.addView(textView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows "Language" when no language names are stored.
        if (languages != null && languages.size() != 0) {
            language_textview.setText(languages.get(locals[0]));
        } else
            language_textview.setText("Language");


        updateTextSwitcherButtons();

        // The left arrow moves only while iPos > 0. The slide animations are set before setText so
        // that the change animates; for example, iPos 2 becomes 1 and locale becomes locals[1].
        language_to_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iPos > 0) {
                    language_textview.setInAnimation(WelcomeActivity.this, R.anim.left_right_slide);
                    language_textview.setOutAnimation(WelcomeActivity.this, R.anim.right_left_slide);
                    iPos = iPos - 1;
                    locale = locals[iPos];
                    language_textview.setText(languages.get(locale));
                    updateTextSwitcherButtons();
                }
            }
        });

        language_to_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right bound is the last index; with three languages iPos stops at 2.
                if (iPos < languages.size() - 1) {
                    language_textview.setInAnimation(WelcomeActivity.this, R.anim.right_right_left_slide);
                    language_textview.setOutAnimation(WelcomeActivity.this, R.anim.right_left_right_slide);
                    iPos = iPos + 1;
                    locale = locals[iPos];
                    language_textview.setText(languages.get(locale));
                    updateTextSwitcherButtons();
                }
            }
        });
    }

    /**
     * Looks up the stored labels for locale and makes them the active texts; an unknown locale
     * gives null and leaves the labels unchanged.
     */
    private void setupLanguagesStream() {
        LanguagesModel1 languagesModel = App.getInstance().getPreferences().getLanguageModels().get(locale);
        if (languagesModel != null) {
            LanguagesModel.setupLanguage(languagesModel);
        }
    }

    /**
     * Hides the left arrow image at the first position and the right one at the last. With a
     * single language, iPos 0 is both, so both are hidden.
     */
    private void updateTextSwitcherButtons() {

        if (iPos == 0) {
            // Only toggles between VISIBLE and INVISIBLE, so an image set to GONE elsewhere stays
            // GONE.
            if (welcome_select_left_img.getVisibility() == View.VISIBLE)
                welcome_select_left_img.setVisibility(View.INVISIBLE);
        } else {
            if (welcome_select_left_img.getVisibility() == View.INVISIBLE)
                welcome_select_left_img.setVisibility(View.VISIBLE);
        }

        if (iPos == languages.size() - 1) {
            if (welcome_select_right_img.getVisibility() == View.VISIBLE)
                welcome_select_right_img.setVisibility(View.INVISIBLE);
        } else {
            if (welcome_select_right_img.getVisibility() == View.INVISIBLE)
                welcome_select_right_img.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {
        loginButton = findViewById(R.id.fb_login);
        language_textview = findViewById(R.id.language_textview);
        language_to_right = findViewById(R.id.language_to_right);
        language_to_left = findViewById(R.id.language_to_left);

        // Progress overlay shown while the languages request or the sign-in runs.
        welocome_loading_view = findViewById(R.id.progress);

        welcome_select_left_img = findViewById(R.id.welcome_select_left_img);
        welcome_select_right_img = findViewById(R.id.welcome_select_right_img);

    }

    public void fbLogin() {

        // Asks Facebook for email and public profile read access; the email may still be withheld,
        // which the Graph callback allows for.
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                welocome_loading_view.setVisibility(View.VISIBLE);

                // A new CallbackManager is made on each click and registered with LoginManager;
                // onActivityResult forwards results to the latest one.
                callbackManager = CallbackManager.Factory.create();

                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // The token is kept in facebookToken because login() later sends
                                // it to the server.
                                String accessToken = loginResult.getAccessToken().getToken();
                                facebookToken = accessToken;
                                // After Facebook login, a Graph "me" request fetches the profile
                                // fields set below before the server login starts.
                                GraphRequest request = GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                // A null object means the Graph request failed: hide
                                                // the overlay, report the error and stop without
                                                // logging in.
                                                if (object == null) {
                                                    welocome_loading_view.setVisibility(View.GONE);
                                                    Toast.makeText(WelcomeActivity.this, "ERROR", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // On a JSONException the fields keep their earlier
                                                // values. Email is read only when present, because
                                                // the user can refuse that permission.
                                                try {
                                                    id = object.getString("id");
                                                    name = object.getString("name");
                                                    if (object.has("email"))
                                                        email = object.getString("email");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Each value is saved and copied into Constants only
                                                // when non-empty, so a blank never overwrites a
                                                // saved one.
                                                SharedPreferences.Editor editor = sharedpreferences.edit();

                                                if (id != null && id.length() > 0) {
                                                    editor.putString("userID", id);
                                                    Constants.USER_ID = id;
                                                    Constants.USER_IMAGE = "https://graph.facebook.com/" + id + "/picture?type=large";
                                                }

                                                if (name != null && name.length() > 0) {
                                                    editor.putString("userNAME", name);
                                                    Constants.USER_NAME = name;

                                                }

                                                if (email != null && email.length() > 0) {
                                                    editor.putString("userEMAIL", email);
                                                    Constants.USER_EMAIL = email;
                                                }

                                                // The assignment inside putString sets
                                                // Constants.FACEBOOK_ACCES_TOKEN and stores the same
                                                // value in one step.
                                                if (facebookToken != null && facebookToken.length() > 0)
                                                    editor.putString("FACEBOOK_ACCES_TOKEN", Constants.FACEBOOK_ACCES_TOKEN = accessToken);

                                                // The login flag is set before the server exchange;
                                                // login() clears it again if the exchange fails.
                                                App.getInstance().getPreferences().setLogin(true);

                                                editor.apply();
                                                // login() reads facebookToken, which is already
                                                // captured, so logging out of the Facebook SDK right
                                                // after does not affect the request.
                                                login();
                                                LoginManager.getInstance().logOut();
                                            }
                                        });
                                // Limits the Graph response to the three fields read above.
                                Bundle parameters = new Bundle();
                                parameters.putString("fields", "id,name,email");
                                request.setParameters(parameters);
                                request.executeAsync();
                            }

                            @Override
                            public void onCancel() {
                                // A cancelled Facebook login only hides the overlay, leaving the
                                // screen ready for another try.
                                welocome_loading_view.setVisibility(View.GONE);
                                Log.d("CANCEL", "CANCEL");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                welocome_loading_view.setVisibility(View.GONE);
                                Log.e("ERROR", exception.toString());
                                Toast.makeText(WelcomeActivity.this, "ERROR", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    /**
     * A result from the location settings screen re-checks location with isOpen false, which in
     * checkLocation falls back to loading languages. Any other result goes to the Facebook
     * CallbackManager (null until the button was clicked), followed by a network check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppUtils.LOCATION_SETTINGS_REQUEST) {
            checkLocation(false);
        } else {
            if (callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);
            if (!CheckNetwork.isInternetAvailable(WelcomeActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(LanguagesModel.no_internet_contection_text);
                builder.setMessage(LanguagesModel.no_in_connection_message_text);

                builder.setPositiveButton(
                        LanguagesModel.ok_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike the dialog in checkNetworkAndAutoLogin, this one uses the
                                // LanguagesModel texts directly, with no English fallback.
                                AppUtils.openNetworkSettings(WelcomeActivity.this);
                            }
                        });

                builder.setNegativeButton(
                        LanguagesModel.cancel_text,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
                alert11.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#4997dd"));
                alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#4997dd"));
            }
        }

    }

    /**
     * When AppUtils.isLocationEnabled returns true, a fix is requested, and languages load after
     * it arrives. When it returns false and isOpen is false, languages load at once. When it
     * returns false and isOpen is true, they load only through the listener passed in here, if
     * AppUtils calls it.
     */
    private void checkLocation(boolean isOpen) {

        if (AppUtils.isLocationEnabled(this, isOpen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getLanguages();
            }
        }))
            getLocation();
        else if (!isOpen)
            getLanguages();
    }

    private void getLanguages() {
        // Skips the request once the activity is finishing, for example after autoLogin has moved
        // on to Home.
        if (isFinishing()) return;
        welocome_loading_view.setVisibility(View.VISIBLE);
        // Longitude is passed before latitude, matching the API method's parameter order.
        RetrofitClient.getInstance().getApi().getLanguage(mLong, mLat).enqueue(new Callback<LanguageResponse>() {
            @Override
            public void onResponse(Call<LanguageResponse> call, Response<LanguageResponse> response) {
                // Builds two maps keyed by locale in server order, one of label models and one of
                // language names. The first entry becomes the saved locale and the active labels;
                // a response of [en, de] starts the picker on en.
                if (response.body() != null) {

                    ArrayList<Language> languages = response.body().getLanguages();
                    // An empty list stores nothing and only hides the overlay.
                    if (languages.size() > 0) {
                        LinkedHashMap<String, LanguagesModel1> languagesModels = new LinkedHashMap<>();
                        LinkedHashMap<String, String> languageMap = new LinkedHashMap<>();

                        // A repeated locale keeps the position of its first entry but takes the
                        // values of the later one, as LinkedHashMap.put does.
                        for (int i = 0; i < languages.size(); i++) {
                            languagesModels.put(languages.get(i).getLocale(), languages.get(i).getLabels());
                            languageMap.put(languages.get(i).getLocale(), languages.get(i).getLanguage());
                        }

                        App.getInstance().getPreferences().setupLanguageModels(languagesModels);
                        App.getInstance().getPreferences().setLanguages(languageMap);
                        App.getInstance().getPreferences().setLocale(languages.get(0).getLocale());

                        LanguagesModel.setupLanguage(languages.get(0).getLabels());

                        setupTextSwitcher();
                    }
                    welocome_loading_view.setVisibility(View.GONE);

                } else {
                    // Pre-increment: after the first null body the count is 1 and the call
                    // retries, after the second it is 2 and retries again, and after the third it
                    // is 3 and an error shows, so there are three requests in all.
                    if (++languageTries < 3) {
                        getLanguages();
                    } else {
                        welocome_loading_view.setVisibility(View.GONE);
                        Toast.makeText(WelcomeActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                    Log.d("SelleRen", "error = true");
                }
            }

            @Override
            public void onFailure(Call<LanguageResponse> call, Throwable t) {
                // A transport failure is not retried, unlike a null body.
                welocome_loading_view.setVisibility(View.GONE);
                Toast.makeText(WelcomeActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Trades the Facebook access token for this server's session, access, refresh and type values,
     * sending fixed grant, provider and client arguments.
     */
    private void login() {
        RetrofitClient.getInstance().getApi().login("social", "facebook", "2", "YOUR_CLIENT_SECRET", facebookToken).enqueue(new Callback<RequestToken>() {
            @Override
            public void onResponse(Call<RequestToken> call, Response<RequestToken> response) {
                // The overlay is hidden on both outcomes of the response.
                welocome_loading_view.setVisibility(View.GONE);

                if (response.body() != null) {
                    // The tokens go into Constants for the running app and into preferences under
                    // the keys autoLogin reads; a non-empty SESSION_TOKEN is what
                    // checkNetworkAndAutoLogin tests.
                    Constants.SESSION_TOKEN = response.body().getAccessToken();
                    Constants.REFRESH_SESSION_TOKEN = response.body().getRefreshToken();
                    Constants.SESSION_TOKEN_TYPE = response.body().getTokenType();
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("SESSION_TOKEN", Constants.SESSION_TOKEN);
                    editor.putString("REFRESH_SESSION_TOKEN", Constants.REFRESH_SESSION_TOKEN);
                    editor.putString("SESSION_TOKEN_TYPE", Constants.SESSION_TOKEN_TYPE);
                    editor.apply();

                    // Saves the picker's locale so that autoLogin restores the same language next
                    // time, then applies its labels now.
                    App.getInstance().getPreferences().setLocale(locale);
                    setupLanguagesStream();

                    // Called only after the session token fields are set and stored.
                    AppUtils.sendToken();
                    Intent i = new Intent(WelcomeActivity.this, HomeBugActivity.class);
                    startActivity(i);
                    finish();
                    // The slide transition is applied to the switch to Home.
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                } else {
                    // Clearing the flag set in the Graph callback stops onResume from trying an
                    // auto-login with no session.
                    App.getInstance().getPreferences().setLogin(false);
                    Toast.makeText(WelcomeActivity.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RequestToken> call, Throwable t) {
                welocome_loading_view.setVisibility(View.GONE);
                App.getInstance().getPreferences().setLogin(false);
                Toast.makeText(WelcomeActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only while there is no fix and Methods.checkLocationPermission returns true. It tries
     * the last known location first; when that is null it requests high-accuracy updates (every
     * 2000 ms, at most every 1000 ms) and keeps just the first result.
     */
    public void getLocation() {
        if (!hasLocation && Methods.checkLocationPermission(this)) {
            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        @SuppressLint("MissingPermission")
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                setLocation(location);
                            } else {
                                LocationRequest mLocationRequest = new LocationRequest();
                                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                mLocationRequest.setInterval(2000);
                                mLocationRequest.setFastestInterval(1000);
                                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                                LocationSettingsRequest locationSettingsRequest = builder.build();

                                SettingsClient mSettingsClient = LocationServices.getSettingsClient(WelcomeActivity.this);
                                mSettingsClient.checkLocationSettings(locationSettingsRequest);
                                FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(WelcomeActivity.this);
                                mFusedLocationClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                            @Override
                                            public void onLocationResult(LocationResult locationResult) {
                                                Location location1 = locationResult.getLastLocation();
                                                setLocation(location1);
                                                // Removes this same callback, so setLocation, and
                                                // with it getLanguages, runs once for the request.
                                                LocationServices.getFusedLocationProviderClient(WelcomeActivity.this)
                                                        .removeLocationUpdates(this);
                                            }
                                        },
                                        Looper.myLooper());
                            }
                        }
                    });
        }
    }

    /**
     * Reacts to every permission result whatever its request code; getLocation checks the
     * permission again, so a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getLocation();
    }

    /**
     * Stores the coordinates and marks the fix before loading languages, so the request carries
     * this location and later getLocation calls return early.
     */
    private void setLocation(Location location) {
        mLat = location.getLatitude();
        mLong = location.getLongitude();

        hasLocation = true;
        getLanguages();
    }

}
