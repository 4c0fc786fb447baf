/*
 * Shows ImageItem cells, a drawable resource and a title each, using whatever layout the caller
 * passes. That layout must contain views with the ids home_grid_cat_img and home_grid_cat_text,
 * because getView looks both up in every row.
 */
package org.selleren.selleren.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.selleren.selleren.Models.ImageItem;
import org.selleren.selleren.R;

/** Home's category and status grids: an icon and a name a cell. */
public class HomeGridViewAdapter extends ArrayAdapter<ImageItem> {

    /**
     * Kept for getView, which inflates rows itself rather than using ArrayAdapter's default
     * TextView binding.
     */
    private final int layoutResourceId;

    public HomeGridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    public ImageItem getImageItem(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        // getImage is a drawable resource id, passed straight to setImageResource.
        ImageItem item = getItem(position);
        ((ImageView) row.findViewById(R.id.home_grid_cat_img)).setImageResource(item.getImage());
        ((TextView) row.findViewById(R.id.home_grid_cat_text)).setText(item.getTitle());
        return row;
    }
}
