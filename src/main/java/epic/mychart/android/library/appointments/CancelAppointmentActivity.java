/*
 * Shows one appointment with a comment box and a single button; a tap sends either a direct cancel
 * or a cancel request through AppointmentService, depending on the flag the launching intent
 * carries. createIntent packs the appointment and the flag, and onCreate reads them back,
 * finishing at once when the appointment is missing. The button stays disabled while a call is in
 * flight and is enabled again only on failure. On success onDone sets the result the caller reads
 * and closes the screen.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.IntentCompat;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.ErrorInfo;

import java.util.ArrayList;

/**
 * Cancels an appointment, or asks the clinic to cancel it, with the patient's reason. The result
 * is 101 when the appointment was canceled (its csn in "extras_canceled_appts") and 102 when the
 * request was sent.
 */
public class CancelAppointmentActivity extends AppCompatActivity {

    /**
     * Keys for the two extras that createIntent writes and onCreate reads; the two places must use
     * the same keys.
     */
    private static final String EXTRA_APPOINTMENT = "CancelAppointmentActivity#EXTRA_APPOINTMENT";
    private static final String EXTRA_IS_DIRECT = "CancelAppointmentActivity#EXTRA_IS_DIRECT";
    /**
     * Result codes for the caller: 101 comes with a data intent, 102 comes with none.
     */
    static final int RESULT_CANCELED_APPOINTMENT = 101;
    static final int RESULT_REQUEST_SENT = 102;

    /**
     * Both fields are set once in onCreate and read later by the click handler and onDone.
     */
    private Appointment appointment;
    private boolean isDirect;

    /**
     * @param isDirect true when the patient may cancel the appointment at once, false to send a
     *                 cancel request
     */
    public static Intent createIntent(Context context, Appointment appointment, boolean isDirect) {
        Intent intent = new Intent(context, CancelAppointmentActivity.class);
        intent.putExtra(EXTRA_APPOINTMENT, appointment);
        intent.putExtra(EXTRA_IS_DIRECT, isDirect);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_apt_cancel_appointment);
        setTitle(R.string.wp_cancel_appointment_title);
        // A missing extra gives null and ends the activity below; a missing flag falls back to
        // false, which means request mode.
        appointment = IntentCompat.getParcelableExtra(getIntent(), EXTRA_APPOINTMENT, Appointment.class);
        isDirect = getIntent().getBooleanExtra(EXTRA_IS_DIRECT, false);
        if (appointment == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.wp_cancel_appointment_visit)).setText(appointment.getDisplayText(this));
        Button button = findViewById(R.id.wp_cancel_appointment_button);
        button.setText(isDirect ? R.string.wp_cancel_appointment_button : R.string.wp_cancel_appointment_request_button);
        button.setOnClickListener(v -> {
            // Disabling before the call keeps a second tap from sending another cancel while the
            // first is running; only onFailed turns it back on.
            v.setEnabled(false);
            // The comment is read when the button is tapped, and empty text is passed on as an
            // empty string.
            String comment = ((EditText) findViewById(R.id.wp_cancel_appointment_comment)).getText().toString();
            AppointmentService.CancelCallback callback = new AppointmentService.CancelCallback() {
                @Override
                public void onCanceled() {
                    onDone();
                }

                @Override
                public void onFailed(ErrorInfo error) {
                    // Re-enabling lets the patient try again; the ErrorInfo is not shown, only the
                    // generic server error text.
                    v.setEnabled(true);
                    Toast.makeText(CancelAppointmentActivity.this, R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                }
            };
            if (isDirect) {
                AppointmentService.cancelAppointment(appointment, comment, callback);
            } else {
                AppointmentService.requestCancelAppointment(appointment, comment, callback);
            }
        });
    }

    private void onDone() {
        if (isDirect) {
            // A one-item list, because the caller's "extras_canceled_appts" extra holds a list of
            // csns.
            ArrayList<String> canceled = new ArrayList<>();
            canceled.add(appointment.getEncounterCsn());
            Intent data = new Intent();
            data.putExtra("extras_isDirCancel", true);
            data.putStringArrayListExtra("extras_canceled_appts", canceled);
            setResult(RESULT_CANCELED_APPOINTMENT, data);
            // A canceled appointment is no longer the one just scheduled.
            BroadcastManager.sendLocalBroadcast(this, "epic.mychart.android.library.broadcast.CancelAppointmentActivity#ACTION_CLEAR_JUST_SCHEDULED_DETAILS");
        } else {
            // No data intent here: a request only reaches the clinic, so no appointment has been
            // canceled yet.
            setResult(RESULT_REQUEST_SENT);
        }
        finish();
    }
}
