package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.homepage.FeedIconResolver;
import com.brivitra.patientengagement.homepage.menu.HomeMenuAction;
import com.google.gson.annotations.SerializedName;

/**
 * A button of a feed card: its label, the deep link it opens and whether pressing it dismisses
 * the card (the server then performs the action for the card's person).
 */
public class Action implements HomeMenuAction {

    @SerializedName("Id")
    private String _id;

    @SerializedName("Label")
    private String _label;

    @SerializedName("LaunchUri")
    private String _launchUri;

    @SerializedName("IconKey")
    private String _iconKey;

    @SerializedName("Dismisses")
    private boolean _dismisses;

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public CharSequence getDisplayText() {
        return _label;
    }

    @Override
    public String getLaunchUri() {
        return _launchUri;
    }

    @Nullable
    @Override
    public IImageDataSource getIcon(@Nullable Context context) {
        return FeedIconResolver.getIcon(context, _iconKey);
    }

    public boolean isDismissAction() {
        return _dismisses;
    }
}
