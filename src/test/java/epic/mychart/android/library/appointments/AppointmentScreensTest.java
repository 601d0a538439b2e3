package epic.mychart.android.library.appointments;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.google.gson.JsonParser;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.FutureAppointmentDetailsViewModel;
import epic.mychart.android.library.appointments.Views.StartVideoButton;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import portalserver.PortalRequest;
import portalserver.PortalServer;

/**
 * Visits in the home page's menu lists the patient's upcoming and past visits from the portal.
 * A tapped visit shows its details, and canceling it there takes it off the list (a cancel the
 * portal refuses keeps it); a wait list offer accepted there moves the visit, a declined one is
 * dropped, and leaving the wait list takes the visit off it (there and on screen); a video visit whose provider is not
 * ready opens the waiting room, and its guests row the guests' page; a department's address opens
 * in the maps app; the calendar button
 * adds the visit to the calendar; the Get Ready rows open the visit's eCheck-in, its steps, copay
 * and questionnaires (a group visit's first ask which appointment); Share sends the visit; the
 * arrival card's check-in opens the visit's check-in; a tapped partner visit opens the page the
 * portal gives for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity home;

    @Before
    public void signIn() {
        PortalServer.shared().reset();
        home = AppUser.signInToHome("pat", "Sunny-Day-42");
    }

    @After
    public void signOut() {
        AppUser.signOut();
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

    private static TextView text(View root, String value) {
        for (TextView text : texts(root, new ArrayList<>())) {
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
        Activity list = AppUser.openFromMenu(home, "Visits");
        awaitOnMain(() -> shown(list).contains("Annual Physical") && shown(list).contains("Office Visit"));
        return list;
    }

    /** Visits lists the upcoming visits (soonest first) and then past ones, as the portal has them. */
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
        View row = text(list.getWindow().getDecorView(), visit);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity details = start(shadowOf(list).getNextStartedActivity());
        awaitOnMain(() -> shown(details).contains(shownThere));
        return details;
    }

    /** A link to a visit's details with a blank arrival value opens the details. */
    @Test
    public void aVisitLinkWithABlankArrivalValueOpensItsDetails() {
        Activity details = AppUser.openLink(home, "epichttp://visitdetails?csn=8101&ArriveAppointment=");
        awaitOnMain(() -> shown(details).contains("Dana Lee, MD"));
    }

    /** Opens the visit's details, taps the button there and gives what the tap started. */
    private Intent tapInDetails(String visit, String shownThere, int button) {
        Activity details = openDetails(openList(), visit, shownThere);
        tap(details.findViewById(button));
        return shadowOf(details).getNextStartedActivity();
    }

    /** Accepting a visit's wait list offer moves the visit to the offered earlier slot. */
    @Test
    public void acceptingAWaitListOfferMovesTheVisitToTheOfferedTime() {
        Activity details = openDetails(openList(), "Dermatology Visit", "Starts at 3:30 PM");
        tap(details.findViewById(R.id.wp_accept_offer_text_view_button));
        awaitOnMain(() -> shown(details).contains("Starts at 8:15 AM"));
        assertTrue(asked("RespondToWaitListOffer", "<Accept>true</Accept>") && asked("RespondToWaitListOffer", "WL8131"));
        assertFalse(shown(details).contains(app.getString(R.string.wp_wait_list_offer_linked_prompt)));
    }

    /** Starting a video visit whose provider the portal says is not ready yet opens the waiting room. */
    @Test
    public void startingAVideoVisitBeforeTheProviderIsReadyOpensTheWaitingRoom() {
        Activity details = openDetails(openList(), "Video Visit", "Ravi Patel, MD");
        tap(details.findViewById(R.id.wp_start_video_button));
        awaitOnMain(() -> asked("GetProviderStatus", "8132") && shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(TelehealthWaitingRoomActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /** A start-video button given a new listener (no screen gives another, so as a caller would) runs it, also once its style is bound again. */
    @Test
    public void theStartVideoButtonRunsTheListenerLastGivenToIt() {
        Activity details = openDetails(openList(), "Video Visit", "Ravi Patel, MD");
        StartVideoButton button = details.findViewById(R.id.wp_start_video_button);
        List<View> tapped = new ArrayList<>();
        button.setOnClickListener(tapped::add);
        FutureAppointmentFragment page = (FutureAppointmentFragment) ((ComponentActivity) details).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FutureAppointmentFragment).findFirst().orElseThrow();
        button.setViewModel(new ViewModelProvider(page).get(FutureAppointmentDetailsViewModel.class).videoButtonViewModel);
        tap(button);
        assertEquals(1, tapped.size());
    }

    /** A video visit's details offer the portal's how-to video; a tap plays it embedded. */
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

    /** A tapped visit opens its details from the portal; canceling it there leaves the list without it. */
    @Test
    public void aTappedVisitShowsItsDetailsAndCanBeCanceled() {
        Activity list = openList();
        Activity details = openDetails(list, "Office Visit", "Dana Lee, MD");
        assertTrue(asked("GetAppointmentDetails", "8101"));

        Activity cancelScreen = cancel(details);
        awaitOnMain(cancelScreen::isFinishing);
        shadowOf(details).receiveResult(cancelScreen.getIntent(), shadowOf(cancelScreen).getResultCode(), shadowOf(cancelScreen).getResultIntent());
        assertTrue(details.isFinishing());

        awaitOnMain(() -> !shown(list).contains("Office Visit") && shown(list).contains("Physical Therapy"));
    }

    /** The visit's Cancel, then the cancel screen's reason and its Cancel button: the cancel screen. */
    private static Activity cancel(Activity details) {
        tap(details.findViewById(R.id.wp_cancel_button));
        Intent cancel = shadowOf(details).getNextStartedActivityForResult().intent;
        while (!CancelAppointmentActivity.class.getName().equals(cancel.getComponent().getClassName())) {
            cancel = shadowOf(details).getNextStartedActivityForResult().intent;
        }
        Activity cancelScreen = Robolectric.buildActivity(CancelAppointmentActivity.class, cancel).setup().get();
        ((EditText) cancelScreen.findViewById(R.id.wp_cancel_appointment_comment)).setText("Feeling better");
        cancelScreen.findViewById(R.id.wp_cancel_appointment_button).performClick();
        return cancelScreen;
    }

    /** A cancel the portal refuses (the clinic no longer lets the patient cancel online) keeps the cancel screen, with the error, and the visit. */
    @Test
    public void aCancelThePortalRefusesKeepsTheVisit() {
        Activity details = openDetails(openList(), "Office Visit", "Dana Lee, MD");
        PortalServer.shared().data().section("appointments").getAsJsonObject().getAsJsonArray("A1001").get(0).getAsJsonObject()
                .addProperty("CancelDirectAllowed", false);
        Activity cancelScreen = cancel(details);
        // The refusal gives the button back, then the toast.
        awaitOnMain(() -> cancelScreen.findViewById(R.id.wp_cancel_appointment_button).isEnabled() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.wp_generic_servererror), ShadowToast.getTextOfLatestToast());
        assertFalse(cancelScreen.isFinishing());
        assertTrue(asked("CancelAppointment", "8101") && !details.isFinishing());
    }

    /** The calendar button, after the reminder question, opens the calendar's new event at the visit's time. */
    @Test
    public void theCalendarButtonAddsTheVisitToTheCalendar() {
        Activity details = openDetails(openList(), "Office Visit", "Dana Lee, MD");
        tap(details.findViewById(R.id.wp_calendar_button));
        confirm();
        awaitOnMain(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent insert = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ZonedDateTime.of(LocalDate.now().plusDays(5), LocalTime.of(9, 30), ZoneId.systemDefault()).toInstant().toEpochMilli(),
                insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertTrue(insert.getBooleanExtra(CalendarContract.Events.HAS_ALARM, false));
    }

    /** Answers the question on screen with its positive button. */
    private static void confirm() {
        awaitOnMain(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Leaving the wait list, once the patient confirms it, takes the visit off the wait list at the portal. */
    @Test
    public void leavingTheWaitListTakesTheVisitOffIt() {
        Activity details = openDetails(openList(), "Dermatology Visit", app.getString(R.string.wp_future_appointment_leave_wait_list_title));
        tap(details.findViewById(R.id.wp_wait_list_detail_leave_button));
        confirm();
        awaitOnMain(() -> asked("RemoveFromWaitList", "WL8131"));
        assertFalse(PortalServer.shared().data().section("appointments").getAsJsonObject().getAsJsonArray("A1001").get(4).getAsJsonObject().has("WaitListEntry"));
        // The details no longer show the visit on the wait list.
        awaitOnMain(() -> !shown(details).contains(app.getString(R.string.wp_future_appointment_leave_wait_list_title)));
    }

    /** A video visit's guests row opens the page of the visit's guests. */
    @Test
    @Config(shadows = PortalWebEngine.class)
    public void theGuestsRowOpensTheParticipantsPage() {
        Activity details = openDetails(openList(), "Video Visit", "1 guest invited");
        text(details.getWindow().getDecorView(), "1 guest invited").performClick();
        showsPage(details, "visits/directlinks", "8132");
    }

    /** The address of a department the portal gives no coordinates for opens in the maps app. */
    @Test
    public void theDepartmentsAddressOpensInTheMapsApp() {
        Intent map = tapInDetails("Lab and Imaging", "9400 Campus Point Dr", R.id.wp_map_button);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=9400%20Campus%20Point%20Dr", map.getDataString());
    }

    /** Declining a wait list offer keeps the visit's time and drops the offer. */
    @Test
    public void decliningAWaitListOfferDropsTheOffer() {
        Activity details = openDetails(openList(), "Dermatology Visit", "Starts at 3:30 PM");
        tap(details.findViewById(R.id.wp_decline_offer_text_view_button));
        awaitOnMain(() -> !shown(details).contains(app.getString(R.string.wp_wait_list_offer_linked_prompt)));
        assertTrue(asked("RespondToWaitListOffer", "<Accept>false</Accept>") && asked("RespondToWaitListOffer", "WL8131"));
        assertTrue(shown(details).contains("Starts at 3:30 PM"));
    }

    /** A tapped partner visit asks the portal how it opens and opens its page before the call. */
    @Test
    public void aTappedPartnerVisitOpensThePagePortalGivesForIt() {
        Activity list = openList();
        View row = text(list.getWindow().getDecorView(), "Partner Video Visit");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        awaitOnMain(() -> asked("GetVisitLaunchInfo", "8133") && shadowOf(list).peekNextStartedActivity() != null);
        Intent visit = shadowOf(list).getNextStartedActivity();
        assertEquals(InfinitePreVisitCallActivity.class.getName(), visit.getComponent().getClassName());
        assertTrue(visit.getStringExtra(TitledWebViewActivity.EXTRA_TITLED_WEB_URL).endsWith("/partnervisit"));
    }

    /** Taps the button of the row with the header (a Get Ready row, or a questionnaire in a dialog). */
    private static void tapRow(View root, String header) {
        View row = texts(root, new ArrayList<>()).stream().filter(t -> header.equals(t.getText().toString())).findFirst().orElseThrow();
        while (row.findViewById(R.id.wp_icon_text_button) == null) {
            row = (View) row.getParent();
        }
        tap(row.findViewById(R.id.wp_icon_text_button));
    }

    /** The texts of the dialog on screen, once it shows the text. */
    private static List<String> dialog(String showing) {
        List<String> shown = new ArrayList<>();
        awaitOnMain(() -> {
            shown.clear();
            if (ShadowDialog.getLatestDialog() != null) {
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).forEach(t -> shown.add(t.getText().toString()));
            }
            return shown.contains(showing);
        });
        return shown;
    }

    /** The screen the tap started shows the portal's page (its mode, lower case) for the visit. */
    private static void showsPage(Activity from, String page, String csn) {
        ComponentActivity screen = (ComponentActivity) AppUser.next(from);
        WebView view = ((MyChartWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0)).getWebView();
        awaitOnMain(() -> String.valueOf(view.getUrl()).toLowerCase().endsWith("/web/" + page));
        assertTrue(PortalServer.shared().requests().stream().anyMatch(r -> r.body != null && r.body.toLowerCase().contains(page) && r.body.contains(csn)));
    }

    /** The Get Ready rows open the visit's eCheck-in, its steps, its copay and its questionnaire, from the portal's data. */
    @Test
    @Config(shadows = PortalWebEngine.class)
    public void theGetReadyRowsOpenTheVisitsPages() {
        Activity details = openDetails(openList(), "Office Visit", "Pre-visit health questionnaire");
        View root = details.getWindow().getDecorView();
        assertTrue(shown(details).containsAll(List.of("Insurance: Done\nMedications: To do", "Amount due: $25.00")));
        tapRow(root, app.getString(R.string.wp_future_appointment_echeckin_title));
        showsPage(details, "echeckin", "8101");
        tapRow(root, app.getString(R.string.wp_future_appointment_echeckin_steps_title));
        showsPage(details, "echeckin/additionalsteps", "8101");
        tapRow(root, app.getString(R.string.wp_future_appointment_copay_title));
        showsPage(details, "copaypayment", "8101");
        tapRow(root, "Pre-visit health questionnaire");
        showsPage(details, "questionnaires", "8101");
    }

    /** A group visit's eCheck-in, copay and questionnaires rows ask which of its appointments; the chosen one's page opens. */
    @Test
    @Config(shadows = PortalWebEngine.class)
    public void aGroupVisitsRowsAskWhichAppointment() {
        Activity details = openDetails(openList(), "Lab and Imaging", app.getString(R.string.wp_future_appointment_questionnaires_detail));
        View root = details.getWindow().getDecorView();
        tapRow(root, app.getString(R.string.wp_future_appointment_echeckin_title));
        assertTrue(dialog(app.getString(R.string.wp_future_appointment_echeckin_dialog_subtitle)).containsAll(List.of("Laboratory", "Radiology")));
        tapRow(root, app.getString(R.string.wp_future_appointment_copay_title));
        dialog(app.getString(R.string.wp_future_appointment_copay_dialog_subtitle));
        View radiology = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Radiology");
        while (!radiology.hasOnClickListeners()) {
            radiology = (View) radiology.getParent();
        }
        radiology.performClick();
        showsPage(details, "copaypayment", "8143");
        tapRow(root, app.getString(R.string.wp_future_appointment_questionnaires_title));
        dialog("Lab questionnaire");
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lab questionnaire");
        showsPage(details, "questionnaires", "8142");
    }

    /** Share hands the visit (its type, time, provider and place) to the app the patient picks. */
    @Test
    public void shareSendsTheVisit() {
        Intent chooser = tapInDetails("Office Visit", "Dana Lee, MD", R.id.wp_share_button);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Office Visit\n") && text.contains("Dana Lee, MD") && text.endsWith("\nFamily Medicine\n9400 Campus Point Dr"));
    }

    /** Checking in from the arrival card of a visit in its arrival window opens the visit's check-in. */
    @Test
    public void theArrivalCardsCheckInOpensTheVisitsCheckIn() {
        assertEquals(AppointmentArrivalCheckInActivity.class.getName(), checkInFromTheArrivalCard().getComponent().getClassName());
    }

    /** The check-in, created again from its saved state as when the phone turns, lays its new views out around the system bars. */
    @Test
    @Config(shadows = PortalWebEngine.class)
    public void theCheckInLaysItsViewsOutAgainWhenRecreated() {
        Intent checkInIntent = checkInFromTheArrivalCard();
        Bundle saved = new Bundle();
        Robolectric.buildActivity(AppointmentArrivalCheckInActivity.class, checkInIntent).setup().saveInstanceState(saved);
        Activity checkIn = Robolectric.buildActivity(AppointmentArrivalCheckInActivity.class, checkInIntent).create(saved).get();
        ViewCompat.dispatchApplyWindowInsets(checkIn.findViewById(R.id.wp_root_component_view), new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 60, 0, 0)).build());
        assertEquals(60, checkIn.findViewById(R.id.wp_sudo_status_bar).getLayoutParams().height);
    }

    /** Taps the check-in on the arrival card of a visit in its arrival window: what the tap started. */
    private Intent checkInFromTheArrivalCard() {
        PortalServer.shared().data().section("appointments").getAsJsonObject().getAsJsonArray("A1001").add(JsonParser.parseString(
                "{\"Csn\": \"8105\", \"MinutesFromNow\": 20, \"VisitType\": \"Lab Visit\", \"IsUserInitiatedArrivalAllowed\": true,"
                + " \"ShowOnlyArrivalTime\": true, \"ArrivalDateTime\": \"" + DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").format(ZonedDateTime.now().plusMinutes(10))
                + "\", \"Department\": {\"ID\": \"D10\", \"Name\": \"Family Medicine\"}}"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        Activity details = openDetails(openList(), "Lab Visit", app.getString(R.string.wp_future_appointment_arrival_button));
        tap(details.findViewById(R.id.wp_check_in_status_action_button));
        return shadowOf(details).getNextStartedActivity();
    }
}
