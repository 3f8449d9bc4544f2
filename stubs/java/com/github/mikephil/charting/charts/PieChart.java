// Stand-in for MPAndroidChart's PieChart, which no registry here serves: a small view that draws
// the slices of its data as a ring, with the members that MonitorFragment calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    private float holeRadius = 50f, transparentCircleRadius = 55f, centerTextSize = 12f;
    private int holeColor = Color.WHITE, transparentCircleAlpha = 100, centerTextColor = Color.BLACK;
    private CharSequence centerText = "";
    private Typeface centerTextTypeface = Typeface.DEFAULT;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        // Slices are always drawn by their share of the total.
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        // Only an empty description is used, and none is drawn.
    }

    public void setEntryLabelTextSize(float size) {
        // Entry labels are empty here, so none is drawn.
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setCenterTextSize(float size) {
        centerTextSize = size;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setRotationEnabled(boolean enabled) {
        // The chart never rotates.
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()), cx = getWidth() / 2f, cy = getHeight() / 2f;
        // With no data this view draws nothing, whereas MPAndroidChart's charts draw their no-data
        // text instead.
        if (data == null || size == 0) return;
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (PieEntry e : set.getEntries()) total += e.getValue();
        RectF oval = new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        float start = -90;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = total > 0 ? 360f * set.getEntries().get(i).getValue() / total : 0;
            paint.setColor(set.getColor(i));
            // The slice gap here is taken off each arc in degrees; MPAndroidChart measures slice
            // space in dp and trims the slices differently.
            canvas.drawArc(oval, start, Math.max(0, sweep - set.getSliceSpace()), true, paint);
            start += sweep;
        }
        paint.setColor(Color.WHITE);
        paint.setAlpha(transparentCircleAlpha);
        canvas.drawCircle(cx, cy, size / 2 * transparentCircleRadius / 100, paint);
        paint.setColor(holeColor);
        canvas.drawCircle(cx, cy, size / 2 * holeRadius / 100, paint);
        float density = getResources().getDisplayMetrics().scaledDensity;
        paint.setColor(centerTextColor);
        paint.setTextSize(centerTextSize * density);
        paint.setTypeface(centerTextTypeface);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(centerText.toString(), cx, cy + paint.getTextSize() / 3, paint);
    }
}
