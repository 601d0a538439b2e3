/*
 * Declares read-only accessors for a label's text, address, names, day bitmask and start/end time
 * values.
 */
package com.melvolor.sdk.internal.interfaces;

public interface ILabelModel {

    String getAddress();

    String getBuildingName();

    String getBusinessName();

    String getDaysBitmask();

    Long getEndTime();

    Long getEndTimeDays();

    Long getStartTime();

    Long getStartTimeDays();

    String getText();
}
