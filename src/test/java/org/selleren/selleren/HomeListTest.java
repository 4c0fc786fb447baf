package org.selleren.selleren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import org.selleren.selleren.Utils.Constants;

public class HomeListTest extends AppTestBase {

    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.bug_list_item_name)).getText().toString());
        return names;
    }

    private String listed(int bugId) {
        String text = server.bug(bugId).description;
        return text.length() > 35 ? text.substring(0, 35) + "..." : text;
    }

    @Test
    public void theListTabShowsTheLoadedBugsOrNoBugsAndARowOpensItsBug() {
        server.bug(3).categoryId = 99; // a category the server no longer has: the bug is listed all the same
        HomeBugActivity home = signInToHome();
        home.findViewById(R.id.go_to_list_frag).performClick();
        idleFor(100);
        RecyclerView list = home.findViewById(R.id.list_for_bugs);
        // newest first; only "Street light broken" (bug 2) is short enough to show whole
        assertEquals(Arrays.asList(listed(1), "Street light broken", listed(3), listed(4)), rows(list));
        assertFalse(shown(home, R.id.list_no_bugs_text_view));

        list.getChildAt(1).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutBugActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(2, about.getIntExtra("ClickBugid", -1));
        // bug 3 without its category: its details show all the same
        list.getChildAt(2).performClick();
        AboutBugActivity details = Robolectric.buildActivity(AboutBugActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) details.findViewById(R.id.about_bug_user_name)).getText().length() > 0);
        assertTrue(shown(details, R.id.comment_listview));

        // back on the map, filter by a category that has no bugs (Garbage), then the list again
        home.findViewById(R.id.go_to_map_frag).performClick();
        home.findViewById(R.id.filter_btn_home).performClick();
        idleFor(100);
        HomeMapTest.cell(home, R.id.add_bug_cats_id, 3).run();
        waitFor(() -> Constants.globBugs.isEmpty() && !shown(home, R.id.progress));
        home.findViewById(R.id.go_to_list_frag).performClick();
        idleFor(100);
        assertTrue(shown(home, R.id.list_no_bugs_text_view));
        assertEquals(0, rows(list).size());
    }
}
