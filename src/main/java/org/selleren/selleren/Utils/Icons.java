/*
 * Four lookups come in pairs, a normal and a selected drawable for the same key. A caller switches
 * an item's look by calling the other method of the pair with the same id or type.
 */
package org.selleren.selleren.Utils;

import org.selleren.selleren.R;

/** Local drawables for the server's category ids (0 = "All", 1..3) and status types; 0 when unknown. */
public class Icons {

    /**
     * Any id outside 0..3, such as 7, returns 0, which is not a drawable resource id.
     */
    public static int getCategoryIcons(int id) {
        switch (id) {
            case 0: return R.drawable.ic_cat_all;
            case 1: return R.drawable.ic_cat_1;
            case 2: return R.drawable.ic_cat_2;
            case 3: return R.drawable.ic_cat_3;
            default: return 0;
        }
    }

    public static int getCategoryIconsSelected(int id) {
        switch (id) {
            case 0: return R.drawable.ic_cat_all_sel;
            case 1: return R.drawable.ic_cat_1_sel;
            case 2: return R.drawable.ic_cat_2_sel;
            case 3: return R.drawable.ic_cat_3_sel;
            default: return 0;
        }
    }

    /**
     * The literal is on the left of equals, so a null type falls through to 0 instead of throwing.
     */
    public static int getStatusIcon(String type) {
        if ("all".equals(type)) return R.drawable.ic_status_all;
        if ("in_progress".equals(type)) return R.drawable.ic_status_in_progress;
        if ("completed".equals(type)) return R.drawable.ic_status_completed;
        return 0;
    }

    public static int getStatusIconSelected(String type) {
        if ("all".equals(type)) return R.drawable.ic_status_all_sel;
        if ("in_progress".equals(type)) return R.drawable.ic_status_in_progress_sel;
        if ("completed".equals(type)) return R.drawable.ic_status_completed_sel;
        return 0;
    }
}
