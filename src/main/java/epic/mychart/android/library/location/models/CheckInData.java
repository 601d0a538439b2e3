/*
 * Carries one visit's ids to the check-in screen as a Parcelable, copied from a
 * MonitoredForArrivalAppointment. The tracker id is taken from the same getAppointmentId value as
 * the appointment id.
 */
package epic.mychart.android.library.location.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The visit a check-in is for: the appointment's id, its csn and organization, and the id its
 * arrival is tracked (monitored) under.
 */
public class CheckInData implements Parcelable {
    private final String appointmentId;
    private final String trackerId;
    private final String csn;
    private final String orgId;

    public CheckInData(MonitoredForArrivalAppointment appointment) {
        appointmentId = appointment.getAppointmentId();
        trackerId = appointment.getAppointmentId();
        csn = appointment.getCsn();
        orgId = appointment.getOrgId();
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; changing one order without
     * the other swaps the fields.
     */
    protected CheckInData(Parcel in) {
        appointmentId = in.readString();
        trackerId = in.readString();
        csn = in.readString();
        orgId = in.readString();
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public String getCsn() {
        return csn;
    }

    public String getOrgId() {
        return orgId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appointmentId);
        dest.writeString(trackerId);
        dest.writeString(csn);
        dest.writeString(orgId);
    }

    @Override
    public int describeContents() {
        // Zero, because no special objects such as file descriptors are written.
        return 0;
    }

    /**
     * Android rebuilds CheckInData from a parcel through this CREATOR, which Parcelable requires
     * as a public static field.
     */
    public static final Creator<CheckInData> CREATOR = new Creator<CheckInData>() {
        @Override
        public CheckInData createFromParcel(Parcel in) {
            return new CheckInData(in);
        }

        @Override
        public CheckInData[] newArray(int size) {
            return new CheckInData[size];
        }
    };
}
