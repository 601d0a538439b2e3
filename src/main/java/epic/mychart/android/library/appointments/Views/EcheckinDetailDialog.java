/*
 * Shows Echeckin details for an appointment in the selection dialog, drawing each row as an
 * EcheckinDetailView. On top of the base bindings it listens to two events from its view model,
 * one for status and one for details. Each forwards its appointment to the matching listener
 * method, and the same listener also hears about dismissal.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSelectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.EcheckinDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.EcheckinDialogViewModel;

public class EcheckinDetailDialog extends AppointmentSelectionDialog
{
	/**
	 * Set by createInstance or setListener; it serves the two event callbacks and the dismissal
	 * callback alike.
	 */
	private EcheckinDetailListener listener;

	public EcheckinDetailDialog()
	{
		super(new EcheckinDialogViewModel());
	}

	@Override
	protected View createContentView(Object item)
	{
		return createEcheckinDetailView((EcheckinDetailViewModel)item);
	}

	@Override
	protected void bindViewModel(AppointmentSelectionViewModel viewModel)
	{
		// When called from onCreateDialog this is the view model made in the constructor, so the
		// cast holds.
		bindEcheckinViewModel((EcheckinDialogViewModel) viewModel);
	}

	/**
	 * Builds the dialog ready to show: the arguments carry the appointment and the listener is
	 * attached directly.
	 */
	public static EcheckinDetailDialog createInstance(Appointment appointment, EcheckinDetailListener listener)
	{
		EcheckinDetailDialog detailDialog = new EcheckinDetailDialog();
		detailDialog.setArguments(createArguments(appointment));
		detailDialog.setListener(listener);

		return detailDialog;
	}

	protected void bindEcheckinViewModel(EcheckinDialogViewModel viewModel)
	{
		// Base bindings first: that call clears all of this dialog's bindings, so binding the
		// events before it would undo them.
		super.bindViewModel(viewModel);
		viewModel.statusEvent.bind(this, new IPEEventInfoListener<EcheckinDetailDialog, Appointment>()
		{
			@Override
			public void onEvent(EcheckinDetailDialog detailsDialog, Appointment appointment)
			{
				notifyStatusSelected(detailsDialog, appointment);
			}

			private void notifyStatusSelected(EcheckinDetailDialog detailsDialog, Appointment appointment)
			{
				// Either callback is skipped when no listener is set or the event carries no
				// appointment.
				if(listener != null && appointment != null)
				{
					listener.onStatusSelected(appointment);
				}
			}
		});

		viewModel.detailsEvent.bind(this, new IPEEventInfoListener<EcheckinDetailDialog, Appointment>()
		{
			@Override
			public void onEvent(EcheckinDetailDialog detailsDialog, Appointment appointment)
			{
				notifyDetailsSelected(detailsDialog, appointment);
			}

			private void notifyDetailsSelected(EcheckinDetailDialog detailsDialog, Appointment appointment)
			{
				if(listener != null && appointment != null)
				{
					listener.onDetailsSelected(appointment);
				}
			}
		});
	}

	public void setListener(EcheckinDetailListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected DismissListener createListener()
	{
		return listener;
	}

	protected View createEcheckinDetailView(EcheckinDetailViewModel item)
	{
		EcheckinDetailView itemView = new EcheckinDetailView(getContext());
		itemView.setViewModel(item);
		return itemView;
	}

	public interface EcheckinDetailListener extends DismissListener
	{
		void onStatusSelected(Appointment appointment);
		void onDetailsSelected (Appointment appointment);
	}
}
