/*
 * Holds one home-page feed entry as read from JSON, with its text, icon keys, up to three actions,
 * audit data, topic, priority and watermark flag, for the feed views to use. Icons are not stored
 * as images: getIcon and getSubicon pass the stored key and a Context to FeedIconResolver on every
 * call. The hidden flag is local state changed through setHidden, and it also decides whether the
 * side bar is shown.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.homepage.FeedIconResolver;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Gson hands reading and writing of this type to FeedItemAdapter rather than reflecting over the
 * fields directly.
 */
@JsonAdapter(FeedItemAdapter.class)
public class FeedItem extends AbstractFeedItem implements FeedActionButtonsControl.ActionProvider {

    @SerializedName("Identifier")
    private String _identifier;

    @SerializedName("DisplayText")
    protected String _displayText;

    @SerializedName("IconKey")
    protected String _iconKey;

    @SerializedName("SubiconKey")
    private String _subiconKey;

    @SerializedName("PrimaryAction")
    protected Action _primaryAction;

    @SerializedName("SecondaryAction")
    protected Action _secondaryAction;

    @SerializedName("TertiaryAction")
    protected Action _tertiaryAction;

    @SerializedName("CareEverywhereInformation")
    private CareEverywhereInformation _careEverywhereInformation;

    /**
     * The JSON value is turned into a map by GsonUtil.ListToMapAdapter, and the getter may return
     * null when nothing was supplied.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("ActionAuditExtras")
    private Map<String, String> _actionAuditExtras;

    @SerializedName("ActionAuditId")
    private String _actionAuditId;

    @SerializedName("TopicId")
    private int _topicId;

    @SerializedName("Priority")
    private double _priority;

    /**
     * No JSON key is bound here by annotation; it is changed at runtime through setHidden, and
     * shouldShowSideBar shows the side bar only while this is false.
     */
    private boolean _isHidden;

    /**
     * Starts as true, so a watermark shows unless the payload or a later change turns it off.
     */
    @SerializedName("ShouldShowWatermark")
    private boolean _shouldShowWatermark = true;

    @Nullable
    public Map<String, String> getActionAuditExtras() {
        return _actionAuditExtras;
    }

    public String getActionAuditId() {
        return _actionAuditId;
    }

    @Nullable
    public CareEverywhereInformation getCareEverywhereInformation() {
        return _careEverywhereInformation;
    }

    public String getDisplayText() {
        return _displayText;
    }

    @Nullable
    public IImageDataSource getIcon(Context context) {
        // The icon is resolved from its key on each call, and the result may be null, for example
        // when the key gives no icon.
        return FeedIconResolver.getIcon(context, _iconKey);
    }

    /**
     * Returns the identifier of the feed item.
     */
    @Nullable
    public String getIdentifier() {
        return _identifier;
    }

    @Override
    @Nullable
    public Action getPrimaryAction() {
        return _primaryAction;
    }

    @Nullable
    @Override
    public Action getSecondaryAction() {
        return _secondaryAction;
    }

    @Nullable
    public IImageDataSource getSubicon(Context context) {
        return FeedIconResolver.getIcon(context, _subiconKey);
    }

    @Override
    public Action getTertiaryAction() {
        return _tertiaryAction;
    }

    public int getTopicId() {
        return _topicId;
    }

    @Override
    public int getViewHolderLayoutId() {
        // Subclasses override this to use a different row layout, as PersonFeedItem does.
        return R.layout.wp_hmp_feed_base;
    }

    public boolean isHidden() {
        return _isHidden;
    }

    public void setHidden(boolean isHidden) {
        this._isHidden = isHidden;
    }

    @Override
    public boolean shouldShowSideBar() {
        return !_isHidden;
    }

    public boolean shouldShowWatermark() {
        return _shouldShowWatermark;
    }
}
