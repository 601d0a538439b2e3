/*
 * Style flags that a MyChartTextSegment can add on top of its font ramp.
 */
package com.brivitra.patientengagement.core.compose

enum class MyChartTextSegmentAttribute {
    UNDERLINE,
    BOLD
}
