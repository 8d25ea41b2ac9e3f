// Stand-in for MPAndroidChart 1.x's Chart, a renderer: keeps its data and draws it plainly, one
// slice or bar for each value with its label.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T data;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int valueTextColor = Color.BLACK;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(24);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void setDescription(String description) {
    }

    public void setDrawLegend(boolean enabled) {
    }

    /**
     * Only redraws here; MPAndroidChart animates over the given durations.
     */
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    protected List<? extends Entry> values() {
        return data.getDataSet().getYVals();
    }

    protected float total() {
        float sum = 0;
        for (Entry e : values()) sum += e.getVal();
        return sum;
    }

    protected String label(Entry e) {
        List<String> x = data.getXVals();
        return e.getXIndex() < x.size() ? x.get(e.getXIndex()) : "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data != null && !values().isEmpty()) draw(canvas, values());
    }

    protected abstract void draw(Canvas canvas, List<? extends Entry> values);
}
