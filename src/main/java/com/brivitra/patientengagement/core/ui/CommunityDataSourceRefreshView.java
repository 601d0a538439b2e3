/*
 * Shows a refresh status area made of two strips from one inflated layout: a loading banner for
 * organizations still updating and a main banner for finished or failed ones. The constructors
 * inflate the layout and look up the child views. setupBanner must then be called to wire the
 * buttons and hide both strips. updateBannerText(info) stores the info and either shows default
 * text or runs updateLoadingBanner then updateMainBanner. Each of those sets text and calls
 * setBannerStyle, which colours both strips from the current organization's theme. Tapping dismiss
 * sets a flag that keeps the loading banner hidden on later updates until setupBanner or
 * resetBanner clears it.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Displays the data source status refresh banner and what action to take when it is tapped.
 */
public class CommunityDataSourceRefreshView extends FrameLayout {
    private TextView _bodyLabel;
    private LinearLayout _loadingBannerView;
    private LinearLayout _mainBannerView;
    private TextView _titleLabel;
    private CoreButton _updateButton;
    private CoreButton _dismissButton;
    private ImageView _iconView;
    private TextView _loadingLabel;
    private ImageView _loadingIconView;
    /**
     * Read inside the update button's click listener at tap time, so a tap with no delegate set
     * does nothing.
     */
    private IOnRefreshBannerTappedDelegate _delegate;
    /**
     * Becomes true only at the end of setupBanner; resetBanner leaves it true.
     */
    private boolean _isSetup;
    /**
     * Set by the dismiss button so that later refresh updates do not bring the loading banner
     * back; cleared only by setupBanner and resetBanner.
     */
    private boolean _shouldHideLoadingBanner = false;
    /**
     * Last info passed to updateBannerText(info); both private update helpers read it instead of
     * taking a parameter.
     */
    private CommunityDataRefreshInfo _communityDataRefreshInfo;

    /**
     * Chooses colours in setBannerStyle: ERROR gives the main banner the warning background, and
     * any other value gives it the informational look.
     */
    public enum CommunityDataRefreshStatus {
        NORMAL,
        LOADING,
        ERROR,
    }

    /**
     * Every constructor calls createView, so the child view fields are filled before any public
     * method can touch them.
     */
    public CommunityDataSourceRefreshView(Context context) {
        super(context);
        createView();
    }

    public CommunityDataSourceRefreshView(Context context, AttributeSet attr) {
        super(context, attr);
        createView();
    }

    public CommunityDataSourceRefreshView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        createView();
    }

    public boolean isBannerSetup() {
        return _isSetup;
    }

    /**
     * Class that contains the information needed to be passed to
     * CommunityDataSourceRefresh to update the banner.
     */
    public static class CommunityDataRefreshInfo implements Parcelable {
        // Number of organizations that were updated successfully
        private final int _successOrgCount;
        // Name of the first organization that was updated successfully
        private final String _successOrgName;
        // Number of organizations that were not updated due to an error
        private final int _errorOrgCount;
        // Name of the first organization that was not updated due to an error
        private final String _errorOrgName;
        // Number of organizations that are still being updated
        private final int _loadingOrgCount;
        // Name of the first organization that is still being updated
        private final String _loadingOrgName;
        // If the server can support the updated workflow
        private final boolean _canServerSupportWorkflowUpdate;

        /**
         * Counts and names are stored as given, with no checks; a name is only shown when its
         * matching count is exactly 1.
         */
        public CommunityDataRefreshInfo(int successOrgCount, String successOrgName, int errorOrgCount, String errorOrgName, int loadingOrgCount, String loadingOrgName, boolean canServerSupportWorkflowUpdate) {
            _successOrgCount = successOrgCount;
            _successOrgName = successOrgName;
            _errorOrgCount = errorOrgCount;
            _errorOrgName = errorOrgName;
            _loadingOrgCount = loadingOrgCount;
            _loadingOrgName = loadingOrgName;
            _canServerSupportWorkflowUpdate = canServerSupportWorkflowUpdate;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other corrupts every field after the change.
         */
        public CommunityDataRefreshInfo(Parcel in) {
            _successOrgCount = in.readInt();
            _successOrgName = in.readString();
            _errorOrgCount = in.readInt();
            _errorOrgName = in.readString();
            _loadingOrgCount = in.readInt();
            _loadingOrgName = in.readString();

            boolean[] booleanValue = new boolean[1];
            // The boolean travels as a one-element array, and the array passed here must have the
            // same length as the one written.
            in.readBooleanArray(booleanValue);
            _canServerSupportWorkflowUpdate = booleanValue[0];
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dst, int flags) {
            dst.writeInt(_successOrgCount);
            dst.writeString(_successOrgName);
            dst.writeInt(_errorOrgCount);
            dst.writeString(_errorOrgName);
            dst.writeInt(_loadingOrgCount);
            dst.writeString(_loadingOrgName);
            dst.writeBooleanArray(new boolean[]{_canServerSupportWorkflowUpdate});
        }

        /**
         * Required by Android to rebuild instances from a Parcel, for example when the info is
         * passed through an Intent or saved state.
         */
        public static final Creator<CommunityDataRefreshInfo> CREATOR = new Creator<CommunityDataRefreshInfo>() {
            public CommunityDataRefreshInfo createFromParcel(Parcel in) {
                return new CommunityDataRefreshInfo(in);
            }

            public CommunityDataRefreshInfo[] newArray(int size) {
                return new CommunityDataRefreshInfo[size];
            }
        };

        public int getSuccessOrgCount() {
            return _successOrgCount;
        }

        public String getSuccessOrgName() {
            return _successOrgName;
        }

        public int getLoadingOrgCount() {
            return _loadingOrgCount;
        }

        public String getLoadingOrgName() {
            return _loadingOrgName;
        }

        public int getErrorOrgCount() {
            return _errorOrgCount;
        }

        public String getErrorOrgName() {
            return _errorOrgName;
        }

        public boolean canServerSupportWorkflowUpdate() {
            return _canServerSupportWorkflowUpdate;
        }

        /**
         * Errors take precedence over loading. For example, 1 error and 3 loading gives ERROR,
         * while 0 errors and 3 loading gives LOADING.
         */
        public CommunityDataRefreshStatus getStatus() {
            if (_errorOrgCount > 0) {
                return CommunityDataRefreshStatus.ERROR;
            } else if (_loadingOrgCount > 0) {
                return CommunityDataRefreshStatus.LOADING;
            } else {
                return CommunityDataRefreshStatus.NORMAL;
            }
        }

        /**
         * Determines if the Loading banner should be shown for the user or not.
         * @return If the Loading Banner should be shown.
         */
        public boolean shouldShowLoadingBanner() {
            // When the server supports the workflow update, this is always true. Otherwise it is
            // true only while nothing has finished. For example, no support with 2 successes gives
            // false, so the loading strip stays hidden.
            return _canServerSupportWorkflowUpdate || (_successOrgCount <= 0 && _errorOrgCount <= 0);
        }
    }

    /**
     * Delegate notified when the banner's update button is tapped.
     */
    public interface IOnRefreshBannerTappedDelegate {
        void launchRefreshView();
    }

    /**
     * Public method to set up the banner object. This MUST BE CALLED before the banner
     * is expected to appear.
     *
     * @param delegate IOnRefreshBannerTapped that indicates what action to take when tapped
     */
    public void setupBanner(IOnRefreshBannerTappedDelegate delegate) {
        // Both strips start hidden and the dismiss flag is cleared, so a repeated setup starts
        // clean.
        _delegate = delegate;

        _mainBannerView.setVisibility(GONE);
        _loadingBannerView.setVisibility(GONE);
        _shouldHideLoadingBanner = false;

        _updateButton.setOnClickListener(v -> {
            if (_delegate == null) {
                return;
            }

            _delegate.launchRefreshView();
        });

        _dismissButton.setOnClickListener(v -> {
            _shouldHideLoadingBanner = true;
            _loadingBannerView.setVisibility(GONE);
        });

        // Applies theme colours right away so the strips are styled even before the first update.
        setBannerStyle(CommunityDataRefreshStatus.NORMAL);

        _isSetup = true;
    }

    /**
     * Removes all the banner UI.
     */
    public void resetBanner() {
        // Only hides the strips and clears the dismiss flag; the stored info and the setup state
        // are kept.
        _mainBannerView.setVisibility(GONE);
        _loadingBannerView.setVisibility(GONE);
        _shouldHideLoadingBanner = false;
    }

    /**
     * Shows the main banner with the default text that names no organizations.
     */
    public void updateBannerText() {
        // Hides the loading strip, because this default text names no organizations and no counts.
        _mainBannerView.setVisibility(VISIBLE);
        _loadingBannerView.setVisibility(GONE);

        Context ctx = getContext();

        _titleLabel.setText(ctx.getString(R.string.wp_community_update_banner_standard_title_no_org_names));
        _bodyLabel.setText(ctx.getString(R.string.wp_community_update_banner_standard_body));
        setBannerStyle(CommunityDataRefreshStatus.NORMAL);
    }

    /**
     * Public method to update the banner text
     *
     * @param communityDataRefreshInfo containing the information required to update the text in banner.
     */
    public void updateBannerText(CommunityDataRefreshInfo communityDataRefreshInfo) {
        // The argument is dereferenced straight away below, so it must not be null.
        _communityDataRefreshInfo = communityDataRefreshInfo;

        // Default text is chosen only when all three counts are 0 and the server lacks workflow
        // support. For example, counts 0/0/0 with support still goes through both helpers, and
        // both then hide their strips.
        if (_communityDataRefreshInfo.getLoadingOrgCount() == 0 && _communityDataRefreshInfo.getErrorOrgCount() == 0 && _communityDataRefreshInfo.getSuccessOrgCount() == 0 && !_communityDataRefreshInfo.canServerSupportWorkflowUpdate()) {
            // No organization counts available, so show the default text.
            updateBannerText();
        } else {
            // Loading runs first because its setBannerStyle(LOADING) also restyles the main strip
            // as informational; updateMainBanner then reapplies the correct style for the main
            // strip whenever it shows.
            updateLoadingBanner();
            updateMainBanner();
        }
    }

    /**
     * Updates the Loading Banner.
     */
    private void updateLoadingBanner() {
        // The strip needs all four: not dismissed, info present, at least one loading
        // organization, and shouldShowLoadingBanner. For example, 2 loading with server support
        // shows the plural text with "2".
        if (!_shouldHideLoadingBanner && _communityDataRefreshInfo != null && _communityDataRefreshInfo.getLoadingOrgCount() > 0 && _communityDataRefreshInfo.shouldShowLoadingBanner()) {
            _loadingBannerView.setVisibility(VISIBLE);
            Context ctx = getContext();
            int loadingOrgCount = _communityDataRefreshInfo.getLoadingOrgCount();
            // Without server support, the no-names text is used even for a single organization, so
            // the loading name is ignored.
            if (!_communityDataRefreshInfo.canServerSupportWorkflowUpdate()) {
                _loadingLabel.setText(ctx.getString(R.string.wp_community_update_banner_loading_title_no_org_names));
            } else if (loadingOrgCount == 1) {
                _loadingLabel.setText(ctx.getString(R.string.wp_community_update_banner_loading_title, _communityDataRefreshInfo.getLoadingOrgName()));
            } else {
                _loadingLabel.setText(ctx.getString(R.string.wp_community_update_banner_loading_title_plural, String.valueOf(loadingOrgCount)));
            }
            setBannerStyle(CommunityDataRefreshStatus.LOADING);
        } else {
            _loadingBannerView.setVisibility(GONE);
        }
    }

    /**
     * Updates the Main Banner.
     */
    private void updateMainBanner() {
        // The main strip is only for finished outcomes; with no errors and no successes it is
        // hidden, and the style is left as it is.
        if (_communityDataRefreshInfo == null || (_communityDataRefreshInfo.getErrorOrgCount() <= 0 && _communityDataRefreshInfo.getSuccessOrgCount() <= 0)) {
            _mainBannerView.setVisibility(GONE);
            return;
        }

        CommunityDataRefreshStatus status = null;
        Context ctx = getContext();
        _mainBannerView.setVisibility(VISIBLE);
        int errorOrgCount = _communityDataRefreshInfo.getErrorOrgCount();
        int successOrgCount = _communityDataRefreshInfo.getSuccessOrgCount();

        // Mixed outcome: the title reports the failures and the body reports the organizations
        // that did update. For example, 2 errors and 1 success give the plural error title with
        // "2" and a body naming the success organization.
        if (errorOrgCount > 0 && successOrgCount > 0) {
            status = CommunityDataRefreshStatus.ERROR;
            if (errorOrgCount == 1) {
                _titleLabel.setText(ctx.getString(R.string.wp_community_update_banner_error_title, _communityDataRefreshInfo.getErrorOrgName()));
            } else {
                _titleLabel.setText(getContext().getString(R.string.wp_community_update_banner_error_title_plural, String.valueOf(errorOrgCount)));
            }
            if (successOrgCount == 1) {
                _bodyLabel.setText(ctx.getString(R.string.wp_community_update_banner_error_body_other_orgs, _communityDataRefreshInfo.getSuccessOrgName()));
            } else {
                _bodyLabel.setText(ctx.getString(R.string.wp_community_update_banner_error_body_other_orgs_plural, String.valueOf(successOrgCount)));
            }
        } else if (errorOrgCount > 0) {
            // All finished organizations failed, so the generic error body is used.
            status = CommunityDataRefreshStatus.ERROR;
            if (errorOrgCount == 1) {
                _titleLabel.setText(ctx.getString(R.string.wp_community_update_banner_error_title, _communityDataRefreshInfo.getErrorOrgName()));
            } else {
                _titleLabel.setText(getContext().getString(R.string.wp_community_update_banner_error_title_plural, String.valueOf(errorOrgCount)));
            }
            _bodyLabel.setText(ctx.getString(R.string.wp_community_update_banner_error_body));
        } else {
            // Reached only with successes and no errors, because of the early return above.
            status = CommunityDataRefreshStatus.NORMAL;
            if (successOrgCount == 1) {
                _titleLabel.setText(ctx.getString(R.string.wp_community_update_banner_standard_title, _communityDataRefreshInfo.getSuccessOrgName()));
            } else {
                _titleLabel.setText(ctx.getString(R.string.wp_community_update_banner_standard_title_plural, String.valueOf(successOrgCount)));
            }
            _bodyLabel.setText(ctx.getString(R.string.wp_community_update_banner_standard_body));
        }
        setBannerStyle(status);
    }

    /**
     * Sets the style of the Banner according to the status of refresh process.
     *
     * @param status Current status of data source refresh banner.
     */
    private void setBannerStyle(CommunityDataRefreshStatus status) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme for the current organization, no colours or icons are set, and the views
        // keep whatever the layout or an earlier call gave them.
        if (theme == null) {
            return;
        }
        Context ctx = getContext();
        int infoBackground = theme.getBrandedColor(ctx, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
        int warnBackground = theme.getBrandedColor(ctx, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
        int tintColor = theme.getBrandedColor(ctx, IPETheme.BrandedColor.TINT_COLOR);

        // The loading strip gets the same informational style whatever the status.
        _loadingBannerView.setBackgroundColor(infoBackground);
        _loadingLabel.setTextColor(tintColor);
        UiUtil.colorifyDrawable(_loadingIconView.getDrawable(), tintColor);

        if (status == CommunityDataRefreshStatus.ERROR) {
            // The warning style uses a fixed black title and the yield icon without tinting; the
            // informational branch tints its icon with the theme colour.
            _mainBannerView.setBackgroundColor(warnBackground);
            _titleLabel.setTextColor(getResources().getColor(R.color.wp_Black));
            _iconView.setImageDrawable(getResources().getDrawable(R.drawable.yield_yellow));
        } else {
            _mainBannerView.setBackgroundColor(infoBackground);
            _titleLabel.setTextColor(tintColor);
            _iconView.setImageDrawable(getResources().getDrawable(R.drawable.wp_information_circle_outline));
            UiUtil.colorifyDrawable(_iconView.getDrawable(), tintColor);
        }
    }

    /**
     * Creates the view and assigns local variables to the view elements.
     */
    private void createView() {
        // Inflating with a null root means the layout root's own layout attributes are not
        // applied; addView then attaches it with default FrameLayout parameters.
        View containingView = inflate(getContext(), R.layout.wp_community_datasource_refresh, null);
        addView(containingView);
        _mainBannerView = containingView.findViewById(R.id.wp_h2g_main_banner);
        _loadingBannerView = containingView.findViewById(R.id.wp_h2g_loading_banner);
        _iconView = containingView.findViewById(R.id.wp_h2g_refresh_icon);
        _loadingIconView = containingView.findViewById(R.id.wp_h2g_loading_icon);
        _titleLabel = containingView.findViewById(R.id.wp_h2g_refresh_banner_title);
        _bodyLabel = containingView.findViewById(R.id.wp_h2g_refresh_banner_text);
        _loadingLabel = containingView.findViewById(R.id.wp_h2g_loading_banner_title);
        _updateButton = containingView.findViewById(R.id.wp_h2g_refresh_action_button);
        _dismissButton = containingView.findViewById(R.id.wp_h2g_loading_action_button);
    }
}
