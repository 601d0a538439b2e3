package epic.mychart.android.library.graphics;

import epic.mychart.android.library.R;

/**
 * What a flowsheet trend's legend tells apart. A metadata type is a choice recorded with a
 * reading (the meal time of a blood glucose reading, the test type of a VO2 max reading): its row
 * id, the strict metadata values it takes and the title of its choice.
 */
public final class GraphLegend {

    private GraphLegend() {
    }

    public enum MetadataType {
        BLOOD_GLUCOSE("bloodGlucose", R.string.wp_flowsheet_meal_time_title, "Fasting", "BeforeMeal", "AfterMeal", "Bedtime"),
        VO2_MAX("VO2MaxTestType", R.string.wp_flowsheet_vo2_test_title, "MaxExercise", "PredictionSubMaxExercise", "PredictionNonExercise");

        private final String rowId;
        private final int titleId;
        private final String[] values;

        MetadataType(String rowId, int titleId, String... values) {
            this.rowId = rowId;
            this.titleId = titleId;
            this.values = values;
        }

        public String getRowId() {
            return rowId;
        }

        public int getTitleId() {
            return titleId;
        }

        public String[] getValues() {
            return values;
        }
    }
}
