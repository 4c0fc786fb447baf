/*
 * Three lookups return a marker drawable for a category id, one per marker state, each covering
 * ids 1..3. Unlike Icons there is no entry for 0, so the "All" id gives 0 here.
 */
package org.selleren.selleren.Utils;

import org.selleren.selleren.R;

/** Map marker drawables per category id (1..3): green = completed, red = not completed, blue and larger = selected; 0 when unknown. */
public class MapIcons {

    public static int getCompletedIcons(int categoryId) {
        switch (categoryId) {
            case 1: return R.drawable.marker_1_done;
            case 2: return R.drawable.marker_2_done;
            case 3: return R.drawable.marker_3_done;
            default: return 0;
        }
    }

    public static int getNotCompletedIcons(int categoryId) {
        switch (categoryId) {
            case 1: return R.drawable.marker_1_open;
            case 2: return R.drawable.marker_2_open;
            case 3: return R.drawable.marker_3_open;
            default: return 0;
        }
    }

    /**
     * The selected marker depends on the category alone, so it looks the same whether the bug is
     * completed or not.
     */
    public static int getSelectedIcons(int categoryId) {
        switch (categoryId) {
            case 1: return R.drawable.marker_1_sel;
            case 2: return R.drawable.marker_2_sel;
            case 3: return R.drawable.marker_3_sel;
            default: return 0;
        }
    }
}
