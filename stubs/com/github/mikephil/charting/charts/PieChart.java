// Stand-in for MPAndroidChart 1.x's PieChart: a slice for each value, with its label.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.List;

public class PieChart extends Chart<PieData> {

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These setters ignore their arguments here; MPAndroidChart applies them when drawing.
     */
    public void setHoleRadius(float percent) {
    }

    public void setDrawYValues(boolean enabled) {
    }

    public void setDrawXValues(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void highlightValues(Object highs) {
    }

    @Override
    protected void draw(Canvas canvas, List<? extends Entry> values) {
        float size = Math.min(getWidth(), getHeight());
        RectF oval = new RectF(0, 0, size, size);
        float total = total(), start = 0;
        for (int i = 0; i < values.size(); i++) {
            float sweep = total == 0 ? 0 : 360f * values.get(i).getVal() / total;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            double mid = Math.toRadians(start + sweep / 2);
            paint.setColor(valueTextColor);
            canvas.drawText(label(values.get(i)), (float) (size / 2 + size / 3 * Math.cos(mid)),
                    (float) (size / 2 + size / 3 * Math.sin(mid)), paint);
            start += sweep;
        }
    }
}
