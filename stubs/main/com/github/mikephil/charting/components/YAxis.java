// Stand-in for MPAndroidChart, which no registry here serves: written from this app's calls, it
// keeps a value axis; LineChart draws the left one's range in its text colour.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private float minWidth;
    private float maxWidth;

    /** @param width the least room for the labels, in dp */
    public void setMinWidth(float width) {
        minWidth = width;
    }

    public float getMinWidth() {
        return minWidth;
    }

    public void setMaxWidth(float width) {
        maxWidth = width;
    }
}
