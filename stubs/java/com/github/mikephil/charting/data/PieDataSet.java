// Stand-in for MPAndroidChart's PieDataSet (not served by any registry here): the slices of a
// chart with their colours and the gap between them.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private float valueTextSize, sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** Colours repeat when there are more slices than colours. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
