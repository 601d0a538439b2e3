/*
 * Hosts one readings-entry fragment in a generic fragment container and passes picker, reload and
 * save events from the activity into it. onCreate reads the intent extras (flowsheet, date,
 * row-to-reading map, read-only flag and an optional "id" query parameter), and initContent uses
 * those fields to choose the title and to build or reattach the fragment. The fragment is created
 * in one of three modes: by query id, for an existing date with its readings, or as a blank entry
 * for the flowsheet. A back press with unsaved changes asks the user to save or discard, and a
 * successful save reloads web views and finishes with RESULT_OK.
 */
package epic.mychart.android.library.trackmyhealth.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.TimePickerFragment;
import epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * An Activity for launching the AddFlowsheetReadingsFragment
 */
public class AddFlowsheetReadingsActivity extends TitledMyChartActivity implements DatePickerFragment.DatePickerListener, TimePickerFragment.TimeSetCallback, AddFlowsheetReadingsFragment.OnReadingsChangedListener {


    /**
     * The hosted fragment. Every forwarding method below checks that it is non-null and added
     * before calling into it, so events that arrive while it is absent or detached are dropped.
     */
    private AddFlowsheetReadingsFragment readingsFragment;
    private Flowsheet flowsheet;
    private boolean readOnly; // If true, we should show a read-only state rather than allowing the user to submit
    /**
     * Raw map taken from the intent. A non-empty map means edit mode for the title. It is null
     * whenever createIntent received a null or empty map, because the extra is only written when
     * the map has entries.
     */
    private HashMap readingIdMap; // Maps row IDs to their readings
    /**
     * Stays -1 when no date extra was sent. createFragment uses the date only when it is greater
     * than 0, so -1 or 0 falls through to a blank entry for the flowsheet.
     */
    private long dateMillis = -1; // The associated date passed in

    /**
     * Taken from the last query parameter whose name equals "id", ignoring case. usingQueryId is
     * set only when this value is non-empty, and it then takes precedence over the flowsheet and
     * the date.
     */
    private String queryId;
    private boolean usingQueryId = false;

    @Override
    protected void initContent() {
        // Example: a map with two entries and readOnly true gives the read-only edit title. A null
        // or empty map gives the add title whatever readOnly holds.
        boolean isEdit = readingIdMap != null && !readingIdMap.isEmpty();
        setTitle(isEdit ? (readOnly ? R.string.wp_flowsheet_edit_readings_title_readonly : R.string.wp_flowsheet_edit_readings_title) : R.string.wp_flowsheet_add_readings_title);

        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment already in the container, for example after the activity is recreated,
        // so a second copy is not added.
        readingsFragment = (AddFlowsheetReadingsFragment)fm.findFragmentById(R.id.wp_general_fragment_container);
        if (readingsFragment == null) {
            readingsFragment = createFragment();
        }

        // A newly created fragment is not yet attached, so it is added here. A reused fragment
        // that is already added is left as it is.
        if (!readingsFragment.isAdded()) {
            fm.beginTransaction().add(R.id.wp_general_fragment_container, readingsFragment).commit();
        }
    }

    /**
     * Precedence is query id, then date, then plain flowsheet. Example: an intent from the
     * five-argument createIntent carries a positive epoch time, so the fragment gets that Date,
     * the reading map and the read-only flag.
     */
    private AddFlowsheetReadingsFragment createFragment() {
        if (usingQueryId) {
            return AddFlowsheetReadingsFragment.newInstanceForEpisode(queryId);
        } else if (dateMillis > 0) {
            Date date = new Date(dateMillis);
            return AddFlowsheetReadingsFragment.newInstance(flowsheet, date, readingIdMap, readOnly);
        } else {
            return AddFlowsheetReadingsFragment.newInstanceForFlowsheet(flowsheet);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back is intercepted only when the attached fragment reports unsaved changes. Returning
        // true consumes the press and leaves the screen open behind the dialog.
        if (readingsFragment != null && readingsFragment.isAdded() && readingsFragment.hasUnsavedChanges()) {
            AlertDialogHelper.showDialog(
                    this,
                    0,
                    R.string.wp_flowsheet_unsaved_changes,
                    R.string.wp_flowsheet_unsaved_changes_save,
                    R.string.wp_flowsheet_unsaved_changes_discard,
                    new AlertDialogHelper.AlertDialogListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                            // Save delegates to the fragment and does not finish here. The screen
                            // closes only when the fragment later calls onReadingsSaved or
                            // onReadingsSavedWithNotice.
                            readingsFragment.onConfirmed();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {
                            // Discard closes the screen without setting a result.
                            finish();
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    }
            );
            return true;
        }

        return super.handleBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    public boolean onTimeSet(TimePickerFragment timePickerFragment, int hour, int minute) {
        // A negative hour or minute is ignored. The callback still returns true either way.
        if (hour >= 0 && minute >= 0 && readingsFragment != null && readingsFragment.isAdded()) {
            readingsFragment.onTimeSet(hour, minute);
        }

        return true;
    }

    @Override
    public boolean onDateSet(DatePickerFragment datePickerFragment, int year, int month, int day) {
        // Months are zero-based for Calendar, so month 0 is accepted, while year and day must be
        // positive.
        if (year > 0 && month >= 0 && day > 0) {
            if (readingsFragment != null && readingsFragment.isAdded()) {
                // Calendar.set(year, month, day) replaces only the date fields, so the hour and
                // minute of the current moment carry over into the Date passed to the fragment.
                Calendar cal = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
                cal.set(year, month, day);
                Date date = cal.getTime();
                readingsFragment.onDateSet(date);
            }
        }

        return true;
    }

    @Override
    public void setLoadingState(boolean showProgressView) {
        if (readingsFragment != null && readingsFragment.isAdded()) {
            // The loading-state request is routed to the fragment as a picker-dismissed event
            // carrying the same flag.
            readingsFragment.onPickerDismissed(showProgressView);
        }
    }

    @Override
    public void onReloadRequested() {
        if (readingsFragment != null && readingsFragment.isAdded()) {
            // A reload request makes the fragment restore its locale rather than fetch data again.
            readingsFragment.restoreLocale();
        }
    }

    @Override
    public void onReadingsSaved() {
        // Web views are reloaded so other screens can show the new readings, then the caller
        // receives RESULT_OK.
        WebViewUtil.reloadWebViews(this);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onReadingsSavedWithNotice() {
        WebViewUtil.reloadWebViews(this);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onReadingsFailed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phone layouts are locked to portrait; other layouts keep their current orientation.
        if (DeviceUtil.isPhoneLayout(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        flowsheet = intent.getParcelableExtra(EXTRA_FLOWSHEET);
        // Defaults to -1 when the extra is missing, as with the two-argument createIntent.
        dateMillis = intent.getLongExtra(EXTRA_DATE, -1);
        // Null when the extra is absent, which leaves the title in add mode.
        readingIdMap = (HashMap)intent.getSerializableExtra(EXTRA_ROW_ID_READING_MAP);
        readOnly = intent.getBooleanExtra(EXTRA_ROW_READONLY, false);

        // When several "id" parameters are present, the last one wins.
        ArrayList<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");
        if (queryParameters != null && !queryParameters.isEmpty()) {
            for (Parameter parameter : queryParameters) {
                if ("id".equalsIgnoreCase(parameter.getName())) {
                    queryId = parameter.getValue();
                }
            }

            // Without a usable id, the screen falls back to the flowsheet and closes if there is
            // none. finish does not return early, so onCreate still reaches its end.
            if (queryId == null || queryId.isEmpty()) {
                if (flowsheet == null) {
                    finish();
                }
            } else {
                usingQueryId = true;
            }
        } else if (flowsheet == null) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is finishing, the fragment is removed so it is not kept in the
        // fragment manager.
        if (isFinishing() && readingsFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().remove(readingsFragment).commit();
        }
    }

    /**
     * These keys are package-private, so classes in the same package can read or write these
     * extras directly.
     */
    static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity#EXTRA_FLOWSHEET";
    static final String EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity#EXTRA_DATE";
    static final String EXTRA_ROW_ID_READING_MAP = "epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity#EXTRA_ROW_ID_READING_MAP";
    static final String EXTRA_ROW_READONLY = "epic.mychart.android.library.trackmyhealth.activities.AddFlowsheetReadingsActivity#EXTRA_ROW_READONLY";

    /**
     * Creates an intent to launch this activity to edit readings for a given date
     * @param context the context to launch the activity from
     * @param flowsheet the flowsheet being edited
     * @param readingDate the date of the readings being edited
     * @param readings the readings for the date
     * @param readOnly True if we should show a read-only view, rather than allowing the user to save.
     * @return an intent to launch the activity
     */
    public static Intent createIntent(Context context, Flowsheet flowsheet, Date readingDate, HashMap readings, boolean readOnly) {
        Intent intent = new Intent(context, AddFlowsheetReadingsActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        // readingDate must be non-null, because its time is read right away.
        intent.putExtra(EXTRA_DATE, readingDate.getTime());
        // An empty map is not stored, so the screen opens with the add title even though a date is
        // given.
        if (readings != null && !readings.isEmpty()) {
            intent.putExtra(EXTRA_ROW_ID_READING_MAP, readings);
        }
        intent.putExtra(EXTRA_ROW_READONLY, readOnly);

        return intent;
    }

    /**
     * Creates an intent to launch this activity to add readings to a flowsheet
     * @param context the context to launch the activity from
     * @param flowsheet the flowsheet to add readings to
     * @return an intent to launch the activity
     */
    public static Intent createIntent(Context context, Flowsheet flowsheet) {
        // No date extra is written, so dateMillis stays -1 and a blank entry for the flowsheet is
        // created.
        Intent intent = new Intent(context, AddFlowsheetReadingsActivity.class);
        intent.putExtra(EXTRA_FLOWSHEET, flowsheet);
        return intent;
    }

    ///
    /// TitledMyChartActivity Inherited Methods That Aren't Needed Here
    ///

    @Override
    protected void onLoadContent() {

    }

    @Override
    protected void onShowContent() {

    }

    @Override
    protected Object getRootModel() {
        return null;
    }

    @Override
    protected void onPreCreateHook(Bundle bundle) {

    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected boolean isNavigationVisible() {
        return false;
    }

    @Override
    protected boolean isSaveEnabled(Object o) {
        return false;
    }

    @Override
    protected void onRestoreState(Bundle bundle) {

    }
}
