package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidPreviousScreeningListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack component for displaying the screening subtext (info and clickable link)
 * as well as the history of previous screenings
 */
public class CovidScreeningSubtextView extends LinearLayout {
    private MyChartTextView screeningsHeader;
    private MyChartTextView subtextText;
    private LinearLayout screeningLink;
    private ImageView screeningLinkIcon;
    private LinearLayout historyContainer;
    private LinearLayout historyList;
    private MyChartTextView historyDisclaimer;
    private CovidPreviousScreeningListener listener;

    /**
     * listener may be null, in which case the latest-screening link is hidden.
     */
    public CovidScreeningSubtextView(Context context, CovidPreviousScreeningListener listener) {
        super(context);
        this.listener = listener;
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        View rootView = View.inflate(context, getLayoutId(), this);
        screeningsHeader = rootView.findViewById(R.id.wp_covid_status_screenings_header);
        subtextText = rootView.findViewById(R.id.wp_covid_status_screening_subtext);
        screeningLink = rootView.findViewById(R.id.wp_covid_status_view_screening_link);
        screeningLinkIcon = rootView.findViewById(R.id.wp_covid_status_view_screening_link_icon);
        historyContainer = rootView.findViewById(R.id.wp_covid_status_hx_screenings);
        historyList = rootView.findViewById(R.id.wp_covid_status_hx_screenings_list);
        historyDisclaimer = rootView.findViewById(R.id.wp_covid_status_hx_screenings_disclaimer);
    }

    /**
     * Called during construction, so an override must not depend on subclass fields. Its layout
     * must contain every id looked up in inflateViews.
     */
    int getLayoutId() {
        return R.layout.covid_status_screening_subtext;
    }

    /**
     * Binds list of screenings to the subtext view
     * @param previousScreenings - list of previous screenings
     * @param previousScreeningSubtext - new subtext message
     * @param hasLatestScreening - whether first element of previousScreenings is the latest patient screening
     * @param theme - theme color information
     * @param hideScreeningLink - whether to hide latest screening link
     */
    public void bindScreenings(final List<CovidPreviousScreening> previousScreenings, String previousScreeningSubtext, boolean hasLatestScreening, IPETheme theme, boolean hideScreeningLink) {
        // Views here are only ever hidden, never made visible again, so each instance should be
        // bound once.
        if (!hasLatestScreening) {
            // if we have previous screenings but not a latest, we do not display the screenings header
            screeningsHeader.setVisibility(View.GONE);
        }

        // Set subtext
        subtextText.setText(previousScreeningSubtext);

        if (!hideScreeningLink && hasLatestScreening && listener != null) {
            // if there is a valid previous screening, we enable the link
            int linkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR);
            screeningLinkIcon.setColorFilter(linkColor);
            screeningLink.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPreviousScreeningClicked(previousScreenings.get(0));
                }
            });
        } else {
            // otherwise no screening link should exist
            screeningLink.setVisibility(GONE);
        }

        // Copied so that removing the latest entry leaves the caller's list untouched.
        List<CovidPreviousScreening> historyScreenings = new ArrayList<>(previousScreenings);
        if (hasLatestScreening && !historyScreenings.isEmpty()) {
            // strip out the latest screening if it exists
            historyScreenings.remove(0);
        }

        if (!historyScreenings.isEmpty()) {
            // if there are remaining screenings, we need to bind them to views
            addHistoryItems(historyScreenings);
        } else {
            historyContainer.setVisibility(View.GONE);
            screeningsHeader.setVisibility(View.GONE);
        }

        // determine disclaimer text for list of screenings
        if (previousScreenings.size() >= 5) {
            // The threshold counts the full list including the latest. For example, five
            // screenings with a latest one show four history rows under the full notice.
            historyDisclaimer.setText(getContext().getString(R.string.wp_infection_control_covid_hx_screenings_full_notice));
        } else {
            historyDisclaimer.setText(getContext().getString(R.string.wp_infection_control_covid_hx_screenings_notice_only_recent));
        }
    }

    /**
     * Only scored, positive-test and no-score screenings become rows. Other statuses are skipped,
     * so the container can stay visible with no rows. Rows are appended, not replaced.
     */
    private void addHistoryItems(List<CovidPreviousScreening> historyScreenings) {
        if (!historyScreenings.isEmpty()) {
            for (final CovidPreviousScreening screening : historyScreenings) {
                switch (screening.getScreeningStatus()) {
                    case ScreenedLowRisk:
                    case ScreenedMediumRisk:
                    case ScreenedHighRisk:
                    case ScreenedPositiveTest:
                    case ScreenedNoScore:
                        CovidPreviousScreeningItemView item = new CovidPreviousScreeningItemView(getContext());
                        item.setScreening(screening);
                        item.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onPreviousScreeningClicked(screening);
                                }
                            }
                        });

                        historyList.addView(item);
                        break;
                    default:
                        break;
                }

            }
        }
    }
}
