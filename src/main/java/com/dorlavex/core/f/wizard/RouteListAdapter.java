package com.dorlavex.core.f.wizard;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlavex.core.R;

/**
 * A route row: its title, and an image button that asks for the route's path map.
 */
public class RouteListAdapter extends CursorAdapter {

    private RouteListRowListener mRowListener;

    public RouteListAdapter(Context context, Cursor cursor, RouteListRowListener rowListener) {
        super(context, cursor, 0);
        mRowListener = rowListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.route_list_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.route_title);
        title.setText(cursor.getString(cursor.getColumnIndex("title")));
        final long routeId = cursor.getLong(cursor.getColumnIndex("_id"));
        ImageButton pathButton = (ImageButton) view.findViewById(R.id.route_path_button);
        pathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRowListener != null) {
                    mRowListener.routePathImageClicked(routeId);
                }
            }
        });
    }

    public interface RouteListRowListener {
        void routePathImageClicked(long routeId);
    }
}
