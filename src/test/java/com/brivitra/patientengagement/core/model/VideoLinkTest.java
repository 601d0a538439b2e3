package com.brivitra.patientengagement.core.model;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.webservice.GeneratedVideoWebServiceAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portalserver.PortalServer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * B30: a how-to video is looked up at the organization's server for the signed-in patient, and
 * once set aside it comes back collapsed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLinkTest {

    @Test
    public void theVideoLinkLoadsAndComesBackCollapsedOnceHandled() {
        PortalServer.shared().reset();
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        VideoResponseViewModel viewModel = new VideoResponseViewModel();

        LiveData<VideoResponse> video = viewModel.loadVideoLink(portal.patientContext, "VideoVisitHowToMobile");
        awaitOnMain(() -> video.getValue() != null);
        assertEquals("How to join a video visit", video.getValue().getDisplayName());
        assertEquals("https://videos.example/video-visit-how-to.mp4", video.getValue().getVideoURL());
        assertFalse(video.getValue().isVideoCollapsed());

        AtomicBoolean handled = new AtomicBoolean();
        GeneratedVideoWebServiceAPI.getApi().setVideoHandled(portal.patientContext, VideoResponseViewModel.PLATFORM, "VideoVisitHowToMobile")
                .setCompleteListener(response -> handled.set(true))
                .run();
        awaitOnMain(handled::get);

        LiveData<VideoResponse> again = viewModel.loadVideoLink(portal.patientContext, "VideoVisitHowToMobile");
        awaitOnMain(() -> again.getValue() != null);
        assertTrue(again.getValue().isVideoCollapsed());
    }

    @Test
    public void anUnknownVideoLeavesTheValueEmpty() {
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        AtomicBoolean answered = new AtomicBoolean();
        LiveData<VideoResponse> video = new VideoResponseViewModel().loadVideoLink(portal.patientContext, "NoSuchVideo");
        video.observeForever(value -> answered.set(true));
        awaitOnMain(answered::get);
        assertNull(video.getValue());
    }
}
