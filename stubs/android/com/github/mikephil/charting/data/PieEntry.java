/* Stand-in for MPAndroidChart (no registry serves it): one slice's value and label. */
package com.github.mikephil.charting.data;

public class PieEntry {
    final float value;
    final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }
}
