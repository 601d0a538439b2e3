/*
 * Lists the questionnaires for an appointment as a vertical stack of QuestionnaireDetailView rows,
 * with thin separators between them. setViewModel accepts only a QuestionnairesSectionViewModel,
 * drops this view's earlier bindings, and binds to its questionnaire list. The rows are rebuilt
 * from scratch once right away and again whenever the list changes.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnairesSectionViewModel;

import java.util.ArrayList;

/**
 * For displaying Questionnaire Sections on appointment info page
 */
public class QuestionnairesSectionView extends LinearLayout implements GetReadyOrWhileYouWaitItemView {
    public QuestionnairesSectionView(Context context) {
        super(context);
        setupLayout();
    }

    public QuestionnairesSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public QuestionnairesSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayout();
    }

    /**
     * The vertical orientation is what stacks the rows and separators from top to bottom.
     */
    private void setupLayout() {
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void setViewModel(AppointmentItemViewModel viewModel) {
        // Other model types are ignored, so the existing rows and bindings remain.
        if (!(viewModel instanceof QuestionnairesSectionViewModel)) {
            return;
        }

        final QuestionnairesSectionViewModel questionnairesSectionViewModel = (QuestionnairesSectionViewModel) viewModel;
        PEBindingManager.removeBindingsFromObserver(this);

        questionnairesSectionViewModel.questionnaires.bindAndFire(this, new IPEChangeEventListener<QuestionnairesSectionView, ArrayList<QuestionnaireDetailViewModel>>() {
            @Override
            public void onChange(@NonNull QuestionnairesSectionView observer, @Nullable ArrayList<QuestionnaireDetailViewModel> oldValue, @Nullable ArrayList<QuestionnaireDetailViewModel> newValue) {
                // All children are removed first, so a null or empty list leaves the section with
                // no rows.
                observer.removeAllViews();
                if (newValue == null || newValue.size() == 0) {
                    return;
                }
                // The flag starts false and turns true after the first row, so separators go only
                // between rows. For example, three questionnaires give row, separator, row,
                // separator, row.
                boolean shouldAddSeparator = false;
                for (QuestionnaireDetailViewModel questionnaireViewModel : newValue) {
                    if (shouldAddSeparator) {
                        // Each separator spans the full width, and its height is the
                        // wp_separator_height dimension rounded to whole pixels.
                        observer.addView(View.inflate(observer.getContext(), R.layout.wp_thin_separator, null),
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        Math.round(observer.getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                    }

                    shouldAddSeparator = true;

                    // Each questionnaire gets a new row view built with this view's context and
                    // its own view model.
                    QuestionnaireDetailView questionnaireDetailView = new QuestionnaireDetailView(getContext());
                    questionnaireDetailView.setViewModel(questionnaireViewModel);
                    observer.addView(questionnaireDetailView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
            }
        });
    }
}
