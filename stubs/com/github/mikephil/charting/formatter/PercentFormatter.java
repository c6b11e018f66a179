/*
 * Stand-in for the chart library, which no registry here serves: only the members the app calls.
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Writes a share as a percent with one decimal, e.g. 12.5 as "12.5 %". */
public class PercentFormatter {

    private final DecimalFormat format = new DecimalFormat("0.0");

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
