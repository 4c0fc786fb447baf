/*
 * Holds the process-wide Application instance and a typed wrapper over one private
 * SharedPreferences file. onCreate stores the instance and builds the Preferences object, so
 * getInstance and getPreferences return null until the platform has called it. Preferences turns
 * language maps into JSON strings with Gson and stores plain strings and a boolean directly. Every
 * write goes through apply, which updates the in-memory values at once and saves to disk in the
 * background.
 */
package org.selleren.selleren.Utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.UUID;

import org.selleren.selleren.Models.LanguagesModel1;

public class App extends Application {

    /**
     * Static so that code holding no Context can reach the preferences, as AppUtils.sendToken
     * does.
     */
    private static App instance;
    private Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = new Preferences(getSharedPreferences("App_PREFERENCES", Context.MODE_PRIVATE));
    }

    public static App getInstance() {
        return instance;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    /** The languages, their labels, the chosen locale and the login flag, kept across starts. */
    public static class Preferences {
        private final SharedPreferences prefs;
        private final Gson gson = new Gson();

        Preferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /**
         * An absent key reads as "{}", so before setLanguages runs this returns an empty map
         * rather than null. LinkedHashMap keeps the order in which the entries were stored.
         */
        public LinkedHashMap<String, String> getLanguages() {
            return gson.fromJson(prefs.getString("languages", "{}"),
                    new TypeToken<LinkedHashMap<String, String>>() {}.getType());
        }

        public void setLanguages(LinkedHashMap<String, String> languages) {
            prefs.edit().putString("languages", gson.toJson(languages)).apply();
        }

        public LinkedHashMap<String, LanguagesModel1> getLanguageModels() {
            return gson.fromJson(prefs.getString("language_models", "{}"),
                    new TypeToken<LinkedHashMap<String, LanguagesModel1>>() {}.getType());
        }

        public void setupLanguageModels(LinkedHashMap<String, LanguagesModel1> models) {
            prefs.edit().putString("language_models", gson.toJson(models)).apply();
        }

        public String getLocale() {
            return prefs.getString("locale", "en");
        }

        public void setLocale(String locale) {
            prefs.edit().putString("locale", locale).apply();
        }

        /**
         * The first call creates a random UUID and saves it, and later calls return that same
         * value. The read on the next line already sees it, because apply updates the in-memory
         * map before it returns.
         */
        public String getDeviceToken() {
            if (!prefs.contains("device_token"))
                prefs.edit().putString("device_token", UUID.randomUUID().toString()).apply();
            return prefs.getString("device_token", null);
        }

        public boolean isLogin() {
            return prefs.getBoolean("login", false);
        }

        public void setLogin(boolean login) {
            prefs.edit().putBoolean("login", login).apply();
        }
    }
}
