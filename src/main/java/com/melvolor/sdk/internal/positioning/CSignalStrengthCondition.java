/*
 * A signal-strength condition whose data holds an RSSI range and passes a reading only when it
 * falls inside that range, both ends included.
 */
package com.melvolor.sdk.internal.positioning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CSignalStrengthCondition extends CNotificationCondition<CSignalStrengthCondition.SignalStrengthData, SignalStrengthVerifyData> {

    CSignalStrengthCondition(SignalStrengthData data) {
        super(CNotificationConditionFactory.TYPE_SIGNAL_STRENGTH, data);
    }

    public static class SignalStrengthData extends CConditionData<SignalStrengthVerifyData> {
        @SerializedName("min_rssi")
        @Expose
        private int minRssi;
        @SerializedName("max_rssi")
        @Expose
        private int maxRssi;

        /*package*/ SignalStrengthData(int min, int max) {
            minRssi = min;
            maxRssi = max;
        }

        @Override
        public boolean isConditionsMet(SignalStrengthVerifyData data) {
            // With range [-90, -60], an RSSI of -60 passes and -59 fails.
            return (data.getRssi() >= minRssi) && (data.getRssi() <= maxRssi);
        }

        public int getMinRssi() {
            return minRssi;
        }

        public int getMaxRssi() {
            return maxRssi;
        }

        /**
         * Unlike the constructor, which stores its arguments as given, update orders them itself:
         * update(-50, -80) stores min -80 and max -50.
         */
        public void update(int min, int max) {
            this.minRssi = Math.min(min, max);
            this.maxRssi = Math.max(min, max);
        }
    }

    @Override
    public String toString() {
        SignalStrengthData data = getData();
        return String.format("Signal Strength [%d, %d]", data.minRssi, data.maxRssi);
    }

}
