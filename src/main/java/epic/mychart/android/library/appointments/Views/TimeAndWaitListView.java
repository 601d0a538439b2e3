/*
 * Lays out an appointment's time, wait-list and video-visit-participant details as three child
 * views inflated from one layout, and shows or hides each one from a section view model.
 * setViewModel accepts only a TimeAndWaitListSectionViewModel, removes bindings registered for
 * this view, then binds a listener to each of the three observable child models. Each listener
 * either sets its child to GONE or makes it visible and hands the new value to that child's own
 * setViewModel. The background takes the current organization's branded background color when a
 * theme is available.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.TimeAndWaitListSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.TimeViewModel;
import epic.mychart.android.library.appointments.ViewModels.VideoVisitParticipantsViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListDetailViewModel;

/**
 * A view that contains the TimeView, WaitListDetailView and VideoVisitParticipantsDetailView.
 */
public class TimeAndWaitListView extends FrameLayout implements ViewModelBindingView {

    /**
     * Child views looked up from the inflated layout; every listener in setViewModel writes to
     * these fields.
     */
    private TimeView timeView;
    private WaitListDetailView waitListDetailView;
    private VideoVisitParticipantsDetailView videoVisitParticipantsDetailView;

    /**
     * Constructor
     *
     * @param context - the current context
     */
    public TimeAndWaitListView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Sets up UI elements.
     */
    private void initViews() {
        // Inflating with this as root attaches the layout's children directly to this FrameLayout,
        // which is what lets the findViewById calls below find them.
        View.inflate(getContext(), R.layout.wp_time_and_wait_list_action_container, this);
        timeView = findViewById(R.id.wp_time_view);
        waitListDetailView = findViewById(R.id.wp_wait_list_detail_view);
        videoVisitParticipantsDetailView = findViewById(R.id.wp_vv_participants_detail_view);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme, the background keeps whatever the layout or style gave it.
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        }
    }

    /**
     * Sets the view model for this section.
     *
     * @param sectionViewModel - the view model
     */
    @Override
    public void setViewModel(final AppointmentSectionViewModel sectionViewModel) {
        // Any other section view model type is ignored, leaving the current bindings and child
        // state untouched.
        if (!(sectionViewModel instanceof TimeAndWaitListSectionViewModel)) {
            return;
        }
        TimeAndWaitListSectionViewModel timeAndWaitListSectionViewModel = (TimeAndWaitListSectionViewModel) sectionViewModel;
        // Runs before the new bindings are added, so whatever it removes for this view comes from
        // an earlier call and not from the bindings made below.
        PEBindingManager.removeBindingsFromObserver(this);
        // The listener works through target instead of capturing this, so the child it updates is
        // the one on the view passed in by the binding.
        timeAndWaitListSectionViewModel.timeViewModel.bindAndFire(this, new IPEChangeEventListener<TimeAndWaitListView, TimeViewModel>() {
            @Override
            public void onChange(TimeAndWaitListView target, TimeViewModel oldValue, TimeViewModel newValue) {
                if (newValue == null) {
                    target.timeView.setVisibility(GONE);
                } else {
                    target.timeView.setVisibility(VISIBLE);
                    target.timeView.setViewModel(newValue);
                }
            }
        });

        timeAndWaitListSectionViewModel.waitListDetailViewModel.bindAndFire(this, new IPEChangeEventListener<TimeAndWaitListView, WaitListDetailViewModel>() {
            @Override
            public void onChange(TimeAndWaitListView target, WaitListDetailViewModel oldValue, WaitListDetailViewModel newValue) {
                if (newValue == null) {
                    target.waitListDetailView.setVisibility(GONE);
                } else {
                    target.waitListDetailView.setVisibility(VISIBLE);
                    target.waitListDetailView.setViewModel(newValue);
                }
            }
        });

        timeAndWaitListSectionViewModel.videoVisitParticipantsViewModel.bindAndFire(this, new IPEChangeEventListener<TimeAndWaitListView, VideoVisitParticipantsViewModel>() {
            @Override
            public void onChange(TimeAndWaitListView target, VideoVisitParticipantsViewModel oldValue, VideoVisitParticipantsViewModel newValue) {
                // Unlike the other two children, a non-null participants model can still be
                // hidden: shouldDisplay() returning false gives GONE, and only a non-null model
                // that should display is forwarded.
                if (newValue == null || !newValue.shouldDisplay()) {
                    target.videoVisitParticipantsDetailView.setVisibility(GONE);
                } else {
                    target.videoVisitParticipantsDetailView.setVisibility(VISIBLE);
                    target.videoVisitParticipantsDetailView.setViewModel(newValue);
                }
            }
        });
    }

    /**
     * Both XML-inflation constructors run the same initViews as the one-argument constructor, so a
     * view built from a layout file gets the same children and background.
     */
    public TimeAndWaitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TimeAndWaitListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
