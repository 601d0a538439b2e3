/*
 * Shows a card for one of three known how-to videos, filled from a VideoResponse. shareInit
 * inflates the layout and wires three click handlers: the collapse toggle, the video tap and the
 * feature-library link. setupContext then sets the title, description, thumbnail, collapsed state
 * and link visibility, and returns false when the response can't be shown. Tapping the video opens
 * an embedded player through the host given to setComponentHost, marks the video handled and logs
 * a view. Both setupContext and setComponentHost must be called before a tap does anything.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/*
 * Card showing a how-to video.
 * Contains the video information and buttons to play it, collapse it or open the feature library.
 */
public class VideoCardView extends MyChartCardView {

    /**
     * Matched against VideoResponse.getVideoName() in setupContext, and the matched name is kept
     * in _videoKey. Only the first three have cases there, so a response carrying any of the three
     * onboarding names makes setupContext return false.
     */
    public static final String SHARE_EVERYWHERE_KEY = "ShareEverywhereHowToMobile";
    public static final String VIDEO_VISIT_KEY = "VideoVisitHowToMobile";
    public static final String COVID_CREDENTIAL_KEY = "COVIDCredentialsHowToMobile";
    public static final String ONBOARDING_KEY = "OnboardingVideoWelcomeMobile";
    public static final String MCN_ONBOARDING_KEY = "OnboardingVideoBedsideMobile";
    public static final String ED_MCN_ONBOARDING_KEY = "OnboardingVideoEDBedsideMobile";


    private MyChartTextView _titleText;
    private MyChartTextView _descriptionText;
    private ImageView _thumbnailView;
    private LinearLayout _collapseContainer;
    private CoreButton _collapseButton;
    private EmbeddedVideoFragment _embeddedVideoFragment;
    private CoreButton _watchMoreText;
    private LinearLayout _watchMoreContainer;
    /**
     * Stays empty until setupContext stores a URL; the video tap does nothing while it is null or
     * whitespace.
     */
    private String _videoURL = "";
    /**
     * Needed to launch the player; while it is null, taps on the video are ignored.
     */
    private IComponentHost _componentHost;
    /**
     * Decides which way the collapse button toggles; only collapseCard and expandCard change it.
     */
    private boolean _isCollapsed = false;
    /**
     * Holds the matched video name, passed to setVideoHandled and logVideoView.
     */
    private String _videoKey = "";

    public VideoCardView(@NonNull Context context) {
        super(context);
        shareInit();
    }

    public VideoCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shareInit();
    }

    public VideoCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareInit();
    }

    /**
     * Inflates the card layout without a parent, then adds it as a child that fills the width and
     * wraps its height. The lookups below search that inflated view, so they depend on these
     * layout ids existing.
     */
    private void shareInit() {
        MyChartCardView view = (MyChartCardView) LayoutInflater.from(getContext()).inflate(R.layout.wp_video_card_view, null);
        addView(view,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));

        _titleText = view.findViewById(R.id.wp_video_title);
        _descriptionText = view.findViewById(R.id.wp_video_description);
        _thumbnailView = view.findViewById(R.id.wp_video_thumbnail);

        _collapseButton = view.findViewById(R.id.wp_video_collapse_row);
        // Acts on the current state: a collapsed card expands and an expanded card collapses.
        _collapseButton.setOnClickListener(v -> {
            if (_isCollapsed) {
                expandCard();
            } else {
                collapseCard();
            }
        });

        _collapseContainer = view.findViewById(R.id.wp_video_collapse_container);

        LinearLayout container = view.findViewById(R.id.wp_video_container);
        // URL and host are both checked at tap time, so a tap before setupContext or
        // setComponentHost is ignored. A new untitled player fragment is launched as an
        // alert-style component, then the video is marked handled and a view is logged under
        // _videoKey.
        container.setOnClickListener(v -> {
            if(!StringUtils.isNullOrWhiteSpace(_videoURL) && _componentHost != null) {
                _embeddedVideoFragment = EmbeddedVideoFragment.getInstance(_videoURL);
                _embeddedVideoFragment.setStyle(EmbeddedVideoFragment.STYLE_NO_TITLE, 0);
                _componentHost.launchComponentFragment(_embeddedVideoFragment, NavigationType.ALERT);
                VideoResponseViewModel.setVideoHandled(_videoKey);
                VideoResponseViewModel.logVideoView(_videoKey);
            }
        });

        _watchMoreText = view.findViewById(R.id.wp_video_watch_more_text);
        _watchMoreContainer = view.findViewById(R.id.wp_video_watch_more_container);
        _watchMoreText.setOnClickListener(v -> {
            // The deep-link API is looked up on each click; if the API or the built link is null,
            // the click does nothing.
            IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkAPI != null) {
                IDeepLink link = deepLinkAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.FEATURE_LIBRARY, null);
                if (link != null) {
                    deepLinkAPI.execute(getContext(), link);
                }
            }
        });
    }

    public void setComponentHost(IComponentHost componentHost) {
        _componentHost = componentHost;
    }

    /**
     * Returns false for a null response, a blank URL or an unrecognised video name; the URL is
     * stored before the name is checked. On a match it sets the built-in title, description and
     * thumbnail, then overrides the title and description with any non-blank server values. For
     * example, a VIDEO_VISIT_KEY response with a blank display name and the description "Join from
     * home" shows the built-in visit title with "Join from home".
     */
    public boolean setupContext(VideoResponse videoResponse) {
        if (videoResponse == null) {
            return false;
        }

        _videoURL = videoResponse.getVideoURL();
        if(StringUtils.isNullOrWhiteSpace(_videoURL)) {
            return false;
        }

        switch(videoResponse.getVideoName()){
            case SHARE_EVERYWHERE_KEY:
                _videoKey = SHARE_EVERYWHERE_KEY;
                _titleText.setText(getContext().getString(R.string.wp_how_to_video_share_everywhere_title));
                _descriptionText.setText(getContext().getString(R.string.wp_how_to_video_share_everywhere_description));
                _thumbnailView.setBackground(getContext().getDrawable(R.drawable.thumbnail_shareeverywhere));
                break;
            case VIDEO_VISIT_KEY:
                _videoKey = VIDEO_VISIT_KEY;
                _titleText.setText(getContext().getString(R.string.wp_how_to_video_video_visit_title));
                _descriptionText.setText(getContext().getString(R.string.wp_how_to_video_video_visit_description));
                _thumbnailView.setBackground(getContext().getDrawable(R.drawable.thumbnail_videovisit));
                break;
            case COVID_CREDENTIAL_KEY:
                _videoKey = COVID_CREDENTIAL_KEY;
                _titleText.setText(getContext().getString(R.string.wp_how_to_vaccination_credential_access_video_title));
                _descriptionText.setText(getContext().getString(R.string.wp_how_to_vaccination_credential_access_video_description));
                _thumbnailView.setBackground(getContext().getDrawable(R.drawable.thumbnail_covidcredentials));
                break;
            default:
                return false;
        }

        if(!StringUtils.isNullOrWhiteSpace(videoResponse.getDisplayName())) {
            _titleText.setText(videoResponse.getDisplayName());
        }

        if(!StringUtils.isNullOrWhiteSpace(videoResponse.getDescription())) {
            _descriptionText.setText(videoResponse.getDescription());
        }

        // Either branch also triggers a TalkBack announcement, and the collapse branch marks the
        // video handled.
        if(videoResponse.isVideoCollapsed()) {
            collapseCard();
        } else {
            expandCard();
        }

        // The link row is shown only when both the organisation and the user allow the feature
        // library.
        if (isFeatureLibrarySupported()) {
            _watchMoreContainer.setVisibility(VISIBLE);
        } else {
            _watchMoreContainer.setVisibility(GONE);
        }

        return true;
    }

    /**
     * Collapsing marks the video handled, the same as watching it does. The content description
     * joins the section label and the collapsed state with a newline.
     */
    private void collapseCard() {
        _collapseContainer.setVisibility(GONE);
        _collapseButton.setIcon(R.drawable.chevrondown);
        _collapseButton.setContentDescription(getResources().getString(R.string.wp_how_to_learning_topics_label)
                + "\n" + getResources().getString(R.string.wp_core_ax_section_collapsed));
        AccessibilityUtil.announceWithTalkBack(getContext(), R.string.wp_core_ax_section_collapsed);
        VideoResponseViewModel.setVideoHandled(_videoKey);
        _isCollapsed = true;
    }

    private void expandCard() {
        _collapseContainer.setVisibility(VISIBLE);
        // The up arrow is built at run time from the down-chevron image. It is drawn onto a bitmap
        // of the same size, rotated 180 degrees about the centre, so the image maps onto itself
        // without clipping; for example, a 24x24 icon turns about (12, 12).
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chevrondown);

        Bitmap rotatedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotatedBitmap);
        canvas.rotate(180f, originalBitmap.getWidth() / 2f, originalBitmap.getHeight() / 2f); // Rotate 180 degrees around the center
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        BitmapDrawable rotatedDrawable = new BitmapDrawable(getResources(), rotatedBitmap);

        _collapseButton.setIcon(rotatedDrawable);
        _collapseButton.setContentDescription(getResources().getString(R.string.wp_how_to_learning_topics_label)
                + "\n" + getResources().getString(R.string.wp_core_ax_section_expanded));
        // Expanding announces the new state but, unlike collapseCard, does not mark the video
        // handled.
        AccessibilityUtil.announceWithTalkBack(getContext(), R.string.wp_core_ax_section_expanded);
        _isCollapsed = false;
    }

    /**
     * True only when the organisation has the feature enabled and the user holds the
     * "FeatureLibrary" security point. A null API, user context, organisation or user gives false.
     */
    private boolean isFeatureLibrarySupported() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        boolean isEnabledForOrg = false;
        boolean isSecurityPointEnabled = false;

        if (applicationComponentAPI != null && applicationComponentAPI.getCurrentUserContext() != null) {
            UserContext userContext = applicationComponentAPI.getCurrentUserContext();

            if (userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.FEATURE_LIBRARY)) {
                isEnabledForOrg = true;
            }

            if (userContext.getUser() != null && userContext.getUser().hasSecurityPoint("FeatureLibrary")) {
                isSecurityPointEnabled = true;
            }

            if (isEnabledForOrg && isSecurityPointEnabled) {
                return true;
            }
        }
        return false;
    }
}
