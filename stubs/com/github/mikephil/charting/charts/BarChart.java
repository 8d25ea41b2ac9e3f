// Stand-in for MPAndroidChart 1.x's BarChart: a bar for each value, with its label and value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This and the flag setters below do nothing in this stub; MPAndroidChart keeps each setting
     * for drawing.
     */
    public void set3DEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawMarkerViews(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setDrawVerticalGrid(boolean enabled) {
    }

    public void setDrawXLabels(boolean enabled) {
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        paint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void draw(Canvas canvas, List<? extends Entry> values) {
        float max = 0;
        for (Entry e : values) max = Math.max(max, e.getVal());
        float width = getWidth() / (float) values.size();
        for (int i = 0; i < values.size(); i++) {
            Entry e = values.get(i);
            float top = max == 0 ? getHeight() : getHeight() * (1 - e.getVal() / max);
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(i * width + 2, top, (i + 1) * width - 2, getHeight(), paint);
            paint.setColor(valueTextColor);
            canvas.drawText(label(e) + " " + (int) e.getVal(), i * width + 4, Math.max(top, paint.getTextSize()), paint);
        }
    }
}
