// Stand-in for MPAndroidChart 1.x's BarDataSet.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(ArrayList<BarEntry> values, String label) {
        super(values, label);
    }
}
