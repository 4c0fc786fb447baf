/*
 * Mapping of one bug status as it appears in the dashboard's status list and inside each Bug.
 * Besides a numeric id and a type string, it carries a translated name and three separate icon
 * URLs. Each of these is its own JSON key and may be null.
 */
package org.selleren.selleren.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A bug status (all, in_progress, completed) with its name in the asked locale and icons. */
public class BugStatus {

    @SerializedName("id")
    @Expose
    private Integer id;

    /**
     * type is a string key separate from the numeric id, and nothing here ties the two together.
     */
    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("translated_name")
    @Expose
    private String translatedName;

    @SerializedName("icon_url")
    @Expose
    private String iconUrl;

    @SerializedName("icon_hover_url")
    @Expose
    private String iconHoverUrl;

    @SerializedName("in_bug_view_url")
    @Expose
    private String inBugViewUrl;

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTranslatedName() {
        return translatedName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconHoverUrl() {
        return iconHoverUrl;
    }

    public String getInBugViewUrl() {
        return inBugViewUrl;
    }
}
