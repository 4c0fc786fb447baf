/*
 * Lets the user pick a bug category from a grid built from Constants.categories without its first
 * entry. A tap writes the chosen category's id, translated name and icon URL into three static
 * fields of Constants, then closes the screen. Nothing is returned as an activity result. The back
 * button closes without touching those fields, so any earlier choice stays.
 */
package org.selleren.selleren;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.selleren.selleren.Adapters.HomeGridViewAdapter;
import org.selleren.selleren.CustomViews.ExpandableHeightGridView;
import org.selleren.selleren.Models.Category;
import org.selleren.selleren.Models.ImageItem;
import org.selleren.selleren.Models.LanguagesModel;
import org.selleren.selleren.Utils.Constants;
import org.selleren.selleren.Utils.Icons;

/** Picks another category for the bug being reported; AddBugActivity.onResume takes it from Constants. */
public class ChangeCategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_category);
        ((TextView) findViewById(R.id.change_category_title)).setText(LanguagesModel.select_category_text);

        // The dashboard's list starts with "All", which is no category for a bug
        final List<Category> categories = Constants.categories.subList(1, Constants.categories.size());
        // items and categories line up one to one, so a grid position indexes categories directly
        // in the click handler.
        ArrayList<ImageItem> items = new ArrayList<>();
        for (Category category : categories) {
            // The grid shows a drawable chosen by category id; the category's server icon URL is
            // stored on selection but not drawn here.
            items.add(new ImageItem(Icons.getCategoryIcons(category.getId()), category.getTranslatedName()));
        }
        ExpandableHeightGridView grid = findViewById(R.id.change_category_grid);
        grid.setAdapter(new HomeGridViewAdapter(this, R.layout.grid_item_cats, items));
        // Expanded so the grid measures all its rows at full height instead of scrolling by
        // itself.
        grid.setExpanded(true);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // categories is a subList view offset by one. For example, grid position 0 reads
                // entry 1 of Constants.categories.
                Category category = categories.get(position);
                Constants.globGridSelectedId = category.getId();
                Constants.globGridSelectedName = category.getTranslatedName();
                Constants.globGridSelectedIconUrl = category.getIconUrl();
                finish();
                // Called after finish, so the closing uses these slide animations instead of the
                // default.
                overridePendingTransition(R.anim.left_right_slide, R.anim.right_left_slide);
            }
        });
        findViewById(R.id.change_category_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_right_slide, R.anim.right_left_slide);
            }
        });
    }
}
