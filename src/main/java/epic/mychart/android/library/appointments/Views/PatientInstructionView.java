/*
 * Shows a header and a block of patient instructions for an appointment, bound to the observable
 * header and instruction values of a PatientInstructionViewModel. initView inflates the layout and
 * caches the child views that the binding listeners later update. Each new binding first drops
 * this view's earlier bindings. The instructions appear in an inline web view when marked as HTML
 * and in a plain text view otherwise, and the other view is hidden.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.PatientInstructionViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.utilities.ActivityUtils;

/**
 * A view used to show patient instructions for an appointment.
 */
public class PatientInstructionView extends LinearLayout implements GetReadyOrWhileYouWaitItemView {

    private LinearLayout rootLayout;
    private TextView headerLabel;
    private InlineWebViewContainer htmlWebView;
    private TextView plainTextView;

    public PatientInstructionView(Context context) {
        super(context);
        initView();
    }

    public PatientInstructionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PatientInstructionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Clears padding only on the inner root of the inflated layout, not on this view itself. The
     * root is cached by initView, which every constructor runs.
     */
    public void clearPadding() {
        rootLayout.setPadding(0, 0, 0, 0);
    }

    @Override
    public void setViewModel(AppointmentItemViewModel viewModel) {
        // Any other model type is ignored, so earlier bindings stay active.
        if (viewModel instanceof PatientInstructionViewModel) {
            setViewModel((PatientInstructionViewModel)viewModel);
        }
    }

    public void setViewModel(PatientInstructionViewModel viewModel) {
        // When a reused view gets a new model, this stops changes from the old model from still
        // updating it.
        PEBindingManager.removeBindingsFromObserver(this);

        viewModel.headerText.bindAndFire(this, new IPEChangeEventListener<PatientInstructionView, DisplayText>() {
            @Override
            public void onChange(PatientInstructionView view, DisplayText oldValue, DisplayText newValue) {
                // A null DisplayText becomes null text before the shared helper sets the label's
                // text and visibility.
                ActivityUtils.setTextAndVisibility(view.headerLabel, newValue == null ? null : newValue.getText(view.getContext()));
            }
        });

        viewModel.instructions.bindAndFire(this, new IPEChangeEventListener<PatientInstructionView, PatientInstructionViewModel.InstructionPayload>() {
            @Override
            public void onChange(PatientInstructionView view, PatientInstructionViewModel.InstructionPayload oldValue, PatientInstructionViewModel.InstructionPayload newValue) {
                // A null payload, null text, or text that is empty or only whitespace, such as "
                // ", hides both views.
                if (newValue == null || newValue.text == null || StringUtils.isNullOrWhiteSpace(newValue.text.getText(view.getContext()))) {
                    view.plainTextView.setVisibility(GONE);
                    view.htmlWebView.setVisibility(GONE);
                    return;
                }

                String instructionText = newValue.text.getText(view.getContext());
                // Hiding the unused widget keeps content left from an earlier model out of sight
                // when the format changes.
                if (newValue.isHtml) {
                    view.plainTextView.setVisibility(GONE);
                    view.htmlWebView.setVisibility(VISIBLE);
                    view.htmlWebView.loadHtml(instructionText);
                } else {
                    view.plainTextView.setVisibility(VISIBLE);
                    view.htmlWebView.setVisibility(GONE);
                    view.plainTextView.setText(instructionText);
                }
            }
        });
    }

    private void initView() {
        // With this view as the root, the layout's children are attached to it, so the lookups
        // below search inside it.
        inflate(getContext(), R.layout.wp_apt_item_instructions, this);
        rootLayout = findViewById(R.id.wp_root);
        headerLabel = findViewById(R.id.wp_header_label);
        htmlWebView = findViewById(R.id.wp_html_instruction_web_view);
        plainTextView = findViewById(R.id.wp_plain_text_instructions_text_view);
    }
}
