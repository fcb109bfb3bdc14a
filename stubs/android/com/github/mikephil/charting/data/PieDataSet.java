/* Stand-in for MPAndroidChart (no registry serves it): the slices and their colours. */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    final List<PieEntry> entries;
    int[] colors = {0xFF888888};

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }
}
