package epic.mychart.android.library.trackmyhealth.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.core.locales.FormatterUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customadapters.CustomListAdapter;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.fragments.TimePickerFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.graphics.GraphLegend;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetRowValueType;
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues;
import epic.mychart.android.library.trackmyhealth.listeners.FlowsheetListener;
import epic.mychart.android.library.trackmyhealth.listeners.ReadingsListener;
import epic.mychart.android.library.trackmyhealth.listeners.SaveListener;
import epic.mychart.android.library.trackmyhealth.models.CustomListOption;
import epic.mychart.android.library.trackmyhealth.models.DummyRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetFakeMetadataRow;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetFakeMetadataRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetInsulinRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRow;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowGroup;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetTwoRowsWithReadings;
import epic.mychart.android.library.trackmyhealth.models.GetReadingsResponse;
import epic.mychart.android.library.trackmyhealth.supportclasses.EpisodeReadingCache;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetDataLoader;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetHelper;
import epic.mychart.android.library.utilities.AccountColorUtils;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link MyChartFragment} subclass that supports the addition of Flowsheet readings. A bundle needs to be passed
 * using the newInstance method implementation that correctly sets up the Flowsheet info.
 * See {@link #newInstance(Flowsheet, Date, HashMap, boolean)}.
 */
public class AddFlowsheetReadingsFragment extends MyChartFragment {

    private static final String EXTRA_EPISODE_ID = "epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment#EXTRA_EPISODE_ID";
    private static final String EXTRA_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment#EXTRA_FLOWSHEET";
    private static final String EXTRA_DATE = "epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment#EXTRA_DATE";
    private static final String EXTRA_ROW_ID_READING_MAP = "epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment#EXTRA_ROW_ID_READING_MAP";
    private static final String EXTRA_ROW_READONLY = "epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment#EXTRA_ROW_READONLY";
    private static final String DO_NOT_SHOW_AGAIN = "epic.mychart.android.library.trackmyhealth.fragments.AddFlowsheetReadingsFragment#KEY_NOT_SHOW_AGAIN";
    // Number of reading pages loaded before the user is told that loading stopped early.
    private static final int LOADED_IDS_MAX = 5;

    /* Module variables */
    //UI elements
    private View scrollView;
    private TextView bannerText;
    private TextView instructionsText;
    private View dateRootView;
    private TextView dateText;
    private LinearLayout rowsContainer;
    private CoreButton deleteButton;
    private View loadingView;
    private TextView loadingMessage;
    private Date selectedDate = null;
    private final Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());

    private boolean pickingTime;
    private boolean timeJustSet;
    private boolean loadingByEpisodeId;
    @Nullable private String episodeId;
    private boolean deletingReadings;
    private OnReadingsChangedListener listener;
    private Flowsheet flowsheet;
    // Existing readings for the selected date, by row id.
    private final Map readingsByRowId = new HashMap<>();
    // Maps row ids to the position of the custom list option chosen by the user.
    private final Map customListIndexByRowId = new HashMap<>();
    // Keeps a map of row ids to the user entered values, eg "99.9" for numeric or "123" for string.
    private final Map valuesByRowId = new HashMap<>();
    // Keeps a map of row ids to their user entered times (only used for date-only flowsheets).
    private final Map timesByRowId = new HashMap<>();
    // Keeps a map of row ids to their actual FlowsheetRow object for easy lookups
    private final Map rowsById = new HashMap<>();
    // Keeps a map of row ids to the TextView UI element showing the value in that row.
    private final Map valueViewsByRowId = new HashMap<>();
    // Keeps a map of row ids to the indicator TextView shown while a custom list row has no value.
    private final Map emptyViewsByRowId = new HashMap<>();

    // we need to keep these for the onPickerDismissed methods, since those are split over two UI elements.
    private TextView savedFocusView;
    private TextView pendingValueText;
    private TextView pendingEmptyText;
    // Set when a custom list dialog is active.
    @Nullable private AlertDialog customListDialog;
    private boolean readOnly;
    private Locale originalLocale;
    private boolean hasChanges;
    private boolean pendingTimeForValue;
    private View focusedEditor;
    // indicates the last form of user input was still valid, or the user is entering new data
    private boolean inputValid = true;
    // the button that triggered the time picker, so we can set up its text
    private TextView timeTargetView;
    // the current row we're getting time data for
    private FlowsheetRowWithReadings pendingReadings;
    // the combined insulin row, split into its two rows while this page is shown
    private FlowsheetInsulinRowWithReadings insulinRow;
    private final AtomicBoolean saving = new AtomicBoolean(false);
    private int pageCount = 0;
    private float lastFontScale = -1f;

    private boolean hasRowInstructions;

    /**
     * Fills the episode's cached row list from the flowsheet's groups. Each group can get a
     * header, systolic and diastolic become one combined row, bolus and basal insulin become one
     * combined row, and every other row is added as it is. The cache is written only when it is
     * empty, so later visits reuse the rows already there.
     */
    private void buildRowsFromFlowsheet() {
        // Rows are only added to the cache when it has none yet
        boolean hasCachedRows = !EpisodeReadingCache.getRowList(flowsheet.getEpisodeId()).isEmpty();
        // Building a hash map of all rows so that we can get each row by id in O(1)
        HashMap<String, FlowsheetRow> rowMap = new HashMap<>();
        for (FlowsheetRow tempRow : (List<FlowsheetRow>) flowsheet.getRows()) {
            rowMap.put(tempRow.getId(), tempRow);
        }

        for (FlowsheetRowGroup rowGroup : (List<FlowsheetRowGroup>) flowsheet.getRowGroups()) {
            if (flowsheet.shouldShowGroupHeaders()) {
                // A naked group gets the generic header text instead of its own name.
                String headerText = (rowGroup.isNakedGroup()?getString(R.string.wp_flowsheet_naked_group):rowGroup.getName());
                if (!hasCachedRows){
                    EpisodeReadingCache.addRow(flowsheet.getEpisodeId(), new DummyRowWithReadings(headerText));
                }
            }
            FlowsheetRowWithReadings systolicRow = null;
            FlowsheetRowWithReadings diastolicRow = null;
            FlowsheetRowWithReadings bolusInsulinRow = null;
            FlowsheetRowWithReadings basalInsulinRow = null;
            for (String rowId : (List<String>) rowGroup.getRowIds()) {
                FlowsheetRowWithReadings currentRow = new FlowsheetRowWithReadings(rowMap.get(rowId));
                // A systolic or diastolic row is cached only as part of the combined pair. The
                // pair is built once both rows have been seen in the same group. The insulin pair
                // below works the same way.
                if (flowsheet.hasBloodPressure() && (currentRow.isSystolic() || currentRow.isDiastolic())) {
                    if (currentRow.isSystolic()) {
                        systolicRow = currentRow;
                    } else {
                        diastolicRow = currentRow;
                    }

                    if (systolicRow != null && diastolicRow != null) {
                        FlowsheetTwoRowsWithReadings flowsheetTwoRowsWithReadings = new FlowsheetTwoRowsWithReadings(systolicRow,
                                diastolicRow,
                                "52885287",
                                getString(R.string.wp_flowsheet_blood_pressure));
                        if (!hasCachedRows) {
                            EpisodeReadingCache.addRow(flowsheet.getEpisodeId(), flowsheetTwoRowsWithReadings);
                            continue;
                        }
                    }
                } else if (flowsheet.hasInsulin() && (currentRow.isBolusInsulin() || currentRow.isBasalInsulin())) {
                    if (currentRow.isBolusInsulin()) {
                        bolusInsulinRow = currentRow;
                    } else {
                        basalInsulinRow = currentRow;
                    }

                    if (bolusInsulinRow != null && basalInsulinRow != null) {
                        FlowsheetInsulinRowWithReadings flowsheetInsulinRowWithReadings = new FlowsheetInsulinRowWithReadings(bolusInsulinRow,
                                basalInsulinRow, getString(R.string.wp_trackmyhealth_insulin_delivery), "");
                        if (!hasCachedRows) {
                            EpisodeReadingCache.addRow(flowsheet.getEpisodeId(), flowsheetInsulinRowWithReadings);
                            continue;
                        }
                    }
                } else if (!hasCachedRows) {
                    EpisodeReadingCache.addRow(flowsheet.getEpisodeId(), currentRow);
                }
            }
        }
    }

    /**
     * Creates a view for each reading that exists for this flowsheet point
     */
    private void addReadingCells() {
        // Check for instructions...
        for (FlowsheetRow row : (List<FlowsheetRow>) flowsheet.getRows()) {
            // hasRowInstructions must be settled before any row is bound, because bindInfoIcon
            // reads it to choose between GONE and INVISIBLE.
            if(!StringUtils.isNullOrWhiteSpace(row.getInstructions())) {
                hasRowInstructions = true;
                break;
            }
        }
        // Add each new flowsheet row to the view
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        // The metadata and insulin changes made to this list are reverted in onStop. onStop
        // fetches the episode's row list again and undoes both.
        List<FlowsheetRowWithReadings> readingMap = EpisodeReadingCache.getRowList(flowsheet.getEpisodeId());
        // We need to add the metadata rows for new readings to the reading map. They'll be removed from this copy onStop.
        addMetadataRows(getContext(), readingMap);
        // If this is a TMH flowsheet, we need to split up the insulin readings that exist as a single row
        // right now into two rows, one for basal and one for bolus. We'll join them back together onStop.
        splitInsulinRow(readingMap);
        for (final FlowsheetRowWithReadings row : readingMap) {
            if (row instanceof DummyRowWithReadings) {
                addSectionHeader(row, layoutInflater);
            } else {
                View flowsheetReadingRowView = layoutInflater.inflate(R.layout.wp_tmh_add_reading_cell, rowsContainer, false);

                // Set up template
                ImageView infoImageView = (ImageView)flowsheetReadingRowView.findViewById(R.id.wp_flowsheet_row_more_info);
                TextView rowNameTextView = (TextView) flowsheetReadingRowView.findViewById(R.id.wp_flowsheet_row_name);
                TextView rowTimeText = (TextView) flowsheetReadingRowView.findViewById(R.id.wp_flowsheet_row_time);
                EditText rowReadingEditText = (EditText) flowsheetReadingRowView.findViewById(R.id.wp_flowsheet_row_reading);
                TextView rowReadingText = (TextView) flowsheetReadingRowView.findViewById(R.id.wp_flowsheet_row_reading_noneditable);
                TextView rowReadingHyphenText = (TextView) flowsheetReadingRowView.findViewById(R.id.wp_flowsheet_row_reading_slash);
                EditText rowReadingEditText2 = (EditText) flowsheetReadingRowView.findViewById(R.id.wp_flowsheet_row_reading2);
                TextView rowReadingText2 = (TextView) flowsheetReadingRowView.findViewById(R.id.wp_flowsheet_row_reading2_noneditable);
                TextView rowUnitText = (TextView) flowsheetReadingRowView.findViewById(R.id.wp_flowsheet_row_reading_unit);
                // this view and the slash next to the reading are pure decoration within the row and thus
                // should not have accessibility focus.
                flowsheetReadingRowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                rowReadingHyphenText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                // TalkBack reads the name, then the info icon, then the value.
                ViewCompat.setAccessibilityDelegate(infoImageView, new AccessibilityDelegateCompat(){
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        info.setTraversalAfter(rowNameTextView);
                        super.onInitializeAccessibilityNodeInfo(host, info);
                    }
                });
                ViewCompat.setAccessibilityDelegate(rowReadingEditText, new AccessibilityDelegateCompat(){
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        info.setTraversalAfter(infoImageView);
                        super.onInitializeAccessibilityNodeInfo(host, info);
                    }
                });

                //Bind views

                // Row info
                bindInfoIcon(row, infoImageView);

                // Row name
                rowNameTextView.setText(row.getName());

                // For date-only flowsheets, add time blocks
                bindTimeView(row, rowTimeText);

                // Row reading values
                FlowsheetReading reading = ((FlowsheetReading)readingsByRowId.get(row.getRowId()));
                if (row.isCustomList()) {
                    bindEmptyReading(row, reading, flowsheetReadingRowView, rowUnitText, rowReadingHyphenText, rowTimeText);
                } else {
                    bindRowNote(row, rowUnitText);

                    bindEditableReading(row, reading, flowsheetReadingRowView, rowNameTextView, rowTimeText, rowReadingEditText, rowReadingText, rowReadingHyphenText, rowReadingEditText2, rowReadingText2, rowUnitText);
                }

                // Add this row information to the parent
                rowsContainer.addView(flowsheetReadingRowView);
            }
        }
    }

    /**
     * Displays a snackbar notifying the user that existing readings are not editable for the selected date.
     */
    private void showNoneditableSnackbar() {
        // We show it as a snack bar since there is no other indication immediately that this is a non-editable page.
        String formattedDateString = DateUtil.formatDate(getContext(), selectedDate, DateUtil.DateFormatType.LONG);
        String instructionString = getString(R.string.wp_flowsheet_noneditable_readings_exist_message, formattedDateString);
        // It needs to be an indefinite length snackbar, otherwise it will get dismissed the first time the user
        // looks at it, which isn't long enough since they need to navigate back to see the readings anyway.
        Snackbar snackbar = Snackbar.make(dateRootView, instructionString, Snackbar.LENGTH_INDEFINITE);
        TextView textView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        snackbar.show();
    }

    /**
     * Rebuilds the cached map of row ids to the instant of their latest reading.
     */
    private void syncReadingMap() {
        // Sync the reading map
        Map readingMap = EpisodeReadingCache.getRowMap(flowsheet.getEpisodeId());
        readingMap.clear();
        List<FlowsheetReading> readings = (List<FlowsheetReading>) (List) EpisodeReadingCache.getReadings(flowsheet.getEpisodeId());
        if (readings != null) {
            // Walks from the newest end of the oldest-first list, so the first reading seen for a
            // row is its latest and later ones are skipped. Example: readings for one row at 8:00
            // and 9:00 leave that row mapped to 9:00.
            for (int i = readings.size() - 1; i >= 0; i--) {
                FlowsheetReading reading = readings.get(i);
                if (!readingMap.containsKey(reading.getRowId())) {
                    readingMap.put(reading.getRowId(), reading.getInstant());
                }
            }
        }
    }

    /**
     * Whether there is any non-metadata (fake row) readings added
     */
    private boolean hasNonMetadataRows() {
        // A value whose row id is unknown counts as a real value, because null is not a
        // FlowsheetFakeMetadataRow.
        for (Object k : valuesByRowId.keySet()) {
            // Get the FlowsheetRow
            if (!(rowsById.get(k) instanceof FlowsheetFakeMetadataRow))
                return true;
        }
        return false;
    }

    /**
     * Looks for an entered value without a time.
     *
     * @return the date only error for the first missing time found,
     * returns null if no missing time was found.
     */
    private String findMissingTimeError() {
        // Values for unknown row ids are skipped. When several rows lack a time, the map's
        // iteration order decides which row is named.
        for (Object k : valuesByRowId.keySet()) {
            Date instant = ((Date) timesByRowId.get(k));
            FlowsheetRow row = (FlowsheetRow) rowsById.get(k);
            if (instant == null && row != null) {
                return getString(R.string.wp_flowsheet_day_entry_missing_time, row.getName());
            }
        }
        return null;
    }

    /**
     * Validate the readings in the form before saving.
     *
     * @return the error text of the first reading found to be problematic, null if there are no problems
     */
    private String validateReadings() {
        if (!hasNonMetadataRows()) {
            return getString(R.string.wp_flowsheet_add_reading_no_rows);
        }
        if (flowsheet.hasBloodPressure() && !isBloodPressureComplete(valuesByRowId)) {
            return getString(R.string.wp_flowsheet_blood_pressure_incomplete);
        }
        // Look for invalid values before saving
        for (Object entry : valuesByRowId.entrySet()) {
            String rowId = (String) ((Map.Entry) entry).getKey();
            String value = (String) ((Map.Entry) entry).getValue();
            FlowsheetRow row = (FlowsheetRow) rowsById.get(rowId);

            // If a row can not be found we had issues loading this Flowsheet.
            if (row == null) {
                continue;
            }

            // Check the value to make sure it falls in the ranges
            String rangeError = getRangeError(value, row.isNumeric(), row.hasMaxLimit(), row.getMaxLimit(), row.hasMinLimit(), row.getMinLimit(), row.getName(), row.getPrecision());
            if (rangeError != null) {
                return rangeError;
            }
        }
        return null;
    }

    /**
     * Builds a request that clears every existing reading on the page. Each one is resent with a
     * nil value of its row type, its stored instants, its line and IsEdited true.
     */
    private String buildDeleteRequestXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<AddReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><EpisodeID>")
                .append(flowsheet.getEpisodeId()).append("</EpisodeID><Readings>");
        String searchRowId;
        FlowsheetReading formerReading;
        FlowsheetRow row;
        for (Object k : readingsByRowId.entrySet()) {
            searchRowId = (String)((Map.Entry)k).getKey();
            formerReading = (FlowsheetReading)((Map.Entry)k).getValue();
            row = (FlowsheetRow)rowsById.get(searchRowId);

            if (row == null) {
                break;
            }
            if (row instanceof FlowsheetFakeMetadataRow) {
                continue;
            }

            sb.append("<NewFlowsheetReading><RowID>").append(searchRowId).append("</RowID>");
            // Defined to let the server know that these are getting wiped out
            if (row.isStringType()) sb.append("<StringValue i:nil=\"true\"></StringValue>");
            if (row.isNumeric()) sb.append("<NumericValue i:nil=\"true\"></NumericValue>");
            if (row.isCustomList()) sb.append("<CustomListValue><Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\" " +
                    " i:nil=\"true\"></Value></CustomListValue>");

            String newDate = DateUtil.formatDate(getContext(), formerReading.getInstant(),DateUtil.DateFormatType.SERVER);
            sb.append("<InstantTaken>").append(newDate).append("</InstantTaken>");
            sb.append("<OriginalInstantTaken>")
                    .append(DateUtil.formatDate(getContext(), formerReading.getOriginalInstant(), DateUtil.DateFormatType.SERVER))
                    .append("</OriginalInstantTaken>");

            sb.append("<IsEdited>true</IsEdited>");
            sb.append("<Line>").append(formerReading.getLine()).append("</Line></NewFlowsheetReading>");
        }
        sb.append("</Readings></AddReadingsRequest>");
        return sb.toString();
    }

    /**
     * Create and return the XML used in the save operation
     */
    private String buildSaveRequestXml() {
        // Values go out as readings at their row's time. Existing readings that no longer have a
        // value go out as cleared readings with their stored instants and line.
        StringBuilder builder = new StringBuilder();
        builder.append("<AddReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><EpisodeID>")
                .append(flowsheet.getEpisodeId()).append("</EpisodeID><Readings>");

        String rowId;
        String value;
        Date instant;
        FlowsheetRow row;
        FlowsheetReading formerReading;

        // Extract any metadata keys from our user inputs
        Map extractedMetadata = extractFakeMetadata(valuesByRowId);
        // Both maps must lose their metadata rows before the loops below run. Metadata values
        // travel as StrictMetadata on their parent reading. Left in, they would be sent as
        // readings of their own, or, in the second loop, as cleared readings. Note that this
        // changes valuesByRowId and readingsByRowId themselves.
        removeMetadataKeys(readingsByRowId);

        for (Object k : valuesByRowId.entrySet()) {
            rowId = (String)((Map.Entry)k).getKey();
            value = (String)((Map.Entry)k).getValue();
            row = (FlowsheetRow)rowsById.get(rowId);
            formerReading = (FlowsheetReading)readingsByRowId.get(rowId);
            if (row == null) {
                continue;
            }
            // Inside this loop valuesByRowId always contains rowId. So this is true only when the
            // page already had readings and this row was one of them. A row newly filled in beside
            // existing readings is sent with IsEdited false.
            boolean customedited = !hasNoReadings() && (!valuesByRowId.containsKey(rowId) || readingsByRowId.containsKey(rowId));

            builder.append("<NewFlowsheetReading>")
                    .append("<RowID>").append(rowId).append("</RowID>");

            if (row.isStringType()) {
                builder.append("<StringValue>")
                        .append(XmlParserUtils.escapeXml(value, false))
                        .append("</StringValue>");
            }
            if (row.isNumeric()) {
                builder.append("<NumericValue>").append(value).append("</NumericValue>");
            }
            if (row.isCustomList()) {
                builder.append("<CustomListValue>")
                        .append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\">")
                        .append(XmlParserUtils.escapeXml(value, false))
                        .append("</Value>")
                        .append("</CustomListValue>");
            }

            // Use the time chosen for this row if there is one, otherwise the selected date
            String newDate;
            // A row's own time wins. Rows with no entry in timesByRowId use the page's
            // selectedDate.
            if ((instant = (Date)timesByRowId.get(rowId)) == null) {
                newDate = DateUtil.formatDate(getContext(), selectedDate, DateUtil.DateFormatType.SERVER);
            } else {
                newDate = DateUtil.formatDate(getContext(), instant, DateUtil.DateFormatType.SERVER);
            }
            builder.append("<InstantTaken>").append(newDate).append("</InstantTaken>");

            // Edits of an existing reading also send its original instant
            if (!hasNoReadings() && formerReading != null) {
                // OriginalInstantTaken and Line are sent only for rows that already had a reading,
                // which ties the new value to that stored reading.
                newDate = DateUtil.formatDate(getContext(), formerReading.getOriginalInstant(),DateUtil.DateFormatType.SERVER);
                builder.append("<OriginalInstantTaken>").append(newDate).append("</OriginalInstantTaken>");
            }

            builder.append("<IsEdited>").append(customedited).append("</IsEdited>");
            // Set up the line in case this is an user edit
            if (!hasNoReadings() && formerReading != null) {
                builder.append("<Line>").append(formerReading.getLine()).append("</Line>");
            }

            // append any strict metadata requested
            appendMetadataXml(buildMetadataMap(rowId, extractedMetadata), "StrictMetadata", builder);

            builder.append("</NewFlowsheetReading>");
        }

        // If this row was previously there and is now missing from the entered values, it means
        // that the user has deleted this entry instance, and we need to tell the server about it.
        for (Object k : readingsByRowId.entrySet()) {
            rowId = (String)((Map.Entry)k).getKey();
            formerReading = (FlowsheetReading)((Map.Entry)k).getValue();
            row = (FlowsheetRow)rowsById.get(rowId);

            if (valuesByRowId.containsKey(rowId)) {
                continue;
            }
            if (row != null) {
                builder.append("<NewFlowsheetReading>")
                        .append("<RowID>").append(rowId).append("</RowID>");
                // Defined to let the server know that these are getting wiped out
                if (row.isStringType()) {
                    builder.append("<StringValue i:nil=\"true\"></StringValue>");
                }
                if (row.isNumeric()) {
                    builder.append("<NumericValue i:nil=\"true\"></NumericValue>");
                }
                if (row.isCustomList()) {
                    builder.append("<CustomListValue>")
                            .append("<Value xmlns=\"http://schemas.datacontract.org/2004/07/Epic.MyChart.Mobile.DataContracts.Flowsheets2014\"  i:nil=\"true\"></Value>")
                            .append("</CustomListValue>");
                }

                // A cleared reading is identified by its stored instant, original instant and
                // line, not by the page's selectedDate.
                String newDate = DateUtil.formatDate(getContext(), formerReading.getInstant(), DateUtil.DateFormatType.SERVER);
                builder.append("<InstantTaken>").append(newDate).append("</InstantTaken>");
                newDate = DateUtil.formatDate(getContext(), formerReading.getOriginalInstant(), DateUtil.DateFormatType.SERVER);
                builder.append("<OriginalInstantTaken>").append(newDate).append("</OriginalInstantTaken>");
                builder.append("<IsEdited>true</IsEdited>");
                builder.append("<Line>").append(formerReading.getLine()).append("</Line>");
                builder.append("</NewFlowsheetReading>");
            }
        }

        builder.append("</Readings>").append("</AddReadingsRequest>");

        return builder.toString();
    }

    /**
     * Static constructor to get the Fragment the feature defined here
     * @param episodeId The episode id of the flowsheet for which readings should be added
     */
    public static AddFlowsheetReadingsFragment newInstanceForEpisode(@NonNull String episodeId) {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_EPISODE_ID, episodeId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Replaces the combined insulin row with its bolus and basal rows at the same position, bolus
     * first. The combined row is kept in insulinRow so mergeInsulinRow can put it back in onStop.
     * If the list has several combined rows, only the last one found is split.
     */
    private void splitInsulinRow(List<FlowsheetRowWithReadings> readingRows) {
        int insulinRowIndex = -1;
        for (int i = 0; i < readingRows.size(); i++) {
            if (readingRows.get(i) instanceof FlowsheetInsulinRowWithReadings) {
                insulinRow = (FlowsheetInsulinRowWithReadings) readingRows.get(i);
                insulinRowIndex = i;
            }
        }
        if (insulinRowIndex >= 0) {
            readingRows.remove(insulinRowIndex);
            readingRows.add(insulinRowIndex, insulinRow.getBolusReading());
            readingRows.add(insulinRowIndex + 1, insulinRow.getBasalReading());
        }
    }

    private void refreshRowMap() {
        // Does nothing until a flowsheet exists. In episode mode that happens in loadFlowsheet.
        if (flowsheet != null) {
            rowsById.clear();
            for (FlowsheetRow row : (List<FlowsheetRow>) flowsheet.getRows()) {
                rowsById.put(row.getId(), row);
            }
        }
    }

    /**
     * Compares first, then increments. With LOADED_IDS_MAX at 5, calls made while pageCount is 0
     * to 4 return false and the sixth returns true. pageCount must be reset to 0 before each new
     * load.
     */
    private boolean reachedPageLimit() {
        boolean hasReachedLimit = pageCount >= LOADED_IDS_MAX;
        pageCount++;
        return hasReachedLimit;
    }

    private void checkAbnormalValues() {
        List<String> abnormalValues = new ArrayList<>();
        Iterator iterator = valuesByRowId.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String rowId = (String)entry.getKey();
            String value = (String)entry.getValue();

            FlowsheetRow row = (FlowsheetRow)rowsById.get(rowId);

            if (row != null) {
                // Alert thresholds, unlike min and max limits, do not block saving. The names of
                // rows whose numeric value is above the max alert or below the min alert are
                // collected for one confirmation.
                boolean isValueInvalid = row.isNumeric() && FlowsheetHelper.isNumeric(value) && (row.hasMaxAlert() && Double.parseDouble(value) > row.getMaxAlert() || row.hasMinAlert() && Double.parseDouble(value) < row.getMinAlert());
                if (isValueInvalid) {
                    abnormalValues.add(row.getName());
                }
            }
        }

        if (abnormalValues.isEmpty()) {
            // if no abnormal reading found, no further checks, just save the reading.
            saveReadings();
        } else {
            // some abnormal reading found, prompt a warning dialog before saving the readings.
            Map dict = new HashMap();
            dict.put("AbnormalRowNames", joinRowNames(abnormalValues));
            // The custom string receives the row names, joined with the primary list separator, as
            // AbnormalRowNames.
            String title = CustomStrings.getCustomString(getContext(), CustomStrings.StringType.ABNORMAL_FLOWSHEET_READING_ALERT, dict);
            String positiveText = getString(R.string.wp_flowsheet_add_readings_continue_saving);
            String negativeText = getString(R.string.wp_flowsheet_add_readings_go_back);
            AlertDialogHelper.showAlert(getContext(), "", title, positiveText, negativeText, new AlertDialogHelper.AlertDialogListener() {
                @Override
                public void onPositiveClicked(DialogInterface dialog, int which) {
                    saveReadings();
                }

                @Override
                public void onNegativeClicked(DialogInterface dialog, int which) {

                }

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
        }
    }

    /**
     * Finds where readings for selectedDate belong in the cached list, which is kept oldest first.
     * If readings already sit at that instant (or on that day for date-only flowsheets), they are
     * removed from the cache and the index of the first one is returned, so fresh copies from the
     * server can go back in their place. Returns -1 when there is no cache or it is empty.
     */
    private int findInsertIndex() {
        List<FlowsheetReading> readings = (List<FlowsheetReading>) (List) EpisodeReadingCache.getReadings(flowsheet.getEpisodeId());
        if (readings == null) {
            return -1;
        }

        boolean dateOnly = flowsheet.isDateOnly();
        int insertIndex = findInsertPosition(readings, 0, readings.size(), selectedDate, dateOnly);

        // Empty readings
        if (insertIndex < 0) {
            return -1;
        }

        // First index with date before
        if (insertIndex == readings.size()
                || !isSameDate(readings.get(insertIndex).getInstant(), selectedDate, dateOnly)) {
            // No reading matches, so the search result is already the index of the first later
            // reading, or the list size when every reading is earlier.
            return insertIndex;
        }

        // Remove readings in the same date
        for (int i = insertIndex; i >= 0; i--) {
            // Walks back from the last match and drops each same-date reading until an earlier one
            // stops it. Example: with instants 9:00, 10:00, 10:00, 11:00 and 10:00 selected, the
            // search gives 2, indexes 2 and 1 are removed, and 1 is returned.
            if (!isSameDate(readings.get(i).getInstant(), selectedDate, dateOnly)) {
                return i + 1;
            } else {
                readings.remove(i);
            }
        }
        return 0;
    }

    /**
     * Deletes all readings shown on this page.
     */
    final void deleteReadings() {
        // getAndSet lets only the first delete or save through. The flag is cleared only in
        // showSaveFailure.
        if (!saving.getAndSet(true)) {
            // update our UI elements
            loadingMessage.setText(R.string.wp_flowsheet_delete_readings_dialog);
            loadingView.setVisibility(View.VISIBLE);
            AccountColorUtils.hideKeyboard(requireActivity());
            // completeSave reads this flag to choose the delete follow-up instead of reloading
            // saved readings.
            deletingReadings = true;
            submitReadings(buildDeleteRequestXml());
        }
    }

    /**
     * Saves all the entered readings.
     */
    private void saveReadings() {
        // Shares the saving flag with deleteReadings, so a save and a delete never run together.
        if (!saving.getAndSet(true)) {
            // update our UI elements
            loadingMessage.setText(R.string.wp_flowsheet_save_readings_dialog);
            loadingView.setVisibility(View.VISIBLE);
            AccountColorUtils.hideKeyboard(requireActivity());
            submitReadings(buildSaveRequestXml());
        }
    }

    /**
     * Return the key used to track if we should not show the prompt about limited loading
     */
    private String getNotShowAgainKey() {
        // The key is prefixed with PreferenceStore.getPrefix(), so a value stored under one prefix
        // is not read under another.
        return PreferenceStore.getPrefix() + DO_NOT_SHOW_AGAIN;
    }
    /**
     * Populate internal data structures from the passed in reading map
     *
     * @return earliest reading date
     */
    private Date loadReadingsFromMap() {
        // Rebuilds valuesByRowId, timesByRowId and customListIndexByRowId from readingsByRowId, so
        // editing starts from the stored values. The returned date is the instant of the first
        // reading the loop reaches.
        valuesByRowId.clear();
        timesByRowId.clear();
        customListIndexByRowId.clear();
        Date earliestReadingDate = null;
        FlowsheetReading reading;
        FlowsheetRow row;
        for (Object e : readingsByRowId.values()) {
            reading = (FlowsheetReading) e;
            row = (FlowsheetRow) rowsById.get(reading.getRowId());
            if (row == null) {
                // the flowsheet that backs the readings is missing
                break;
            }
            int precision = row.getPrecision();
            valuesByRowId.put(reading.getRowId(), reading.getValueString(false, precision));
            Date readingInstant = reading.getInstant();
            timesByRowId.put(reading.getRowId(), readingInstant);
            if (earliestReadingDate == null) {
                earliestReadingDate = readingInstant;
            }
            if (reading.isCustomList()) {
                // The index is the position of the option whose value equals the reading's value.
                // With no match it ends as the option count, for example 3 for three options.
                int index = 0;
                for (Object o : row.getCustomListOptions()) {
                    if (((CustomListOption) o).getValue().equals(reading.getValueString(false, precision))) {
                        break;
                    }
                    index++;
                }
                customListIndexByRowId.put(reading.getRowId(), index);
            }
        }
        return earliestReadingDate;
    }

    /**
     * Returns whether there are no existing readings on this page.
     *
     * @return true if there are no readings, false otherwise.
     */
    private boolean hasNoReadings() {
        return readingsByRowId.isEmpty();
    }

    /**
     * Display a dialog to the user notifying them that the save failed
     */
    private void showSaveFailure() {
        // Resets the saving state so the user can try again: the loading view is hidden, the form
        // is restored and the saving flag is cleared.
        AlertDialogHelper.showAlert(getContext(), R.string.wp_flowsheet_addreadingfail);
        loadingView.setVisibility(View.GONE);
        scrollView.setAlpha(1);
        saving.set(false);
        listener.onReadingsFailed();
    }

    /**
     * Updates the text views for the provided reading
     */
    private void refreshReadingViews() {
        // Show the empty indicator for rows without a reading
        Iterator iterator;
        for (iterator = emptyViewsByRowId.keySet().iterator(); iterator.hasNext(); ) {
            Object k = iterator.next();
            if (!readingsByRowId.containsKey(k)) {
                TextView rowReadingHyphenText = (TextView)emptyViewsByRowId.get(k);

                if (rowReadingHyphenText != null) {
                    rowReadingHyphenText.setVisibility(View.VISIBLE);
                }
            }
        }

        // Every value view is blanked first and then refilled from readingsByRowId. Rows with no
        // stored reading end up empty.
        for (iterator = valueViewsByRowId.values().iterator(); iterator.hasNext(); ) {
            TextView rowReadingView = (TextView) iterator.next();
            rowReadingView.setText("");
        }
        for (iterator = readingsByRowId.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String rowId = (String) entry.getKey();
            TextView rowReadingView = (TextView) valueViewsByRowId.get(rowId);

            FlowsheetRow row = (FlowsheetRow) rowsById.get(rowId);
            if (row == null) {
                break;
            }
            if (rowReadingView != null) {
                String val = ((FlowsheetReading) entry.getValue()).getValueString(true, row.getPrecision());
                rowReadingView.setText(textOrPlaceholder(val));
                if (row.isNumeric()) {
                    try {
                        double v = FormatterUtil.parseDecimal(val);
                        int rangeState = FlowsheetHelper.getRangeState(v, row);
                        int bkgColor = FlowsheetHelper.getRangeColor(getContext(), rangeState);
                        rowReadingView.setTextColor(bkgColor);
                    } catch (ParseException ex) {
                        // A value that fails to parse keeps its text but gets no range color.
                        Log.e("PARSE ERROR", "Double: " + val + " Locale: " + LocaleUtil.getAndroidFormatterLocale());
                    }
                } else if (row.isCustomList()) {
                    //hide empty reading placeholder
                    TextView emptyRowReadingView = (TextView)emptyViewsByRowId.get(rowId);
                    if (emptyRowReadingView != null){
                        emptyRowReadingView.setVisibility(View.GONE);
                    }
                    rowReadingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showBanner() {
        String tmhHeader = CustomStrings.getCustomString(getContext(), CustomStrings.StringType.TRACK_MY_HEALTH_HEADER);
        if (!StringUtils.isNullOrWhiteSpace(tmhHeader)) {
            bannerText.setText(tmhHeader);
            bannerText.setVisibility(View.VISIBLE);
        }
    }

    private void setupDateView() {
        DateUtil.DateFormatType dateFormatType;
        boolean showTime;
        if (flowsheet.isDateOnly()) {
            dateFormatType = DateUtil.DateFormatType.MEDIUM;
            showTime = false;
        } else {
            dateFormatType = DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME;
            // the date can only be changed while there are no readings on the page.
            showTime = hasNoReadings();
        }
        dateText.setText(DateUtil.formatDate(getContext(), selectedDate, dateFormatType));
        dateRootView.setVisibility(View.VISIBLE);
        // The date can be changed only on timed flowsheets with no readings on the page, and never
        // on read-only pages.
        if (showTime) {
            if (!readOnly) {
                dateRootView.setOnClickListener((event) -> {
                    // Switched so the picker formats with the formatter locale. onPickerDismissed
                    // reverts it.
                    Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());
                    DatePickerFragment datePicker;
                    if (selectedDate == null) {
                        datePicker = new DatePickerFragment(-1, -1, -1, DatePickerFragment.AllowedDateType.Past, null);
                    } else {
                        Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
                        calendar.setTime(selectedDate);
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        datePicker = new DatePickerFragment(year, month, day, DatePickerFragment.AllowedDateType.Past, null);
                    }

                    datePicker.setTitle(flowsheet.getTitle());
                    datePicker.setMessage(getString(R.string.wp_flowsheet_select_date_message));
                    datePicker.setPositiveButton(getString(R.string.wp_flowsheet_select_date_for_add_readings));
                    datePicker.setNegativeButton(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
                    datePicker.show(getChildFragmentManager(), "AddFlowsheetReadingsFragment#setupDateView");
                });
            }
        } else {
            // Greyed whenever the date cannot be changed: on date-only flowsheets, or on timed
            // ones that already have readings.
            dateText.setTextColor(ColorUtil.getColorOrBlack(getContext(), R.color.wp_tmh_add_readings_date_disabled));
        }

        // make sure that the date view gets the focus right after it's showing
        dateRootView.post(() -> dateRootView.requestFocus());
    }

    private void setupDeleteButton() {
        if (!hasNoReadings()) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener((event) -> {
                // show the alert dialog to the user
                AlertDialogHelper.showAlert(getContext(), R.string.wp_flowsheet_delete_readings_dialog_title,
                        R.string.wp_flowsheet_delete_readings_dialog_message,
                        R.string.wp_flowsheet_delete_readings_dialog_positive,
                        R.string.wp_flowsheet_delete_readings_dialog_negative,
                        new ConfirmDialogListener(this));
            });
        }
    }

    /**
     * Update all UI elements based on the data
     */
    private void refreshViews() {
        showBanner();
        showInstructions();
        setupDateView();
        addReadingCells();
        if (readOnly) {
            showNoneditableSnackbar();
        } else {
            setupDeleteButton();
        }
    }

    /**
     * With no existing readings and no date, this starts at the current minute. If readings
     * already exist at that minute, a confirm dialog appears when they can be edited, or a time
     * picker when they cannot. selectedDate stays null until the user answers. With existing
     * readings, the date comes from those readings.
     */
    private void initSelectedDate() {
        if (hasNoReadings()) {
            if (selectedDate == null) {
                // Default to the current time without seconds.
                Calendar now = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
                now.set(Calendar.SECOND, 0);
                Date defaultDate = now.getTime();

                Map readings = FlowsheetHelper.getReadingsForTime(flowsheet, defaultDate);
                if (readings.isEmpty()) {
                    // if empty just use the default date
                    selectedDate = defaultDate;
                } else if (FlowsheetHelper.isTimeAvailable(flowsheet, defaultDate)) {
                    // confirm whether to enter additional data of this time
                    showEditableDateConfirm(defaultDate);
                } else {
                    // ask for another time
                    showPickDateTimeDialog(defaultDate);
                }
            }
        } else {
            selectedDate = loadReadingsFromMap();
        }
    }

    private void showInstructions() {
        String instructions = flowsheet.getInstructions();
        if (!StringUtils.isNullOrWhiteSpace(instructions)) {
            instructionsText.setText(instructions);
            instructionsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Return true if this activity has changes that have not been saved yet
     */
    public boolean hasUnsavedChanges() {
        return hasChanges;
    }

    /**
     * Restores the original locale unless a picker is still showing.
     */
    public void restoreLocale() {
        // Skipped while the date picker hands over to the time picker, which is when pickingTime
        // is set.
        if (!pickingTime) {
            Locale.setDefault(originalLocale);
        }
    }

    /**
     * Moving focus to the date view makes the active editor lose focus, which runs its focus
     * listener. That stores the typed value in valuesByRowId and updates inputValid before the
     * checks below run.
     */
    public void onConfirmed() {
        // reset focus, allowing us to check our input values.
        View dummyView = dateRootView;
        dummyView.requestFocus();
        if (focusedEditor != null) {
            focusedEditor.clearFocus();
        }

        // don't save if the input isn't valid.
        if (!inputValid) {
            // inputValid is false while the last numeric entry failed to parse or failed its range
            // check. The alert for that entry has already been shown.
            return;
        }
        // On date-only flowsheets every row with a value needs its own time. The first row found
        // without one blocks saving.
        if (flowsheet.isDateOnly()) {
            String missingTimeError = findMissingTimeError();
            if (missingTimeError != null) {
                AlertDialogHelper.showAlert(getContext(), missingTimeError);
                return;
            }
        }

        // Three problems block the save, checked in this order: no real values, an incomplete
        // blood pressure, then a value outside the range limits. Values past the alert thresholds
        // only ask for confirmation, in checkAbnormalValues.
        String problem = validateReadings();
        if (problem == null) {// Prompt user when abnormal values are found and alert is non-empty
            checkAbnormalValues();
        } else {
            AlertDialogHelper.showAlert(getContext(), getString(R.string.wp_flowsheet_unexpected_value_alert_title), problem);
        }
    }

    public static AddFlowsheetReadingsFragment newInstance(@NonNull Flowsheet flowsheet,
                                                           @NonNull Date selectedDate,
                                                           @Nullable HashMap readings,
                                                           boolean readOnly) {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);
        // Stored as epoch milliseconds. onCreate treats 0 as no date.
        args.putLong(EXTRA_DATE, selectedDate.getTime());
        // Empty maps are left out, so onCreate treats them the same as no readings.
        if (readings != null && !readings.isEmpty()) {
            args.putSerializable(EXTRA_ROW_ID_READING_MAP, readings);
        }
        args.putBoolean(EXTRA_ROW_READONLY, readOnly);

        fragment.setArguments(args);

        return fragment;
    }
    private void loadFlowsheet(String episodeId) {
        FlowsheetDataLoader.loadFlowsheet(episodeId, new FlowsheetListener() {
            @Override
            public void onFlowsheetLoaded(Flowsheet flowsheet) {
                // An inactive flowsheet takes no readings. The activity is finished whether the
                // alert is confirmed or dismissed.
                if (!flowsheet.isActive()) {
                    loadingView.setVisibility(View.GONE);
                    AlertDialogHelper.showAlert(getContext(), R.string.wp_flowsheet_status_inactive_message, new AlertDialogHelper.SingleButtonListener() {

                        @Override
                        public void onPositiveClicked(DialogInterface dialog, int which) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                    });
                    return;
                }
                AddFlowsheetReadingsFragment.this.flowsheet = flowsheet;
                flowsheet.attachContext(getContext());
                addMetadataReadings(readingsByRowId);
                refreshRowMap();

                // Timed flowsheets choose their date now. Date-only ones wait for finishLoad,
                // which first fills readingsByRowId with today's readings.
                if (!AddFlowsheetReadingsFragment.this.flowsheet.isDateOnly()) {
                    initSelectedDate();
                }
                originalLocale = Locale.getDefault();
                buildRowsFromFlowsheet();
                // load readings to display
                pageCount = 0;
                // Starts at the end of today and pages back toward DateUtil.earliestDate().
                loadReadingsPage(AddFlowsheetReadingsFragment.this.episodeId, DateUtil.earliestDate(), DateUtil.endOfDay(new Date()), new LinkedList<>());
            }

            @Override
            public void onLoadFailed(ErrorInfo errorInfo) {
                loadingMessage.setText(R.string.wp_generic_data_cannot_be_loaded_message);
                loadingView.setVisibility(View.GONE);
                onWebServiceTaskFailed(errorInfo, true);
            }
        });
    }

    /**
     * Show prompt to the user about the date that was fully loaded until.  Hide this prompt
     * if the user choose the option.
     */
    private void showIncompleteLoadPrompt(Date until) {
        // Once the user picks the negative button, the stored flag suppresses this prompt on every
        // later load.
        if (PreferenceStore.getBoolean(getNotShowAgainKey(), false)) {
            return;
        }

        String title = getString(R.string.wp_flowsheet_incomplete_load_title);
        String message = getString(R.string.wp_flowsheet_incomplete_load_message, DateUtil.formatDate(getContext(), until, DateUtil.DateFormatType.MEDIUM));
        String positive = getString(R.string.wp_flowsheet_too_many_readings_ok);
        String negative = getString(R.string.wp_flowsheet_too_many_readings_not_prompt);
        AlertDialogHelper.showAlert(getContext(), title, message, positive, negative, new AlertDialogHelper.AlertDialogListener(){

            @Override
            public void onPositiveClicked(DialogInterface dialog, int which) {
                // nothing
            }

            @Override
            public void onNegativeClicked(DialogInterface dialog, int which) {
                PreferenceStore.putBoolean(getNotShowAgainKey(), true);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    public static AddFlowsheetReadingsFragment newInstanceForFlowsheet(@NonNull Flowsheet flowsheet) {
        AddFlowsheetReadingsFragment fragment = new AddFlowsheetReadingsFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_FLOWSHEET, flowsheet);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called after a date has been selected in the DatePickerFragment; asks for the time next.
     *
     * @param date The selected date.
     */
    public void onDateSet(Date date) {
        // pickingTime stops restoreLocale from reverting the picker locale between the date picker
        // and the time picker that follows. calendar keeps the chosen day for onTimeSet.
        pickingTime = true;
        calendar.setTime(date);
        showTimePicker(date, selectedDate, flowsheet.getTitle(), getString(R.string.wp_flowsheet_select_time_message));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnReadingsChangedListener) {
            listener = (OnReadingsChangedListener) context;
        } else {
            // The host activity must implement OnReadingsChangedListener. Any other host fails
            // here, at attach time, instead of at the first save.
            throw new ClassCastException(context.toString() + " must implement " + OnReadingsChangedListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // There are two start modes. With an episode id, the rest of the setup waits for
        // loadFlowsheet, called from onViewCreated. Otherwise the flowsheet, date, readings and
        // read-only flag come from the arguments.
        if (getArguments() != null) {
            episodeId = getArguments().getString(EXTRA_EPISODE_ID);
            //If the episodeId is not null, load the data for cell based on episodeId.
            if (episodeId != null && !episodeId.isEmpty()) {
                loadingByEpisodeId = true;
                // Returns before the flowsheet setup below, because flowsheet is still null in
                // episode mode. loadFlowsheet repeats these steps once the flowsheet arrives.
                return;
            }
            flowsheet = getArguments().getParcelable(EXTRA_FLOWSHEET);
            long date = getArguments().getLong(EXTRA_DATE);
            // getLong gives 0 when the key is absent, as with newInstanceForFlowsheet.
            // selectedDate then stays null and initSelectedDate chooses one.
            if (date > 0) {
                selectedDate = new Date(date);
            }
            HashMap readings = (HashMap) getArguments().getSerializable(EXTRA_ROW_ID_READING_MAP);
            if (readings != null && !readings.isEmpty()) {
                readingsByRowId.clear();
                readingsByRowId.putAll(readings);
            }
            readOnly = getArguments().getBoolean(EXTRA_ROW_READONLY, false);
        }
        flowsheet.attachContext(getContext());
        // The metadata readings must be in readingsByRowId before initSelectedDate loads it into
        // the edit maps.
        addMetadataReadings(readingsByRowId);
        refreshRowMap();

        initSelectedDate();
        // Kept so that restoreLocale and onPickerDismissed can undo the Locale.setDefault calls
        // made for the pickers.
        originalLocale = Locale.getDefault();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Read-only pages get no save action.
        if (!readOnly) {
            // Inflate the menu this fragment is going to control
            menuInflater.inflate(R.menu.wp_tmh_add_flowsheet_readings, menu);
        }
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        UiUtil.applyThemeToMenuItems(getContext(), menu, theme);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_tmh_add_readings_fragment, container, false);
        scrollView = view.findViewById(R.id.wp_flowsheet_add_readings_scroll_view);
        bannerText = view.findViewById(R.id.wp_flowsheet_add_readings_banner);
        instructionsText = view.findViewById(R.id.wp_flowsheet_add_readings_instructions);
        dateRootView = view.findViewById(R.id.wp_flowsheet_add_readings_date_root);
        dateText = view.findViewById(R.id.wp_flowsheet_add_readings_date);
        rowsContainer = view.findViewById(R.id.wp_flowsheet_add_reading_rows_container);
        deleteButton = view.findViewById(R.id.wp_flowsheet_delete_readings);
        loadingView = view.findViewById(R.id.wp_flowsheet_update_readings);
        loadingMessage = loadingView.findViewById(R.id.wp_loading_message);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            bannerText.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment drops its reference to the host activity.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wp_tmh_save_readings) {
            if (!readOnly) {
                onConfirmed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // lastFontScale starts at -1, so the first resume only records the scale. Later resumes
        // redraw the values when the system font scale changed while the page was paused.
        float currentFontScale = getResources().getConfiguration().fontScale;
        //check if we have changed the font size while the activity is paused
        if (lastFontScale >= 0 && lastFontScale != currentFontScale) {
            //if we have, then recalculate/refresh the UI
            refreshReadingViews();
        }
        lastFontScale = currentFontScale;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Make sure metadata rows are no longer in the cached readings row list and
        // bring insulin rows back to a single row for each reading.
        if (flowsheet != null) {
            // flowsheet is still null if onStop runs before an episode load has delivered it.
            flowsheet.releaseResources();
            List<FlowsheetRowWithReadings> readingRows = EpisodeReadingCache.getRowList(flowsheet.getEpisodeId());
            removeFakeMetadataRows(readingRows);
            mergeInsulinRow(readingRows);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // In episode mode the page stays behind the loading view until the flowsheet and its
        // readings arrive. finishLoad then calls refreshViews.
        if (!loadingByEpisodeId) {
            refreshViews();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadFlowsheet(episodeId);
        }
    }

    /**
     * Loads readings backwards from rangeEnd one page at a time, with at most LOADED_IDS_MAX
     * requests. It then hands the accumulated list to finishLoad. The same list object is passed
     * through every recursive call.
     */
    private void loadReadingsPage(final String id, final Date rangeStart, final Date rangeEnd, final List<FlowsheetReading> readings) {
        // Checked before each request, so the sixth call stops. Pages one to five load, and
        // rangeEnd is then the date readings were loaded back to, which is what the prompt shows.
        if (reachedPageLimit()) {
            // Hit our loading limit.  Stop loading readings and prompt the user about the limitation.
            finishLoad(id, readings);
            showIncompleteLoadPrompt(rangeEnd);
            return;
        }

        FlowsheetDataLoader.loadReadings(id, rangeStart, rangeEnd, new ReadingsListener() {
            @Override
            public void onReadingsLoaded(GetReadingsResponse response) {
                // Later pages end at the previous page's next date and so cover earlier readings.
                // Prepending keeps the shared list oldest first, which findInsertPosition and
                // syncReadingMap rely on.
                readings.addAll(0, response.getReadings());

                Date nextEnd = response.getNextDate();
                // keep loading while the server has more pages
                if (response.hasMore() && nextEnd != null) {
                    loadReadingsPage(id, rangeStart, nextEnd, readings);
                } else {
                    finishLoad(id, readings);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                loadingMessage.setText(R.string.wp_generic_data_cannot_be_loaded_message);
                loadingView.setVisibility(View.GONE);
                onWebServiceTaskFailed(errorInfo, true);
            }
        });
    }

    /**
     * Remove fake metadata rows from the cached row list.
     */
    private void removeFakeMetadataRows(List<FlowsheetRowWithReadings> rowList) {
        for (int i = rowList.size() - 1; i >= 0; i--) {
            if (rowList.get(i) instanceof FlowsheetFakeMetadataRowWithReadings) {
                rowList.remove(i);
            }
        }
    }

    private void submitReadings(String xml) {
        // The form is dimmed while the request runs, and showSaveFailure restores it. Both success
        // callbacks finish the same way, and neither one is treated as partial.
        scrollView.setAlpha(0.25f);
        FlowsheetDataLoader.submitReadings(xml, new SaveListener() {
            @Override
            public void onSaveSuccess() {
                completeSave(false);
            }

            @Override
            public void onSaveCompleted() {
                completeSave(false);
            }

            @Override
            public void onSaveFailed(ErrorInfo error) {
                showSaveFailure();
            }
        });
    }

    /**
     * Removes the entries of fake metadata rows from the given map, since metadata
     * should not make it to the actual write request to the server.
     *
     * @param rowValues A map with keys of row ids that will be modified.
     */
    private void removeMetadataKeys(Map rowValues) {
        if (flowsheet == null || rowValues == null) {
            return;
        }

        FlowsheetRow candidateRow;
        ArrayList<String> removals = new ArrayList<>();
        for (Object entryObj : rowValues.keySet()) {
            String rowId = (String) entryObj;
            candidateRow = (FlowsheetRow) flowsheet.getRowsById().get(rowId);
            if (candidateRow instanceof FlowsheetFakeMetadataRow) {
                removals.add(rowId);
            }
        }

        // Ids are collected first and removed afterwards, because removing from a map while
        // iterating its key set would fail.
        for (String rowId : removals) {
            rowValues.remove(rowId);
        }
    }

    /**
     * Called when a date or time picker is dismissed.
     */
    public void onPickerDismissed(boolean hasCancelled) {
        // The pickers pass true here when a date or time was chosen. If a picker is cancelled
        // while there is still no date, the page is left through the activity's back handling.
        if (!hasCancelled && selectedDate == null) {
            if (getActivity() instanceof MyChartActivity) {
                MyChartActivity activity = (MyChartActivity)getActivity();
                activity.backPressedCallback.handleOnBackPressed();
            }
            return;
        }
        if (flowsheet.isDateOnly()) {
            /*
             * Restore the view focus unless a time was just set.
             */
            if(timeJustSet) {
                // timeJustSet is used once. After onTimeSet the editor keeps focus so the user can
                // type. After a cancel, focus goes back to the row name.
                timeJustSet = false;
            } else {
                if (savedFocusView != null) {
                    savedFocusView.requestFocus();
                }
                if (focusedEditor != null) {
                    focusedEditor.clearFocus();
                }
            }

            if (pendingTimeForValue) {
                pendingTimeForValue = false;
            }
        }
        pickingTime = false;

        // The picker locale is always reverted here, and pickingTime is cleared so that
        // restoreLocale works again.
        Locale.setDefault(originalLocale);
    }

    private boolean isBloodPressureComplete(Map rowValues) {
        if (!flowsheet.hasBloodPressure()) {
            return true;
        }
        // Either both systolic and diastolic are entered, or neither is.
        int currentBp = 0x00;
        FlowsheetRow row;
        for (Object k : rowValues.keySet()) {
            String rowId = (String) k;
            row = (FlowsheetRow) rowsById.get(rowId);
            if (row == null) {
                continue;
            }
            // Bit 0x01 marks a systolic value and bit 0x10 a diastolic one. Both together make
            // 0x11 and return true early. Neither leaves 0x00, which also returns true. One alone
            // (0x01 or 0x10) returns false.
            if (row.isSystolic()) {
                currentBp = currentBp | 0x01;
            } else if (row.isDiastolic()) {
                currentBp = currentBp | 0x10;
            }
            if ((currentBp & 0x11) == 0x11) {
                return true;
            }
        }
        return currentBp == 0x00;
    }

    /**
     * Stores the loaded readings and shows the page.
     *
     * @param id The episode id.
     * @param readings The readings loaded from the server.
     */
    private void finishLoad(String id, List readings) {
        // Date-only flowsheets replace readingsByRowId with today's readings from the loaded list.
        // Because the list is oldest first, a later reading of the same row overwrites an earlier
        // one.
        if (flowsheet.isDateOnly()) {
            // For date-only flowsheets, only the readings of today are shown.
            Date currentDate = new Date();

            readingsByRowId.clear();

            for (FlowsheetReading reading : (List<FlowsheetReading>) readings) {
                if (DateUtil.isSameDay(reading.getInstant(), currentDate)) {
                    readingsByRowId.put(reading.getRowId(), reading);
                }
            }
            addMetadataReadings(readingsByRowId);
            // finally, we can setup the date we're currently showing
            initSelectedDate();

        }

        // The cache receives its own copy of the list that the pages were collected in.
        EpisodeReadingCache.setReadings(id, new ArrayList(readings));

        loadingView.setVisibility(View.GONE);
        refreshViews();
    }

    /**
     * Joins the row names with the primary list separator.
     *
     * @param rowNames The row names to join.
     * @return The joined string.
     */
    private String joinRowNames(List<String> rowNames) {
        return StringUtil.join(rowNames, CustomStrings.getCustomString(getContext(), CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
    }


    /**
     * Given a map of row ids and row values, this returns a map of the fake metadata row ids to
     * the given values, and removes them from the passed in rowValues.
     *
     * @param rowValues A map with keys of row ids to row values that will be modified.
     * @return The constructed map of metadata row ids to their values.
     */
    private Map extractFakeMetadata(Map rowValues) {
        // Changes rowValues: the metadata entries are copied into the returned map and then
        // removed from rowValues, once iteration is done.
        Map metadataMap = new HashMap<>();
        if (flowsheet == null || rowValues == null) {
            return metadataMap;
        }

        FlowsheetRow candidateRow;
        String mapRowId;
        for (Object entryObj : rowValues.keySet()) {
            mapRowId =  (String) entryObj;
            candidateRow = (FlowsheetRow) flowsheet.getRowsById().get(mapRowId);
            String value = (String)rowValues.get(mapRowId);
            if (candidateRow instanceof FlowsheetFakeMetadataRow && value != null) {
                // add this to the metadata map.
                metadataMap.put(mapRowId, value);
            }
        }

        // remove metadata rows out of the original map
        for (Object key : metadataMap.keySet()) {
            rowValues.remove(key);
        }

        return metadataMap;
    }

    /**
     * Shows the row's unit in the row cell, if there is one.
     *
     * @param row The associated FlowsheetRowWithReadings object.
     * @param rowNote The TextView object that's used to display the unit.
     */
    private void bindRowNote(final FlowsheetRowWithReadings row, final TextView rowNote) {
        String note = row.getUnit();
        // Two-row readings (BP) may only have it on the second row.
        if (StringUtils.isNullOrWhiteSpace(note) && row instanceof FlowsheetTwoRowsWithReadings) {
            note = ((FlowsheetTwoRowsWithReadings)row).getSecondaryNote();
        }
        if (!StringUtils.isNullOrWhiteSpace(note)) {
            rowNote.setText(note);
            rowNote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the row for a section header.
     *
     * @param row The associated FlowsheetRowWithReadings object.
     * @param layoutInflater The LayoutInflater object associated with this Activity.
     */
    private void addSectionHeader(final FlowsheetRowWithReadings row, final LayoutInflater layoutInflater) {
        TextView view = (TextView) layoutInflater.inflate(R.layout.wp_section_header_view_holder, rowsContainer, false);
        view.setText(((DummyRowWithReadings) row).getHeaderText());
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            view.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        rowsContainer.addView(view);
    }

    /**
     * Sets up the info icon portion of the row cell on the Add Flowsheet Readings page and gives behavior to the `?` ImageView button.
     *
     * @param row The associated FlowsheetRowWithReadings object.
     * @param imageInfo The ImageView that displays the `?` button.
     */
    private void bindInfoIcon(final FlowsheetRowWithReadings row, final ImageView imageInfo) {
        String rowInfo = row.getInfo();
        String secondaryRowInfo = "";
        // two part readings (blood pressure) also show the info of the second row
        if (row instanceof FlowsheetTwoRowsWithReadings) {
            FlowsheetTwoRowsWithReadings dualRow = (FlowsheetTwoRowsWithReadings)row;
            secondaryRowInfo = dualRow.getSecondaryInfo();
        }
        // The info of both rows of a two-row cell is joined with a space. If only one of them has
        // info, that text is used on its own.
        if (StringUtils.isNullOrWhiteSpace(rowInfo)) {
            rowInfo = secondaryRowInfo;
        } else {
            if (!StringUtils.isNullOrWhiteSpace(secondaryRowInfo)) {
                rowInfo = rowInfo + " " + secondaryRowInfo;
            }
        }
        if (!StringUtils.isNullOrWhiteSpace(rowInfo)) {
            UiUtil.colorifyDrawable(getContext(), imageInfo.getDrawable());
            final String infoText = rowInfo;
            imageInfo.setOnClickListener((event) -> AlertDialogHelper.showAlert(getContext(), infoText));
        } else {
            int noInfoVisibilityState = View.GONE;
            // if one of the rows has instructions, keep the space of the missing icon so that the rows line up
            if (hasRowInstructions) {
                noInfoVisibilityState = View.INVISIBLE;
            }
            imageInfo.setVisibility(noInfoVisibilityState);
        }
    }

    /**
     * If this is a date-only flowsheet, sets up the time block view of a row and lets the user pick its time.
     *
     * @param row The associated FlowsheetRowWithReadings object.
     * @param rowTimeText The TextView that displays the time text.
     */
    private void bindTimeView(final FlowsheetRowWithReadings row, final TextView rowTimeText) {
        if (flowsheet.isDateOnly()) {
            // Only date-only flowsheets show per-row times. Tapping opens a picker preset to the
            // row's own time, or to FlowsheetHelper's time for the row when none is set yet.
            Date instant = (Date)timesByRowId.get(row.getRowId());
            if (instant != null) {
                rowTimeText.setText(DateUtil.formatDate(getContext(), instant, DateUtil.DateFormatType.TIME));
                rowTimeText.setVisibility(View.VISIBLE);
            }
            if (!readOnly) {
                rowTimeText.setOnClickListener((eventTime) -> {
                    timeTargetView = rowTimeText;
                    pendingReadings = row;
                    Date lastTime = (Date) timesByRowId.get(row.getRowId());
                    lastTime = (lastTime == null ? FlowsheetHelper.getTimeForRow(flowsheet, row.getRowId()) : lastTime);
                    showTimePicker(selectedDate, lastTime, row.getTitle(), getString(R.string.wp_flowsheet_select_time_message));
                });
            }
        }
    }

    /**
     * Prepares a custom list reading cell on the page.
     *
     * @param row The associated FlowsheetRowWithReadings object.
     * @param reading The reading associated with the given row.
     * @param view The root view for this row cell.
     * @param rowUnit The TextView shown while the row has no value.
     * @param rowReadingHyphen The TextView that displays the row's value.
     * @param rowTimeText The TextView that displays the time text.
     */
    private void bindEmptyReading(final FlowsheetRowWithReadings row, final FlowsheetReading reading, final View view, final TextView rowUnit, final TextView rowReadingHyphen, final TextView rowTimeText) {
        // rowUnit serves as the empty indicator, and rowReadingHyphen shows the chosen value.
        if (reading == null) {
            rowUnit.setVisibility(View.VISIBLE);
            if (readOnly) {
                rowUnit.setText(R.string.wp_flowsheet_empty_reading_nontappable);
            }
        } else {
            rowReadingHyphen.setText(reading.getValueString(true, row.getPrecision()));
            rowReadingHyphen.setVisibility(View.VISIBLE);
        }
        // Views are registered only on editable pages, so refreshReadingViews never updates
        // read-only custom list rows.
        if (!readOnly) {
            valueViewsByRowId.put(row.getRowId(), rowReadingHyphen);
            emptyViewsByRowId.put(row.getRowId(), rowUnit);
            view.setOnClickListener((event) -> {
                // On date-only flowsheets, a time is picked before the value
                if (flowsheet.isDateOnly() && !timesByRowId.containsKey(row.getRowId())) {
                    timeTargetView = rowTimeText;
                    pendingValueText = rowReadingHyphen;
                    pendingEmptyText = rowUnit;
                    pendingReadings = row;
                    // onTimeSet sees this flag and opens the list dialog with the pending views
                    // once the time has been chosen.
                    pendingTimeForValue = true;
                    showTimePicker(selectedDate, FlowsheetHelper.getTimeForRow(flowsheet, row.getRowId()),
                            row.getTitle(), getString(R.string.wp_flowsheet_select_time_message));
                    return;
                }
                showCustomListDialog(rowReadingHyphen, rowUnit, row.getRow());
            });
        }
    }

    /**
     * Prepares any kind of editable value reading containers for a row.
     *
     * @param row The associated FlowsheetRowWithReadings object.
     * @param reading The reading associated with the given row.
     * @param view The view for this row cell.
     * @param rowName The row name TextView this reading belongs to. This is necessary for the edit focus listener.
     * @param rowTimeText The TextView that displays the time text.
     * @param rowReadingEdit The EditText for editing a reading.
     * @param rowReading The TextView that displays a row's reading.
     * @param rowReadingHyphen The TextView between the two values of a two-row reading.
     * @param rowReadingDualEdit A second EditText for reading editing (only applicable for two-row readings, eg. BP).
     * @param rowReadingDual A second TextView for displaying a reading (only applicable for two-row readings, eg. BP).
     * @param rowUnit The TextView that displays the unit text. Applicable for both single and two-row readings.
     */
    private void bindEditableReading(final FlowsheetRowWithReadings row,
                                     final FlowsheetReading reading,
                                     final View view,
                                     final TextView rowName,
                                     final TextView rowTimeText,
                                     final EditText rowReadingEdit,
                                     final TextView rowReading,
                                     final TextView rowReadingHyphen,
                                     final EditText rowReadingDualEdit,
                                     final TextView rowReadingDual,
                                     final TextView rowUnit) {
        // A reading on the second row of a two-row cell also counts. So a blood pressure cell that
        // has only a diastolic reading is still shown on read-only pages.
        boolean hasValue = reading != null
                || ((row instanceof FlowsheetTwoRowsWithReadings)
                && readingsByRowId.get(((FlowsheetTwoRowsWithReadings)row).getSecondaryRowId()) != null);
        // Editable pages always get controls. Read-only pages get them only when there is a value
        // to show, and otherwise show the empty-reading text.
        if (!readOnly || hasValue) {
            // first setup the edit controls
            if (readOnly) {
                rowReading.setVisibility(View.VISIBLE);
            } else {
                rowReadingEdit.setVisibility(View.VISIBLE);
                valueViewsByRowId.put(row.getRowId(), rowReadingEdit);
                setupEditFocusListener(rowName, rowTimeText, rowReadingEdit, row, row.getRow());
                view.setOnClickListener((event) -> {
                    rowReadingEdit.requestFocus();
                    // Date-only flowsheets open a time picker on focus instead. So the keyboard is
                    // requested here only for timed flowsheets, 500 ms after the editor takes
                    // focus.
                    if (!flowsheet.isDateOnly()) {
                        rowReadingEdit.postDelayed(() -> {
                            rowReadingEdit.requestFocus();
                            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(rowReadingEdit, InputMethodManager.SHOW_IMPLICIT);
                        }, 500);
                    }
                });
            }
            // then set the view values
            if (reading != null) {
                // if the reading itself exists, means there was a previous reading for this row.  Set up the existing values.
                String val = (String) valuesByRowId.get(row.getRowId());
                Double numberValue = FlowsheetHelper.parseNullableDouble(val);
                // Stored numeric values are shown again in the row's precision and colored by the
                // reading's stored range state.
                if (row.isNumeric() && numberValue != null) {
                    if (readOnly) {
                        rowReading.setTextColor(FlowsheetHelper.getRangeColor(getContext(), reading.getRangeState()));
                    } else {
                        rowReadingEdit.setTextColor(FlowsheetHelper.getRangeColor(getContext(), reading.getRangeState()));
                    }
                    val = NumberFormatUtil.formatValue(numberValue, row.getPrecision());
                }
                if (readOnly) {
                    rowReading.setText(textOrPlaceholder(val));
                } else {
                    rowReadingEdit.setText(textOrPlaceholder(val));
                }
            }


            if (!readOnly) {
                // don't allow numeric rowWithReadings to get bigger than it's current size
                if (row.isNumeric()) {
                    AccountColorUtils.configureNumericInput(rowReadingEdit);
                    if (row.isSystolic() || row.isDiastolic()) {
                        // pin the width for systolic/diastolic to keep consistent sizing even when there is no reading
                        rowReadingEdit.setMaxWidth(rowReadingEdit.getMinWidth());
                    }
                } else {
                    rowReadingEdit.setMaxWidth(Integer.MAX_VALUE);
                    rowReadingEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                }
            }

            // set up the secondary view/edit controls for a dual row
            if (row instanceof FlowsheetTwoRowsWithReadings) {
                final FlowsheetTwoRowsWithReadings dualRow = (FlowsheetTwoRowsWithReadings) row;
                if (readOnly) {
                    rowReadingDual.setVisibility(View.VISIBLE);
                } else {
                    setupEditFocusListener(rowName, rowTimeText, rowReadingDualEdit, row, dualRow.getSecondaryRow());
                    rowReadingDualEdit.setVisibility(View.VISIBLE);
                    valueViewsByRowId.put(dualRow.getSecondaryRowId(), rowReadingDualEdit);
                    rowReadingEdit.setNextFocusDownId(rowReadingDualEdit.getId());
                }
                rowReadingHyphen.setVisibility(View.VISIBLE);
                FlowsheetReading dualReading = (FlowsheetReading) readingsByRowId.get(dualRow.getSecondaryRowId());
                if (dualReading != null) {
                    String dualVal = (String) valuesByRowId.get(dualRow.getSecondaryRowId());
                    Double cellNumberValue = FlowsheetHelper.parseNullableDouble(dualVal);
                    if (dualRow.isSecondaryNumeric() && cellNumberValue != null) {
                        if (readOnly) {
                            rowReadingDual.setTextColor(FlowsheetHelper.getRangeColor(getContext(), dualReading.getRangeState()));
                        } else {
                            rowReadingDualEdit.setTextColor(FlowsheetHelper.getRangeColor(getContext(), dualReading.getRangeState()));
                        }
                        dualVal = NumberFormatUtil.formatValue(cellNumberValue, dualRow.getSecondaryPrecision());
                    }

                    if (readOnly) {
                        rowReadingDual.setText(textOrPlaceholder(dualVal));
                    } else {
                        rowReadingDualEdit.setText(textOrPlaceholder(dualVal));
                    }
                }
                if (!readOnly) {
                    if (dualRow.isSecondaryNumeric()) {
                        AccountColorUtils.configureNumericInput(rowReadingDualEdit);
                        if (dualRow.isSecondarySystolic() || dualRow.isSecondaryDiastolic()) {
                            // pin the width for systolic/diastolic to keep consistent sizing even
                            // when there is no reading
                            rowReadingDualEdit.setMaxWidth(rowReadingDualEdit.getMinWidth());
                        }
                    } else {
                        rowReadingDualEdit.setMaxWidth(Integer.MAX_VALUE);
                        rowReadingDualEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    }
                }
            }
        } else {
            // no previous readings, and it's not editable
            rowUnit.setText(R.string.wp_flowsheet_empty_reading_nontappable);
            rowUnit.setVisibility(View.VISIBLE);
        }

        //TalkBack needs to read the name then the value since this is visually how the
        //user interacts with this page.
        ViewCompat.setAccessibilityDelegate(rowName, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (row instanceof FlowsheetTwoRowsWithReadings){
                    String systolicAccessibilityDescription;
                    if (StringUtil.isEmpty(rowReadingEdit.getText().toString())) {
                        systolicAccessibilityDescription = getString(R.string.wp_trackmyhealth_acc_no_reading_value, getString(R.string.wp_trackmyhealth_acc_systolic_text));
                    } else {
                        systolicAccessibilityDescription = getString(R.string.wp_trackmyhealth_acc_reading_value,
                                getString(R.string.wp_trackmyhealth_acc_systolic_text),
                                rowReadingEdit.getText().toString(),
                                row.getUnit());
                    }

                    String dysAccessibilityDescription;
                    if (StringUtil.isEmpty(rowReadingDualEdit.getText().toString())) {
                        dysAccessibilityDescription = getString(R.string.wp_trackmyhealth_acc_no_reading_value, getString(R.string.wp_trackmyhealth_acc_diastolic_text));
                    } else {
                        dysAccessibilityDescription = getString(R.string.wp_trackmyhealth_acc_reading_value,
                                getString(R.string.wp_trackmyhealth_acc_diastolic_text),
                                rowReadingDualEdit.getText().toString(),
                                row.getUnit());
                    }
                    info.setContentDescription(getString(R.string.wp_trackmyhealth_acc_bp_readings_label, rowName.getText().toString(), systolicAccessibilityDescription, dysAccessibilityDescription));
                } else {
                    if (StringUtil.isEmpty(rowReadingEdit.getText().toString())) {
                        info.setText(getString(R.string.wp_trackmyhealth_acc_no_reading_value, row.getTitle()));
                    } else {
                        info.setText(getString(R.string.wp_trackmyhealth_acc_reading_value,
                                row.getTitle(),
                                rowReadingEdit.getText().toString(),
                                row.getUnit()));
                    }
                }
            }
        });

        ViewCompat.setAccessibilityDelegate(rowReadingEdit, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (row instanceof FlowsheetTwoRowsWithReadings){
                    String systolicAccessibilityDescription;
                    if (StringUtil.isEmpty(rowReadingEdit.getText().toString())) {
                        systolicAccessibilityDescription = getString(R.string.wp_trackmyhealth_acc_no_reading_value, getString(R.string.wp_trackmyhealth_acc_systolic_text));
                    } else {
                        systolicAccessibilityDescription = getString(R.string.wp_trackmyhealth_acc_reading_value,
                                getString(R.string.wp_trackmyhealth_acc_systolic_text),
                                rowReadingEdit.getText().toString(),
                                row.getUnit());
                    }
                    info.setText(systolicAccessibilityDescription);
                } else {
                    if (StringUtil.isEmpty(rowReadingEdit.getText().toString())) {
                        info.setText(getString(R.string.wp_trackmyhealth_acc_no_reading_value, row.getTitle()));
                    } else {
                        info.setText(getString(R.string.wp_trackmyhealth_acc_reading_value,
                                row.getTitle(),
                                rowReadingEdit.getText().toString(),
                                row.getUnit()));
                    }
                }
            }
        });

        if (row instanceof FlowsheetTwoRowsWithReadings){
            ViewCompat.setAccessibilityDelegate(rowReadingDualEdit, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    String dysAccessibilityDescription;
                    if (StringUtil.isEmpty(rowReadingDualEdit.getText().toString())) {
                        dysAccessibilityDescription = getString(R.string.wp_trackmyhealth_acc_no_reading_value, getString(R.string.wp_trackmyhealth_acc_diastolic_text));
                    } else {
                        dysAccessibilityDescription = getString(R.string.wp_trackmyhealth_acc_reading_value,
                                getString(R.string.wp_trackmyhealth_acc_diastolic_text),
                                rowReadingDualEdit.getText().toString(),
                                row.getUnit());
                    }
                    info.setText(dysAccessibilityDescription);
                }
            });
        }
    }

    /**
     * Helper method that simply returns a placeholder when this value is null or whitespace (or both).
     *
     * @param val The value to check.
     * @return The value, or a dummy reading placeholder.
     */
    private String textOrPlaceholder(String val) {
        return StringUtils.isNullOrWhiteSpace(val) ? getString(R.string.wp_flowsheet_dummy_reading) : val;
    }

    /**
     * Add fake metadata rows to the readingMap if we need any.
     */
    private void addMetadataRows(Context mContext, List<FlowsheetRowWithReadings> rowList) {
        // These rows are removed again by removeFakeMetadataRows in onStop.
        List<Integer> rowPlacementIndexes = new ArrayList<>();
        // Indexes are collected from the end, so the list holds them in descending order.
        // Inserting at i + 1 then never shifts an index that is still to be used. Example: matches
        // at 2 and 5 insert after 5 first, then after 2.
        for (int i = rowList.size() - 1; i >= 0; i--) {
            FlowsheetRowWithReadings currentRowWrapper = rowList.get(i);
            // Blood glucose (32012) gets a metadata row only on timed flowsheets. VO2 max (32069)
            // gets one on both kinds.
            int currentRowCode = currentRowWrapper.getRowCode();
            // 32012: blood glucose, 32069: VO2 max
            if ((currentRowCode == 32012 && !flowsheet.isDateOnly())
                    || currentRowCode == 32069) {
                // Skip rows that already have a metadata row after them.
                if (rowList.size() > i + 1 && rowList.get(i + 1) instanceof FlowsheetFakeMetadataRowWithReadings) {
                    // This keeps a second metadata row from being added when the method runs again
                    // on a list it has already changed.
                    continue;
                }
                rowPlacementIndexes.add(i);
            }
        }

        for (int i : rowPlacementIndexes) {
            FlowsheetRow flowsheetRow = rowList.get(i).getRow();
            FlowsheetFakeMetadataRowWithReadings tempRow = null;
            int rowCode = flowsheetRow.getRowCode();
            if (rowCode == 32012) {
                tempRow = createMetadataRow(mContext, flowsheetRow, GraphLegend.MetadataType.BLOOD_GLUCOSE);
            } else if (rowCode == 32069) {
                tempRow = createMetadataRow(mContext, flowsheetRow, GraphLegend.MetadataType.VO2_MAX);
            }

            if (tempRow != null) {
                rowList.add(i + 1, tempRow);
            }
        }
    }

    @NonNull
    private FlowsheetFakeMetadataRowWithReadings createMetadataRow(Context mContext, FlowsheetRow flowsheetRow, GraphLegend.MetadataType metadataType) {
        FlowsheetFakeMetadataRowWithReadings tempRow;
        FlowsheetFakeMetadataRow metadata = new FlowsheetFakeMetadataRow(mContext, metadataType, flowsheetRow);
        tempRow = new FlowsheetFakeMetadataRowWithReadings(metadata);
        return tempRow;
    }

    /**
     * Recombines the insulin reading rows of a TMH flowsheet.
     * @param rowList The list of reading rows to merge.
     */
    private void mergeInsulinRow(List<FlowsheetRowWithReadings> rowList) {
        // restore the combined insulin rows to the reading map, replacing the
        // bolus and basal rows.
        if (insulinRow != null) {
            // The rows are found by code: 32065 for bolus and 32064 for basal. Both are removed
            // and the combined row goes back at the bolus index, which is where splitInsulinRow
            // placed the bolus row, so the original position is restored. Nothing changes unless
            // both rows are found.
            int bolusIndex = -1;
            int basalIndex = -1;
            FlowsheetRowWithReadings bolusReading;
            FlowsheetRowWithReadings basalReading;
            for (int i = 0; i < rowList.size(); i++) {
                FlowsheetRowWithReadings rwr = (FlowsheetRowWithReadings) rowList.get(i);
                int currentRowCode = rwr.getRowCode();
                if (currentRowCode == 32065) {
                    bolusIndex = i;
                } else if (currentRowCode == 32064) {
                    basalIndex = i;
                }
                if (bolusIndex >= 0 && basalIndex >= 0) {
                    break;
                }
            }
            if (bolusIndex >= 0 && basalIndex >= 0) {
                bolusReading = rowList.get(bolusIndex);
                basalReading = rowList.get(basalIndex);
                rowList.remove(bolusReading);
                rowList.remove(basalReading);
                rowList.add(bolusIndex, insulinRow);
                // Cleared so that a later onStop does not insert the combined row a second time.
                insulinRow = null;
            }
        }
    }

    /**
     * Prepare and show the TimePickerFragment for the given row.
     * @param selectedDate The selected date.
     * @param selectedTime The initial time to select in the TimePickerFragment.
     * @param title The title of the TimePickerFragment.
     * @param message The message of the TimePickerFragment.
     */
    private void showTimePicker(Date selectedDate, Date selectedTime, String title, String message) {
        // force the picker to have the formatter locale
        Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());
        TimePickerFragment.AllowedTimeType allowed = DateUtil.isPast(selectedDate)
                ? TimePickerFragment.AllowedTimeType.Past
                : TimePickerFragment.AllowedTimeType.All;
        int initialHour = -1;
        int initialMinute = -1;
        if (selectedTime != null) {
            Calendar calendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            calendar.setTime(selectedTime);
            initialHour = calendar.get(Calendar.HOUR_OF_DAY);
            initialMinute = calendar.get(Calendar.MINUTE);
        }
        TimePickerFragment timePicker = TimePickerFragment.newInstance(initialHour, initialMinute, allowed, null);
        timePicker.setTitle(title);
        timePicker.setMessage(message);
        timePicker.setPositiveButton(getString(R.string.wp_flowsheet_select_date_for_add_readings));
        timePicker.setNegativeButton(getString(R.string.wp_flowsheet_cancel_date_for_add_readings));
        timePicker.show(getChildFragmentManager(), "AddFlowsheetReadingsFragment#showTimePicker");
    }

    /**
     * Called after a time has been successfully selected in the TimePickerFragment.
     *
     * @param hour Hour of the time in 24.
     * @param minute Minute of the time.
     */
    public void onTimeSet(int hour, int minute) {
        if (flowsheet.isDateOnly()) {
            timeJustSet = true;

            Calendar timeCalendar = Calendar.getInstance(LocaleUtil.getAndroidFormatterLocale());
            timeCalendar.set(Calendar.HOUR_OF_DAY, hour);
            timeCalendar.set(Calendar.MINUTE, minute);
            timeCalendar.set(Calendar.SECOND, 0);
            Date newDate = timeCalendar.getTime();
            // The chosen hour and minute are placed on selectedDate's day with seconds zeroed. The
            // result is the time stored for the pending row.
            Date mergedDateTime = DateUtil.mergeDateAndTime(selectedDate, newDate);

            String timeString = DateUtil.formatDate(getContext(), mergedDateTime, DateUtil.DateFormatType.TIME);

            timesByRowId.put(pendingReadings.getRowId(), mergedDateTime);
            // see if we have two times to change for a dual row (BP)
            if (pendingReadings instanceof FlowsheetTwoRowsWithReadings) {
                FlowsheetTwoRowsWithReadings dualRow = (FlowsheetTwoRowsWithReadings) pendingReadings;
                timesByRowId.put(dualRow.getSecondaryRowId(), mergedDateTime);
            }

            if (timeTargetView != null) {
                timeTargetView.setText(timeString);
                timeTargetView.setVisibility(View.VISIBLE);
            }

            if (pendingTimeForValue) {
                /*
                 * This dialog was shown to get a time before choosing a custom list value.
                 */
                pendingTimeForValue = false;
                if (pendingValueText != null && pendingEmptyText != null ) {
                    showCustomListDialog(pendingValueText, pendingEmptyText, pendingReadings.getRow());
                }
            } else {
                if(focusedEditor != null) {
                    focusedEditor.postDelayed(() -> {
                        focusedEditor.requestFocus();
                        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(focusedEditor, InputMethodManager.SHOW_IMPLICIT);
                    }, 500);
                }
            }
        } else {
            // calendar still holds the day from onDateSet. A time that is not available opens the
            // picker again. An available time that already has readings asks for confirmation.
            // Otherwise the time becomes selectedDate.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            Date instantTaken = calendar.getTime();

            if (FlowsheetHelper.isTimeAvailable(flowsheet, instantTaken)) {
                if (FlowsheetHelper.getReadingsForTime(flowsheet, instantTaken).isEmpty()) {
                    selectedDate = instantTaken;
                    dateText.setText(DateUtil.formatDate(getContext(), selectedDate, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
                } else {
                    showEditableDateConfirm(instantTaken);
                }
            } else {
                showPickDateTimeDialog(instantTaken);
            }
        }
    }

    /**
     * Prompts the user about an editing time of day that was selected that already has readings on it.
     *
     * @param instantTaken The time and date at which the user decided to add readings.
     */
    private void showEditableDateConfirm(Date instantTaken) {
        String title = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_title);
        String dateString = DateUtil.formatDate(getContext(), instantTaken, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
        String message = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_message, dateString);
        String pos = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_positive);
        String neg = getString(R.string.wp_flowsheet_editable_readings_pick_date_time_negative);
        AlertDialogHelper.showAlert(getContext(), title, message, pos, neg,
                new AlertDialogHelper.AlertDialogListener() {
                    // Set when the negative button opened a new time picker, so that onDismiss
                    // does not leave the page while the user is still choosing.
                    boolean hasSet = false;
                    @Override
                    public void onNegativeClicked(DialogInterface dialog, int which) {
                        // open time picker
                        showTimePicker(instantTaken, instantTaken, flowsheet.getTitle(), getString(R.string.wp_flowsheet_select_time_message));
                        hasSet = true;
                    }

                    @Override
                    public void onPositiveClicked(DialogInterface dialog, int which) {
                        // continue with the selection
                        selectedDate = instantTaken;
                        dateText.setText(DateUtil.formatDate(getContext(), selectedDate, DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME));
                        // Switching to the chosen instant replaces the page's readings with those
                        // stored at that instant. The edit maps are then reloaded and the values
                        // redrawn.
                        readingsByRowId.clear();
                        readingsByRowId.putAll(FlowsheetHelper.getReadingsForTime(flowsheet, selectedDate));
                        addMetadataReadings(readingsByRowId);
                        loadReadingsFromMap();
                        refreshReadingViews();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing without a date, and without opening a new picker, backs out
                        // of the page.
                        if (selectedDate == null && !hasSet && getActivity() instanceof MyChartActivity) {
                            ((MyChartActivity)getActivity()).backPressedCallback.handleOnBackPressed();
                        }
                    }
                });
    }

    /**
     * Asks the user for another time, since readings at the given time can't be edited.
     *
     * @param instantTaken The time and date at which the user decided to add readings.
     */
    private void showPickDateTimeDialog(final Date instantTaken) {
        String title = getString(R.string.wp_flowsheet_noneditable_readings_pick_date_time_title);
        String message = getString(R.string.wp_flowsheet_noneditable_readings_pick_date_time_message);
        // Reopens the time picker on the current date, or on instantTaken's day when no date is
        // set yet.
        showTimePicker(selectedDate == null ? instantTaken : selectedDate, instantTaken, title, message);
    }

    /**
     * Limits the input of an edit view and handles its focus changes.
     *
     * @param displayView The row name TextView, focused again after a time picker.
     * @param unitView The TextView that displays the row's time.
     * @param editView The EditText that displays a row's reading.
     * @param row The row that the reading belongs to.
     * @param currentRow The flowsheet row edited by this view.
     */
    private void setupEditFocusListener(final TextView displayView, final TextView unitView, final EditText editView, final FlowsheetRowWithReadings row, final FlowsheetRow currentRow) {
        // Entries are limited to 30 characters and to the character set allowed by
        // CharacterSetInputFilter.
        editView.setFilters(new InputFilter[]{new CharacterSetInputFilter(getContext()), new InputFilter.LengthFilter(30)});
        // On focus loss the text is committed. Numeric text is reformatted to the row's precision
        // and range checked, other text is stored trimmed, and empty text removes any stored
        // value. On focus gain, a date-only row that has no time yet opens the time picker first.
        editView.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String editText = ((EditText) view).getText().toString().trim();
                if (!StringUtil.isEmpty(editText)) {
                    if (currentRow.isNumeric()) {
                        try {
                            editText = NumberFormatUtil.formatValue(FormatterUtil.parseDecimal(editText), currentRow.getPrecision());
                            ((EditText) view).setText(editText);
                            // Validate the input and ensure that they entered a numeric value in the field
                            double valueToStore = FormatterUtil.parseDecimal(editText);
                            // The text is parsed with the formatter locale and then passed on as
                            // Double.toString, because getRangeError parses with
                            // Double.parseDouble. Example: "98,6" typed in a comma-decimal locale
                            // reaches it as "98.6".
                            String alert = getRangeError(Double.toString(valueToStore),
                                    currentRow.isNumeric(),
                                    currentRow.hasMaxLimit(),
                                    currentRow.getMaxLimit(),
                                    currentRow.hasMinLimit(),
                                    currentRow.getMinLimit(),
                                    currentRow.getName(),
                                    currentRow.getPrecision());
                            if (alert == null) {
                                // The value is stored in storage format, not display format.
                                // validateReadings and the save request both use this stored text.
                                valuesByRowId.put(currentRow.getId(), NumberFormatUtil.formatValueForStorage(valueToStore, currentRow.getPrecision()));
                                editView.setTextColor(FlowsheetHelper.getRangeColor(getContext(), FlowsheetHelper.getRangeState(valueToStore, currentRow)));
                                inputValid = true;
                            } else {
                                // Keeping inputValid false blocks onConfirmed. It also makes the
                                // focus-gain branch below skip its setup when focus is forced back
                                // here.
                                inputValid = false;
                                AlertDialogHelper.showAlert(getContext(), getString(R.string.wp_flowsheet_unexpected_value_alert_title), alert);
                                // reset focus, prompting the user for valid data
                                editView.post(() -> {
                                    editView.requestFocus();
                                    editView.setSelection(editView.getText().length());
                                });
                            }
                        } catch (ParseException ex) {
                            // Unparseable text is logged and treated as invalid input, prompting
                            // the user for valid data.
                            Log.w("PARSE ERROR", "Double: " + editText + " Locale: " + LocaleUtil.getAndroidFormatterLocale());
                            inputValid = false;
                            AlertDialogHelper.showAlert(getContext(), getString(R.string.wp_flowsheet_unexpected_value_alert_title),
                                    getString(R.string.wp_flowsheet_valuenotnumeric, editText, currentRow.getName()));
                            editView.post(() -> {
                                editView.requestFocus();
                                editView.setSelection(editView.getText().length());
                            });
                        }
                    } else {
                        // if its not Numeric, just set it as what it is.
                        valuesByRowId.put(currentRow.getId(), editText);
                        inputValid = true;
                    }
                    // Any committed entry marks the page as changed, even when the text is
                    // unchanged.
                    hasChanges = true;
                } else if (valuesByRowId.containsKey(currentRow.getId())) {
                    // if there is previous data as the old value, remove it as the user entered nothing
                    valuesByRowId.remove(currentRow.getId());
                    hasChanges = true;
                }
            } else {
                // While the last entry is invalid, regaining focus leaves savedFocusView and
                // focusedEditor unchanged and opens no time picker.
                if (inputValid){
                    // while we're editing, use the focused text color
                    editView.setTextColor(FlowsheetHelper.getFocusedTextColor(getContext()));
                    // and put the cursor at the end of the text view
                    editView.post(() -> editView.setSelection(editView.getText().length()));
                    // Both are kept for onPickerDismissed, which gives focus back to the row name
                    // and clears the editor's focus after a cancelled picker.
                    savedFocusView = displayView;
                    focusedEditor = view;
                    if (flowsheet.isDateOnly()) {
                        if (!timesByRowId.containsKey(currentRow.getId())) {
                            timeTargetView = unitView;
                            pendingReadings = row;
                            Date lastTime = (Date) timesByRowId.get(row.getRowId());
                            lastTime = (lastTime == null ? FlowsheetHelper.getTimeForRow(flowsheet, row.getRowId()) : lastTime);
                            showTimePicker(selectedDate, lastTime, row.getTitle(), getString(R.string.wp_flowsheet_select_time_message));
                        }
                    }
                }
            }
        });
    }

    /**
     * Compares a reading value with the row's max and min range limits.
     *
     * @param value The reading value.
     * @param isNumeric `true` if this readings belongs to a numeric row, `false` otherwise.
     * @param hasMax `true` if this row cell has a maximum range limit, `false` otherwise.
     * @param maxLimit The maximum range limit.
     * @param hasMin `true` if this row cell has a minimum range limit, `false` otherwise.
     * @param minLimit The minimum range limit.
     * @param rowName The name of the row cell this reading belongs to.
     * @param precision The precision of the reading.
     * @return The error text, or null if the value is okay.
     */
    public String getRangeError(final String value,
                                final boolean isNumeric,
                                final boolean hasMax,
                                final double maxLimit,
                                final boolean hasMin,
                                final double minLimit,
                                final String rowName,
                                final int precision) {
        if (isNumeric) {
            // Only numeric rows are checked; every other row passes. Text on a numeric row that is
            // not a number returns the not-numeric message.
            if (!FlowsheetHelper.isNumeric(value)) {
                return getString(R.string.wp_flowsheet_valuenotnumeric, value, rowName);
            } else {
                double currentVal = Double.parseDouble(value);
                // With both limits set, one out-of-range message names both bounds. For example,
                // 250 with limits 50 to 200 reports the range rather than just the maximum.
                if (hasMax && hasMin && (currentVal > maxLimit || currentVal < minLimit)) {
                    return getString(R.string.wp_flowsheet_valueoutofrange, NumberFormatUtil.formatValue(currentVal, precision), rowName, NumberFormatUtil.formatValue(minLimit, precision), NumberFormatUtil.formatValue(maxLimit, precision));
                } else if (hasMax && currentVal > maxLimit) {
                    return getString(R.string.wp_flowsheet_valueabovemaximum, NumberFormatUtil.formatValue(currentVal, precision), rowName, NumberFormatUtil.formatValue(maxLimit, precision));
                } else if (hasMin && currentVal < minLimit) {
                    return getString(R.string.wp_flowsheet_valuebelowminimum, NumberFormatUtil.formatValue(currentVal, precision), rowName, NumberFormatUtil.formatValue(minLimit, precision));
                }
            }
        }
        return null;
    }

    /**
     * Renders a dialog displaying custom list options that the user may select from.
     *
     * @param valueText the TextView to show when an option has been selected.
     * @param unitText the TextView to hide when an option has been selected.
     * @param currentRow the row whose options are shown.
     */
    private void showCustomListDialog(final TextView valueText, final TextView unitText, final FlowsheetRow currentRow) {
        final Activity owner = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        View layout = owner.getLayoutInflater().inflate(R.layout.wp_tmh_custom_list_dialog, null);

        builder.setTitle(currentRow.getName()).setPositiveButton(R.string.wp_flowsheet_clear_custom_list, (dialog, id) -> {
            // The Clear button removes both the value and the remembered option index, and shows
            // the empty indicator again.
            customListIndexByRowId.remove(currentRow.getId());
            valuesByRowId.remove(currentRow.getId());
            valueText.setVisibility(View.GONE);
            unitText.setVisibility(View.VISIBLE);
        });
        customListDialog = builder.create();

        // Display the row's instructions, if any.
        String instructions = currentRow.getInstructions();
        if (!StringUtils.isNullOrWhiteSpace(instructions)) {
            TextView textView = layout.findViewById(R.id.wp_Flowsheet_CustomListInstructions);
            textView.setText(instructions);
        }

        // retrieve the Custom List Options associated with the Custom List.
        CustomListAdapter arrayAdapter = new CustomListAdapter(getContext(), currentRow.getCustomListOptions());
        ListView lv = layout.findViewById(R.id.wp_Flowsheet_CustomListOptions);
        lv.setAdapter(arrayAdapter);

        // Load previously selected option in the list
        final Integer position = (Integer) customListIndexByRowId.get(currentRow.getId());
        // position is captured when the dialog opens. Picking that same option again only closes
        // the dialog.
        if (position != null) {
            lv.setItemChecked(position, true);
        }

        lv.setOnItemClickListener((adapterView, view, positionOfClickedItem, itemIdOfClickedItem) -> {
            // only act on this change if it was a change
            if (position == null || positionOfClickedItem != position) {
                customListIndexByRowId.put(currentRow.getId(), positionOfClickedItem);
                CustomListOption selectedItem = (CustomListOption) adapterView.getItemAtPosition(positionOfClickedItem);
                String valueStr = selectedItem.getValue();

                // an empty option clears the value
                if (StringUtil.isEmpty(valueStr)) {
                    valuesByRowId.remove(currentRow.getId());
                    valueText.setVisibility(View.GONE);
                    unitText.setVisibility(View.VISIBLE);
                } else {
                    valuesByRowId.put(currentRow.getId(), valueStr);
                    valueText.setText(selectedItem.getDisplayText());
                    unitText.setVisibility(View.GONE);
                    valueText.setVisibility(View.VISIBLE);
                }
                hasChanges = true;
            }
            customListDialog.dismiss();
        });
        customListDialog.setView(layout);
        customListDialog.setOwnerActivity(owner);
        customListDialog.show();
    }

    private void completeSave(boolean isPartial) {
        // A delete only drops the cached readings for the date. A save fetches the stored readings
        // back from the server and puts them into the cache.
        if (deletingReadings) {
            // The return value is not used here. The call is made for its side effect: it removes
            // the cached readings that share the selected instant (or day, for date-only
            // flowsheets), because those were just cleared on the server.
            findInsertIndex();
            deletingReadings = false;
            // Sync the previous readings
            syncReadingMap();
            int messageId = isPartial ? R.string.wp_flowsheet_addreadingdeleted_partial : R.string.wp_flowsheet_addreadingdeleted;
            showResultDialog(isPartial, messageId);
        } else {
            saveReadingsAt(findInsertIndex(), isPartial);
        }
    }

    /**
     * true shows a modal alert and reports onReadingsSaved when it is dismissed. false shows a
     * short toast and reports onReadingsSavedWithNotice at once. Callers pass their isPartial flag
     * here.
     */
    private void showResultDialog(boolean deleting, int message) {
        if (deleting) {
            AlertDialogHelper.showAlert(getContext(), 0, message, 0, new AlertDialogHelper.SingleButtonListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Finish up with the saving/deleting results
                    listener.onReadingsSaved();
                }

                @Override
                public void onPositiveClicked(DialogInterface dialog, int which) {
                    // Nothing
                }

            });
        } else {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            listener.onReadingsSavedWithNotice();
        }
    }

    /**
     * Reloads the saved readings into the cache at the insert index.
     *
     * @param insertIndex The insert index, negative to look it up.
     */
    private void saveReadingsAt(int insertIndex, boolean isPartial) {
        List<FlowsheetReading> readings = (List<FlowsheetReading>) (List) EpisodeReadingCache.getReadings(flowsheet.getEpisodeId());
        if (readings == null) {
            return;
        }

        boolean dateOnly = flowsheet.isDateOnly();
        // findInsertIndex returns a negative value only for an empty cache. In that case the
        // search returns -1 as well, so the reloaded readings go in at index 0.
        insertIndex = insertIndex < 0
                ? findInsertPosition(readings, 0, readings.size(), selectedDate, dateOnly) + 1
                : insertIndex;

        Date begin = selectedDate;
        Date end = selectedDate;
        // Date-only flowsheets reload the whole day of the selected date. Others reload only the
        // exact selected instant.
        if (dateOnly) {
            begin = DateUtil.startOfDay(begin);
            end = DateUtil.endOfDay(end);
        }
        saveReadingsFrom(begin, end, readings, insertIndex, isPartial);
    }

    /**
     * Binary search over readings sorted oldest first, on the half-open range from startIndex to
     * endIndex. On a match (same instant, or same day when dateOnly), it returns the index of the
     * last reading in that matching run, scanning forward through the whole list. Otherwise it
     * returns the index of the first reading after readingInstant, which can be endIndex. It
     * returns -1 only for a null or empty list.
     */
    private int findInsertPosition(
            List<FlowsheetReading> readings, int startIndex, int endIndex, Date readingInstant, boolean dateOnly) {
        // Empty readings
        if (readings == null || readings.isEmpty()) {
            return -1;
        }

        // If we've narrowed it to a single index, use it now whether it's a match or not.
        int mid = (startIndex + endIndex) / 2;
        // The midpoint equals endIndex only when the range is empty. For example, start 4 and end
        // 4 give mid 4.
        if (mid == endIndex) {
            return endIndex;
        }

        // Same Date
        Date midInstant = readings.get(mid).getInstant();
        if (isSameDate(midInstant, readingInstant, dateOnly)) {
            // Search latest date forward
            for (int i = mid + 1; i < readings.size(); i++) {
                Date ins = readings.get(i).getInstant();
                if (!isSameDate(ins, readingInstant, dateOnly)) {
                    return i - 1;
                }
            }
            return readings.size() - 1;
        }

        // First index with date before
        if (mid == startIndex) {
            // Only one element is left. For example, the range 3 to 4 gives mid 3, and the result
            // is 3 if that reading is later than the target, otherwise 4.
            return midInstant.after(readingInstant) ? mid : mid + 1;
        } else if (midInstant.after(readingInstant)) {
            // Search first half
            return findInsertPosition(readings, startIndex, mid, readingInstant, dateOnly);
        } else {
            // Search second half
            return findInsertPosition(readings, mid + 1, endIndex, readingInstant, dateOnly);
        }
    }

    private void saveReadingsFrom(Date begin, Date end, List<FlowsheetReading> readings, int insertIndex, boolean isPartial) {
        saveReadingsPage(begin, end, readings, insertIndex, new LinkedList<>(), isPartial);
    }

    private void saveReadingsPage(final Date begin, final Date end, final List<FlowsheetReading> readings,
                                  final int insertIndex, final List<FlowsheetReading> pageReadings, final boolean isPartial) {
        FlowsheetDataLoader.loadReadings(flowsheet.getEpisodeId(), begin, end, new ReadingsListener() {
            @Override
            public void onReadingsLoaded(GetReadingsResponse response) {
                // Each further page ends at the previous page's next date, so it holds earlier
                // readings. Adding it at the front keeps pageReadings oldest first.
                pageReadings.addAll(0, response.getReadings());
                Date newEnd = response.getNextDate();
                if (!response.hasMore() || newEnd == null) {
                    // The pages are spliced into the cache only after the last one arrives. They
                    // go at the slot where findInsertIndex removed the replaced readings.
                    readings.addAll(insertIndex, pageReadings);

                    int messageId = isPartial ? R.string.wp_flowsheet_addreadingsaved_partial : R.string.wp_flowsheet_addreadingsaved;
                    // Sync the previous readings
                    syncReadingMap();
                    showResultDialog(isPartial, messageId);
                } else {
                    saveReadingsPage(begin, newEnd, readings, insertIndex, pageReadings, isPartial);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                showSaveFailure();
            }
        });
    }

    /**
     * Helper method for checking if one date and another are from the same day.
     *
     * @param date1 First date.
     * @param date2 Second date.
     * @param dateOnly Whether only to compare date part.
     * @return `true` if both dates match, `false` otherwise.
     */
    private boolean isSameDate(Date date1, Date date2, boolean dateOnly) {
        return dateOnly
                ? DateUtil.isSameDay(date1, date2)
                : DateUtil.isSameDateTime(date1, date2);
    }

    /**
     * Adds the metadata readings that go along with certain readings, based on the value of the reading's metadata.
     *
     * @param readingMap The map of the reading's row id to the reading object.
     */
    private void addMetadataReadings(Map readingMap) {
        // Adds one metadata reading for each blood glucose (32012) or VO2 max (32069) reading that
        // carries the matching strict metadata. They are keyed by fixed ids, so running this again
        // replaces them instead of adding duplicates.
        if (readingMap == null) {
            return;
        }

        FlowsheetReading metadataReading;
        // Collected in a separate map and added after the loop, because putting into readingMap
        // while iterating its values would fail.
        Map newReadingMap = new HashMap();
        for (Object value : readingMap.values()) {
            FlowsheetReading reading = (FlowsheetReading) value;

            switch (reading.getRowCode()) {
                case 32012: {
                    metadataReading = createMetadataReading(reading, MetadataValues.StrictMetadataKey.BloodGlucoseMealTime, "bloodGlucose", GraphLegend.MetadataType.BLOOD_GLUCOSE);
                    if (metadataReading != null) {
                        newReadingMap.put(metadataReading.getRowId(), metadataReading);
                    }
                    break;
                }
                case 32069: {
                    metadataReading = createMetadataReading(reading, MetadataValues.StrictMetadataKey.VO2MaxTestType, "VO2MaxTestType", GraphLegend.MetadataType.VO2_MAX);
                    if (metadataReading != null) {
                        newReadingMap.put(metadataReading.getRowId(), metadataReading);
                    }
                    break;
                }
            }
        }
        // update reading map.
        readingMap.putAll(newReadingMap);
    }

    /**
     * Create metadata reading from the base reading passed in.
     *
     * @param reading The base reading, from which meta data is derived.
     * @param key The target strict metadata key.
     * @param rowId The id of the row that the reading belongs to.
     * @param metadataType The metadata type of the reading.
     *
     * @return The metadata reading, or null if the reading has no such metadata.
     */
    private FlowsheetReading createMetadataReading(FlowsheetReading reading, MetadataValues.StrictMetadataKey key, String rowId,
                                                   GraphLegend.MetadataType metadataType) {
        // Returns null when the parent has no value for key, so no metadata reading is made. A
        // metadata reading takes the parent's instant and original instant.
        String metadataValue = (String) reading.getMetadata().get(key);
        if (!StringUtil.isEmpty(metadataValue)) {
            FlowsheetReading metadataReading = new FlowsheetReading();
            metadataReading.setRowId(rowId);
            metadataReading.setFakeRow(FlowsheetFakeMetadataRow.createFromValue(getContext(), metadataValue, metadataType));
            metadataReading.setMetadata(true);
            metadataReading.setValueType(FlowsheetRowValueType.CUSTOM_LIST);
            metadataReading.setInstant(reading.getInstant());
            metadataReading.setOriginalInstant(reading.getOriginalInstant());
            return metadataReading;
        }
        return null;
    }

    /**
     * Builds the strict metadata to attach on the reading node.
     *
     * @param rowId The row id.
     * @param metadataValues The map of the metadata row ids to the metadata values.
     *
     * @return A map of metadata to include with the given reading.
     */
    private Map buildMetadataMap(String rowId, Map metadataValues) {
        Map metadataResult = new HashMap();
        // The flowsheet must have been instantiated and set
        if (flowsheet == null) {
            return metadataResult;
        }

        FlowsheetRow row = (FlowsheetRow) flowsheet.getRowsById().get(rowId);
        if (row == null) {
            return metadataResult;
        }

        // Add the metadata for all insulin rows (32065: bolus, 32064: basal)
        if (row.getRowCode() == 32065) {
            metadataResult.put(
                    MetadataValues.StrictMetadataKey.InsulinDeliveryReason.toString(),
                    MetadataValues.InsulinDeliveryReason.Bolus.toString()
            );
            return metadataResult;
        }
        if (row.getRowCode() == 32064) {
            metadataResult.put(
                    MetadataValues.StrictMetadataKey.InsulinDeliveryReason.toString(),
                    MetadataValues.InsulinDeliveryReason.Basal.toString()
            );
            return metadataResult;
        }

        if (metadataValues == null) {
            return metadataResult;
        }

        // Insulin rows returned above always carry a fixed delivery reason and ignore entered
        // metadata. Blood glucose and VO2 max rows take the value entered in a metadata row whose
        // parent has the same row code.
        Iterator keyIterator = metadataValues.keySet().iterator();

        // See if this reading row has any metadata attached to it, and includes that if we do
        while (keyIterator.hasNext()) {
            String mapRowKey = (String) keyIterator.next();
            FlowsheetFakeMetadataRow fakeRow = (FlowsheetFakeMetadataRow) flowsheet.getRowsById().get(mapRowKey);
            if (fakeRow != null) {
                int rowCode = row.getRowCode();
                int metadataRowCode = fakeRow.getParentRow().getRowCode();
                if (rowCode == 32012 && metadataRowCode == 32012) {
                    metadataResult.put(
                            MetadataValues.StrictMetadataKey.BloodGlucoseMealTime.toString(),
                            metadataValues.get(mapRowKey)
                    );
                } else if (rowCode == 32069 && metadataRowCode == 32069) {
                    metadataResult.put(
                            MetadataValues.StrictMetadataKey.VO2MaxTestType.toString(),
                            metadataValues.get(mapRowKey)
                    );
                }
            }
        }

        return metadataResult;
    }

    /**
     * Appends a metadata map to a given string builder to create metadata XML.
     *
     * @param metadata The map of metadata keys to metadata values to append.
     * @param metadataTag The string to use for the `Metadata` tag.
     * @param sb The string builder to append the metadata XML to.
     */
    public static void appendMetadataXml(Map metadata, String metadataTag, StringBuilder sb) {
        // Writes nothing for a null or empty map. Otherwise all pairs go into one
        // KeyValueOfstringstring element as alternating Key and Value elements. For example, a map
        // of A to B gives one Key A followed by one Value B.
        if (metadata == null || metadata.isEmpty()) {
            return;
        }

        sb.append("<").append(metadataTag).append(">");
        sb.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");

        for (Object key : metadata.keySet()) {
            sb.append("<Key>").append((String) key).append("</Key>");
            sb.append("<Value>").append((String) metadata.get((String) key)).append("</Value>");
        }
        sb.append("</KeyValueOfstringstring>");
        sb.append("</").append(metadataTag).append(">");

    }

    /*
     * Public Classes
     */

    /**
     * Interface that activities can implement to be notified about when a reading has finished with its processing.
     */
    public interface OnReadingsChangedListener {
        /**
         * Called after the result dialog of a partial save or delete is dismissed.
         */
        void onReadingsSaved();

        /**
         * Called after readings were saved or deleted and a short notice was shown.
         */
        void onReadingsSavedWithNotice();

        /**
         * Called when the readings processing failed.
         */
        void onReadingsFailed();
    }
}
