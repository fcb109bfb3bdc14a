/* Stand-in for MPAndroidChart (no registry serves it): the chart's description label. */
package com.github.mikephil.charting.components;

public class Description {
    boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
