/*
 * Hosts an appointment selection inside an alert dialog whose rows come from subclasses. The
 * appointment passed through createArguments is read back in onCreateDialog and handed to the
 * shared view model. Then bindViewModel listens to the view model's selection state. On each
 * change it rebuilds the title, subtitle and row list, switching between the spinner and the rows
 * while loading. Subclasses supply each row's view through createContentView and a dismissal
 * listener through createListener, which onDismiss notifies after the fragment's own dismissal
 * handling.
 */
package epic.mychart.android.library.appointments.Views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSelectionViewModel;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * AppointmentSelectionDialog
 *
 * Note: New views, dialogs, etc, for handling appointment selections should extend from here.
 */
public abstract class AppointmentSelectionDialog extends AppCompatDialogFragment
{
	/**
	 * The view fields are filled in onCreateDialog; they stay null when that method returns early
	 * because the activity or the arguments are missing.
	 */
	private TextView titleView;
	private TextView subtitleView;
	private LinearLayout rowLayout;
	private ProgressBar progressBar;
	private TextView closeButton;
	/**
	 * Fixed at construction; each subclass's no-argument constructor passes in its own concrete
	 * view model, which the subclass casts back when binding.
	 */
	private final AppointmentSelectionViewModel viewModel;

	public AppointmentSelectionDialog(AppointmentSelectionViewModel viewModel)
	{
		this.viewModel = viewModel;
	}

	/**
	 * Stores the appointment under the same key that onCreateDialog reads back; a null appointment
	 * is stored as null and later makes the dialog clear the selection.
	 */
	protected static Bundle createArguments(Appointment appointment)
	{
		Bundle arguments = new Bundle();
		arguments.putParcelable("ComponentAppointmentSelectionDialog.CompositeAppointmentsKey", appointment);
		return arguments;
	}

	/**
	 * Must run after the view fields are looked up. Title and subtitle take the organization's
	 * header text color and the close button its tint color; with no theme the layout's own colors
	 * stay.
	 */
	private void applyThemeColors()
	{
		IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

		// Check if theme is null, return and leave everything as default.
		if(theme == null)
		{
			return;
		}

		this.titleView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
		this.subtitleView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
		this.closeButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
	}

	public void clearSelection()
	{
		viewModel.clearSelection();
	}

	@SuppressLint("InflateParams")
	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
	{
		FragmentActivity activity = getActivity();
		Bundle arguments = getArguments();

		// Without an activity there is no inflater, and without arguments there is no appointment,
		// so a plain dialog from the superclass is returned and no binding is made.
		if (activity == null || arguments == null)
		{
			return super.onCreateDialog(savedInstanceState);
		}

		View contentView = getActivity().getLayoutInflater().inflate(R.layout.wp_component_appointment_selection_dialog, null);
		this.titleView = contentView.findViewById(R.id.wp_title_label);
		this.subtitleView = contentView.findViewById(R.id.wp_subtitle_label);
		this.rowLayout = contentView.findViewById(R.id.wp_row_linear_layout);
		this.progressBar = contentView.findViewById(R.id.wp_loading_indicator);
		this.closeButton = contentView.findViewById(R.id.wp_close_button);

		applyThemeColors();

		this.closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
			}
		});

		// A missing appointment clears the view model's selection instead of selecting one.
		Appointment appointment = arguments.getParcelable("ComponentAppointmentSelectionDialog.CompositeAppointmentsKey");
		if (appointment == null)
		{
			viewModel.clearSelection();
		}
		else
		{
			viewModel.selectAppointment(appointment);
		}
		bindViewModel(viewModel);

		return new AlertDialog.Builder(getActivity()).setView(contentView).create();
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog)
	{
		super.onDismiss(dialog);

		// The listener is fetched after the superclass has handled the dismissal; a null listener
		// means nobody is told.
		DismissListener dismissListener = createListener();
		if (dismissListener != null)
		{
			dismissListener.onDismissed(this);
		}
	}

	public void selectAppointment(Appointment appointment)
	{
		viewModel.selectAppointment(appointment);
	}

	protected void bindViewModel(AppointmentSelectionViewModel viewModel)
	{
		// Dropping earlier bindings for this dialog keeps repeated calls from stacking listeners,
		// so subclasses must add their own bindings after calling this method or those would be
		// removed too.
		PEBindingManager.removeBindingsFromObserver(this);
		viewModel.selectionState.bindAndFire(this, new IPEChangeEventListener<AppointmentSelectionDialog, AppointmentSelectionViewModel.SelectionState>()
		{
			@Override
			public void onChange(AppointmentSelectionDialog appointmentSelectionDialog, AppointmentSelectionViewModel.SelectionState oldValue, AppointmentSelectionViewModel.SelectionState selectionState)
			{
				updateView(appointmentSelectionDialog, oldValue, selectionState);
			}

			private void updateView(AppointmentSelectionDialog view, AppointmentSelectionViewModel.SelectionState oldValue, AppointmentSelectionViewModel.SelectionState selectionState)
			{
				// Nothing is drawn for a null state or once the fragment has no context, since the
				// title and subtitle texts need one.
				if(selectionState != null && view.getContext() != null)
				{
					ActivityUtils.setText(view.titleView, selectionState.getTitle(view.getContext()));
					ActivityUtils.setText(view.subtitleView, selectionState.getSubtitle(view.getContext()));

					// Rows are rebuilt from scratch on each change. A separator goes before every
					// item but the first, so three items give five children: item, separator,
					// item, separator, item.
					view.rowLayout.removeAllViews();
					boolean firstItem = true;
					for (Object item : selectionState.getItems())
					{
						if (!firstItem)
						{
							// The separator is skipped when the fragment has lost its activity, as
							// the inflater comes from there.
							if(view.getActivity() != null)
							{
								View separator = view.getActivity().getLayoutInflater().inflate(R.layout.wp_thin_separator, null);
								// The separator dimension is rounded to whole pixels; 1.5 becomes
								// 2.
								@Px final int separatorHeight = Math.round(view.getContext().getResources().getDimension(R.dimen.wp_separator_height));
								view.rowLayout.addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorHeight));
							}
						}
						firstItem = false;

						View contentView = view.createContentView(item);
						LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						contentLayoutParams.weight = 1;
						view.rowLayout.addView(contentView, contentLayoutParams);
					}

					// While loading, only the spinner shows and the rows are removed from layout;
					// otherwise the reverse.
					if (selectionState.isLoading())
					{
						view.progressBar.setVisibility(View.VISIBLE);
						view.rowLayout.setVisibility(View.GONE);
					}
					else
					{
						view.progressBar.setVisibility(View.GONE);
						view.rowLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Called once per item of the selection state, in order; the item's actual type depends on the
	 * subclass's view model.
	 */
	protected abstract View createContentView(Object item);

	protected abstract DismissListener createListener();

	/**
	 * Listener for when the dialog is dismissed.
	 */
	public interface DismissListener
	{
		void onDismissed(AppointmentSelectionDialog dialog);
	}
}
