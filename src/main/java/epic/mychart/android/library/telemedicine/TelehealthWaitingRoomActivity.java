/*
 * Shows the appointment of a video visit while the patient waits; the Appointment arrives as a
 * parcelable extra from createIntent. Leaving the screen by the user's choice posts a video visit
 * notification. Returning cancels the notification with the id R.id.wp_VideoCallNotification.
 */
package epic.mychart.android.library.telemedicine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.IntentCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.utilities.NotificationUtil;

/**
 * The video visit's waiting room: the patient waits here for the provider. While the patient is
 * away from it, an ongoing notification leads back.
 */
public class TelehealthWaitingRoomActivity extends AppCompatActivity {

    /**
     * Key shared by createIntent and onCreate.
     */
    private static final String EXTRA_APPOINTMENT = "TelehealthWaitingRoomActivity#EXTRA_APPOINTMENT";

    private Appointment appointment;

    public static Intent createIntent(Context context, Appointment appointment) {
        Intent intent = new Intent(context, TelehealthWaitingRoomActivity.class);
        intent.putExtra(EXTRA_APPOINTMENT, appointment);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_telehealth_waiting_room);
        setTitle(R.string.wp_videovisit_waitroom_title);
        appointment = IntentCompat.getParcelableExtra(getIntent(), EXTRA_APPOINTMENT, Appointment.class);
        // Without an appointment the screen closes before its text is set, leaving appointment
        // null, which onUserLeaveHint checks.
        if (appointment == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.wp_waiting_room_visit)).setText(appointment.getDisplayText(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in the waiting room: the notification that leads here is no longer needed.
        NotificationManagerCompat.from(this).cancel(R.id.wp_VideoCallNotification);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Android calls this when the user leaves by choice, such as pressing Home. No
        // notification is posted while finishing or when onCreate found no appointment.
        if (appointment != null && !isFinishing()) {
            NotificationUtil.sendVideoVisitNotification(this, appointment);
        }
    }
}
