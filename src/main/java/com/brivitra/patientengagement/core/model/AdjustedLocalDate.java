package com.brivitra.patientengagement.core.model;

import java.util.Date;

/**
 * A date the server sent as a local date and time with its offset, moved so that it shows the same
 * wall-clock time in the device's time zone.
 */
public class AdjustedLocalDate extends Date {
    public AdjustedLocalDate(Date date) {
        super(date.getTime());
    }
}
