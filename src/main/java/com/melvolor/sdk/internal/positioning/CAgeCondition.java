/*
 * Condition type 8 holding an inclusive age range, read and written by Gson as from_age and
 * to_age, that passes when a given age lies within it.
 */
package com.melvolor.sdk.internal.positioning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CAgeCondition extends CNotificationCondition<CAgeCondition.AgeData, Integer> {

    public static class AgeData extends CConditionData<Integer> {

        @SerializedName("from_age")
        @Expose
        private int from;

        @SerializedName("to_age")
        @Expose
        private int to;

        AgeData(int from, int to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public boolean isConditionsMet(Integer data) {
            // Both ends are inclusive: for [18, 30], ages 18 and 30 pass and 31 fails. A null
            // Integer throws on unboxing.
            return data >= from && data <= to;
        }

        public int getFromAge() {
            return from;
        }

        public int getToAge() {
            return to;
        }

        /**
         * Orders the bounds, so update(40, 20) stores [20, 40]. The constructor does not reorder,
         * and a reversed range from it matches no age.
         */
        public void update(int fromAge, int toAge) {
            from = Math.min(fromAge, toAge);
            to = Math.max(fromAge, toAge);
        }
    }

    public CAgeCondition(AgeData data) {
        super(8, data);
    }

    @Override
    public String toString() {
        return String.format("Age [%d, %d]", getData().getFromAge(), getData().getToAge());
    }
}
