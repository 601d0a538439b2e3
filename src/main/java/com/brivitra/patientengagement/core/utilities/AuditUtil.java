package com.brivitra.patientengagement.core.utilities;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Audit and feature-use logging: records of what the user did, sent to the organization's server
 * for the signed-in user. Nothing is sent when no one is signed in.
 */
public final class AuditUtil {
    private AuditUtil() {
    }

    /**
     * The kinds of entry in the user's audit trail (WPR).
     */
    public enum LogType {
        PatientEnteredFlowsheet,
        SwitchLocale
    }

    /**
     * What the audited action did to the data.
     */
    public enum CommandActionType {
        Get,
        Put
    }

    /**
     * App events logged to the server's event log (E1M).
     */
    public enum E1MEntryType {
        ACTIVITY_OPENED_IN_BROWSER(1);

        private final int _value;

        E1MEntryType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Features whose use is counted.
     */
    public enum FeatureTrackingMetric {
        MOBILE_PRINT(1),
        EPIC_FUN_FACTS(2),
        HEALTH_CONNECT_BACKGROUND_ACCESS_PD_SHOWN(3),
        HEALTH_CONNECT_BACKGROUND_ACCESS_PD_ACCEPTED(4),
        HEALTH_CONNECT_BACKGROUND_ACCESS_PERMISSION_REQUESTED(5),
        HEALTH_CONNECT_BACKGROUND_ACCESS_PERMISSION_GRANTED(6);

        private final int _value;

        FeatureTrackingMetric(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * One event for the server's event log.
     */
    public static class E1MAuditLogEntry {
        @SerializedName("EntryType")
        private final int _entryType;
        @SerializedName("Timestamp")
        private final Date _timestamp;

        public E1MAuditLogEntry(E1MEntryType entryType, Date timestamp) {
            _entryType = entryType.getValue();
            _timestamp = timestamp;
        }

        public int getEntryType() {
            return _entryType;
        }

        public Date getTimestamp() {
            return _timestamp;
        }
    }

    /**
     * How many times a feature was used, and for whom: the summary level says what the target is
     * (the patient, or the user when there is no patient).
     */
    public static class SummaryLevelTargetAndCount {
        public static final int SUMMARY_LEVEL_PATIENT = 1;
        public static final int SUMMARY_LEVEL_USER = 2;

        @SerializedName("SummaryLevel")
        private final int _summaryLevel;
        @SerializedName("Target")
        private final String _target;
        @SerializedName("Count")
        private final int _count;

        public SummaryLevelTargetAndCount(int summaryLevel, String target, int count) {
            _summaryLevel = summaryLevel;
            _target = target;
            _count = count;
        }

        public int getSummaryLevel() {
            return _summaryLevel;
        }

        public String getTarget() {
            return _target;
        }

        public int getCount() {
            return _count;
        }
    }

    public static E1MAuditLogEntry createEntry(E1MEntryType entryType) {
        return new E1MAuditLogEntry(entryType, new Date());
    }

    /**
     * Sends the entry to the server's event log for the signed-in user.
     */
    public static void writeEntryToE1M(E1MAuditLogEntry entry) {
        UserContext userContext = currentUserContext();
        if (userContext == null || entry == null) {
            return;
        }
        GeneratedAuditWebServiceAPI.getApi().logE1MAudits(userContext, Collections.singletonList(entry)).run();
    }

    /**
     * Counts one use of the feature, for the current patient (or the user when no patient is
     * chosen).
     */
    public static void logFeatureUse(FeatureTrackingMetric metric) {
        IApplicationComponentAPI applicationApi = ComponentAPIGlobalsKt.getApplicationApi();
        if (applicationApi == null) {
            return;
        }
        PatientContext patientContext = applicationApi.getCurrentPatientContext();
        UserContext userContext = patientContext != null ? patientContext : applicationApi.getCurrentUserContext();
        if (userContext == null || userContext.getUser() == null) {
            return;
        }
        IPEPatient patient = patientContext != null ? patientContext.getPatient() : null;
        SummaryLevelTargetAndCount count = patient != null
                ? new SummaryLevelTargetAndCount(SummaryLevelTargetAndCount.SUMMARY_LEVEL_PATIENT, patient.getIdentifier(), 1)
                : new SummaryLevelTargetAndCount(SummaryLevelTargetAndCount.SUMMARY_LEVEL_USER, userContext.getUser().getIdentifier(), 1);
        List<SummaryLevelTargetAndCount> counts = Collections.singletonList(count);
        GeneratedAuditWebServiceAPI.getApi().logFeatureUse(userContext, metric.getValue(), counts).run();
    }

    private static UserContext currentUserContext() {
        IApplicationComponentAPI applicationApi = ComponentAPIGlobalsKt.getApplicationApi();
        UserContext userContext = applicationApi != null ? applicationApi.getCurrentUserContext() : null;
        return userContext != null && userContext.getUser() != null ? userContext : null;
    }
}
