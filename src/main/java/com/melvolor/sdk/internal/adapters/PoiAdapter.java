/*
 * Shows a RecyclerView list of CLabel entries. Each row is titled with the label text and its
 * floor name and also shows the building's name, its address and a readable schedule. Floor and
 * building are read from the local database with RxJava on an IO thread and delivered on the main
 * thread. The floor result starts the building lookup, and each holder keeps both subscriptions so
 * a rebind disposes any that are still pending. Schedule text is built from start and end times,
 * read either as timestamps or as times of day, plus an optional day-of-week bitmask; addAll keeps
 * only labels flagged for text search.
 */
package com.melvolor.sdk.internal.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.models.CFloorWrapper;
import com.melvolor.sdk.internal.utils.MarkerUtil;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.MelvolorDatabase;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PoiAdapter extends BaseAlertDialogAdapter<PoiAdapter.Holder, CLabel> {

    private Context context;
    /**
     * Day names from R.array.week_days, indexed by bitmask position.
     */
    private String[] weekDays;
    private DateFormat dateFormat;
    /**
     * Either 12-hour with AM/PM or 24-hour, following the device setting read in init.
     */
    private DateFormat timeFormat;
    /**
     * Shared by getTime, which overwrites its date and time fields on each call, and by
     * appendDays, which reads its first day of the week.
     */
    protected Calendar calendar = Calendar.getInstance();

    public PoiAdapter(Context context) {
        super(context);
        // This constructor starts with an empty list so that clear and addAll have a list to work
        // on.
        items = new ArrayList<>();
        this.context = context;
        init();
    }

    public PoiAdapter(Context context, List<CLabel> objects) {
        super(context, objects);
        this.context = context;
        init();
    }

    private void init() {
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        if (!android.text.format.DateFormat.is24HourFormat(context)) {
            timeFormat = new SimpleDateFormat("hh:mm a");
        }else {
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        weekDays = context.getResources().getStringArray(R.array.week_days);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.list_item_label, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CLabel label = items.get(position);
        holder.bind(label);
    }

    private void appendDays(Holder holder, CLabel label) {
        // Puts a line break between this block and any date range that bind already wrote.
        if (holder.getSchedule().getText().length() > 0) {
            holder.getSchedule().append("\r\n");
        }

        // Start and end are treated as seconds and multiplied by 1000 for Date; only the clock
        // time is printed.
        Date date = new Date(label.getStartTimeDays().longValue() * 1000L);
        holder.getSchedule().append(timeFormat.format(date));
        holder.getSchedule().append(" to ");
        date = new Date(label.getEndTimeDays().longValue() * 1000L);
        holder.getSchedule().append(timeFormat.format(date));
        holder.getSchedule().append(", ");

        String daysBitmask = label.getDaysBitmask();
        if (daysBitmask == null)
            return;
        // Each '1' adds the day name at that position; isAllWeek stays true only while no position
        // after the first is '0', so the first position may be off without breaking a range.
        char[] chars = daysBitmask.toCharArray();
        List<String> fullDays = new ArrayList<>();
        int index = 0;
        boolean isAllWeek = true;
        for (char c : chars) {
            if (c == '1')
                fullDays.add(weekDays[index]);
            else if (index != 0)
                isAllWeek = false;
            index++;
        }
        // Under a Monday-first calendar, a set first position is moved to the end of the list, so
        // a full bitmask prints from the second name to the first.
        if (calendar.getFirstDayOfWeek() == Calendar.MONDAY && fullDays.indexOf(weekDays[0]) == 0) {
            fullDays.remove(weekDays[0]);
            fullDays.add(weekDays[0]);
        }
        // A range needs more than two days and no gaps, e.g. 0111111 prints the second to the
        // seventh name, while 0101000 prints the second and fourth names joined by a comma.
        if (isAllWeek && fullDays.size() > 2) {
            holder.getSchedule().append(fullDays.get(0) + " to " + fullDays.get(fullDays.size() - 1));
        } else {
            String days = TextUtils.join(", ", fullDays);
            holder.getSchedule().append(days);
        }
    }

    /**
     * Splits a seconds-of-day value into hours and minutes on the shared calendar and formats it,
     * e.g. 34200 gives hour 9 and minute 30, printed as 09:30 or 09:30 AM.
     */
    protected String getTime(long time) {
        if (time > 24 * 60 * 60) {
            // values beyond one day are halved before conversion
            time /= 2;
        }
        int hour = (int) (time / 3600);
        int min = (int) ((time % 3600) / 60);
        // The date part is fixed and never printed; only the hour and minute reach the formatter.
        calendar.set(2015, 1, 1, hour, min);
        Date date = new Date(calendar.getTimeInMillis());

        return timeFormat.format(date);
    }

    class Holder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView businessName;
        private TextView address;
        private TextView schedule;
        private TextView country;
        /**
         * Pending floor and building lookups for the current bind; they are disposed on the next
         * bind so a late result cannot write into a row that now shows another label.
         */
        private Disposable floorDisposable;
        private Disposable buildingDisposable;


        public Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text);
            businessName = (TextView) itemView.findViewById(R.id.business_name);
            address = (TextView) itemView.findViewById(R.id.address);
            country = (TextView) itemView.findViewById(R.id.country);

            schedule = (TextView) itemView.findViewById(R.id.schedule);
        }

        public void bind(final CLabel label) {
            // Cancel lookups from an earlier bind of this recycled holder before starting new
            // ones.
            if (floorDisposable != null) {
                floorDisposable.dispose();
            }
            if (buildingDisposable != null) {
                buildingDisposable.dispose();
            }
            title.setText(label.getText());
            // The floor name is appended after this separator once the floor lookup returns.
            title.append(", ");
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao()
                    .getWithRx(label.getFloorId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<CFloor>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            floorDisposable = d;
                        }

                        @Override
                        public void onSuccess(CFloor floor) {
                            String floorName = CFloorWrapper.getFullFloorName(context, floor);
                            // Prefer the wrapper's full floor name. If that is null and floorStr
                            // is numeric apart from minus signs, e.g. -2, the wrapper is asked
                            // again; otherwise floorStr is shown as it is.
                            if (floorName != null) {
                                title.append(floorName);
                            } else if (!TextUtils.isEmpty(floor.getFloorStr())) {
                                String floorStr = floor.getFloorStr();
                                if (TextUtils.isDigitsOnly(floorStr.replace("-", ""))) {
                                    title.append(CFloorWrapper.getFullFloorName(context, floor));
                                }else {
                                    title.append(floor.getFloorStr());
                                }
                            } else {
                                title.append(CFloorWrapper.getFullFloorName(context, floor));
                            }
                            // The building lookup starts only once the floor is known, since it
                            // needs the floor's building id.
                            loadBuilding(floor.getBuildingId());
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
            // Building fields are reset and optional views hidden before the lookups return, so a
            // recycled row shows nothing stale.
            businessName.setText(R.string.empty_string);
            address.setText(R.string.empty_string);
            address.setVisibility(View.GONE);
            schedule.setVisibility(View.GONE);
            country.setVisibility(View.GONE);

            schedule.setText(R.string.empty_string);
            boolean hasDaysBitmask = !TextUtils.isEmpty(label.getDaysBitmask());
            // Times are shown only when both are present and positive.
            if (label.getStartTime() != null && label.getEndTime() != null
                    && label.getStartTime() > 0 && label.getEndTime() > 0) {
                // When both are above MarkerUtil.TWO_DAYS they are read as timestamps in seconds.
                // Dates are printed, with clock times only when no day bitmask will add its own
                // times, and the end is left out when it formats to the same date as the start.
                // Otherwise both go through getTime as times of day, e.g. "09:00 to 17:00".
                if (label.getStartTime() > MarkerUtil.TWO_DAYS && label.getEndTime() > MarkerUtil.TWO_DAYS) {
                    Date startDate = new Date(label.getStartTime().longValue() * 1000L);
                    String start = dateFormat.format(startDate);
                    Date endDate = new Date(label.getEndTime().longValue() * 1000L);
                    String end = dateFormat.format(endDate);
                    schedule.append(start);
                    if (!hasDaysBitmask) {
                        schedule.append(", ");
                        schedule.append(timeFormat.format(startDate));
                    }
                    if (!TextUtils.equals(start, end)) {
                        schedule.append(" to ");
                        schedule.append(end);
                        if (!hasDaysBitmask) {
                            schedule.append(", ");
                            schedule.append(timeFormat.format(endDate));
                        }
                    }

                } else {
                    boolean hasEnd = false;
                    if (label.getEndTime() > 0) {
                        hasEnd = true;
                    }
                    if (label.getStartTime() > 0) {
                        schedule.append(getTime(label.getStartTime()));
                        if (hasEnd) {
                            schedule.append(" to ");
                        }
                    }
                    if (hasEnd) {
                        schedule.append(getTime(label.getEndTime()));
                    }
                }
            }

            // Day names are added only when at least one day is set.
            if (hasDaysBitmask && label.getDaysBitmask().contains("1")) {
                appendDays(this, label);
            }

            // The schedule view is shown only if one of the steps above wrote text.
            if (schedule.getText().length() > 0) {
                schedule.setVisibility(View.VISIBLE);
            } else {
                schedule.setVisibility(View.GONE);
            }
        }

        /**
         * Fills in the business name and address from the building; the address view is hidden
         * when the address is empty.
         */
        private void loadBuilding(long buildingId) {
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao()
                    .getWithRx(buildingId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<CBuilding>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            buildingDisposable = d;
                        }

                        @Override
                        public void onSuccess(CBuilding building) {
                            businessName.setText(building.getName());
                            address.setText(building.getAddress());
                            if (!TextUtils.isEmpty(building.getAddress())) {
                                address.setVisibility(View.VISIBLE);
                            } else {
                                address.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }

        public TextView getSchedule() {
            return schedule;
        }
    }

    /**
     * Removal is announced for the old size, e.g. 5 items gives a removed range starting at 0 with
     * count 5.
     */
    public void clear() {
        if (items != null) {
            int size = items.size();
            items.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Keeps only labels whose getAvailableViaTextSearch is 1 and makes no notify call, so the
     * caller has to notify the adapter itself.
     */
    public void addAll(List<CLabel> items) {
        if (this.items != null) {
            for (CLabel label : items) {
                if (label.getAvailableViaTextSearch() == 1) {
                    this.items.add(label);
                }
            }
        }
    }



}
