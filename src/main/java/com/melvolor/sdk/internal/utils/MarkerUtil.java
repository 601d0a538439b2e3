/*
 * Static helpers that decide whether a map marker is shown: by a weekday bit mask, by a
 * time-of-day or date window, by comma-separated tags, and by comparing a marker's privacy role
 * with the viewer's role. shouldBeShownByTimeMachine chains the weekday check and two window
 * checks, and all three must pass. Both window checks go through the five-argument
 * shouldBeShownByTimestamp. The class also holds shared date formats and two converters that shift
 * an instant by the default time zone offset.
 */
package com.melvolor.sdk.internal.utils;

import android.text.TextUtils;

import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.models.PoiFilter;
import com.melvolor.sdk.models.CFloorItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MarkerUtil {

    /**
     * Threshold in seconds (2 × 86400). When both window bounds are above it they are read as
     * epoch seconds; otherwise they are read as seconds within a day.
     */
    public static final long TWO_DAYS = 172800;

    private MarkerUtil() {
    }

    /**
     * Hour bounds are checked with checkDate false and date bounds with checkDate true, and -1
     * makes each check derive the time of day from millisCurrent. Evaluation short-circuits, so a
     * mask that rejects the weekday skips both window checks.
     */
    public static boolean shouldBeShownByTimeMachine(long millisCurrent, final Long hoursFrom, final Long hoursTo, final String bitMask, final Long datesFrom, final Long datesTo) {
        return
                shouldBeShownByDaysBitMask(millisCurrent, bitMask) &&
                        shouldBeShownByTimestamp(millisCurrent, -1L, hoursFrom, hoursTo, false) &&
                        shouldBeShownByTimestamp(millisCurrent, -1L, datesFrom, datesTo, true);
    }

    /**
     * Both checks use the current clock, which is read separately for each one.
     */
    public static boolean shouldBeShownByTimestamp(PoiFilter poiItem, final Long hoursFrom, final Long hoursTo, final Long datesFrom, final Long datesTo) {
        return
                shouldBeShownByTimestamp(System.currentTimeMillis(), -1L, hoursFrom, hoursTo, false) &&
                        shouldBeShownByTimestamp(System.currentTimeMillis(), -1L, datesFrom, datesTo, true);
    }

    /**
     * Null bounds count as 0, and two zero bounds mean no restriction. A negative secondsCurrent
     * is replaced by the hour and minute of millisCurrent in the default time zone, as seconds
     * since midnight; the clock's seconds are dropped.
     */
    public static boolean shouldBeShownByTimestamp(long millisCurrent, long secondsCurrent, final Long sourceStart, final Long sourceEnd, final boolean checkDate) {
        long start = sourceStart == null ? 0 : sourceStart;
        long end = sourceEnd == null ? 0 : sourceEnd;
         if (start == 0 && end == 0) {
            return true;
        } else if (start > TWO_DAYS && end > TWO_DAYS) {
            // Both bounds are epoch seconds. With checkDate false the full instants are compared,
            // start <= now <= end. With checkDate true only the hour and minute of each bound are
            // compared with secondsCurrent, with both ends inclusive. The end bound is only read
            // once the start check has passed.
            long dateStart = start * 1000;
            long dateEnd = end * 1000;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millisCurrent);
            if (secondsCurrent < 0) {
                secondsCurrent = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60;
            }
            calendar.clear();
            calendar.setTimeInMillis(dateStart);
            if( (!checkDate && calendar.getTimeInMillis() > millisCurrent) ||
                    (checkDate && (calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 > secondsCurrent)) ){
                return false;
            }
            calendar.clear();
            calendar.setTimeInMillis(dateEnd);
            return   ((!checkDate && calendar.getTimeInMillis() >= millisCurrent) ||
                    (checkDate && (calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 >= secondsCurrent)));
        } else {
             // Poi data is in hours
             Calendar calendar = Calendar.getInstance();
             calendar.setTimeInMillis(millisCurrent);
             if (secondsCurrent < 0) {
                 secondsCurrent = calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60;
             }

             // Here bounds are seconds since midnight, and a bound above 86400 is halved once, so
             // 90000 becomes 45000.
             if(start > 86400){// 24 hours in seconds
                 start /= 2; // Normalization date per one day (only day hours and minutes)
             }
             if(end > 86400){// 24 hours in seconds
                 end /= 2;// Normalization date per one day (only day hours and minutes)
             }
             // Start is inclusive, end is exclusive, and a zero bound leaves that side open.
             // Example: start 32400 (09:00) and end 64800 (18:00) at 12:30 give secondsCurrent
             // 45000, so the result is true; at exactly 18:00 it is false.
             return  ((start <= secondsCurrent || start == 0) && (end > secondsCurrent || end == 0));
        }
    }

    /**
     * UTC_DATE_FORMAT writes and reads wall-clock text in UTC. LOCAL_DATE_FORMAT uses the default
     * time zone as it stands when the class loads, and the TMS formats keep the zone they were
     * created with.
     */
    public static final SimpleDateFormat UTC_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static final SimpleDateFormat LOCAL_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static final SimpleDateFormat TMS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat TMS_MOVIE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
    public static final SimpleDateFormat TMS_MOVIE_RUN_TIME_DATE_FORMAT = new SimpleDateFormat("HH:mm");
    static {
        UTC_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        LOCAL_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Formats the instant as UTC wall-clock text, then rebuilds a Date from that text with
     * Date(String), which reads text without a zone as local time. In a UTC+2 zone, 10:00Z becomes
     * the text 10:00, which is read back as 08:00Z; milliseconds are lost.
     */
    public static long convertToUtc(final long timeLocal)
    {
        final Calendar cal = Calendar.getInstance( TimeZone.getTimeZone( "UTC" ));
        cal.clear();
        String utc = UTC_DATE_FORMAT.format(new Date(timeLocal));
        return new Date(utc).getTime();
    }

    /**
     * Formats the instant as local wall-clock text and parses that text as UTC. In a UTC+2 zone,
     * 10:00Z becomes the text 12:00 and then 12:00Z; milliseconds are lost. Returns 0 if the parse
     * fails.
     */
    public static long convertFromUtc(final long timeUtc)
    {
        try {
            String local = LOCAL_DATE_FORMAT.format(new Date(timeUtc));
            Date date = UTC_DATE_FORMAT.parse(local);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A blank filter shows the marker, and a non-blank filter with no marker tags hides it;
     * otherwise one shared tag is needed. Both lists are comma-split, trimmed and lower-cased, so
     * tags "Food, Cafe" match filter "cafe,bar" on "cafe".
     */
    public static boolean shouldBeShownByArray(final String poiTags, final String filterTags) {
        String filters = filterTags == null ? null : filterTags.trim();
        if (TextUtils.isEmpty(filters)) {
            return true;
        }
        if (TextUtils.isEmpty(poiTags)) {
            return false;
        }

        String[] arrItems = TextUtils.split(poiTags, ",");
        // The contains check drops repeated tags, and the isEmpty check skips the blank entries
        // left by doubled commas.
        List<String> poiTagsSet = new ArrayList<>();
        for (String item : arrItems) {
            String trimmed = item.trim().toLowerCase();
            if (!TextUtils.isEmpty(trimmed) && !poiTagsSet.contains(trimmed)) {
                poiTagsSet.add(trimmed);
            }
        }

        arrItems = TextUtils.split(filters, ",");
        boolean shouldBeShown = false;
        for (String item : arrItems) {
            String trimmed = item.trim().toLowerCase();
            if (!TextUtils.isEmpty(trimmed) && poiTagsSet.contains(trimmed)) {
                shouldBeShown = true;
                break;
            }
        }

        return shouldBeShown;
    }

    /**
     * Maps null or empty to ""; any other string is returned as it is.
     */
    public static String getNonEmpty(final String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    /**
     * The mask is indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and index 6 is
     * Saturday, and only '1' shows the marker. "0111110" shows on weekdays only. Characters past
     * the seventh are ignored.
     */
    public static boolean shouldBeShownByDaysBitMask(long millis, final String bitMask) {
        if (TextUtils.isEmpty(bitMask)) {
            return true;
        }

        // A short mask is logged and then treated like a blank one: the marker is not restricted.
        if(bitMask.length() < 7){
            // BitMask wrong size
            Log.e("MyTag","bitmask length: "+ bitMask.length());
            return true;
        }

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(millis);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return bitMask.charAt(dayOfWeek - 1) == '1';
    }


    /**
     * Access level returned by getPrivacy; getId gives 0, 1 or 2 in increasing order of access.
     */
    public enum  MarkerPrivacy{
        NOT_SHOW(0),
        SHOW(1),
        SHOW_AND_EDIT(2);
        MarkerPrivacy (int anId){ id = anId;}
        private int id;
        public int getId(){
            return id;
        }
    }
    /**
     * First resolves the marker's privacy field to a role name. A blank field means customer, and
     * a digit string is matched against the role ids. An unknown id or other text is kept as it
     * is, which gives NOT_SHOW unless it equals a role name. A digit string too large for an int
     * makes parseInt throw. Names are compared ignoring case, so a null myRole matches no role.
     */
    public static MarkerPrivacy getPrivacy(CFloorItem userMarker,String myRole){
        String val;
        String userMarkerRole = userMarker.getPrivacy();
        if (TextUtils.isEmpty(userMarkerRole))
        {
            val = Roles.CUSTOMER.getValue();
        } else if(TextUtils.isDigitsOnly(userMarkerRole))
        {
            int roleId = Integer.parseInt(userMarkerRole);
            if(roleId ==  Roles.OWNER.getId()){
                val = Roles.OWNER.getValue();
            }else if(roleId ==  Roles.LEADER.getId()){
                val = Roles.LEADER.getValue();
            }else if(roleId ==  Roles.MEMBER.getId()){
                val = Roles.MEMBER.getValue();
            }else if (roleId ==  Roles.CUSTOMER.getId()){
                val = Roles.CUSTOMER.getValue();
            } else {
                val = userMarkerRole;
            }
        } else {
            val = userMarkerRole;
        }
        String strOwner = Roles.OWNER.getValue();
        String strCustomer = Roles.CUSTOMER.getValue();
        String strLeader = Roles.LEADER.getValue();
        String strMember = Roles.MEMBER.getValue();
        // Owner markers are editable by owners only, leader markers by owners and leaders, and
        // member markers by owners, leaders and members; any other viewer gets NOT_SHOW.
        if(strOwner.equalsIgnoreCase(val)){
            // Can view only owner
            if (strOwner.equalsIgnoreCase(myRole)) {
                return MarkerPrivacy.SHOW_AND_EDIT;
            } else {
                return MarkerPrivacy.NOT_SHOW;
            }
        } else if (strLeader.equalsIgnoreCase(val)) {
            if (strOwner.equalsIgnoreCase(myRole) || strLeader.equalsIgnoreCase(myRole)) {
                return MarkerPrivacy.SHOW_AND_EDIT;
            } else {
                return MarkerPrivacy.NOT_SHOW;
            }
        } else if (strMember.equalsIgnoreCase(val)) {
            if (strLeader.equalsIgnoreCase(myRole) || strMember.equalsIgnoreCase(myRole) || strOwner.equalsIgnoreCase(myRole)) {
                return MarkerPrivacy.SHOW_AND_EDIT;
            } else {
                return MarkerPrivacy.NOT_SHOW;
            }
        } else if (strCustomer.equalsIgnoreCase(val)) {
            // Customer markers: owners and leaders may edit and customers may only view. Any other
            // role, including member or null, gets SHOW_AND_EDIT.
            if (strLeader.equalsIgnoreCase(myRole) || strOwner.equalsIgnoreCase(myRole)) {
                return MarkerPrivacy.SHOW_AND_EDIT;
            } else {
                if (strCustomer.equalsIgnoreCase(myRole)) {
                    return MarkerPrivacy.SHOW;
                } else {
                    return MarkerPrivacy.SHOW_AND_EDIT;
                }
            }
        }
        // Reached only when val matches no role name.
        return MarkerPrivacy.NOT_SHOW;
    }

}
