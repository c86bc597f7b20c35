/*
 * Binds each row of a stop cursor to a stop_list_row view that shows the row's title and stopId
 * columns. Taps are reported with the row id read from the cursor's first column. The cursor is
 * shared state: onBindViewHolder and getItemId both move it to the requested position before
 * reading, so each read must directly follow its own move. updateData swaps in a new cursor,
 * notifies the list, and then closes the old cursor unless it is the same object.
 */
package com.dorlavex.core.f.wizard;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavex.core.R;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.volley.VolleyImageLoader;

/**
 * Stop rows of a direction: title and stopId. A tap hands the stop's row id to the listener.
 */
public class StopsRecyclerAdapter extends RecyclerView.Adapter<StopsRecyclerAdapter.StopViewHolder> {

    private Context mContext;
    private Cursor mCursor;
    private VolleyImageLoader mImageLoader;
    /**
     * May stay null, in which case taps on rows do nothing.
     */
    private OnStopsRecyclerAdapterListener mListener;

    public StopsRecyclerAdapter(Context context, Cursor cursor, VolleyImageLoader imageLoader) {
        mContext = context;
        mCursor = cursor;
        mImageLoader = imageLoader;
    }

    public void setOnStopsRecyclerAdapterListener(OnStopsRecyclerAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Shows the new cursor's rows and closes the old cursor.
     */
    public void updateData(Cursor cursor) {
        L.log();
        Cursor old = mCursor;
        mCursor = cursor;
        // mCursor already points at the new cursor here, so the rebinding this triggers never
        // reads the old one that is closed just below.
        notifyDataSetChanged();
        // The identity check keeps a cursor that is passed in again from being closed while it is
        // still the live one.
        if (old != null && old != cursor) {
            old.close();
        }
    }

    @Override
    public StopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StopViewHolder(LayoutInflater.from(mContext).inflate(R.layout.stop_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(StopViewHolder holder, int position) {
        mCursor.moveToPosition(position);
        // Captured as a final local so the click listener reports this row's id even after the
        // cursor has moved on to bind other rows.
        final long stopRowId = getItemId(position);
        holder.title.setText(mCursor.getString(mCursor.getColumnIndex("title")));
        holder.stopId.setText(mCursor.getString(mCursor.getColumnIndex("stopId")));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onStopClicked(stopRowId, v);
                }
            }
        });
    }

    /**
     * The stop's row id is the first column: the route-and-direction query returns three _id
     * columns (stops, directions_stops, routes_stops), so the id is not looked up by name.
     */
    @Override
    public long getItemId(int position) {
        mCursor.moveToPosition(position);
        return mCursor.getLong(0);
    }

    @Override
    public int getItemCount() {
        // A null cursor counts as zero rows, so the adapter can be attached before updateData
        // supplies data, and no bind reaches mCursor.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public interface OnStopsRecyclerAdapterListener {
        void onStopClicked(long stopRowId, View view);
    }

    static class StopViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView stopId;

        StopViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.stop_title);
            stopId = (TextView) view.findViewById(R.id.stop_id);
        }
    }
}
