/*
 * Shows copay details for an appointment in the selection dialog, using its own view model and
 * drawing each row as a copay detail view. Beyond the base bindings it listens for the view
 * model's copay detail event and passes the appointment on to the listener, which also receives
 * the dismissal callback.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSelectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailDialogViewModel;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;

public class CopayDetailDialog extends AppointmentSelectionDialog
{
	/**
	 * One listener serves both the copay selection and the dismissal, since its interface extends
	 * the dismissal one.
	 */
	private CopayDetailListener listener;

	public CopayDetailDialog()
	{
		super(new CopayDetailDialogViewModel());
	}

	@Override
	protected View createContentView(Object item)
	{
		return createCopayDetailView((CopayDetailViewModel)item);
	}

	@Override
	protected void bindViewModel(AppointmentSelectionViewModel viewModel)
	{
		// The cast makes this call pick the overload below rather than recurse into this method.
		bindViewModel((CopayDetailDialogViewModel)viewModel);
	}

	public static CopayDetailDialog createInstance(Appointment appointment, CopayDetailListener listener)
	{
		CopayDetailDialog copayDetailDialog = new CopayDetailDialog();
		copayDetailDialog.setArguments(createArguments(appointment));
		copayDetailDialog.setListener(listener);

		return copayDetailDialog;
	}

	protected void bindViewModel(CopayDetailDialogViewModel viewModel)
	{
		// The base bindings go first, because that call removes every binding held for this
		// dialog, including any made before it.
		super.bindViewModel(viewModel);
		viewModel.copayDetailEvent.bind(this, new IPEEventInfoListener<CopayDetailDialog, Appointment> () {
			@Override
			public void onEvent(CopayDetailDialog copayDetailDialog, Appointment appointment)
			{
				forwardAppointment(copayDetailDialog, appointment);
			}

			private void forwardAppointment(CopayDetailDialog copayDetailDialog, Appointment appointment)
			{
				// Events are dropped when no listener is set or no appointment is carried.
				if(listener != null && appointment != null)
				{
					listener.onCopayDetailSelected(appointment);
				}
			}
		});
	}

	public void setListener(CopayDetailListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected DismissListener createListener()
	{
		return listener;
	}

	protected View createCopayDetailView(CopayDetailViewModel item)
	{
		CopayDetailView itemView = new CopayDetailView(getContext());
		itemView.setCopayDetailViewModel(item);
		return itemView;
	}

	public interface CopayDetailListener extends DismissListener
	{
		void onCopayDetailSelected(Appointment appointment);
	}
}
