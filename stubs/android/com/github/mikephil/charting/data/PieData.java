/* Stand-in for MPAndroidChart (no registry serves it): the data a pie chart draws. */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {
    final PieDataSet dataSet;
    boolean drawValues = true;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public List<PieEntry> getEntries() {
        return dataSet.entries;
    }

    public int colorOf(int index) {
        return dataSet.colors[index % dataSet.colors.length];
    }
}
