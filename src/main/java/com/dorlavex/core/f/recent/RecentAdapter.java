/*
 * Shows each recent saved item as a card with a title, a relative timestamp, an icon and up to
 * four prediction lines. onBindViewHolder wires the card's Open and Refresh buttons to the
 * listener, then calls setTitleAndImage and setResults. The item list is the caller's own list
 * object, so changes the caller makes to its order or its items' predictions appear at the next
 * bind. swapList replaces the whole list and rebinds every row. updateRecentItem replaces one
 * equal element and redraws only that row. A null predictions list means a fetch is still running,
 * and the result area is then hidden.
 */
package com.dorlavex.core.f.recent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.BitmapHelper;
import com.dorlavex.core.utils.Helper;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentsViewHolder> {

    /**
     * Replaced by the constructor argument, which is kept by reference and not copied, so the
     * fragment's sorts and prediction writes act on this same list.
     */
    private List<RecentItem> mRecentItems = new ArrayList<>();
    private Context mContext;
    private RecentItemActionsOnClickListener recentsItemActionsOnClickListener;

    public RecentAdapter(Context context, List<RecentItem> recentItems, RecentItemActionsOnClickListener recentItemActionsOnClickListener) {
        super();
        this.mContext = context;
        this.recentsItemActionsOnClickListener = recentItemActionsOnClickListener;
        mRecentItems = recentItems;
    }

    @Override
    public RecentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.recent_fragment_list_view_row, parent, false);
        // The holder builds its circle bitmap once here, so rebinding a recycled row does not
        // build it again.
        return new RecentsViewHolder(itemView, mContext);
    }

    @Override
    public void onBindViewHolder(RecentsViewHolder recentsViewHolder, final int position) {
        // Declared final so the click listeners below capture this row's item at bind time.
        final RecentItem recentItem = mRecentItems.get(position);
        L.log("RecentItem:" + recentItem.toString());

        // Listeners are set again on every bind, so a recycled view reports its current item and
        // not the one it showed before.
        recentsViewHolder.mBtnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentsItemActionsOnClickListener.onOpenSavedItem(recentItem);
            }
        });

        // The bind-time position is passed on; the fragment uses it to look up this row's view
        // holder.
        recentsViewHolder.mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentsItemActionsOnClickListener.onRefresh(recentItem, position, v);
            }
        });

        setTitleAndImage(recentsViewHolder, recentItem);
        setResults(recentsViewHolder, recentItem);
    }

    private void setResults(RecentsViewHolder recentsViewHolder, RecentItem recentItem) {
        // Null predictions mean a request is still running. The result views are hidden, since
        // a recycled row may still hold another item's lines.
        if (recentItem.mSavedItem.predictions == null) {
            L.log("savedItem.predictions was NULL");
            recentsViewHolder.resultContainer.setVisibility(View.INVISIBLE);

        } else {
            List<String> results = new ArrayList<>();

            // Route items show only the minutes, one line per prediction.
            if ("route".equals(recentItem.mSavedItem.itemType)) {
                for (Prediction p : recentItem.mSavedItem.predictions) {
                    results.add(StringHelper.createFormattedMinuteString(p.minutes));
                }

            } else if ("stop".equals(recentItem.mSavedItem.itemType)) {
                for (Prediction p : recentItem.mSavedItem.predictions) {
                    Route route = Helper.getRouteObjectForTag(mContext, p.routeTag);
                    // Uses the shorter of the two strings, and the tag when they are equally long;
                    // for example, title "Crosstown Express" and tag "CX" give "CX".
                    String shorterTagOrTitle = route.title.length() < route.tag.length() ? route.title : route.tag;

                    results.add(shorterTagOrTitle + "\n" + StringHelper.createFormattedMinuteString(p.minutes));
                }

            } else {
                L.log("error: saveditem neither route nor stop");
            }


            //fill with placeholders, of size of resultviews
            if (results.size() == 0) {
                // An empty list, whether from no predictions or from an unknown item type, becomes
                // four "-" lines.
                results.add("-");
                results.add("-");
                results.add("-");
                results.add("-");
            }

            // At most four lines fit, one per TextView in txtResults, and extra predictions are
            // dropped. With two predictions, views 2 and 3 show "-".
            int max = 4;
            if (results.size() < 4) {
                max = results.size();
            }


            // Covers every view and not only the first max, so a recycled row loses the lines of
            // its earlier item.
            for (int i = 0; i < recentsViewHolder.txtResults.size(); i++) {
                recentsViewHolder.txtResults.get(i).setText(i < max ? results.get(i) : "-");
            }
            // Shows the area again, since an earlier bind with null predictions may have hidden
            // it.
            recentsViewHolder.resultContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setTitleAndImage(RecentsViewHolder recentsViewHolder, RecentItem recentItem) {

        // customTitle is displayed exactly as stored.
        String title = recentItem.mSavedItem.customTitle;

        if ("route".equals(recentItem.mSavedItem.itemType)) {
            // Draws the route tag in white, at size 14, onto the holder's precomputed
            // primary-colour circle.
            Bitmap circle = BitmapHelper.drawTextToBitmap(mContext.getResources(), recentItem.mSavedItem.routeTag, 14, Color.WHITE, 50, 50, recentsViewHolder.circle);
            recentsViewHolder.imageView.setImageBitmap(circle);

        } else if ("stop".equals(recentItem.mSavedItem.itemType)) {
            recentsViewHolder.imageView.setImageResource(R.drawable.ic_stop);

        } else {
            L.log("error: saveditem neither route nor stop");
        }


        recentsViewHolder.txtTitle.setText(title);
        // The timestamp is measured against the current time when the row is bound, so the text is
        // refreshed only on a rebind.
        recentsViewHolder.recentTime.setText(DateUtils.getRelativeTimeSpanString(recentItem.mTimestampInMilli));
    }

    /**
     * Returns "unknown" only when the saved item is null; otherwise it returns itemType as stored,
     * which may itself be null.
     */
    public String getItemType(int position) {
        String type = "unknown";
        SavedItem savedItem = mRecentItems.get(position).mSavedItem;
        if (savedItem != null) {
            type = savedItem.itemType;
        }

        return type;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the saved item's _id.
        return mRecentItems.get(position).mSavedItem._id;
    }

    @Override
    public int getItemCount() {
        return mRecentItems.size();
    }


    /**
     * Only the reference is swapped; notifyDataSetChanged rebinds every visible row.
     */
    public void swapList(List<RecentItem> recentItems) {
        L.log();

        this.mRecentItems = recentItems;
        notifyDataSetChanged();
    }

    public void updateRecentItem(RecentItem recentItem) {
        L.log(recentItem.toString());
        // indexOf finds the first element that equals() matches, so this works even for an object
        // other than the one in the list.
        int index = mRecentItems.indexOf(recentItem);
        L.log("index=" + index);

        //only update items still in the list
        if (index > -1) {
            mRecentItems.set(index, recentItem);
            notifyItemChanged(index);
        }
    }

    /**
     * Holds the views of one card row, plus a circle bitmap that is built once for each holder.
     */
    public static class RecentsViewHolder extends RecyclerView.ViewHolder {

        TextView recentTime;
        TextView txtTitle;
        ImageView imageView;
        ImageButton mBtnOpen;
        ImageButton mBtnRefresh;
        LinearLayout resultContainer;

        /**
         * A circle 26 dp across in the primary colour, used as the base for a route's icon.
         */
        Bitmap circle;

        CardView card_view;

        /**
         * Kept in result0 to result3 order; setResults fills them by index.
         */
        List<TextView> txtResults = new ArrayList<>();

        public RecentsViewHolder(View view, Context context) {
            super(view);

            //layout containers
            card_view = (CardView) view.findViewById(R.id.card_view);
            resultContainer = (LinearLayout) view.findViewById(R.id.recent_result_container);

            //bitmap circle
            circle = BitmapHelper.getCircularBitmap(BitmapHelper.dpToPx(context, 26), Helper.getColorResource(context, R.color.primary));

            //Text views
            recentTime = (TextView) view.findViewById(R.id.recent_txtTime);
            txtTitle = (TextView) view.findViewById(R.id.recent_listview_row_txtTitle);

            imageView = (ImageView) view.findViewById(R.id.imageView);

            //fill the list with the routetime views
            txtResults.add((TextView) view.findViewById(R.id.favorites_routes_result0));
            txtResults.add((TextView) view.findViewById(R.id.favorites_routes_result1));
            txtResults.add((TextView) view.findViewById(R.id.favorites_routes_result2));
            txtResults.add((TextView) view.findViewById(R.id.favorites_routes_result3));


            //buttons
            mBtnOpen = (ImageButton) view.findViewById(R.id.btn_open);
            mBtnRefresh = (ImageButton) view.findViewById(R.id.btn_refresh);
        }
    }


}
