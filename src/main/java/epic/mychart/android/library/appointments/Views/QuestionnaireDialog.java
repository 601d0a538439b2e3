/*
 * Offers questionnaires for an appointment in the selection dialog, drawing each row as a
 * QuestionnaireDetailView. Besides the base bindings it listens to the view model's selection
 * event, which carries a text and an optional organization. It passes both to the listener when
 * the text is not blank. The listener also receives the dismissal callback through createListener.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSelectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureAppointmentDetailsViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireDialogViewModel;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

public class QuestionnaireDialog extends AppointmentSelectionDialog
{
	/**
	 * Shared by the selection callback and by onDismiss through createListener; when null,
	 * selections are ignored.
	 */
	private QuestionnaireListener listener;

	public QuestionnaireDialog()
	{
		super(new QuestionnaireDialogViewModel());
	}

	@Override
	protected View createContentView(Object item)
	{
		return createQuestionnaireDetailView((QuestionnaireDetailViewModel)item);
	}

	@Override
	protected void bindViewModel(AppointmentSelectionViewModel viewModel)
	{
		// Routed to the typed method below; the cast holds for the view model this dialog's
		// constructor creates.
		bindQuestionnaireViewModel((QuestionnaireDialogViewModel) viewModel);
	}

	public static QuestionnaireDialog createInstance(Appointment appointment, QuestionnaireListener listener)
	{
		QuestionnaireDialog detailDialog = new QuestionnaireDialog();
		detailDialog.setArguments(createArguments(appointment));
		detailDialog.setListener(listener);

		return detailDialog;
	}

	protected void bindQuestionnaireViewModel(QuestionnaireDialogViewModel viewModel)
	{
		// Must come first, since the base call removes every binding on this dialog, including any
		// made before it.
		super.bindViewModel(viewModel);
		viewModel.selectionEvent.bind(this, new IPEEventInfoListener<QuestionnaireDialog, FutureAppointmentDetailsViewModel.OrganizationSelection>()
		{
			@Override
			public void onEvent(QuestionnaireDialog questionnaire, FutureAppointmentDetailsViewModel.OrganizationSelection organizationSelection)
			{
				notifyQuestionnaireSelected(questionnaire, organizationSelection);
			}

			private void notifyQuestionnaireSelected(QuestionnaireDialog questionnaire, FutureAppointmentDetailsViewModel.OrganizationSelection organizationSelection)
			{
				// Selections with null, empty or whitespace-only text are dropped; the
				// organization may be null and is passed on as is.
				if(listener != null && organizationSelection != null && !StringUtils.isNullOrWhiteSpace(organizationSelection.text))
				{
					listener.onQuestionnaireSelected(organizationSelection.text, organizationSelection.organization);
				}
			}
		});
	}

	public void setListener(QuestionnaireListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected DismissListener createListener()
	{
		return listener;
	}

	protected View createQuestionnaireDetailView(QuestionnaireDetailViewModel item)
	{
		QuestionnaireDetailView itemView = new QuestionnaireDetailView(getContext());
		itemView.setViewModel(item);
		return itemView;
	}

	public interface QuestionnaireListener extends DismissListener
	{
		/**
		 * The selection's text arrives here as accessCode, and org is the organization that came
		 * with it.
		 */
		void onQuestionnaireSelected(String accessCode, @Nullable OrganizationInfo org);
	}
}
