package epic.mychart.android.library.fragments;

import epic.mychart.android.library.customobjects.DayWeekMonthYear;

/**
 * What a screen showing readings over time is told when the user picks another span.
 */
public final class DateSelectionCallbacks {

    private DateSelectionCallbacks() {
    }

    /**
     * The screens implement one of the two names of the span callback.
     */
    public interface DateSelectionListener {
        default void onPeriodSelected(DayWeekMonthYear period) {
            onPeriodChanged(period);
        }

        default void onPeriodChanged(DayWeekMonthYear period) {
        }

        /** The shown readings should be loaded again. */
        default void onReloadRequested() {
        }
    }
}
