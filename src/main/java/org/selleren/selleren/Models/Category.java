/*
 * Gson-mapped category record. Each field is bound to its snake_case JSON key by @SerializedName.
 * @Expose matters only when Gson is built with excludeFieldsWithoutExposeAnnotation, which would
 * otherwise skip these fields. Apart from that, the class is plain getters and setters with no
 * checks.
 */
package org.selleren.selleren.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

    /**
     * A boxed Integer rather than int, so a missing or null "id" key leaves this null instead of
     * 0; unboxing it then throws NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("translated_name")
    @Expose
    private String translatedName;

    /**
     * This is the URL the bug list fragment shows as each row's icon.
     */
    @SerializedName("icon_url")
    @Expose
    private String iconUrl;

    @SerializedName("icon_hover_url")
    @Expose
    private String iconHoverUrl;

    @SerializedName("in_bug_view_url")
    @Expose
    private String inBugViewUrl;

    @SerializedName("on_map_hover_url")
    @Expose
    private String onMapHoverUrl;

    @SerializedName("on_map_completed_url")
    @Expose
    private String onMapCompletedUrl;

    @SerializedName("on_map_not_completed_url")
    @Expose
    private String onMapNotCompletedUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTranslatedName() {
        return translatedName;
    }

    public void setTranslatedName(String translatedName) {
        this.translatedName = translatedName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconHoverUrl() {
        return iconHoverUrl;
    }

    public void setIconHoverUrl(String iconHoverUrl) {
        this.iconHoverUrl = iconHoverUrl;
    }

    public String getInBugViewUrl() {
        return inBugViewUrl;
    }

    public void setInBugViewUrl(String inBugViewUrl) {
        this.inBugViewUrl = inBugViewUrl;
    }

    public String getOnMapHoverUrl() {
        return onMapHoverUrl;
    }

    public void setOnMapHoverUrl(String onMapHoverUrl) {
        this.onMapHoverUrl = onMapHoverUrl;
    }

    public String getOnMapCompletedUrl() {
        return onMapCompletedUrl;
    }

    public void setOnMapCompletedUrl(String onMapCompletedUrl) {
        this.onMapCompletedUrl = onMapCompletedUrl;
    }

    public String getOnMapNotCompletedUrl() {
        return onMapNotCompletedUrl;
    }

    public void setOnMapNotCompletedUrl(String onMapNotCompletedUrl) {
        this.onMapNotCompletedUrl = onMapNotCompletedUrl;
    }

}
