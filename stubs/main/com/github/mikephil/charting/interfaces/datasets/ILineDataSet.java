// Stand-in for MPAndroidChart, which no registry here serves: written from this app's calls, it
// is one line's points and the style that LineChart draws it with.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    boolean addEntry(Entry entry);

    String getLabel();

    int getColor();

    float getLineWidth();

    DashPathEffect getDashPathEffect();
}
