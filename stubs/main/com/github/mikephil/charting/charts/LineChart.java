// Stand-in for MPAndroidChart, which no registry here serves: written from this app's calls, it
// draws each data set as a line in its colour over the visible X range, with the left axis range
// and a legend, or the no-data text while it has no entries.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final YAxis axisLeft = new YAxis();
    /**
     * Kept but never drawn in this stub, whereas the library draws a right axis unless it is
     * disabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    /**
     * Never drawn here, even when enabled, unlike the library.
     */
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty in this stub, where the library defaults to "No chart data available.", so a chart
     * without data shows nothing until this is set.
     */
    private String noDataText = "";
    private LineData data;
    /** The widest X span shown, and the X the view ends at; NaN shows all the entries. */
    private float visibleXRange = Float.NaN;
    private float viewX = Float.NaN;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public LineData getLineData() {
        return data;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRange = range;
        invalidate();
    }

    public void moveViewToX(float x) {
        viewX = x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText(noDataText, (getWidth() - paint.measureText(noDataText)) / 2, getHeight() / 2f, paint);
            return;
        }
        float left = Float.POSITIVE_INFINITY, right = Float.NEGATIVE_INFINITY;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                left = Math.min(left, set.getEntryForIndex(i).getX());
                right = Math.max(right, set.getEntryForIndex(i).getX());
            }
        }
        if (!Float.isNaN(viewX)) right = viewX;
        if (!Float.isNaN(visibleXRange)) left = Math.max(left, right - visibleXRange);
        float bottom = Float.POSITIVE_INFINITY, top = Float.NEGATIVE_INFINITY;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() < left || e.getX() > right) continue;
                bottom = Math.min(bottom, e.getY());
                top = Math.max(top, e.getY());
            }
        }
        if (bottom > top) return;
        if (top == bottom) {
            top += 1;
            bottom -= 1;
        }
        float plotLeft = axisLeft.isEnabled() ? axisLeft.getMinWidth() * density : 0;
        float plotBottom = getHeight() - paint.getTextSize() * 1.5f;
        float plotWidth = getWidth() - plotLeft;
        float plotHeight = plotBottom - paint.getTextSize() / 2;
        // Only the top and bottom values are drawn, with no grid or X axis, unlike the library's
        // full axes.
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            canvas.drawText(String.valueOf(top), 0, paint.getTextSize(), paint);
            canvas.drawText(String.valueOf(bottom), 0, plotBottom, paint);
        }
        // The legend is drawn whether or not it is enabled, unlike the library, which hides a
        // disabled legend.
        float legendX = plotLeft;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(legendX, getHeight() - paint.getTextSize(), legendX + paint.getTextSize() / 2, getHeight(), paint);
            legendX += paint.getTextSize();
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), legendX, getHeight(), paint);
            legendX += paint.measureText(set.getLabel()) + paint.getTextSize();

            Path path = new Path();
            boolean first = true;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() < left || e.getX() > right) continue;
                float x = right == left ? plotLeft + plotWidth / 2 : plotLeft + (e.getX() - left) / (right - left) * plotWidth;
                float y = plotBottom - (e.getY() - bottom) / (top - bottom) * plotHeight;
                if (first) path.moveTo(x, y);
                else path.lineTo(x, y);
                first = false;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
    }
}
