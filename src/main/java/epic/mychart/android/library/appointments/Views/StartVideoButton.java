package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.StartVideoButtonViewModel;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * A View used to display the button that a user can click to start a video visit.
 * The button is disabled while the video visit is unavailable.
 */
public class StartVideoButton extends RelativeLayout {

    private CoreButton button;
    /**
     * Holds the last listener passed to setOnClickListener. The style binding moves this listener
     * between the inner button and the container.
     */
    private OnClickListener containerClickListener;

    public StartVideoButton(Context context) {
        super(context);
        initViews();
    }

    public StartVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StartVideoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.wp_start_video_button, this);
        button = findViewById(R.id.wp_start_video);
    }

    /**
     * Calls the RelativeLayout implementation directly, bypassing the override below, so the
     * listener lands on the container itself.
     */
    private void setContainerOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * Enables or disables only the inner button, not the container.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The container's own enabled state is never changed by this override.
        if (button != null) {
            button.setEnabled(enabled);
        }
    }



    /**
     * Sets the given OnClickListener to only fire on the button (and not the whole container),
     * unless the button is unavailable, in which case it fires on the whole container.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        containerClickListener = l;

        if (button != null) {
            button.setOnClickListener(l);
        }
    }

    public void setViewModel(final StartVideoButtonViewModel viewModel) {
        // Clears bindings from any previous view model before binding the new one.
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel.buttonText().bindAndFire(this, new IPEChangeEventListener<StartVideoButton, DisplayText>() {
            @Override
            public void onChange(@NonNull StartVideoButton observer, @Nullable DisplayText oldValue, @Nullable DisplayText newValue) {
                String buttonText = (newValue == null || observer.getContext() == null) ? null : newValue.getText(observer.getContext());
                observer.button.setText(buttonText);
            }
        });

        viewModel.buttonStyle().bindAndFire(this, new IPEChangeEventListener<StartVideoButton, StartVideoButtonViewModel.ButtonStyle>() {
            @Override
            public void onChange(@NonNull StartVideoButton observer, @Nullable StartVideoButtonViewModel.ButtonStyle oldValue, @Nullable StartVideoButtonViewModel.ButtonStyle newValue) {
                // A null style leaves the current listeners and disabled state as they are.
                if (newValue == null) {return;}
                switch (newValue) {
                    // When available, only the inner button responds to taps; the container has no
                    // listener.
                    case AVAILABLE:
                        observer.button.setDisabled(false);
                        observer.button.setOnClickListener(containerClickListener);
                        observer.setContainerOnClickListener(null);
                        break;

                    // When unavailable, the disabled button has no listener and the whole
                    // container carries the stored listener instead, so taps still reach it.
                    case UNAVAILABLE:
                        observer.button.setDisabled(true);
                        observer.button.setOnClickListener(null);
                        observer.setContainerOnClickListener(containerClickListener);
                        break;
                }
            }
        });
    }
}
