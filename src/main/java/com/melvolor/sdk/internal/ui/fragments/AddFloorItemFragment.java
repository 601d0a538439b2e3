package com.melvolor.sdk.internal.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.melvolor.sdk.R;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.models.CFloorItem;

import java.util.regex.Pattern;

/**
 * Base of the editor pages that add or edit one floor item in AddFloorItemActivity.
 */
public abstract class AddFloorItemFragment extends TrackableFragment implements IBackPressable {

    /**
     * A web address as the item's URL fields accept it.
     */
    public static final Pattern WEB = Patterns.WEB_URL;

    /**
     * The page's custom-zoom switch (swmCustomZoom), when its layout has one.
     */
    private CompoundButton customZoom;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customZoom = view.findViewById(R.id.swmCustomZoom);
    }

    protected CompoundButton getCustomZoom() {
        return customZoom;
    }

    protected boolean isCustomZoom() {
        return customZoom != null && customZoom.isChecked();
    }

    /**
     * Shows the item's custom-zoom flag on the switch.
     */
    public void setCustomZoom(CFloorItem<?> item) {
        if (customZoom != null) {
            customZoom.setChecked(item.isCustomZoom());
        }
    }

    /**
     * Whether leaving the page should ask first, because the user has typed something.
     */
    protected abstract boolean promptOnExit();

    /**
     * Back asks before leaving a page with typed data; confirming closes the editor.
     */
    @Override
    public boolean onBackPressed() {
        if (!promptOnExit() || getActivity() == null) {
            return false;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.content_cancel_operation)
                .setPositiveButton(R.string.yes, (dialog, which) -> getActivity().finish())
                .setNegativeButton(R.string.no, null)
                .show();
        return true;
    }

    protected boolean isEmpty(EditText editText) {
        return editText == null || TextUtils.isEmpty(editText.getText().toString().trim());
    }
}
