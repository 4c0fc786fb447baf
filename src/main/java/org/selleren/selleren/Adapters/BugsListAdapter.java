/*
 * Binds a list of BugItem objects to RecyclerView rows, one row per entry. onCreateViewHolder
 * inflates the row layout, and ViewHolder looks up its three views once. onBindViewHolder then
 * fills those views from the item at each position. Tapping a row starts AboutBugActivity with
 * that item's id.
 */
package org.selleren.selleren.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.selleren.selleren.AboutBugActivity;
import org.selleren.selleren.Models.BugItem;
import org.selleren.selleren.R;

/** The bug list tab: category icon, description and date a row; a tap opens the bug's details. */
public class BugsListAdapter extends RecyclerView.Adapter<BugsListAdapter.ViewHolder> {

    private final Context context;
    /**
     * Only the caller's list reference is kept. getItemCount and binding read it directly, so
     * after changing the list the caller has to call the adapter's notify methods.
     */
    private final ArrayList<BugItem> bugs;

    public BugsListAdapter(Context context, ArrayList<BugItem> bugs) {
        this.context = context;
        this.bugs = bugs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only so the layout params resolve.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.bugs_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BugItem bug = bugs.get(position);
        holder.name.setText(bug.getBugName());
        holder.date.setText(bug.getDateTime());
        // Picasso loads asynchronously. A recycled holder's earlier request for this ImageView is
        // replaced by the new one.
        Picasso.get().load(bug.getBugImage()).into(holder.image);
        // The listener is set again on every bind, so a recycled row opens the bug it shows now,
        // not the one it was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AboutBugActivity.class);
                // The extra key must match the one the receiving activity reads.
                intent.putExtra("ClickBugid", bug.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bugs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, date;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.bug_list_item_img);
            name = view.findViewById(R.id.bug_list_item_name);
            date = view.findViewById(R.id.bug_list_item_date);
        }
    }
}
