package epic.mychart.android.library.appointments;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import epic.mychart.android.library.R;
import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import portalserver.PortalServer;

/**
 * E14/E15: the patient's upcoming appointments come from the portal; canceling one (with a reason)
 * takes it off the next list, and a visit the clinic doesn't let the patient cancel stays.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelAppointmentTest {

    @Before
    public void signIn() {
        PortalServer.shared().reset();
        SignedInLibrary.signIn("1001", "pat");
    }

    @After
    public void signOut() {
        MyChartSession.end();
    }

    private static List<String> upcomingCsns() {
        List<Appointment> loaded = new ArrayList<>();
        List<ErrorInfo> failed = new ArrayList<>();
        AppointmentService.getFutureAppointments(new AppointmentService.AppointmentListCallback() {
            @Override
            public void onLoaded(List<Appointment> appointments) {
                loaded.addAll(appointments);
                failed.add(null);
            }

            @Override
            public void onFailed(ErrorInfo error) {
                failed.add(error);
            }
        });
        awaitOnMain(() -> !failed.isEmpty());
        List<String> csns = new ArrayList<>();
        for (Appointment appointment : loaded) {
            csns.add(appointment.getEncounterCsn());
        }
        return csns;
    }

    private static Appointment upcoming(String csn) {
        List<Appointment> found = new ArrayList<>();
        AppointmentService.getFutureAppointments(new AppointmentService.AppointmentListCallback() {
            @Override
            public void onLoaded(List<Appointment> appointments) {
                for (Appointment appointment : appointments) {
                    if (csn.equals(appointment.getEncounterCsn())) {
                        found.add(appointment);
                    }
                }
            }

            @Override
            public void onFailed(ErrorInfo error) {
            }
        });
        awaitOnMain(() -> !found.isEmpty());
        return found.get(0);
    }

    private static Activity cancel(Appointment appointment, boolean isDirect) {
        Activity screen = Robolectric.buildActivity(CancelAppointmentActivity.class,
                CancelAppointmentActivity.createIntent(RuntimeEnvironment.getApplication(), appointment, isDirect)).setup().get();
        ((EditText) screen.findViewById(R.id.wp_cancel_appointment_comment)).setText("Feeling better");
        screen.findViewById(R.id.wp_cancel_appointment_button).performClick();
        return screen;
    }

    @Test
    public void aCanceledAppointmentIsGoneFromTheNextList() {
        assertTrue(upcomingCsns().containsAll(List.of("8101", "8102")));

        Activity screen = cancel(upcoming("8101"), true);
        awaitOnMain(screen::isFinishing);
        assertEquals(CancelAppointmentActivity.RESULT_CANCELED_APPOINTMENT, shadowOf(screen).getResultCode());
        assertEquals(List.of("8101"), shadowOf(screen).getResultIntent().getStringArrayListExtra("extras_canceled_appts"));
        assertFalse(upcomingCsns().contains("8101"));
        assertTrue(upcomingCsns().contains("8102"));
    }

    @Test
    public void aVisitTheClinicDoesNotLetThePatientCancelStays() {
        Activity screen = cancel(upcoming("8102"), true);
        awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.wp_generic_servererror), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.wp_cancel_appointment_button).isEnabled());
        assertTrue(upcomingCsns().containsAll(List.of("8101", "8102")));
    }
}
