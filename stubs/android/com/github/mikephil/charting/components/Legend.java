/* Stand-in for MPAndroidChart (no registry serves it): the chart's legend. */
package com.github.mikephil.charting.components;

public class Legend {
    boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
