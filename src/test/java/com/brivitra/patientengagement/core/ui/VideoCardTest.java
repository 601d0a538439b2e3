package com.brivitra.patientengagement.core.ui;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.SignedInApp;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * B30: a how-to video the server offers the patient shows as a card, and a tap plays it embedded.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCardTest {
    /** A screen that hosts component fragments; an alert-style fragment shows as a dialog. */
    public static class HostActivity extends AppCompatActivity implements IComponentHost {
        Fragment launched;

        @Override
        public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
            launched = fragment;
            ((DialogFragment) fragment).show(getSupportFragmentManager(), null);
        }

        @Override public boolean handleWebServiceTaskFailed(WebServiceFailedException exception) { return false; }
        @Override public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException exception) { return false; }
    }

    @Test
    public void theOfferedVideoShowsAsACardAndPlaysEmbedded() throws Exception {
        try (SignedInApp app = new SignedInApp()) {
            showAndPlay();
        }
    }

    private void showAndPlay() {
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        LiveData<VideoResponse> video = new VideoResponseViewModel().loadVideoLink(portal.patientContext, VideoCardView.VIDEO_VISIT_KEY);
        awaitOnMain(() -> video.getValue() != null);

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        VideoCardView card = new VideoCardView(host);
        host.setContentView(card);
        card.setComponentHost(host);
        assertTrue(card.setupContext(video.getValue()));
        // The server's name for the video wins over the built-in title.
        assertEquals(video.getValue().getDisplayName(),
                ((TextView) card.findViewById(R.id.wp_video_title)).getText().toString());

        card.findViewById(R.id.wp_video_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView player = find(host.launched.requireView(), WebView.class);
        assertTrue(shadowOf(player).getLastLoadData().data.contains("src=\"" + video.getValue().getVideoURL() + "?"));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
