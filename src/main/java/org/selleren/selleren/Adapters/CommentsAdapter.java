/*
 * Fills a comment_item row for each ComentItem, reusing convertView when the list passes one. The
 * author photo loads only when its URL is non-empty. The comment photo is hidden when absent,
 * fetched when it starts with "http", and otherwise decoded from a file path.
 */
package org.selleren.selleren.Adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.selleren.selleren.Models.ComentItem;
import org.selleren.selleren.R;

/** A bug's comments: author photo and name, text, photo, likes and date a row. */
public class CommentsAdapter extends ArrayAdapter<ComentItem> {

    public CommentsAdapter(Context context, ArrayList<ComentItem> comments) {
        super(context, R.layout.comment_item, comments);
    }

    public ComentItem getProduct(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row still holds the previous item's values, which is why the comment photo is
        // cleared and hidden below when there is none.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.comment_item, parent, false);
        ComentItem item = getItem(position);
        ((TextView) row.findViewById(R.id.comment_user_name)).setText(item.userName);
        ((TextView) row.findViewById(R.id.comment_text)).setText(item.comment);
        ((TextView) row.findViewById(R.id.comment_likes)).setText(String.valueOf(item.likesCount));
        ((TextView) row.findViewById(R.id.comment_date)).setText(item.createdAt);
        ImageView userImage = row.findViewById(R.id.comment_user_img);
        // Null and empty strings both skip the load. resize(50, 50) with centerCrop fills a 50 by
        // 50 pixel square and crops the overflow.
        if (item.userImage != null && item.userImage.length() > 0)
            Picasso.get().load(item.userImage).resize(50, 50).centerCrop().into(userImage);
        ImageView image = row.findViewById(R.id.comment_img);
        image.setVisibility(item.commentImage != null ? View.VISIBLE : View.GONE);
        if (item.commentImage == null) {
            image.setImageDrawable(null);
        } else if (item.commentImage.startsWith("http")) {
            Picasso.get().load(item.commentImage).into(image);
        } else {
            // decodeFile reads the file at full size on the calling thread. It returns null when
            // the file can't be decoded, which leaves the view empty.
            image.setImageBitmap(BitmapFactory.decodeFile(item.commentImage));
        }
        return row;
    }
}
