/*
 * A text view that shows a participants view model's text and hands its clicks to that view model;
 * nothing is shown until setViewModel has run.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import epic.mychart.android.library.appointments.ViewModels.VideoVisitParticipantsViewModel;

/**
 * The guests invited to a video visit.
 */
public class VideoVisitParticipantsDetailView extends AppCompatTextView {
    public VideoVisitParticipantsDetailView(Context context) {
        super(context);
    }

    public VideoVisitParticipantsDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewModel(VideoVisitParticipantsViewModel viewModel) {
        setText(viewModel.getParticipantsText(getContext()));
        // The lambda captures this view model, so a later setViewModel call replaces both the text
        // and the click target.
        setOnClickListener(v -> viewModel.onClick());
    }
}
