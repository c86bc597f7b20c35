package com.dorlavex.core.f.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.dorlavex.core.R;
import com.dorlavex.core.utils.KeyboardStyle;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.SharedPreferenceHelper;

/**
 * Asks which keyboard the route filter uses, saves the choice and tells the listener.
 */
public class KeyboardStyleAlertDialog {

    private AlertDialog mDialog;

    public KeyboardStyleAlertDialog(final Activity activity, final KeyboardStyleChangedListener listener) {
        KeyboardStyle current = SharedPreferenceHelper.getRouteFilterKeyboardType(activity);
        mDialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(R.array.keyboard_styles, current.ordinal(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        L.log(KeyboardStyle.values()[which]);
                        SharedPreferenceHelper.putRouteFilterKeyboardType(activity, KeyboardStyle.values()[which]);
                        if (listener != null) {
                            listener.onKeyboardStyleChanged();
                        }
                        dialog.dismiss();
                    }
                })
                .create();
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public interface KeyboardStyleChangedListener {
        void onKeyboardStyleChanged();
    }
}
