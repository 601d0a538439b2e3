package epic.mychart.android.library.appointments;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import portalserver.PortalRequest;
import portalserver.PortalServer;

/**
 * E14: the appointments link lists the patient's upcoming and past visits from the portal. E15: a
 * tapped visit shows its details, and canceling it there takes it off the list; a wait list offer
 * accepted there moves the visit, a declined one is dropped; a video visit whose provider is not ready
 * opens the waiting room; the calendar button adds the visit to the calendar; a tapped partner visit
 * opens the page the portal gives for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        PortalServer.shared().reset();
        SignedInLibrary.signIn("1001", "pat");
    }

    @After
    public void signOut() {
        MyChartSession.end();
    }

    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(ComponentActivity.class, intent).setup().get();
    }

    private static List<TextView> texts(View view, List<TextView> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static List<String> shown(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        List<String> shown = new ArrayList<>();
        for (TextView text : texts(root, new ArrayList<>())) {
            shown.add(text.getText().toString());
        }
        return shown;
    }

    private static TextView text(Activity screen, String value) {
        for (TextView text : texts(screen.getWindow().getDecorView(), new ArrayList<>())) {
            if (value.equals(text.getText().toString())) {
                return text;
            }
        }
        throw new AssertionError(value + " not shown");
    }

    /** Clicks the view, or the part of it that takes clicks (a button's inner button). */
    private static void tap(View view) {
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup)) {
            view.performClick();
            return;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            tap(((ViewGroup) view).getChildAt(i));
        }
    }

    private static boolean asked(String service, String csn) {
        for (PortalRequest request : PortalServer.shared().requests()) {
            if (request.path.endsWith(service) && (csn == null || request.body.contains(csn))) {
                return true;
            }
        }
        return false;
    }

    private Activity openList() {
        Activity list = start(DeepLinkManager.makeIntent("epichttp://appointments", app));
        awaitOnMain(() -> shown(list).contains("Annual Physical") && shown(list).contains("Office Visit"));
        return list;
    }

    /** E14: upcoming visits (soonest first) and then past ones, as the portal has them. */
    @Test
    public void theAppointmentsLinkListsUpcomingAndPastVisits() {
        List<String> shown = shown(openList());
        int upcoming = shown.indexOf(app.getString(R.string.wp_appointments_upcoming_header));
        int past = shown.indexOf(app.getString(R.string.wp_appointments_past_header));
        assertTrue(upcoming >= 0 && upcoming < shown.indexOf("Office Visit"));
        assertTrue(shown.indexOf("Office Visit") < shown.indexOf("Physical Therapy"));
        assertTrue(shown.indexOf("Physical Therapy") < past && past < shown.indexOf("Annual Physical"));
        assertTrue(asked("GetFutureAppointments", null) && asked("GetPastAppointments", null));
    }

    /** Taps the visit in the list and waits for its details to show the text. */
    private static Activity openDetails(Activity list, String visit, String shownThere) {
        View row = text(list, visit);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity details = start(shadowOf(list).getNextStartedActivity());
        awaitOnMain(() -> shown(details).contains(shownThere));
        return details;
    }

    /** E15: accepting a visit's wait list offer moves the visit to the offered earlier slot. */
    @Test
    public void acceptingAWaitListOfferMovesTheVisitToTheOfferedTime() {
        Activity details = openDetails(openList(), "Dermatology Visit", "Starts at 3:30 PM");
        tap(details.findViewById(R.id.wp_accept_offer_text_view_button));
        awaitOnMain(() -> shown(details).contains("Starts at 8:15 AM"));
        assertTrue(asked("RespondToWaitListOffer", "<Accept>true</Accept>") && asked("RespondToWaitListOffer", "WL8131"));
        assertFalse(shown(details).contains(app.getString(R.string.wp_wait_list_offer_linked_prompt)));
    }

    /** E15: starting a video visit whose provider the portal says is not ready yet opens the waiting room. */
    @Test
    public void startingAVideoVisitBeforeTheProviderIsReadyOpensTheWaitingRoom() {
        Activity details = openDetails(openList(), "Video Visit", "Ravi Patel, MD");
        tap(details.findViewById(R.id.wp_start_video_button));
        awaitOnMain(() -> asked("GetProviderStatus", "8132") && shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(TelehealthWaitingRoomActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /** B30: a video visit's details offer the portal's how-to video; a tap plays it embedded. */
    @Test
    public void aVideoVisitOffersTheHowToVideoAndPlaysItEmbedded() {
        Activity details = openDetails(openList(), "Video Visit", "Ravi Patel, MD");
        awaitOnMain(() -> shown(details).contains("How to join a video visit"));
        assertTrue(asked("GetVideoLink", "VideoVisitHowToMobile"));
        tap(details.findViewById(R.id.wp_video_container));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EmbeddedVideoFragment player = (EmbeddedVideoFragment) ((ComponentActivity) details).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EmbeddedVideoFragment).findFirst().orElseThrow();
        assertTrue(player.getDialog().isShowing());
        WebView page = player.requireView().findViewById(R.id.wp_embedded_video_player);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("src=\"https://videos.example/video-visit-how-to.mp4?"));
    }

    /** E15: a tapped visit opens its details from the portal; canceling it there leaves the list without it. */
    @Test
    public void aTappedVisitShowsItsDetailsAndCanBeCanceled() {
        Activity list = openList();
        Activity details = openDetails(list, "Office Visit", "Dana Lee, MD");
        assertTrue(asked("GetAppointmentDetails", "8101"));

        tap(details.findViewById(R.id.wp_cancel_button));
        Intent cancel = shadowOf(details).getNextStartedActivityForResult().intent;
        while (!CancelAppointmentActivity.class.getName().equals(cancel.getComponent().getClassName())) {
            cancel = shadowOf(details).getNextStartedActivityForResult().intent;
        }
        Activity cancelScreen = Robolectric.buildActivity(CancelAppointmentActivity.class, cancel).setup().get();
        ((EditText) cancelScreen.findViewById(R.id.wp_cancel_appointment_comment)).setText("Feeling better");
        cancelScreen.findViewById(R.id.wp_cancel_appointment_button).performClick();
        awaitOnMain(cancelScreen::isFinishing);
        shadowOf(details).receiveResult(cancel, shadowOf(cancelScreen).getResultCode(), shadowOf(cancelScreen).getResultIntent());
        assertTrue(details.isFinishing());

        awaitOnMain(() -> !shown(list).contains("Office Visit") && shown(list).contains("Physical Therapy"));
    }

    /** E15: the calendar button, after the reminder question, opens the calendar's new event at the visit's time. */
    @Test
    public void theCalendarButtonAddsTheVisitToTheCalendar() {
        Activity details = openDetails(openList(), "Office Visit", "Dana Lee, MD");
        tap(details.findViewById(R.id.wp_calendar_button));
        awaitOnMain(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitOnMain(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent insert = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ZonedDateTime.of(LocalDate.now().plusDays(5), LocalTime.of(9, 30), ZoneId.systemDefault()).toInstant().toEpochMilli(),
                insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertTrue(insert.getBooleanExtra(CalendarContract.Events.HAS_ALARM, false));
    }

    /** E15: declining a wait list offer keeps the visit's time and drops the offer. */
    @Test
    public void decliningAWaitListOfferDropsTheOffer() {
        Activity details = openDetails(openList(), "Dermatology Visit", "Starts at 3:30 PM");
        tap(details.findViewById(R.id.wp_decline_offer_text_view_button));
        awaitOnMain(() -> !shown(details).contains(app.getString(R.string.wp_wait_list_offer_linked_prompt)));
        assertTrue(asked("RespondToWaitListOffer", "<Accept>false</Accept>") && asked("RespondToWaitListOffer", "WL8131"));
        assertTrue(shown(details).contains("Starts at 3:30 PM"));
    }

    /** E15: a tapped partner visit asks the portal how it opens and opens its page before the call. */
    @Test
    public void aTappedPartnerVisitOpensThePagePortalGivesForIt() {
        Activity list = openList();
        View row = text(list, "Partner Video Visit");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        awaitOnMain(() -> asked("GetVisitLaunchInfo", "8133") && shadowOf(list).peekNextStartedActivity() != null);
        Intent visit = shadowOf(list).getNextStartedActivity();
        assertEquals(InfinitePreVisitCallActivity.class.getName(), visit.getComponent().getClassName());
        assertTrue(visit.getStringExtra(TitledWebViewActivity.EXTRA_TITLED_WEB_URL).endsWith("/partnervisit"));
    }
}
