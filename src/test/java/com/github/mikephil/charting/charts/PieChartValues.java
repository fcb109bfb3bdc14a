package com.github.mikephil.charting.charts;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/* Reads the values a pie chart was given, for the tests. */
public class PieChartValues {
    public static List<Float> of(PieChart chart) {
        List<Float> values = new ArrayList<>();
        for (PieEntry entry : chart.data.getEntries()) {
            values.add(entry.getValue());
        }
        return values;
    }
}
