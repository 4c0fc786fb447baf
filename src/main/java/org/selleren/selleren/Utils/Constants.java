package org.selleren.selleren.Utils;

import java.util.HashMap;
import java.util.List;

import org.selleren.selleren.Models.Bug;
import org.selleren.selleren.Models.Category;

public class Constants {

    // Session and user, filled at sign-in (WelcomeActivity) or restored from My_PREFERENCES
    public static String SESSION_TOKEN = "";
    public static String REFRESH_SESSION_TOKEN = "";
    public static String SESSION_TOKEN_TYPE = "";
    public static String FACEBOOK_ACCES_TOKEN = "";
    public static String USER_ID = "";
    public static String USER_NAME = "";
    public static String USER_EMAIL = "";
    public static String USER_IMAGE = "";

    // Data shared between Home's fragments and the screens they open
    public static List<Category> categories;
    public static List<Bug> globBugs;
    public static HashMap<String, String> GLOB_SAVED_STATUS_IN_BUG_VIEW_IMAGES = new HashMap<>();

    public static double globMapLatitude, globMapLongitude;
    public static double globUserLatitude, globUserLongitude;

    // Category chosen in ChangeCategoryActivity, taken by AddBugActivity.onResume
    public static int globGridSelectedId = -1;
    public static String globGridSelectedName;
    public static String globGridSelectedIconUrl;

    public static int successfullyAddedBugId = -1;
    public static boolean openDrawer = false;
}
