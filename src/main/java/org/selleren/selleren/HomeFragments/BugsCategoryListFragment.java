/*
 * Shows the bugs held in the shared static Constants.globBugs as rows in a RecyclerView, or an
 * empty-state text view when there are none. onCreateView inflates the layout, gives the list a
 * vertical linear layout manager, and stores the screen width. setupViews reads the views created
 * there, so it must be called only after onCreateView has run. Each call rebuilds the row list
 * from scratch and attaches a new BugsListAdapter.
 */
package org.selleren.selleren.HomeFragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.selleren.selleren.Adapters.BugsListAdapter;
import org.selleren.selleren.Models.Bug;
import org.selleren.selleren.Models.BugItem;
import org.selleren.selleren.R;
import org.selleren.selleren.Utils.Constants;
import org.selleren.selleren.Utils.Methods;

public class BugsCategoryListFragment extends Fragment {

    private RecyclerView list_for_bugs;
    private TextView list_no_bugs_text_view;
    /**
     * Row models handed to the adapter; this same instance is cleared and refilled on every
     * setupViews call.
     */
    private ArrayList<BugItem> bugs = new ArrayList<>();
    private BugsListAdapter bugAdapter;
    /**
     * Set to the Constants.globBugs reference itself, so it sees later changes made to that shared
     * list.
     */
    private List<Bug> bugGlobForList = new ArrayList<>();
    /**
     * Screen width in pixels, taken from the default display in onCreateView; it stays 0 until
     * then.
     */
    private int width;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view_for_bugs_fragment, container, false);

        list_for_bugs = view.findViewById(R.id.list_for_bugs);
        list_for_bugs.setLayoutManager(new LinearLayoutManager(getActivity()));
        list_no_bugs_text_view = view.findViewById(R.id.list_no_bugs_text_view);

        // Display.getSize reports pixels, so width is in pixels, not dp.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        return view;

    }

    public void setupViews() {
        int img_width = (int) (width - Methods.convertDpToPixel(77, getActivity()));
        int img_height = (int) Methods.convertDpToPixel(14, getActivity());

        // Clearing first keeps repeated calls from appending duplicate rows.
        if (bugs != null && bugs.size() > 0) {
            bugs.clear();
        }

        if (Constants.globBugs != null && Constants.globBugs.size() > 0) {

            if (list_no_bugs_text_view.getVisibility() == View.VISIBLE) {
                list_no_bugs_text_view.setVisibility(View.GONE);
            }

            // Plain reference assignment: the loop below walks the shared list directly.
            bugGlobForList = Constants.globBugs;

            for (int i = 0; i < bugGlobForList.size(); i++) {
                try {
                    // A bug without a category gets a null icon URL rather than throwing.
                    String bugImage = bugGlobForList.get(i).getCategory() != null ? bugGlobForList.get(i).getCategory().getIconUrl() : null;
                    // Long comments are cut to their first 35 characters plus "...", so a
                    // 50-character comment becomes a 38-character row title. A null comment throws
                    // here, and the catch below skips that bug while the loop goes on to the next.
                    if (bugGlobForList.get(i).getComment().length() > 35) {
                        bugs.add(new BugItem(bugImage, bugGlobForList.get(i).getComment().substring(0, 35) + "...", bugGlobForList.get(i).getCreatedAt(), bugGlobForList.get(i).getId()));
                    } else {
                        bugs.add(new BugItem(bugImage, bugGlobForList.get(i).getComment(), bugGlobForList.get(i).getCreatedAt(), bugGlobForList.get(i).getId()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A fresh adapter is built and attached on every non-empty refresh.
            bugAdapter = new BugsListAdapter(getActivity(), bugs);
            list_for_bugs.setAdapter(bugAdapter);

        } else {
            // Shows the empty message; any earlier adapter is only notified, because bugs was
            // already cleared above.
            list_no_bugs_text_view.setVisibility(View.VISIBLE);
            if (bugAdapter != null) {
                bugAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
