/*
 * Shows one questionnaire entry through the layout and behaviour of FutureDetailItemView, and
 * forwards action taps to a QuestionnaireDetailViewModel. setViewModel passes every view model to
 * the superclass but keeps a typed reference only to questionnaire models. onActionClick runs the
 * superclass behaviour first and then notifies that reference.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailViewModel;

/**
 * For showing the questionnaire details in the Appointments page
 */
public class QuestionnaireDetailView extends FutureDetailItemView {
    /**
     * Stays null, or keeps the earlier reference, when setViewModel gets a model of another type.
     */
    private QuestionnaireDetailViewModel questionnaireViewModel;

    public QuestionnaireDetailView(Context context) {
        super(context);
    }

    public QuestionnaireDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onActionClick() {
        super.onActionClick();
        // When no questionnaire model has been set, only the superclass action runs.
        if (questionnaireViewModel != null) {
            questionnaireViewModel.onActionClick();
        }
    }

    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        super.setViewModel(viewModel);
        if (viewModel instanceof QuestionnaireDetailViewModel) {
            questionnaireViewModel = (QuestionnaireDetailViewModel) viewModel;
        }
    }
}
