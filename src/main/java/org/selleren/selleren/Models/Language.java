package org.selleren.selleren.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One language the server offers: its locale, name and the app's labels in it. */
public class Language {

    @SerializedName("locale")
    @Expose
    private String locale;

    @SerializedName("language")
    @Expose
    private String language;

    @SerializedName("labels")
    @Expose
    private LanguagesModel1 labels;

    public String getLocale() {
        return locale;
    }

    public String getLanguage() {
        return language;
    }

    public LanguagesModel1 getLabels() {
        return labels;
    }
}
