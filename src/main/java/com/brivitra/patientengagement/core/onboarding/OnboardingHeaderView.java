/*
 * Builds the header strip shown on onboarding screens: it inflates a layout holding a skip button
 * and a logo, colours it from the current theme, and passes skip taps to a listener. Each
 * constructor inflates and wires the views, but nothing is themed or labelled until setUpContent
 * is called. Skip taps that arrive before then are dropped because no listener is stored yet. The
 * organization's brand logo is loaded asynchronously, and only when the user context has an
 * organization and the MyChartRef component API exists and does not hide the toolbar.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PEThemeProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class OnboardingHeaderView extends LinearLayout {
    private FrameLayout _mainView;
    private ImageView _logoView;
    private TextView _skipButton;
    private UserContext _userContext;
    private IOnboardingHeaderListener _headerListener;

    public OnboardingHeaderView(Context context) {
        super(context);
        shareInit();
    }

    public OnboardingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shareInit();
    }

    public OnboardingHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareInit();
    }

    /**
     * All three constructors run this, so the main view, logo and skip button fields are set once
     * construction finishes. The layout is inflated with no parent, so the match-parent width and
     * wrap-content height are supplied here when it is added.
     */
    private void shareInit() {
        // Inflate view and add
        LayoutInflater inflater = LayoutInflater.from(getContext());
        _mainView = (FrameLayout) inflater.inflate(R.layout.wp_core_onboarding_header, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(_mainView, layoutParams);

        // Wire up elements
        _skipButton = (TextView) _mainView.findViewById(R.id.wp_skip_button);
        _logoView = (ImageView) _mainView.findViewById(R.id.wp_logo_view);

        _skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipTapped();
            }
        });
    }

    /**
     * The user context is stored before applyTheme runs because applyTheme reads it to decide
     * whether to load the organization's logo.
     */
    public void setUpContent(UserContext userContext, IOnboardingHeaderListener headerListener) {
        _userContext = userContext;
        _headerListener = headerListener;

        applyTheme();
        setViewStrings();
    }

    public void setHeaderPadding(int left, int top, int right, int bottom) {
        _mainView.setPadding(left, top, right, bottom);
    }

    /**
     * The description is replaced only when the given text is not blank, so a null or blank
     * argument keeps the previous description. This class has no method that hides the button
     * again.
     */
    public void enableSkipButton(String skipButtonContentDescription) {
        _skipButton.setVisibility(View.VISIBLE);
        if (!StringUtils.isNullOrWhiteSpace(skipButtonContentDescription)) {
            _skipButton.setContentDescription(skipButtonContentDescription);
        }
    }

    public void focusSkip(){
        if(_skipButton!=null){
            _skipButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * This returns true for both INVISIBLE and GONE.
     */
    public boolean isSkipHidden() {
        return _skipButton != null && _skipButton.getVisibility() != View.VISIBLE;
    }

    private void applyTheme() {
        IPETheme theme = PEThemeProvider.getCurrentPETheme();
        // These defaults (translucent black background, white text) apply only when no theme is
        // available. A theme replaces both with its bar tint and bar text colours.
        int backgroundColor = Color.parseColor("#33000000");
        int textColor = getResources().getColor(R.color.wp_White);
        if (theme != null) {
            backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BAR_TINT_COLOR);
            textColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BAR_TEXT_COLOR);
        }

        _mainView.setBackgroundColor(backgroundColor);

        _skipButton.setTextColor(textColor);
        _skipButton.setBackgroundColor(Color.TRANSPARENT);

        // Without an organization, or when the component API is missing or hides the toolbar, the
        // logo view keeps whatever the inflated layout gives it.
        if (_userContext != null && _userContext.getOrganization() != null) {
            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRefComponentAPI != null && !myChartRefComponentAPI.shouldHideToolBar()) {
                _userContext.getOrganization().getBrandLogo(getContext(), new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable image, IImageDataSource dataSource) {
                        // The loaded bitmap is merged with a second logo using the organization's
                        // theme, and the result replaces the logo view's image.
                        _logoView.setImageBitmap(BitmapUtil.combineEpicLogoWithBrandLogo(image.getBitmap(), _userContext.getOrganization().getTheme(), getContext()));
                    }

                    @Override
                    public void onImageLoadFailed(IImageDataSource dataSource) {
                        // INVISIBLE keeps the logo's space in the layout, so the skip button does
                        // not shift when loading fails.
                        _logoView.setVisibility(View.INVISIBLE);
                    }
                }, false);
            }
        }
    }

    private void setViewStrings() {
        _skipButton.setText(R.string.wp_core_onboarding_skip);
    }

    /**
     * This guard drops taps made before setUpContent has supplied a listener.
     */
    private void onSkipTapped() {
        if (_headerListener == null) {
            return;
        }

        _headerListener.skipTapped();
    }
}
