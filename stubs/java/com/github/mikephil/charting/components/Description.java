// Stand-in for MPAndroidChart's Description (not served by any registry here): the text of a
// chart's description, of which PieChart draws none.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
