package com.brivitra.patientengagement.core.model;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import edu.ucsd.myucsdhealth.AppUser;
import portalserver.PortalServer;

/**
 * A how-to video is looked up at the organization's server for the signed-in patient, and
 * once set aside it comes back collapsed: the video visit's details (Visits in the home page's
 * menu, signed in through MyChartLogin) show the video's card, which the user collapses.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLinkTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    /** Taps the video visit in the list; its details, once they show the video's card. */
    private static Activity openTheVideoVisit(Activity visits) {
        ComposeScreen list = new ComposeScreen(visits);
        awaitOnMain(() -> list.texts().contains("Video Visit"));
        list.click("Video Visit");
        Activity details = AppUser.next(visits);
        awaitOnMain(() -> details.findViewById(R.id.wp_video_title) instanceof TextView title
                && "How to join a video visit".equals(title.getText().toString()));
        return details;
    }

    @Test
    public void aCollapsedVideoCardComesBackCollapsed() {
        PortalServer.shared().reset();
        Activity visits = AppUser.openFromMenu(AppUser.signInToHome("pat", "Sunny-Day-42"), "Visits");
        Activity details = openTheVideoVisit(visits);
        assertEquals(View.VISIBLE, details.findViewById(R.id.wp_video_collapse_container).getVisibility());

        View collapse = details.findViewById(R.id.wp_video_collapse_row);
        while (!collapse.hasOnClickListeners()) {
            collapse = ((ViewGroup) collapse).getChildAt(0); // the button's inner button takes the tap
        }
        collapse.performClick();
        awaitOnMain(() -> PortalServer.shared().data().section("coreBase").getAsJsonObject().has("handledVideos"));
        details.finish();

        assertEquals(View.GONE, openTheVideoVisit(visits).findViewById(R.id.wp_video_collapse_container).getVisibility());
    }
}
