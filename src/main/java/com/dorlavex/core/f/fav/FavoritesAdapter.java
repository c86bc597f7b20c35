package com.dorlavex.core.f.fav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.models.Prediction;
import com.dorlavex.core.models.Route;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.BitmapHelper;
import com.dorlavex.core.utils.Helper;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One card per favorite: its colour, title, badge and up to four prediction lines, with buttons
 * for the row actions.
 */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder> {

    private List<SavedItem> mSavedItems;
    private Context mContext;
    private FavoriteItemActionsOnClickListener mActionsListener;

    public FavoritesAdapter(Context context, List<SavedItem> savedItems, FavoriteItemActionsOnClickListener listener) {
        mContext = context;
        mSavedItems = savedItems;
        mActionsListener = listener;
    }

    @Override
    public FavoritesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.favorites_fragment_list_view_row, parent, false);
        return new FavoritesViewHolder(itemView, mContext);
    }

    @Override
    public void onBindViewHolder(final FavoritesViewHolder holder, int position) {
        final SavedItem savedItem = mSavedItems.get(position);
        L.log("SavedItem:" + savedItem);

        holder.txtTitle.setText(savedItem.customTitle);
        holder.colorView.setBackgroundColor(savedItem.color);
        if ("route".equals(savedItem.itemType)) {
            holder.imageView.setImageBitmap(BitmapHelper.drawTextToBitmap(mContext.getResources(), savedItem.routeTag,
                    14, Color.WHITE, 50, 50, holder.circle));
        } else {
            holder.imageView.setImageResource(R.drawable.ic_stop);
        }

        // null predictions mean a request is running: the lines, maybe another item's in a
        // recycled row, are hidden until it ends
        holder.itemView.findViewById(R.id.favorite_result_container)
                .setVisibility(savedItem.predictions == null ? View.INVISIBLE : View.VISIBLE);
        if (savedItem.predictions != null) {
            List<String> results = new ArrayList<>();
            for (Prediction p : savedItem.predictions) {
                if ("route".equals(savedItem.itemType)) {
                    results.add(StringHelper.createFormattedMinuteString(p.minutes));
                } else {
                    Route route = Helper.getRouteObjectForTag(mContext, p.routeTag);
                    String label = route.title.length() < route.tag.length() ? route.title : route.tag;
                    results.add(label + "\n" + StringHelper.createFormattedMinuteString(p.minutes));
                }
            }
            for (int i = 0; i < holder.txtResults.size(); i++) {
                holder.txtResults.get(i).setText(i < results.size() ? results.get(i) : "-");
            }
        }

        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionsListener.onOpenSavedItem(savedItem);
            }
        });
        holder.btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionsListener.onRefresh(savedItem, holder.getAdapterPosition(), v);
            }
        });
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionsListener.onEditSavedItem(savedItem);
            }
        });
        holder.btnPalette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionsListener.onColorChangeSavedItem(savedItem, v);
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionsListener.onDeleteSaveditem(savedItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSavedItems.size();
    }

    public void swapList(List<SavedItem> savedItems) {
        L.log();
        mSavedItems = savedItems;
        notifyDataSetChanged();
    }

    /**
     * Rebinds the row of the item equal to this one; an item no longer listed is ignored.
     */
    public void updateSavedItem(SavedItem savedItem) {
        int index = mSavedItems.indexOf(savedItem);
        L.log("index=" + index);
        if (index > -1) {
            mSavedItems.set(index, savedItem);
            notifyItemChanged(index);
        }
    }

    public static class FavoritesViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        View colorView;
        ImageView imageView;
        ImageButton btnOpen;
        ImageButton btnRefresh;
        ImageButton btnEdit;
        ImageButton btnPalette;
        ImageButton btnDelete;
        Bitmap circle;
        List<TextView> txtResults = new ArrayList<>();

        public FavoritesViewHolder(View view, Context context) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.favorite_txtTitle);
            colorView = view.findViewById(R.id.favorite_color);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            circle = BitmapHelper.getCircularBitmap(BitmapHelper.dpToPx(context, 26),
                    Helper.getColorResource(context, R.color.primary));
            txtResults.add((TextView) view.findViewById(R.id.favorites_routes_result0));
            txtResults.add((TextView) view.findViewById(R.id.favorites_routes_result1));
            txtResults.add((TextView) view.findViewById(R.id.favorites_routes_result2));
            txtResults.add((TextView) view.findViewById(R.id.favorites_routes_result3));
            btnOpen = (ImageButton) view.findViewById(R.id.btn_open);
            btnRefresh = (ImageButton) view.findViewById(R.id.btn_refresh);
            btnEdit = (ImageButton) view.findViewById(R.id.btn_edit);
            btnPalette = (ImageButton) view.findViewById(R.id.btn_palette);
            btnDelete = (ImageButton) view.findViewById(R.id.btn_delete);
        }
    }
}
