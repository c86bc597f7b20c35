/*
 * Builds a horizontal strip of coloured squares, one for each entry of the favorite_colors
 * resource array, and wraps the strip in a focusable popup that drops down under an anchor view.
 * Tapping a square writes its colour into the SavedItem given to the constructor, hands that same
 * object to the listener and closes the popup. The caller builds the view and then calls show;
 * dismissIfPossible can be called at any time.
 */
package com.dorlavex.core.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorlavex.core.R;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.BitmapHelper;
import com.dorlavex.core.utils.L;

/**
 * A row of colour swatches below a favorite's palette button. Tapping one gives the favorite that
 * colour and hands it to the listener.
 */
public class FavoritePopupView {

    private PopupWindow mPopupWindow;

    public FavoritePopupView(Context context, final SavedItem savedItem, final FavoritePopupViewListener listener) {
        LinearLayout palette = new LinearLayout(context);
        palette.setBackgroundColor(Color.WHITE);
        int size = BitmapHelper.dpToPx(context, 40);
        int margin = BitmapHelper.dpToPx(context, 4);
        TypedArray colors = context.getResources().obtainTypedArray(R.array.favorite_colors);
        for (int i = 0; i < colors.length(); i++) {
            // An undefined entry gives white.
            final int color = colors.getColor(i, Color.WHITE);
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            palette.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.log("color " + Integer.toHexString(color));
                    // The item is changed in place before the listener runs, so the listener
                    // receives the caller's own object with the new colour.
                    savedItem.color = color;
                    listener.onUpdatedSaveItem(savedItem);
                    dismissIfPossible();
                }
            });
        }
        // Each colour is already captured by its swatch's listener, so the TypedArray can be
        // recycled before any tap happens.
        colors.recycle();
        // The true argument makes the popup focusable, and the background drawable set next lets
        // touches outside the popup dismiss it on older platform levels.
        mPopupWindow = new PopupWindow(palette, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void show(View anchor) {
        mPopupWindow.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismissIfPossible() {
        // The isShowing check means a repeated call, or a call before show, does nothing.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public interface FavoritePopupViewListener {
        void onUpdatedSaveItem(SavedItem savedItem);
    }
}
