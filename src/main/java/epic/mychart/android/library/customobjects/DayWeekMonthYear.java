package epic.mychart.android.library.customobjects;

import java.util.Calendar;

/**
 * The span of time a trend shows. Its tabs read day to year, or year to day right to left; the
 * position is the tab's place from the left.
 */
public enum DayWeekMonthYear {
    DAY(Calendar.DAY_OF_YEAR),
    WEEK(Calendar.WEEK_OF_YEAR),
    MONTH(Calendar.MONTH),
    YEAR(Calendar.YEAR);

    private final int calendarField;

    DayWeekMonthYear(int calendarField) {
        this.calendarField = calendarField;
    }

    public static DayWeekMonthYear get(int position, boolean isRightToLeft) {
        DayWeekMonthYear[] values = values();
        return values[isRightToLeft ? values.length - position - 1 : position];
    }

    public int getPosition(boolean isRightToLeft) {
        return isRightToLeft ? values().length - ordinal() - 1 : ordinal();
    }

    /** The calendar field one span of this length steps. */
    public int getCalendarField() {
        return calendarField;
    }
}
