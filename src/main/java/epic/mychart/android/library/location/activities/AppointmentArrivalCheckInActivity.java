/*
 * Runs the check-in workflow for one appointment. createIntent packs a patient context and
 * check-in data into the intent. The parent's onCreate passes that intent to loadIntentExtras and
 * then asks createContentFragment for the first screen. Backing out of that first screen reports a
 * cancellation to the callback held by AppointmentLocationManager, and destroying the activity
 * resets that manager's check-in flags.
 */
package epic.mychart.android.library.location.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.fragments.CheckInFragmentFactory;
import epic.mychart.android.library.location.models.CheckInData;

/**
 * An Activity that hosts components and fragments that service the appointment check-in workflow.
 */
public class AppointmentArrivalCheckInActivity extends AppointmentArrivalActivity {

    /**
     * Creates the intent for starting check-in.
     */
    public static Intent createIntent(Context c, PatientContext pc, CheckInData checkInData) {
        Intent i = new Intent(c, AppointmentArrivalCheckInActivity.class);
        // These key strings must match the ones read in loadIntentExtras; a mismatch leaves the
        // fields null and the activity finishes during creation.
        i.putExtra("patientContext", pc);
        i.putExtra("checkInData", checkInData);
        return i;
    }//end method

    // Intent extra props
    private PatientContext patientContext;
    private CheckInData checkInData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has to run first because it is what calls loadIntentExtras, so only after
        // it can the fields be checked.
        if (patientContext == null || checkInData == null) {
            finish();
        }
    }//end method

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including after the early finish above, so the manager stops
        // counting check-in as in progress and may prompt for it again.
        AppointmentLocationManager.setCheckInInProgress(false);
        AppointmentLocationManager.setCanPromptForCheckIn(true);
    }//end method

    @Override
    public void loadIntentExtras(Intent intent) {
        if (intent.hasExtra("patientContext")) {
            patientContext = intent.getParcelableExtra("patientContext");
        }
        if (intent.hasExtra("checkInData")) {
            checkInData = intent.getParcelableExtra("checkInData");
        }
    }//end method

    @Override
    public Fragment createContentFragment() {
        return CheckInFragmentFactory.createFragment(patientContext, checkInData);
    }//end method

    @Override
    public UserContext getUserContext() {
        return patientContext;
    }//end method

    @Override
    public void onCheckInCancelled() {
        AppointmentLocationManager.CheckInCallback callback = AppointmentLocationManager.getCheckInCallback();
        if (callback != null) {
            callback.didCancelCheckInWorkflow();
        }
    }//end method

    @Override
    public boolean allowPopUpInterruptions() {
        return false;
    }//end method
}//end class
