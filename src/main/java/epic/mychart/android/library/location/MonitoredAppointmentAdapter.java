/*
 * Shows a list of MonitoredForArrivalAppointment objects in a debug list, one row per element.
 * Beacon appointments show a bluetooth icon with UUID, major and minor, and geofence appointments
 * show a location icon with latitude, longitude and radius; both then fill the arrival window, CSN
 * and org id. Any other appointment, or a geofence appointment without geofence data, gets a
 * cleared row. Null or empty strings are shown as "None".
 */
package epic.mychart.android.library.location;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.List;

/**
 * Debug list adapter that displays the appointments that are being monitored for arrival.
 */
public class MonitoredAppointmentAdapter extends RecyclerView.Adapter<MonitoredAppointmentAdapter.AppointmentViewHolder> {

    /**
     * The list passed to the constructor is kept as is and read on every bind and count, so it
     * must not be null.
     */
    private List<MonitoredForArrivalAppointment> appointments;

    public MonitoredAppointmentAdapter(List<MonitoredForArrivalAppointment> appointments) {
        this.appointments = appointments;
    }

    /**
     * Resets every view in the row so a recycled holder shows no values left over from an earlier
     * binding.
     */
    private static void clearRow(AppointmentViewHolder holder) {
        holder.iconView.setImageDrawable(null);
        holder.firstLabel.setText("");
        holder.firstValue.setText("");
        holder.secondLabel.setText("");
        holder.secondValue.setText("");
        holder.thirdLabel.setText("");
        holder.thirdValue.setText("");
        holder.windowStartValue.setText("");
        holder.windowEndValue.setText("");
        holder.csnValue.setText("");
        holder.orgIdValue.setText("");
    }

    private String orNone(String string) {
        return StringUtil.isNullOrEmpty(string) ? "None" : string;
    }

    /**
     * Looks up each view once per inflated row so binding does not search the view tree again.
     */
    public static class AppointmentViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView firstLabel;
        TextView firstValue;
        TextView secondLabel;
        TextView secondValue;
        TextView thirdLabel;
        TextView thirdValue;
        TextView windowStartValue;
        TextView windowEndValue;
        TextView csnValue;
        TextView orgIdValue;

        /**
         * Each id must exist in the row layout, because findViewById returns null for a missing id
         * and binding would then throw.
         */
        public AppointmentViewHolder(ViewGroup v) {
            super(v);
            iconView = v.findViewById(R.id.wp_regionmonitor_regiontypeicon);
            firstLabel = v.findViewById(R.id.wp_regionmonitor_firstidentifier_label);
            firstValue = v.findViewById(R.id.wp_regionmonitor_firstidentifier_value);
            secondLabel = v.findViewById(R.id.wp_regionmonitor_secondidentifier_label);
            secondValue = v.findViewById(R.id.wp_regionmonitor_secondidentifier_value);
            thirdLabel = v.findViewById(R.id.wp_regionmonitor_thirdidentifier_label);
            thirdValue = v.findViewById(R.id.wp_regionmonitor_thirdidentifier_value);
            windowStartValue = v.findViewById(R.id.wp_regionmonitor_windowstarttime_value);
            windowEndValue = v.findViewById(R.id.wp_regionmonitor_windowendime_value);
            csnValue = v.findViewById(R.id.wp_regionmonitor_CSN_value);
            orgIdValue = v.findViewById(R.id.wp_regionmonitor_orgid_value);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MonitoredAppointmentAdapter.AppointmentViewHolder onCreateViewHolder(ViewGroup parent,
                                                                                int viewType) {
        // create a new view
        ViewGroup v = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wp_apt_monitoring_debug_list_item, parent, false);
        // The row is inflated with attachToRoot false because the RecyclerView attaches it itself,
        // and the layout root must be a ViewGroup for the cast above.
        MonitoredAppointmentAdapter.AppointmentViewHolder vh = new MonitoredAppointmentAdapter.AppointmentViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AppointmentViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if (position >= appointments.size()) {
            // A position at or past the list size leaves the holder unchanged, keeping whatever it
            // last showed.
            return;
        }
        MonitoredForArrivalAppointment apt = appointments.get(position);
        // A null element also leaves the row unchanged, so it can show values from a previous
        // binding.
        if (apt != null) {
            // The beacon check runs first, so an appointment that would pass both checks is shown
            // as a beacon.
            if (LocationUtil.isBeaconAppointment(apt)) {
                holder.iconView.setImageResource(R.drawable.wp_icon_bluetooth);
                holder.firstLabel.setText("UUID");
                holder.secondLabel.setText("Major Value");
                holder.thirdLabel.setText("Minor Value");
                holder.firstValue.setText(orNone(apt.getBeaconUuid()));
                holder.secondValue.setText(orNone(apt.getBeaconMajor()));
                holder.thirdValue.setText(orNone(apt.getBeaconMinor()));
            } else if (LocationUtil.isGeofenceAppointment(apt)) {
                // Without geofence data the row is cleared so a recycled row shows nothing stale.
                if (apt.getGeofence() == null) {
                    clearRow(holder);
                    return;
                }
                holder.iconView.setImageResource(R.drawable.wp_icon_location);
                holder.firstLabel.setText("Latitude");
                holder.secondLabel.setText("Longitude");
                holder.thirdLabel.setText("Radius");
                holder.firstValue.setText(orNone(String.valueOf(apt.getGeofence().getLatitude())));
                holder.secondValue.setText(orNone(String.valueOf(apt.getGeofence().getLongitude())));
                holder.thirdValue.setText(orNone(String.valueOf(apt.getGeofence().getRadius())));
            } else {
                // An appointment that is neither type also clears the row and returns.
                clearRow(holder);
                return;
            }
            // Reached only for beacon and geofence rows; the shared fields are filled after the
            // type-specific ones.
            holder.windowStartValue.setText(orNone(apt.getArrivalWindowStartTime().toString()));
            holder.windowEndValue.setText(orNone(apt.getArrivalWindowEndTime().toString()));
            holder.csnValue.setText(orNone(apt.getCsn()));
            holder.orgIdValue.setText(orNone(apt.getOrgId()));
        }
    }

    @Override
    public int getItemCount() {
        // Counts null elements too; they are bound as unchanged rows.
        return appointments.size();
    }
}
