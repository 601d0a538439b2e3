/*
 * Drives the home page header: it inflates the header layout, themes it from the organization's
 * branded header colour, and reacts to collapse progress, window insets and width changes. The
 * collapse progress runs from 0 (expanded) to 1 (collapsed); it is stored and reapplied after
 * layout and height changes, resizing the background and fading the gradient and welcome text. The
 * proxy person switcher and the fun facts page are shown by handing views to HeaderCallbacks and
 * asking it to run the overlay animations, and its isOverlayShowing flag makes most entry points
 * ignore requests while a transition runs. A person change flows from onPersonSelected through the
 * switcher closing into PersonSwitchAnimationListener, which ends by calling setPerson.
 * setSearchBarListener must be called before setUserAndPerson, because the search bar takes the
 * listener when it is created.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.homepage.HomeMenuActions;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.HomePageLayoutUtils;
import com.brivitra.patientengagement.homepage.PersonButtonFactory;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.HomeMenuAction;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinkListener;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * HeaderView facilitates all the functionality present in the header area.
 */
public class HeaderView extends FrameLayout implements HeaderActionListener, HeaderNavigationListener {

    /**
     * The running alpha fade from animateHeaderAlpha, or null. It is cleared when that fade ends,
     * and setCollapseProgress cancels it so a collapse update wins over a fade that is still
     * running.
     */
    private AnimatorSet collapseAnimatorSet;

    private ImageView actionBarLogo;
    private ConstraintLayout topBar;

    private UserContext userContext;
    private IPEPerson currentPerson;

    /**
     * Created only in setUserAndPerson when the organization supports search. While it is null the
     * menu button stays in the top bar and is bound instead. PersonSwitchAnimationListener reads
     * it to restyle its buttons.
     */
    public SearchBarView searchBar;
    /**
     * searchBarContainer holds the search bar in its own row below the top bar, and
     * wideSearchBarContainer holds it inline in the top bar. updateSearchBarPosition moves the bar
     * between the two.
     */
    private FrameLayout searchBarContainer;
    private FrameLayout wideSearchBarContainer;
    private HeaderSearchListener searchBarListener;

    private HeaderBackgroundView headerBackground;

    /**
     * Package-private so PersonSwitchAnimationListener can restyle it when there is no search bar.
     * It is removed from the top bar when a search bar is created.
     */
    CoreButton menuButton;
    private CollapsiblePersonImageView profileImage;
    private ImageView profileArrowImage;
    private ConstraintLayout proxySwitcher;
    /**
     * Non-null only while the switcher overlay is open. It is set in showProxySwitcher and cleared
     * when the closing animation ends, and many methods use it as the open flag.
     */
    private ProxySelectionHeader proxyPersonView;
    private CoreButton settingsShortcutButton;
    private View proxyWelcomeMessageHolder;
    private MyChartTextView proxyWelcomeMessage;
    private ImageView poweredByEpicImage;
    /**
     * Non-null while the fun facts page is shown. It is cleared only when the closing animation
     * ends, so the header animation started during that close still runs.
     */
    private ComposeView funFactsView;
    /**
     * Activity-scoped. It stays null in branded apps or when no application component API is
     * registered.
     */
    private FunFactsViewModel funFactsViewModel;
    /*package*/ HeaderCallbacks headerListener;

    /**
     * The last value passed to setCollapseProgress. It is reapplied after width changes and after
     * changes to the collapsed height.
     */
    private float collapseProgress;
    /**
     * True when the top row is too narrow and the search bar sits in its own row below. Layout
     * maths then adds getBottomRowSearchBarAddedHeight.
     */
    private boolean searchBarInBottomRow = false;
    /**
     * When set, this replaces the default collapsed background height from HomePageLayoutUtils.
     */
    private Integer backgroundCollapseHeightOverride = null;
    /**
     * The expanded background height, not counting the top bar. setHeaderHeight normalises it
     * through HomePageLayoutUtils.
     */
    private int expandedHeightBase;
    /**
     * True when the contrasting text colour for the header background is not the white resource
     * colour. It is passed to the brand logo loader.
     */
    private boolean isLightHeaderText;
    @Nullable
    private MenusLiveModel menu;
    private QuickLinkListener quickLinksListener;

    /**
     * Constructs a HeaderView to be used in a Layout.
     *
     * @param context The context for the HeaderView.
     */
    public HeaderView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Constructs a HeaderView to be used in a Layout.
     *
     * @param context The context for the HeaderView.
     * @param attrs   The attributes for the HeaderView.
     */
    public HeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Constructs a HeaderView to be used in a Layout.
     *
     * @param context      The context for the HeaderView.
     * @param attrs        The attributes for the HeaderView.
     * @param defStyleAttr The reference for default attributes.
     */
    public HeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all constructors: it inflates the layout, caches its views, themes the switcher
     * and top bar, and wires the listeners. In non-branded apps the view's context must be an
     * AppCompatActivity, because it is cast to one to create the view model.
     */
    private void initView(final Context context) {
        expandedHeightBase = HomePageLayoutUtils.getExpandedHeightBase(getContext());

        // The layout is inflated without a parent and then added with match-parent params, so
        // these params are the ones that apply.
        RelativeLayout rootView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.wp_hmp_header_view, null);
        addView(rootView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        headerBackground = rootView.findViewById(R.id.wp_header_background);
        profileImage = rootView.findViewById(R.id.wp_profile_image);
        profileArrowImage = rootView.findViewById(R.id.wp_profile_arrow_image);
        poweredByEpicImage = rootView.findViewById(R.id.wp_powered_by_epic);
        actionBarLogo = rootView.findViewById(R.id.wp_actionbar_logo);
        proxySwitcher = rootView.findViewById(R.id.wp_proxy_switcher);
        topBar = rootView.findViewById(R.id.wp_header_top_bar);
        settingsShortcutButton = rootView.findViewById(R.id.wp_shortcut_settings_button);
        menuButton = rootView.findViewById(R.id.wp_menu_button);
        proxyWelcomeMessageHolder = rootView.findViewById(R.id.wp_header_proxy_welcome_message_holder);
        proxyWelcomeMessage = rootView.findViewById(R.id.wp_header_proxy_welcome_message);
        searchBarContainer = rootView.findViewById(R.id.wp_search_bar_container);
        wideSearchBarContainer = rootView.findViewById(R.id.wp_wide_search_bar_container);

        settingsShortcutButton.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.wp_pencil, null));
        settingsShortcutButton.setTextViewVisibility(View.GONE);
        // The tag strings mark this shortcut as the last header item when expanded and the
        // switcher as the last item when collapsed.
        settingsShortcutButton.setTag("ACCESSIBILITY_HEADER_LAST_ITEM_EXPANDED");
        proxyWelcomeMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, HomePageLayoutUtils.getHeaderTextSize(context));
        proxySwitcher.setOnClickListener(view -> {
            onProxySwitcherClicked();
        });
        proxySwitcher.setTag("ACCESSIBILITY_HEADER_LAST_ITEM_COLLAPSED");
        profileImage.setOnClickListener(view -> {
            onProxySwitcherClicked();
        });
        AccessibilityUtil.setAccessibilityRole(proxySwitcher, AccessibilityUtil.Role.BUTTON);

        // Inside an AppCompatActivity the action bar is hidden and the window is laid out stable
        // and fullscreen. The header then draws under the system bars, and setWindowInsets
        // supplies the padding.
        if(context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity)context;
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Applies the starting progress of 0, so the background begins at its expanded height.
        setCollapseProgress(collapseProgress);
        // Runs only when the width changes, because the search bar row, the gradient centre and
        // the collapse heights depend on width. Changes to height alone skip this work.
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)-> {
            if (right - left != oldRight - oldLeft) {
                updateSearchBarPosition();
                headerBackground.setGradientLocationCenter(getHeaderLabelBottom() +
                        HomePageLayoutUtils.getTopInset(getContext()));
                HeaderCallbacks listener = headerListener;
                if (listener != null) {
                    listener.onLayoutChanged();
                }
                setCollapseProgress(collapseProgress);
            }
        });
        // Forwards the top bar height only when it differs from the last one seen. lastHeight
        // starts at 0, so the first non-zero layout is always reported.
        topBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            private int lastHeight = 0;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newHeight = bottom - top;
                if (lastHeight != newHeight) {
                    lastHeight = newHeight;
                    HeaderCallbacks listener = headerListener;
                    if (listener != null) {
                        listener.setTopMargin(newHeight);
                    }
                }
            }
        });

        // Theming happens only when an organization is available. Otherwise the layout defaults
        // remain and isLightHeaderText stays false.
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            IPETheme theme = organizationContext.getOrganization().getTheme();
            int backgroundColor = theme.getBrandedColor(getContext(),
                    IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
            // The resting switcher tint is translucent white on dark backgrounds and translucent
            // black on light ones, as chosen by pickContrastingTint.
            int translucentTint = pickContrastingTint(getContext(), backgroundColor, 0.1f, 0.45f);
            // For organizations with the central feature, the header is themed white with a black
            // arrow and no resting tint. This overrides the branded colour for everything below.
            if (organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL)) {
                profileArrowImage.setColorFilter(Color.BLACK);
                translucentTint = 0;
                backgroundColor = Color.WHITE;
            }
            // ColorStateList returns the first state set that matches, so the pressed entry must
            // come first to win over enabled. For a dark background the pressed alpha is
            // round(0.2*255)=51 and the resting alpha round(0.1*255)=26, both over white.
            ColorStateList colors = new ColorStateList(
                new int[][]{
                    new int[]{ android.R.attr.state_pressed },
                    new int[]{ android.R.attr.state_enabled }
                },
                new int[]{
                    pickContrastingTint(getContext(), backgroundColor, 0.2f, 0.35f),
                    translucentTint
                }
            );
            int contrastingTextColor = ColorUtil.getContrastingTextColor(getContext(), backgroundColor);
            proxySwitcher.setBackgroundTintList(colors);
            topBar.setBackgroundColor(backgroundColor);
            int whiteColor = context.getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_White, null);

            // White contrasting text means a dark background, so the white logo variant is used.
            if(contrastingTextColor == whiteColor){
                poweredByEpicImage.setImageResource(R.drawable.mychart_epiclogowhite);
            } else {
                poweredByEpicImage.setImageResource(R.drawable.mychart_epiclogoblack);
            }
            isLightHeaderText = contrastingTextColor != whiteColor;
        }

        // The spin plays only when a listener exists and no overlay transition is running. The fun
        // facts toggle below runs either way.
        poweredByEpicImage.setOnClickListener(view -> {
            HeaderCallbacks listener = headerListener;
            if (listener != null && !listener.isOverlayShowing()) {
                RotateAnimation anim = new RotateAnimation(
                        0.0f, 360.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setInterpolator(new FastOutSlowInInterpolator());
                anim.setDuration(300);
                poweredByEpicImage.startAnimation(anim);
            }

            // A tap while fun facts is showing closes it. Otherwise, if the listener reports fun
            // facts enabled, the feed is scrolled to the top.
            if (funFactsView != null) {
                hideFunFacts(true);
            } else {
                listener = headerListener;
                if (listener != null && listener.isFunFactsEnabled()) {
                    listener.scrollFeedToTop();
                }
            }
        });
        actionBarLogo.setOnClickListener(view -> {
            // Consumes the click without further action
        });

        IApplicationComponentAPI applicationComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(
                        ComponentAPIKey.Application, IApplicationComponentAPI.class);

        //Only create funFactsViewModel if the app is not brandedApp
        if(applicationComponentAPI != null && !applicationComponentAPI.isBrandedApp()){
            // Scoped to the activity, so every HeaderView in the same activity gets the same model
            // instance.
            funFactsViewModel = new ViewModelProvider((AppCompatActivity)getContext()).get(FunFactsViewModel.class);
            funFactsViewModel.initialize();
        }
    }

    private int getBackgroundCollapsedHeight() {
        return Objects.requireNonNullElse(backgroundCollapseHeightOverride,
                HomePageLayoutUtils.getCollapsedHeight(getContext()));
    }

    /**
     * The extra height used when the search bar sits in its own row: the top inset plus the search
     * bar height. getTopBarHeight adds it while the switcher is open.
     */
    private int getBottomRowSearchBarAddedHeight() {
        return HomePageLayoutUtils.getTopInset(getContext()) +
                getContext().getResources().getDimensionPixelSize(R.dimen.wp_header_search_bar_height);
    }

    /**
     * Returns the pixel width the search bar may take in the top row, or -1 when even the full
     * room is below the minimum width. The room is twice the distance from the wide container's
     * centre to four margins short of the logo, which keeps the bar centred. Example: a boundary
     * at 300 and a centre at 500 give a room of 400; with a minimum of 200 the loop below may
     * narrow it.
     */
    private float getTopRowSearchBarWidth() {
        // In RTL layouts the boundary is four margins past the logo's right edge instead of before
        // its left edge.
        int leftSearchBoundary =
            getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
            ? poweredByEpicImage.getRight() +
              getResources().getDimensionPixelSize(R.dimen.wp_general_margin) * 4
            : poweredByEpicImage.getLeft() -
              getResources().getDimensionPixelSize(R.dimen.wp_general_margin) * 4;
        int searchBarCenter = wideSearchBarContainer.getLeft() +
            wideSearchBarContainer.getWidth() / 2;
        float width = 2 * Math.abs(leftSearchBoundary - searchBarCenter);
        float minWidth = getResources().getDimensionPixelSize(R.dimen.wp_header_min_search_bar_width);
        if (width < minWidth) {
            return -1;
        }

        // Button positions for the current measured width; the first and last positions are
        // dropped before the search.
        HomePageLayoutUtils.MenuLayoutInfo menuLayoutInfo = HomePageLayoutUtils.getMenuLayoutInfo(
            getContext(), getMeasuredWidth(), 6);
        float buttonSize = menuLayoutInfo.getButtonSize();
        float[] positions = menuLayoutInfo.getButtonPositions();
        positions = Arrays.copyOfRange(positions, 1, positions.length - 1);

        // Try to end the search bar at the far edge of a menu button, or at its center if that is too wide
        boolean foundNarrowerWidth = false;
        // Only buttons that start past the centre are tried. Each candidate is twice the distance
        // from the centre to the button's far edge, or to its centre if that exceeds the room. A
        // candidate above the running minimum and below the room raises the minimum, so the
        // largest such candidate wins. Example: centre 500, button at 520 with size 80 gives
        // 2*(600-500)=200.
        for (float buttonPos : positions) {
            if (buttonPos > searchBarCenter) {
                float buttonCenter = buttonPos + buttonSize / 2;
                float buttonSearchBarWidth = 2 * Math.abs(
                        buttonSize / 2 + buttonCenter - searchBarCenter);
                if (buttonSearchBarWidth > width) {
                    buttonSearchBarWidth = 2 * Math.abs(
                            buttonCenter - searchBarCenter);
                }
                if (buttonSearchBarWidth > minWidth && buttonSearchBarWidth < width) {
                    minWidth = buttonSearchBarWidth;
                    foundNarrowerWidth = true;
                }
            }
        }
        // No button gave a narrower fit, so the full room is used.
        if (!foundNarrowerWidth) {
            return width;
        }
        return minWidth;
    }

    /**
     * Opens the switcher: it builds a new ProxySelectionHeader, closes fun facts without
     * animation, hides the search bar, and hands the view to the listener as an overlay.
     * dismissSearch is false when the caller already closed an open search, and it is passed
     * through to animateOverlayFlag.
     */
    private void showProxySwitcher(boolean dismissSearch) {
        proxyPersonView = new ProxySelectionHeader(getContext(), userContext, currentPerson, menu, this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        dismissFunFacts(false);
        setEpicLogoAltTextForFunFacts(false);

        animateSearchBar(false);

        HeaderCallbacks listener = headerListener;
        if (listener != null) {
            listener.addOverlayView(proxyPersonView, layoutParams);
        }
        // Makes TalkBack reach the switcher list right after the switcher button.
        ViewCompat.setAccessibilityDelegate(proxyPersonView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setTraversalAfter(proxySwitcher);
            }
        });

        //Configure the close action for the header
        HeaderCallbacks headerCallback = headerListener;
        // Registers closing the switcher for the main person as the overlay button action on the
        // listener's content view.
        if (headerCallback != null) {
            headerListener.addOverlayButton(headerListener.getContentView(), view -> switchPerson(null, true));
        }

        AnimationListener animationListener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus and the feed reset wait until the opening animation ends, so focus lands
                // on the finished switcher.
                proxyPersonView.requestHeaderFocus();
                HeaderCallbacks listener = headerListener;
                if (listener != null) {
                    listener.onFeedStateReset();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        HeaderCallbacks headerListener = this.headerListener;
        if (headerListener != null) {
            headerListener.animateOverlayFlag(300, animationListener, dismissSearch);
        }
    }

    /**
     * Fades the search bar in or out around the switcher. The margins are reset first. When hiding
     * a bottom-row bar, the welcome text and background move down by the bottom-row height,
     * matching what getTopBarHeight adds while the switcher is open.
     */
    private void animateSearchBar(boolean show) {
        final FrameLayout searchContainer = searchBar;
        // There is no search bar when the organization lacks search, and then there is nothing to
        // animate.
        if (searchContainer == null || searchBarListener == null) {
            return;
        }

        // The wide container is made visible so the fade can be seen. It becomes INVISIBLE at the
        // end when hiding, or when the bar lives in the bottom row.
        searchBarContainer.setVisibility(show && searchBarInBottomRow ? VISIBLE : GONE);
        wideSearchBarContainer.setVisibility(VISIBLE);
        ViewGroup.MarginLayoutParams welcomeLayoutParams =
            (ViewGroup.MarginLayoutParams)proxyWelcomeMessageHolder.getLayoutParams();
        welcomeLayoutParams.topMargin = HomePageLayoutUtils.getTopInset(getContext());
        ViewGroup.MarginLayoutParams headerLayoutParams =
            (ViewGroup.MarginLayoutParams)headerBackground.getLayoutParams();
        headerLayoutParams.topMargin = 0;
        if (!show && searchBarInBottomRow) {
            int topMargin = getBottomRowSearchBarAddedHeight();
            welcomeLayoutParams.topMargin += topMargin;
            headerLayoutParams.topMargin += topMargin;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(
            searchContainer, "alpha",
            searchContainer.getAlpha(),
            show ? 1 : 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show || searchBarInBottomRow) {
                    wideSearchBarContainer.setVisibility(INVISIBLE);
                }
            }
        });
        animator.start();
    }

    /**
     * Uses the same fade and container rules as animateSearchBar but leaves the margins alone. It
     * is used during fun facts, where animateHeaderForFunFacts moves the header instead.
     */
    private void fadeSearchBar(boolean show) {
        final FrameLayout searchContainer = searchBar;
        if (searchContainer == null || searchBarListener == null) {
            return;
        }

        searchBarContainer.setVisibility(show && searchBarInBottomRow ? VISIBLE : GONE);
        wideSearchBarContainer.setVisibility(VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(
            searchContainer, "alpha",
            searchContainer.getAlpha(),
            show ? 1 : 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show || searchBarInBottomRow) {
                    wideSearchBarContainer.setVisibility(INVISIBLE);
                }
            }
        });
        animator.start();
    }

    /**
     * Toggles the switcher from the switcher button or the profile image. The device gives a 50 ms
     * haptic pulse when it has a vibrator.
     */
    private void onProxySwitcherClicked() {
        // Perform Haptic feedback
        Vibrator v = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (v.hasVibrator()) {
            v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        }

        // When opening, an open search is closed first, and dismissSearch is then false. The
        // switcher opens only if the listener manages to collapse the header.
        if(proxyPersonView == null) {
            boolean dismissSearch = true;

            HeaderSearchListener listener = searchBarListener;
            if (listener != null && listener.isSearchOpen()) {
                dismissSearch = false;
                searchBarListener.closeSearch(false);
            }
            HeaderCallbacks headerCallback = headerListener;
            if (headerCallback != null && headerListener.tryCollapseHeader()) {
                showProxySwitcher(dismissSearch);
            }
        } else if(proxyPersonView.getAnimation() == null ||
                proxyPersonView.getAnimation().hasEnded())
        {
            switchPerson(null, true);
        }
    }

    /**
     * Picks the search bar's row from the available width. A width other than -1 puts the bar in
     * the top row at that width, and -1 moves it to the bottom row. Container visibility is set
     * only while the logo is visible and no switcher is open, and the top margin is re-sent only
     * when the row changed.
     */
    private void updateSearchBarPosition() {
        final FrameLayout searchContainer = searchBar;
        if (searchContainer != null) {
            boolean changedWidth = false;
            int searchBarWidth = (int)getTopRowSearchBarWidth();
            if (searchBarWidth != -1) {
                wideSearchBarContainer.getLayoutParams().width = searchBarWidth;
                if (searchBarInBottomRow) {
                    changedWidth = true;
                    searchBarInBottomRow = false;
                    searchBarContainer.removeView(searchContainer);
                    wideSearchBarContainer.addView(searchContainer);
                }
            } else if (!searchBarInBottomRow) {
                changedWidth = true;
                searchBarInBottomRow = true;
                wideSearchBarContainer.removeView(searchContainer);
                searchBarContainer.addView(searchContainer);
            }
            if (poweredByEpicImage.getVisibility() == VISIBLE && proxyPersonView == null) {
                searchBarContainer.setVisibility(searchBarInBottomRow ? VISIBLE : GONE);
                wideSearchBarContainer.setVisibility(searchBarInBottomRow ? INVISIBLE : VISIBLE);
                if (changedWidth) {
                    HeaderCallbacks listener = headerListener;
                    if (listener != null) {
                        listener.setTopMargin(getTopBarHeight());
                    }
                }
            }
        }
    }

    /**
     * Sets the switcher's content description from the person's nickname. It uses the single-chart
     * string when the user has exactly one person.
     */
    private void setPersonName(final IPEPerson person) {
        List<IPEPerson> persons = userContext.getPersonList();
        if(persons != null && persons.size() == 1) {
            proxySwitcher.setContentDescription(getResources()
                    .getString(R.string.wp_homepage_accessibility_viewing_chart_single, person.getNickname(getContext(), true)));
        } else {
            proxySwitcher.setContentDescription(getResources()
                    .getString(R.string.wp_homepage_accessibility_viewing_chart, person.getNickname(getContext(), true)));
        }
    }

    /**
     * Closes any open proxy selector or fun facts pages.
     * @return A boolean indicating whether any close action was taken.
     */
    public boolean dismissOverlay() {
        // The switcher is checked before fun facts, and at most one overlay is closed per call.
        if (proxyPersonView != null) {
            switchPerson(null, true);
            return true;
        } else if (funFactsView != null) {
            hideFunFacts(true);
            return true;
        }
        return false;
    }

    /**
     * Retrieve the expected expanded height of the header as measured from the top of the screen.
     * @return The number of pixels the header will occupy.
     */
    public int getExpandedHeight() {
        return expandedHeightBase + getTopBarHeight();
    }

    /**
     * Measure the welcome message area including its surrounding margins.
     * @return The number of pixels taken up by the welcome message area.
     */
    public int getHeaderLabelBottom() {
        // Measures the welcome area synchronously, with the current width as an upper bound and
        // the height left free, so the result is usable before layout. One general margin is added
        // above and one below.
        proxyWelcomeMessageHolder.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.UNSPECIFIED
        );
        int margin = getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
        return proxyWelcomeMessageHolder.getMeasuredHeight() + 2 * margin;
    }

    /**
     * Retrieve the patient image to use as a transition target for View Animations.
     * @return The patient image view for the currently selected patient.
     */
    public View getPatientImage() {
        return profileImage;
    }

    /**
     * Retrieve the top bar height for UI calculations.
     * @return The height of the floating top bar.
     */
    public int getTopBarHeight() {
        // Reapplies the menu margin, then measures the bar unconstrained (measure spec 0 is
        // UNSPECIFIED) to get its natural height. While the switcher is open with a bottom-row
        // search bar, the row height that animateSearchBar pushed the content down by is added.
        applyMenuMargin(proxySwitcher);
        topBar.measure(0, 0);
        int height = topBar.getMeasuredHeight();
        if (isProxySwitcherShowing() && searchBarInBottomRow) {
            height += getBottomRowSearchBarAddedHeight();
        }
        return height;
    }

    /**
     * Opens the proxy switcher if it isn't showing yet and can be shown.
     * @return boolean indicates whether the switcher was opened.
     */
    public boolean onBackPressed(){
        // Follows the same opening path as onProxySwitcherClicked but without the haptic pulse. It
        // returns false when the switcher is already open or the header could not collapse.
        if(proxyPersonView == null)
        {
            boolean dismissSearch = true;
            HeaderSearchListener listener = searchBarListener;
            if (listener != null && listener.isSearchOpen()) {
                searchBarListener.closeSearch(false);
                dismissSearch = false;
            }

            HeaderCallbacks headerCallback = headerListener;
            if (headerCallback != null && headerListener.tryCollapseHeader()) {
                showProxySwitcher(dismissSearch);
                return true;
            }
        }

        return false;
    }

    /**
     * Hide the contents of the header without hiding the header itself.
     */
    public void hideHeaderContent() {
        // Collapses fully first, so the background is at its collapsed height before the content
        // is hidden.
        setCollapseProgress(1f);
        for (View v : new View[]{proxyWelcomeMessageHolder, headerBackground}) {
            v.setVisibility(INVISIBLE);
        }
        HeaderCallbacks headerCallback = headerListener;
        if (headerCallback != null) {
            headerCallback.setTopMargin(getTopBarHeight());
        }
    }

    /**
     * Retrieve whether the proxy switcher is currently showing.
     * @return A boolean indicating whether the proxy switcher is showing.
     */
    public boolean isProxySwitcherShowing() {
        return proxyPersonView != null;
    }

    /**
     * Immediately set the focus to the main header search or menu.
     */
    public void focusSearchOrMenu() {
        // With a search bar, the menu button has been removed from the top bar, so focus goes to
        // the logo instead.
        if (searchBar != null) {
            AccessibilityUtil.setAccessibilityFocusAndSelect(actionBarLogo);
        } else {
            AccessibilityUtil.setAccessibilityFocusAndSelect(menuButton);
        }
    }

    /**
     * Set the height of the header in the collapsed state.
     * @param height Number of pixels the header should take up.
     */
    public void setBackgroundCollapseHeightOverride(int height){
        // Reapplies the current progress so the new collapsed height takes effect at once.
        backgroundCollapseHeightOverride = height;
        setCollapseProgress(collapseProgress);
    }

    /**
     * Update the header UI values for a collapsed or expanded header.
     * @param top The collapse progress, where 0 is fully expanded and 1 is fully collapsed.
     */
    public void setCollapse(float top) {
        setCollapseProgress(top);
    }

    /**
     * Update the epic logo alt text for accessibility.
     * @param isFunFactsDark Selects the plain logo description instead of the spin hint.
     */
    public void setEpicLogoAltTextForFunFacts(boolean isFunFactsDark) {
        if(isFunFactsDark){
            poweredByEpicImage.setContentDescription(getContext().getResources()
                    .getString(R.string.wp_header_accessibility_mychart_epic_logo));
        } else {
            poweredByEpicImage.setContentDescription(getContext().getResources()
                    .getString(R.string.wp_header_accessibility_mychart_epic_logo_spin));
        }
    }

    /**
     * Bind the listener for header callbacks to this HeaderView.
     * @param listener The listener.
     */
    public void setHeaderListener(HeaderCallbacks listener) {
        headerListener = listener;
    }

    /**
     * Assign a menu live model whose content should be used for the menu.
     * @param menu A MenusLiveModel used to retrieve the menu to display.
     */
    public void setMenu(@Nullable MenusLiveModel menu) {this.menu = menu;}

    /**
     * Sets the listener for managing quick links
     */
    public void setQuickLinksListener(QuickLinkListener quickLinksListener) { this.quickLinksListener = quickLinksListener; }

    /**
     * Bind the listener for HeaderSearchBar interactions to this HeaderView.
     * @param listener The listener.
     */
    public void setSearchBarListener(HeaderSearchListener listener) {
        searchBarListener = listener;
    }

    /**
     * Update the TalkBack state used by the Fun Facts page.
     */
    public void setTalkBackEnabled(boolean isEnabled) {
        // Forwarded only while the fun facts page is showing.
        if (funFactsView != null) {
            funFactsViewModel.setTalkBackEnabled(isEnabled);
        }
    }

    /**
     * Take the incoming system windows and update the UI with the necessary padding.
     * @param windowInsets The system window insets.
     */
    public void setWindowInsets(WindowInsetsCompat windowInsets) {
        // Uses the system bars together with the display cutout. Side insets go to the welcome
        // text and the top bar, and the top bar also gets 8 dp on every side. The welcome text
        // keeps its top padding and loses any bottom padding.
        int systemBars = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
        Insets insets = windowInsets.getInsets(systemBars);
        proxyWelcomeMessageHolder.setPadding(
            insets.left, proxyWelcomeMessageHolder.getPaddingTop(),
            insets.right, 0);
        int padding = (int)UiUtil.convertDPtoPX(getContext(), 8);
        topBar.setPadding(
            insets.left + padding, padding,
            insets.right + padding, padding
        );
        HeaderCallbacks listener = headerListener;
        if (listener != null) {
            // Overlays get the side and bottom insets but no top inset.
            listener.setOverlayPadding(insets.left, 0, insets.right, insets.bottom);
        }
    }

    /**
     * Display the Fun Facts Page.
     */
    public void showFunFacts() {
        // Creates a fresh ComposeView on each call and attaches this header to the view model, so
        // funFactsViewModel must exist, which happens only outside branded apps. Colours and the
        // current person are configured only when an organization context exists.
        funFactsView = new ComposeView(getContext());
        funFactsViewModel.attach(this);
        setFunFactsAccessibility(true);

        AuditUtil.logFeatureUse(AuditUtil.FeatureTrackingMetric.EPIC_FUN_FACTS);

        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            IPETheme theme = organizationContext.getOrganization().getTheme();
            int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
            int contrastingTextColor = ColorUtil.getContrastingTextColor(getContext(), backgroundColor);
            funFactsViewModel.configure(funFactsView, funFactsViewModel, backgroundColor, contrastingTextColor, currentPerson, AccessibilityUtil.isTalkBackEnabled(getContext()));

        }

        HeaderCallbacks listener = headerListener;
        if (listener != null) {
            listener.addOverlayView(funFactsView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            ));
        }

        // A fully transparent scrim whose touch closes fun facts.
        int scrimColor = Color.argb(0, 0, 0, 0);
        HeaderCallbacks headerCallback = headerListener;
        if (headerCallback != null) {
            headerListener.setOverlayTouchListener(view-> hideFunFacts(true), scrimColor);
        }

        AnimationListener animationListener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The header starts moving together with the overlay animation. The offset
                // computed from screen density is stored in HomePageLayoutUtils before the quick
                // links move by the collapse distance.
                fadeSearchBar(false);
                float density = getContext().getResources().getDisplayMetrics().density;
                int offset = (int)funFactsViewModel.computeOffset(density);
                HomePageLayoutUtils.setFunFactsOffset(offset);
                if (headerListener != null) {
                    animateHeaderForFunFacts(true);
                    headerListener.animateQuickLinks(true, HomePageLayoutUtils.getCollapseDistance());
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus moves into the page only during keyboard navigation.
                if (HomePageLayoutUtils.isKeyboardNavigationActive()) {
                    funFactsView.requestFocus();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        headerCallback = headerListener;
        if (headerCallback != null) {
            headerListener.animateOverlayFlag(300, animationListener, false);
        }
    }

    /**
     * Does nothing while an overlay transition runs or when no page is shown. funFactsView stays
     * set until the closing animation ends, which animateHeaderForFunFacts in the start callback
     * depends on. Passing animate false gives a zero-duration close.
     */
    private void hideFunFacts(boolean animate) {
        HeaderCallbacks headerCallback = headerListener;
        if (headerCallback != null && headerCallback.isOverlayShowing()) {
            return;
        }
        if (funFactsView == null) {
            return;
        }

        setFunFactsAccessibility(false);

        AnimationListener animationListener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (headerListener != null) {
                    fadeSearchBar(true);
                    animateHeaderForFunFacts(false);
                    headerListener.animateQuickLinks(false, HomePageLayoutUtils.getCollapseDistance());
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                funFactsView = null;
                HeaderCallbacks headerCallback = headerListener;
                if (headerCallback != null) {
                    headerCallback.resumeFeedLayout();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        };

        headerCallback = headerListener;
        if (headerCallback != null) {
            headerListener.animateOverlayDuration(animate ? 350 : 0,animationListener, 200);
        }
    }

    /**
     * Over 300 ms, moves the welcome text down by progress times the collapse distance, and the
     * background by the same amount less up to 120. Example: distance 400 at progress 0.5 gives a
     * text margin of inset+200 and a background margin of 200-60=140; at progress 1 the background
     * margin is 280.
     */
    private void animateHeaderForFunFacts(boolean fadingIn) {
        if (funFactsView == null) {
            return;
        }

        final int collapseDistance = HomePageLayoutUtils.getCollapseDistance();
        ViewGroup.MarginLayoutParams headerTextParams = (ViewGroup.MarginLayoutParams)proxyWelcomeMessageHolder.getLayoutParams();
        ViewGroup.MarginLayoutParams headerParams = (ViewGroup.MarginLayoutParams)headerBackground.getLayoutParams();

        ValueAnimator animator = ValueAnimator.ofFloat(
            fadingIn ? 0f : 1f, fadingIn ? 1f : 0f);
        animator.addUpdateListener(collapseAnimation -> {
            float progress = (float)collapseAnimation.getAnimatedValue();
            int margin = (int)(collapseDistance * progress);
            headerTextParams.topMargin = HomePageLayoutUtils.getTopInset(getContext()) + margin;
            headerParams.topMargin = margin - (int)(progress * 120);
            proxyWelcomeMessageHolder.setLayoutParams(headerTextParams);
            headerBackground.setLayoutParams(headerParams);
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Animate the view alpha to fade the header in or out.
     * @param fadingIn Whether the header should be fading in, or out.
     * @param duration The number of milliseconds to fade for.
     */
    public void animateHeaderAlpha(boolean fadingIn, int duration) {
        final int endVisibility = fadingIn ? View.VISIBLE : View.INVISIBLE;
        final float beginAlpha = fadingIn ? 0 : 1;
        final float endAlpha = fadingIn ? 1 : 0;
        // The welcome text takes part in the fade only when the header is not fully collapsed.
        final boolean animateHeaderTextView = collapseProgress < 1;

        // Cancelling makes the old set report its end as well, so its end callback runs before the
        // new set is stored in the field.
        if (collapseAnimatorSet != null) {
            collapseAnimatorSet.cancel();
        }

        collapseAnimatorSet = new AnimatorSet();
        ArrayList<Animator> animatorList = new ArrayList<>();
        animatorList.add(ObjectAnimator.ofFloat(headerBackground, "alpha", beginAlpha, endAlpha));
        if (animateHeaderTextView) {
            animatorList.add(ObjectAnimator.ofFloat(proxyWelcomeMessageHolder, "alpha", beginAlpha, endAlpha));
        }
        collapseAnimatorSet.playTogether(animatorList);
        collapseAnimatorSet.setDuration(duration);
        collapseAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Views are made visible at the start so a fade-in can be seen. Their final
                // visibility is applied at the end.
                headerBackground.setVisibility(View.VISIBLE);
                if (animateHeaderTextView) {
                    proxyWelcomeMessageHolder.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                headerBackground.setVisibility(endVisibility);
                if (animateHeaderTextView) {
                    proxyWelcomeMessageHolder.setVisibility(endVisibility);
                }

                collapseAnimatorSet = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // On cancel, the alpha jumps to the target, so a fade that is replaced leaves no
                // half-faded views.
                headerBackground.setAlpha(endAlpha);
                if (animateHeaderTextView) {
                    proxyWelcomeMessageHolder.setAlpha(endAlpha);
                }
            }
        });
        collapseAnimatorSet.start();
    }

    /**
     * Exit the switcher if it is currently showing. Otherwise, do nothing.
     */
    public void setSwitcherVisible(boolean visible){
        // visible is passed as isMainPerson. It chooses between a 300 ms close and an instant one,
        // and sets the value given to onHeaderExpandChanged.
        if (proxyPersonView != null) {
            switchPerson(null, visible);
        }
    }

    @Override
    public void onSwitcherDismissed() {
        switchPerson(null, true);
    }

    /**
     * Adds a transparent person image with the same parent and layout params as the profile image.
     * PersonSwitchAnimationListener fades it in, and PersonSwitchEndListener removes it.
     */
    final CollapsiblePersonImageView createPersonImageView(final IPEPerson person) {
        CollapsiblePersonImageView personView = new CollapsiblePersonImageView(getContext());
        personView.setPerson(person);
        personView.setAlpha(0);
        ViewGroup.LayoutParams layoutParams = profileImage.getLayoutParams();
        ViewGroup parent = (ViewGroup)profileImage.getParent();
        parent.addView(personView, layoutParams);
        return personView;
    }

    /**
     * A patient context is looked up only for IPEPatient persons and may be null. A tap on the
     * shortcut needs quickLinksListener to have been set.
     */
    private void bindSettingsShortcut(final IPEPerson person) {
        PatientContext patientContext = null;
        if (person instanceof IPEPatient) {
            patientContext = ContextProvider.get().getContext(
                    userContext.getOrganization(),
                    userContext.getUser(),
                    (IPEPatient)person);
        }

        HomePageComponentAPI homePageComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, HomePageComponentAPI.class);
        if (homePageComponentAPI != null) {
            settingsShortcutButton.setContentDescription(homePageComponentAPI.getPersonalizeShortcutsActivityTitle(patientContext, getContext()));
        }

        settingsShortcutButton.setIconColorOverride(person.getColor(getContext()));
        settingsShortcutButton.setOnClickListener(view -> quickLinksListener.openMenuAction(getContext(), person,
                    HomeMenuActions.getDefaultAction()));
    }

    /**
     * Hides the header controls from accessibility while fun facts shows. 4 is the platform's
     * no-hide-descendants value and 1 its yes value.
     */
    private void setFunFactsAccessibility(boolean fadingIn){
        if(fadingIn){
            poweredByEpicImage.setContentDescription(getContext().getResources()
                    .getString(R.string.wp_header_accessibility_mychart_epic_logo_close));
        } else{
            poweredByEpicImage.setContentDescription(getContext().getResources()
                    .getString(R.string.wp_header_accessibility_mychart_epic_logo));
        }
        int importantForAccessibility;
        if(fadingIn){
            importantForAccessibility = 4;
        } else{
            importantForAccessibility = 1;
        }
        proxyWelcomeMessageHolder.setImportantForAccessibility(importantForAccessibility);
        settingsShortcutButton.setImportantForAccessibility(importantForAccessibility);
        menuButton.setImportantForAccessibility(importantForAccessibility);
        proxySwitcher.setImportantForAccessibility(importantForAccessibility);
        actionBarLogo.setImportantForAccessibility(importantForAccessibility);
    }

    /**
     * Close the Fun Facts page if it is showing.
     * @return Whether the Fun Facts page was showing.
     */
    public boolean dismissFunFacts(boolean animateTransition) {
        if (funFactsView != null) {
            hideFunFacts(animateTransition);
            return true;
        }
        return false;
    }

    /**
     * Used only when there is no search bar. The description prefers the proxy patient's name.
     * Otherwise it uses the with-proxies string when the user has more than one person and both
     * central features are not enabled, and otherwise the plain string.
     */
    private void bindMenuButton(final IPEPerson person) {
        if (menuButton == null) {
            return;
        }

        PatientContext patientContext = null;
        if (person instanceof IPEPatient) {
            patientContext = ContextProvider.get()
                    .getContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient)person);
        }
        String personName =
                (patientContext != null && patientContext.isPatientProxy() &&
                        patientContext.getPatient() != null)
                ? patientContext.getPatient().getNickname(getContext(), true)
                : null;

        boolean isCentralMyChartVersionOne = (userContext != null && userContext.getOrganization() != null)
                && userContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL)
                && userContext.getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_V1);

        if (!StringUtils.isNullOrWhiteSpace(personName)) {
            menuButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options_proxy, personName));
        } else if (userContext.getPersonList() != null && userContext.getPersonList().size() > 1 && !isCentralMyChartVersionOne) {
            menuButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options_self_with_proxies));
        } else {
            menuButton.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_view_all_menu_options));
        }

        menuButton.setToneColorOverride(PersonButtonFactory.getPersonColor(getContext(),
                person));
        HomeMenuAction homeMenuAction = HomeMenuActions.getMenuAction(getContext());
        final IImageDataSource iconImage = homeMenuAction.getIcon(getContext());
        // When the menu action supplies no icon, the button keeps its current icon.
        if (iconImage != null) {
            menuButton.setIcon(iconImage, true, null);
        }
        menuButton.setOnClickListener(view -> quickLinksListener.openMenuAction(getContext(), person, homeMenuAction));
    }

    /**
     * A proxy patient is greeted by the patient's nickname, and anyone else by the signed-in
     * user's nickname. A blank name falls back to the plain welcome. Because the text height may
     * change, the gradient centre is moved to the new label bottom and the listener is told the
     * layout changed.
     */
    private void updateWelcomeMessage(final IPEPerson person) {
        String welcomeName = null;
        PatientContext patientContext = null;
        if (person instanceof IPEPatient) {
            patientContext = ContextProvider.get().getContext(
                userContext.getOrganization(),
                userContext.getUser(),
                (IPEPatient)person
            );
        }
        if (patientContext != null && patientContext.isPatientProxy()) {
            if (patientContext.getPatient() != null) {
                welcomeName = patientContext.getPatient().getNickname(getContext(), true);
            }
            if (StringUtils.isNullOrWhiteSpace(welcomeName)) {
                proxyWelcomeMessage.setText(R.string.wp_home_header_welcome);
            } else {
                proxyWelcomeMessage.setText(getResources().getString(
                        R.string.wp_home_header_welcome_with_proxy, welcomeName));
            }
        } else {
            if (userContext != null && userContext.getUser() != null) {
                welcomeName = userContext.getUser().getNickname(getContext(), true);
            }
            if (StringUtils.isNullOrWhiteSpace(welcomeName)) {
                proxyWelcomeMessage.setText(R.string.wp_home_header_welcome);
            } else {
                proxyWelcomeMessage.setText(getResources().getString(
                        R.string.wp_home_header_welcome_with_name, welcomeName));
            }
        }

        headerBackground.setGradientLocationCenter(getHeaderLabelBottom() +
                HomePageLayoutUtils.getTopInset(getContext()));
        HeaderCallbacks listener = headerListener;
        if (listener != null) {
            listener.onLayoutChanged();
        }
    }

    /**
     * Set the visual information for the currently selected person.
     * @param person The IPEPerson whose information should be used.
     */
    public void setPerson(final IPEPerson person) {
        // Updates the profile image, descriptions, settings shortcut and welcome text. It then
        // binds either the search bar's buttons or the menu button, matching what setUserAndPerson
        // kept in the top bar.
        currentPerson = person;
        profileImage.setPerson(person);
        setPersonName(currentPerson);
        bindSettingsShortcut(currentPerson);
        updateWelcomeMessage(currentPerson);
        if (searchBar != null) {
            searchBar.bindPerson(currentPerson);
        } else {
            bindMenuButton(currentPerson);
        }

    }

    /**
     * Bind the user context and the initially selected person to this header.
     * @param userContext The user context whose organization configures the header.
     * @param person The person to show, or null.
     */
    public void setUserAndPerson(UserContext userContext, IPEPerson person) {
        this.userContext = userContext;
        currentPerson = person;
        // The logo stays invisible until the brand image loads, and it stays hidden if loading
        // fails.
        actionBarLogo.setVisibility(INVISIBLE);
        if (userContext != null && userContext.getOrganization() != null) {
            IPEOrganization organization = userContext.getOrganization();
            actionBarLogo.setContentDescription(organization.getMyChartBrandName());
            organization.getBrandLogo(getContext(), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable drawable, IImageDataSource source) {
                    actionBarLogo.setVisibility(VISIBLE);
                    actionBarLogo.setImageDrawable(drawable);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource source) {
                }
            }, isLightHeaderText);
            // With search, the menu button leaves the top bar and the search bar goes into the
            // wide container, taking the current searchBarListener.
            if (organization.isFeatureAvailable(SupportedFeature.MYCHART_SEARCH)) {
                topBar.removeView(menuButton);
                searchBar = new SearchBarView(getContext());
                searchBar.setSearchBarListener(searchBarListener);
                wideSearchBarContainer.addView(searchBar);
                int backgroundColor = organization.getTheme()
                        .getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
                // When white contrasts with the header background by a ratio below 1.5, 2 dp of
                // padding is added around the search bar.
                if (ColorUtils.calculateContrast(getResources().getColor(R.color.wp_White, null), backgroundColor) < 1.5) {
                    int padding = (int)UiUtil.convertDPtoPX(getContext(), 2);
                    searchBar.setPadding(padding, padding, padding, padding);
                }
            } else {
                // Without search, both search containers are removed and the logo is anchored
                // after the menu spacer.
                topBar.removeView(searchBarContainer);
                topBar.removeView(wideSearchBarContainer);
                ConstraintSet set = new ConstraintSet();
                set.clone(topBar);
                set.clear(R.id.wp_actionbar_logo, ConstraintSet.START);
                set.connect(R.id.wp_actionbar_logo, ConstraintSet.START, R.id.wp_menu_spacer, ConstraintSet.END);
                set.applyTo(topBar);
            }
        }
        if (currentPerson != null) {
            setPerson(person);
        } else {
            // With no person, the welcome message still greets the signed-in user.
            updateWelcomeMessage(null);
        }
    }

    /**
     * Set the height of the header in an expanded state.
     * @param height The height in pixels. This is independent of the top bar height.
     * @param canAnimate A boolean indicating whether the transition can be animated.
     */
    public void setHeaderHeight(int height, boolean canAnimate) {
        // The requested height is normalised first. An unchanged result is ignored, so the
        // background does not animate again.
        height = HomePageLayoutUtils.getHeaderHeightFor(getContext(), height);
        if (expandedHeightBase == height) {
            return;
        }
        expandedHeightBase = height;
        headerBackground.animateCollapseHeight(expandedHeightBase, canAnimate);
    }

    public void setCollapseProgress(final float collapse) {
        // Cancelling any alpha fade first stops it from overwriting the values set below.
        if (collapseAnimatorSet != null) {
            collapseAnimatorSet.cancel();
        }
        collapseProgress = collapse;

        // Collapse the header image
        int totalChange = expandedHeightBase - getBackgroundCollapsedHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)headerBackground.getLayoutParams();
        // The height is interpolated linearly: expanded 600, collapsed 200 and progress 0.5 give
        // 600-(400*0.5)=400.
        params.height = expandedHeightBase - (int)(totalChange * collapse);
        headerBackground.setCollapseHeight(params.height);
        headerBackground.setLayoutParams(params);
        applyMenuMargin(proxySwitcher);

        // Lose the floating gradient
        headerBackground.setGradientAlpha(1 - 4f / 3f * collapse);

        // Fade out the welcome message unless the proxy switcher or search is open
        if (!isProxySwitcherShowing() &&
                (searchBarListener == null || !searchBarListener.isSearchOpen())) {
            // While the switcher or search is open, the welcome text alpha is left as it is.
            // Otherwise it reaches 0 at a progress of 0.2, while the gradient above reaches 0 at
            // 0.75.
            proxyWelcomeMessageHolder.setAlpha(1 - collapse * 5);
        }
    }

    private void switchPerson(final AnimationListener endListener, final boolean isMainPerson) {
        // Closes the switcher with the checks on the current person applied.
        switchProxyPerson(endListener, false, isMainPerson);
    }

    /**
     * Closes the switcher. Requests made during an overlay transition are dropped. With no
     * switcher open, endListener runs at once with a null animation. Unless forcePersonSelection
     * is set, the current person must still be in the user's person list by identifier and must
     * not have a failed feature load; otherwise a toast is shown and the switcher stays open.
     */
    private void switchProxyPerson(final AnimationListener endListener, final boolean forcePersonSelection, final boolean isMainPerson) {
        HeaderCallbacks headerCallback = headerListener;
        if (headerCallback != null && headerListener.isOverlayShowing()) {
            // Ignore requests while a transition is running
            return;
        }

        if (proxyPersonView == null) {
            if (endListener != null) {
                endListener.onAnimationEnd(null);
            }
            return;
        }

        if (!forcePersonSelection) {
            boolean isProxyFound = false;
            if (userContext != null) {
                List<IPEPerson> persons = userContext.getPersonList();
                if (persons != null) {
                    String personID = currentPerson.getIdentifier();
                    for (IPEPerson p : persons) {
                        if (p.getIdentifier().equals(personID)) {
                            isProxyFound = true;
                            break;
                        }
                    }
                }
            }

            if (!isProxyFound || currentPerson.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
                // A person who is not found gets the lost-access message; a person who is found
                // but failed to load gets the connection error.
                String message = getResources().getString(isProxyFound ? R.string.wp_home_remote_proxies_connection_error : R.string.wp_home_remote_proxies_lost_access_toast, currentPerson.getNickname());
                ToastUtil.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (headerListener != null) {
            // The feed is shown before the close animation starts.
            headerListener.showFeed();
        }

        AnimationListener localEndListener = new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The switcher counts as closed only from this point, so the search bar returns
                // and the chained listener runs once the overlay is gone.
                proxyPersonView = null;
                animateSearchBar(true);
                HeaderCallbacks listener = headerListener;
                if (listener != null) {
                    setEpicLogoAltTextForFunFacts(listener.isFunFactsEnabled());
                }
                listener = headerListener;
                if (listener != null) {
                    listener.onHeaderExpandChanged(isMainPerson);
                }
                if (endListener != null) {
                    endListener.onAnimationEnd(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        headerCallback = headerListener;
        if (headerCallback != null) {
            // A close for the main person animates over 300 ms; any other close is instant.
            headerListener.animateOverlayDuration(isMainPerson ? 300 : 0, localEndListener, 200);
        }
    }

    /**
     * Reveal or hide the header's content-indicating elements without dismissing the header itself.
     * @param hide A boolean indicating whether content should be hidden.
     * @param animate A boolean indicating whether the change should be animated.
     */
    public void setHeaderContentVisible(boolean hide, boolean animate) {
        // Passing hide as true hides the views. Without animation, visibility is set directly.
        // With animation, every view is made visible at the starting alpha and the overlay flag is
        // set so other transitions are refused during the 500 ms fade; visibility and the flag are
        // restored at the end. The top margin is reported at the start and again at the end.
        final View[] animatedViews = new View[] {
            menuButton, wideSearchBarContainer, poweredByEpicImage, proxySwitcher,
                proxyWelcomeMessageHolder, headerBackground
        };
        if (!animate) {
            for (View v : animatedViews) {
                v.setVisibility(hide ? INVISIBLE : VISIBLE);
            }
            searchBarContainer.setVisibility(!hide && searchBarInBottomRow ? VISIBLE : GONE);
            HeaderCallbacks headerCallback = headerListener;
            if (headerCallback != null) {
                headerListener.setTopMargin(getTopBarHeight());
            }
        } else {
            HeaderCallbacks headerCallback = headerListener;
            if (headerCallback != null) {
                headerListener.setOverlayShowing(true);
            }
            float fromAlpha = hide ? 1 : 0;
            float toAlpha = hide ? 0 : 1;
            ArrayList<Animator> animators = new ArrayList<>();
            for (View v : animatedViews) {
                v.setVisibility(VISIBLE);
                v.setAlpha(fromAlpha);
                animators.add(ObjectAnimator.ofFloat(v, "alpha", fromAlpha, toAlpha));
            }
            if (searchBarInBottomRow) {
                searchBarContainer.setVisibility(VISIBLE);
                searchBarContainer.setAlpha(fromAlpha);
                animators.add(ObjectAnimator.ofFloat(searchBarContainer, "alpha", fromAlpha, toAlpha));
            }
            if (headerListener != null) {
                headerListener.setTopMargin(getTopBarHeight());
            }
            final boolean localHide = hide;

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.setDuration(500);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    for (View v : animatedViews) {
                        v.setVisibility(localHide ? INVISIBLE : VISIBLE);
                    }
                    searchBarContainer.setVisibility(!localHide && searchBarInBottomRow ? VISIBLE : GONE);
                    HeaderCallbacks headerCallback = headerListener;
                    if (headerCallback != null) {
                        headerListener.setTopMargin(getTopBarHeight());
                    }
                    headerCallback = headerListener;
                    if (headerCallback != null) {
                        headerListener.setOverlayShowing(false);
                    }
                }
            });
            animatorSet.start();
        }

        // The logo is centred while the content is hidden, start-aligned when there is a search
        // bar, and otherwise placed after the menu spacer. An animated move begins a 300 ms
        // AutoTransition before the constraints are applied.
        ConstraintSet set = new ConstraintSet();
        set.clone(topBar);
        set.clear(R.id.wp_actionbar_logo, ConstraintSet.START);
        set.clear(R.id.wp_actionbar_logo, ConstraintSet.END);
        if (hide) {
            set.connect(R.id.wp_actionbar_logo, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(R.id.wp_actionbar_logo, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        } else if (searchBar != null) {
            set.connect(R.id.wp_actionbar_logo, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        } else {
            set.connect(R.id.wp_actionbar_logo, ConstraintSet.START, R.id.wp_menu_spacer, ConstraintSet.END);
        }
        if (animate) {
            AutoTransition transition = new AutoTransition();
            transition.setDuration(300);
            transition.setInterpolator(new AccelerateDecelerateInterpolator());
            TransitionManager.beginDelayedTransition(topBar, transition);
        }
        set.applyTo(topBar);
    }

    /**
     * Returns white at translucentAlpha when the background's contrast with white exceeds 3.3, and
     * otherwise black at opaqueAlpha. Example: 0.1 gives round(25.5)=26 and 0.45 gives
     * round(114.75)=115.
     */
    private static int pickContrastingTint(Context context, int backgroundColor, float translucentAlpha, float opaqueAlpha) {
        int whiteColor = context.getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_White, null);
        int blackColor = context.getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_Black, null);
        if (ColorUtils.calculateContrast(backgroundColor, whiteColor) > 3.3) {
            int alpha = Math.round(translucentAlpha * 255f);
            return ColorUtils.setAlphaComponent(whiteColor, alpha);
        }
        int alpha = Math.round(opaqueAlpha * 255f);
        return ColorUtils.setAlphaComponent(blackColor, alpha);
    }

    @Override
    public void onMenuItemSelected(Context context, IPEPerson person,
            HomeMenuAction homeMenuAction)
    {
        // Choosing the home action, matched by launch URI ignoring case, forces the close past the
        // person checks; any other action closes with them. The menu action opens at once, without
        // waiting for the close, and headerListener must be set.
        switchProxyPerson(null, homeMenuAction.getLaunchUri()
                .equalsIgnoreCase(HomeMenuActions.getHomeAction(getContext()).getLaunchUri()), true);
        headerListener.openMenuAction(context, person, homeMenuAction);
    }

    @Override
    public void onLaunchRequested(Context context, IPEPerson person, String activityID, String statusBarTitle) {
        switchPerson(null, true);
        headerListener.openDeepLink(context, person, activityID, statusBarTitle);
    }
    @Override
    public void onPersonSelected(final IPEPerson person) {
        // Ignored during an overlay transition. A person missing from the user's list gets a
        // lost-access toast, and a failed feature load gets a connection-error toast; in both
        // cases nothing changes. Otherwise state, the listener and the welcome text update first,
        // and the image and buttons change only after the switcher closes.
        HeaderCallbacks headerCallback = headerListener;
        if (headerCallback != null && headerListener.isOverlayShowing()) {
            return;
        }

        UserContext userContext = this.userContext;
        if (userContext != null) {
            List<IPEPerson> persons = userContext.getPersonList();
            if (persons != null) {
                boolean isValidPerson = false;
                String personID = person.getIdentifier();
                for (IPEPerson p : persons) {
                    if (p.getIdentifier().equals(personID)) {
                        isValidPerson = true;
                        break;
                    }
                }
                if (!isValidPerson) {
                    Toast.makeText(getContext(),
                            getContext().getString(R.string.wp_home_remote_proxies_lost_access_toast, person.getNickname()),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        if(person.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED){
            ToastUtil.makeText(getContext(), getResources().getString(R.string.wp_home_remote_proxies_connection_error, person.getNickname()), Toast.LENGTH_SHORT).show();
            return;
        }

        // Picking the current person again skips the feed refresh in
        // PersonSwitchAnimationListener.
        boolean personChanged = !person.equals(currentPerson);
        currentPerson = person;
        setPersonName(person);
        headerListener.switchPerson(person);
        updateWelcomeMessage(person);
        switchPerson(new PersonSwitchAnimationListener(this, person, personChanged), true);
    }

    @Override
    public void onDeepLinkExecuted(String deepLink) {
        // Runs the deep link only when a deep link API is registered, then closes fun facts
        // without animation.
        final IDeepLinkComponentAPI deepLinkComponentAPI =
            ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class
            );
        if (deepLinkComponentAPI != null) {
            deepLinkComponentAPI.execute(getContext(), deepLink);
        }
        hideFunFacts(false);
    }

    /**
     * Sets the view's top margin from HomePageLayoutUtils and reassigns the params so the change
     * is laid out.
     */
    private void applyMenuMargin(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        int topMargin = HomePageLayoutUtils.getMenuTopMargin(getContext());
        params.topMargin = topMargin;
        view.setLayoutParams(params);
    }
}
