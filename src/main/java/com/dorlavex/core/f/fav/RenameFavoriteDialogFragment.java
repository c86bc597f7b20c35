/*
 * Lets the user change a favorite's custom title in a small dialog. The item and a rename callback
 * come in through the constructor. The view fills the field with customTitle and keeps the rename
 * button disabled until the user edits the text. On press it writes the trimmed text into the same
 * SavedItem, calls onRename and closes.
 */
package com.dorlavex.core.f.fav;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorlavex.core.R;
import com.dorlavex.core.f.shared.TagListener;
import com.dorlavex.core.models.SavedItem;

public class RenameFavoriteDialogFragment extends DialogFragment implements TagListener {
    public static final String TAG = RenameFavoriteDialogFragment.class.getName();
    OnRenameFavoriteListener onRenameFavoriteListener;
    EditText mEditText;
    Button mRenameButton;
    private SavedItem mSavedItem;

    /**
     * Keeps a reference to the item, so the click handler changes the caller's object directly.
     */
    public RenameFavoriteDialogFragment(SavedItem savedItem, OnRenameFavoriteListener onRenameFavoriteListener) {
        this.onRenameFavoriteListener = onRenameFavoriteListener;
        this.mSavedItem = savedItem;
    }

    /**
     * Used by the framework to recreate a shown dialog after rotation or a restored process. The
     * item and listener are gone then, so the dialog closes.
     */
    public RenameFavoriteDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title, Holo light dialog theme; it is set in onCreate so that it applies before the
        // dialog is built.
        int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_Holo_Light_Dialog;
        setStyle(style, theme);
        // mSavedItem is null only when the fragment was built through the no-argument constructor.
        if (mSavedItem == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_rename_dialog_layout, container, false);

        mEditText = (EditText) view.findViewById(R.id.favorite_rename_edittext);
        mRenameButton = (Button) view.findViewById(R.id.favorite_rename_button);
        // The button starts disabled; afterTextChanged enables it on the first edit, even if the
        // text ends up empty or back to its old value.
        mRenameButton.setEnabled(false);
        // Filled before the watcher is attached, so this setText does not enable the button.
        mEditText.setText(mSavedItem.customTitle);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mRenameButton.setEnabled(true);
            }
        });
        mRenameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming applies to the stored title, so "  Home  " is saved as "Home" and a
                // whitespace-only entry is saved as an empty title.
                mSavedItem.customTitle = mEditText.getText().toString().trim();
                onRenameFavoriteListener.onRename(mSavedItem);
                dismiss();
            }
        });

        // Puts the cursor at the end of the filled-in title; the keyboard is asked to show only if
        // the field really took focus.
        mEditText.setSelection(mEditText.getText().length());
        if (mEditText.requestFocus(View.FOCUS_RIGHT)) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return view;
    }

    @Override
    public String onGetTag() {
        return TAG;
    }

    public interface OnRenameFavoriteListener {
        void onRename(SavedItem savedItem);
    }

}
