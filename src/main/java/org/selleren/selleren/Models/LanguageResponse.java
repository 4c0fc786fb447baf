package org.selleren.selleren.Models;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The languages the server offers for a location. */
public class LanguageResponse {

    @SerializedName("languages")
    @Expose
    private ArrayList<Language> languages;

    public ArrayList<Language> getLanguages() {
        return languages;
    }
}
