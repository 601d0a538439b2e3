package com.brivitra.patientengagement.homepage.menu.webservice.items;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.homepage.FeedIconResolver;
import com.brivitra.patientengagement.homepage.menu.HomeMenuAction;
import com.google.gson.annotations.SerializedName;

/**
 * An entry of the home page's menu (and of the quick links): its name, other names it is found
 * by, its icon and the deep link it opens.
 */
public class MenuItem implements HomeMenuAction {

    @SerializedName("Id")
    private String _id;

    @SerializedName("DisplayText")
    private String _displayText;

    @SerializedName("LaunchUri")
    private String _launchUri;

    @SerializedName("IconKey")
    private String _iconKey;

    @SerializedName("Synonyms")
    private String[] _synonyms;

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public String getDisplayText() {
        return _displayText != null ? _displayText : "";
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

    /** The key of the entry's icon. */
    public String getIconDescriptor() {
        return _iconKey;
    }

    @Nullable
    public String[] getSynonyms() {
        return _synonyms;
    }
}
