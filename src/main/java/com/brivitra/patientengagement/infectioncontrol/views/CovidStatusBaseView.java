/*
 * Base card for the COVID status screen, filled by subclasses through protected helpers. The
 * constructor inflates the shared layout and caches its child views; setStatusContent and
 * showStatusText set the icon, title and optional subtitles, setCustomSubtext swaps a custom view
 * in for the plain subtext, showBanner and showMessage color their boxes by Style, and setOrg
 * names an external source organization. Optional texts hide their views when blank, and message
 * buttons show only when they have both text and a listener. The preview flag and a missing
 * listener keep the details accessory hidden.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidPreviousScreeningListener;

/**
 * A card of the COVID status screen: an icon and a status with its subtitles and subtext, an
 * optional banner, the organization it comes from, and a message box with up to two actions.
 */
public abstract class CovidStatusBaseView extends LinearLayout {
    /** The look of the banner and the message box. */
    public enum Style {
        /**
         * backgroundFor gives SUCCESS and WARNING their own background colors; INFORMATIONAL uses
         * the default branch.
         */
        INFORMATIONAL, SUCCESS, WARNING
    }

    /**
     * May be null; it is stored for subclasses and not read by the helpers here.
     */
    protected final PatientContext patientContext;
    /**
     * May be null; then the accessory starts hidden and refreshStatus does nothing.
     */
    protected final CovidPreviousScreeningListener listener;
    /** Shown inside another screen (the details sheet, the onboarding preview): no actions. */
    protected final boolean isPreview;
    /**
     * Set from isPreview in the constructor, so it is true exactly when the card is a preview.
     */
    protected final boolean hideScreeningLink;
    /**
     * Null until setTheme is called with a theme.
     */
    protected IPETheme theme;

    protected final ImageView iconView;
    protected final TextView statusText;
    /** Where accessibility focus goes when the card's message changes. */
    protected final View focusView;
    private final TextView bannerView;
    private final TextView nextDoseView;
    private final TextView lastDoseView;
    private final TextView subtextView;
    private final FrameLayout customSubtextHolder;
    private final ImageView accessoryView;
    private final TextView orgView;
    private final TextView messageTitle;
    private final TextView messageText;
    private final ProgressBar messageProgress;
    private final Button primaryButton;
    private final Button secondaryButton;

    public CovidStatusBaseView(@NonNull Context context, @Nullable PatientContext patientContext,
                               @Nullable CovidPreviousScreeningListener listener, boolean isPreview) {
        super(context);
        this.patientContext = patientContext;
        this.listener = listener;
        this.isPreview = isPreview;
        this.hideScreeningLink = isPreview;
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.covid_status_base_view, this);
        iconView = findViewById(R.id.wp_covid_status_card_icon);
        statusText = findViewById(R.id.wp_covid_status_card_title);
        bannerView = findViewById(R.id.wp_covid_status_card_banner);
        nextDoseView = findViewById(R.id.wp_covid_status_card_next_dose);
        lastDoseView = findViewById(R.id.wp_covid_status_card_last_dose);
        subtextView = findViewById(R.id.wp_covid_status_card_subtext);
        customSubtextHolder = findViewById(R.id.wp_covid_status_card_custom_subtext);
        accessoryView = findViewById(R.id.wp_covid_status_card_accessory);
        orgView = findViewById(R.id.wp_covid_status_card_org);
        messageTitle = findViewById(R.id.wp_covid_status_card_message_title);
        messageText = findViewById(R.id.wp_covid_status_card_message_text);
        messageProgress = findViewById(R.id.wp_covid_status_card_message_progress);
        primaryButton = findViewById(R.id.wp_covid_status_card_message_primary);
        secondaryButton = findViewById(R.id.wp_covid_status_card_message_secondary);
        // The message container that showMessage colors and makes visible.
        focusView = findViewById(R.id.wp_covid_status_card_message);
        // The accessory starts visible only outside a preview and with a listener; clicking it
        // asks the listener to open the details sheet.
        accessoryView.setVisibility(isPreview || listener == null ? GONE : VISIBLE);
        accessoryView.setOnClickListener(v -> listener.openDetailsFragment());
    }

    /**
     * Only a non-null theme changes the tint; passing null stores null but leaves the accessory's
     * current color filter in place.
     */
    public void setTheme(@Nullable IPETheme theme) {
        this.theme = theme;
        if (theme != null) {
            accessoryView.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR));
        }
    }

    /**
     * Same as setStatusContent with both dose subtitles null, so both dose lines are hidden.
     */
    protected void showStatusText(String text, @Nullable String subtext, int icon, @Nullable Integer overrideColor) {
        setStatusContent(text, null, null, subtext, icon, overrideColor);
    }

    /**
     * A null overrideColor leaves the title's current color, so a color set by an earlier call
     * stays until another color is passed.
     */
    protected void setStatusContent(String title, @Nullable String nextDoseSubtitle, @Nullable String lastDoseSubtitle,
                                    @Nullable String subtext, int icon, @Nullable Integer overrideColor) {
        iconView.setImageResource(icon);
        statusText.setText(title);
        if (overrideColor != null) {
            statusText.setTextColor(overrideColor);
        }
        setOptionalText(nextDoseView, nextDoseSubtitle);
        setOptionalText(lastDoseView, lastDoseSubtitle);
        // A custom subtext (screening history, vaccine rows) shows the subtext itself.
        setOptionalText(subtextView, customSubtextHolder.getChildCount() > 0 ? null : subtext);
    }

    /**
     * Replaces any earlier custom view. Because the holder then has a child, later
     * setStatusContent calls keep the plain subtext hidden, whatever the call order.
     */
    protected void setCustomSubtext(View view) {
        customSubtextHolder.removeAllViews();
        customSubtextHolder.addView(view);
        subtextView.setVisibility(GONE);
    }

    /**
     * The banner's background comes from backgroundFor, the same mapping the message box uses.
     */
    protected void showBanner(String text, Style style) {
        bannerView.setText(text);
        bannerView.setBackgroundColor(backgroundFor(style));
        bannerView.setVisibility(VISIBLE);
    }

    /**
     * Only an external organization gets the "from organization" line; a null or internal
     * organization hides it.
     */
    protected void setOrg(@Nullable PEOrganizationInfo org) {
        setOptionalText(orgView, org != null && org.isExternal() ? getContext().getString(R.string.wp_infection_control_from_organization, org.getOrganizationName()) : null);
    }

    /**
     * A preview always hides the accessory, even when visible is true.
     */
    protected void setAccessoryVisible(boolean visible) {
        accessoryView.setVisibility(visible && !isPreview ? VISIBLE : GONE);
    }

    /** Asks the screen to load the status again. */
    protected void refreshStatus() {
        if (listener != null) {
            listener.onCovidStatusUpdated(null);
        }
    }

    /**
     * Message with one action and no loading indicator.
     */
    protected void showMessage(String title, String message, @Nullable String primaryText, @Nullable OnClickListener primaryListener, Style style) {
        showMessage(title, message, primaryText, primaryListener, null, null, style, false);
    }

    /**
     * Message with one action; showLoading shows the progress bar in the box.
     */
    protected void showMessage(String title, String message, @Nullable String primaryText, @Nullable OnClickListener primaryListener, Style style, boolean showLoading) {
        showMessage(title, message, primaryText, primaryListener, null, null, style, showLoading);
    }

    /**
     * Message with two actions and no loading indicator.
     */
    protected void showMessage(String title, String message, @Nullable String primaryText, @Nullable OnClickListener primaryListener,
                               @Nullable String secondaryText, @Nullable OnClickListener secondaryListener, Style style) {
        showMessage(title, message, primaryText, primaryListener, secondaryText, secondaryListener, style, false);
    }

    /**
     * The three public overloads end here. Each call resets the title, text, progress bar, both
     * buttons and the background, so nothing from a previous message remains.
     */
    private void showMessage(String title, String message, @Nullable String primaryText, @Nullable OnClickListener primaryListener,
                             @Nullable String secondaryText, @Nullable OnClickListener secondaryListener, Style style, boolean showLoading) {
        messageTitle.setText(title);
        messageText.setText(message);
        messageProgress.setVisibility(showLoading ? VISIBLE : GONE);
        bindButton(primaryButton, primaryText, primaryListener);
        bindButton(secondaryButton, secondaryText, secondaryListener);
        focusView.setBackgroundColor(backgroundFor(style));
        focusView.setVisibility(VISIBLE);
    }

    /**
     * The text and listener are set even when the button is hidden. The button shows only when the
     * text is non-blank and a listener is given; for example, a text of "Retry" with a null
     * listener stays hidden.
     */
    private static void bindButton(Button button, @Nullable String text, @Nullable OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(StringUtils.isNullOrWhiteSpace(text) || listener == null ? GONE : VISIBLE);
    }

    /**
     * Null or whitespace-only text hides the view, so an empty label never takes up space.
     */
    private static void setOptionalText(TextView view, @Nullable String text) {
        view.setText(text);
        view.setVisibility(StringUtils.isNullOrWhiteSpace(text) ? GONE : VISIBLE);
    }

    /**
     * Passing a null theme to getColor resolves the color without theme attributes.
     */
    private int backgroundFor(Style style) {
        switch (style) {
            case SUCCESS:
                return getResources().getColor(R.color.wp_covid_success_background, null);
            case WARNING:
                return getResources().getColor(R.color.wp_covid_warning_background, null);
            default:
                return getResources().getColor(R.color.wp_covid_informational_background, null);
        }
    }
}
