/*
 * Mapping of the dashboard reply. The lists are returned as stored, and each starts with an "All"
 * entry. Code that needs real categories or statuses skips index 0, as ChangeCategoryActivity does
 * with subList(1, size).
 */
package org.selleren.selleren.Models;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Categories and statuses (each list starting with "All") in the asked locale. */
public class DashboardResponse {

    @SerializedName("error")
    @Expose
    private Boolean error;

    @SerializedName("categories")
    @Expose
    private List<Category> categories;

    @SerializedName("statuses")
    @Expose
    private List<BugStatus> statuses;

    public Boolean getError() {
        return error;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<BugStatus> getStatuses() {
        return statuses;
    }
}
