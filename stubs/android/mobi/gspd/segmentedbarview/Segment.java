/* Stand-in for SegmentedBarView (no registry serves it): one range of the bar, with its text and colour. */
package mobi.gspd.segmentedbarview;

public class Segment {
    final float minValue, maxValue;
    final String text;
    final int color;

    public Segment(float minValue, float maxValue, String text, int color) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.text = text;
        this.color = color;
    }
}
