// Stand-in for MPAndroidChart 1.x's PieDataSet.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieDataSet extends DataSet<Entry> {
    public PieDataSet(ArrayList<Entry> values, String label) {
        super(values, label);
    }

    /**
     * Ignored here; the library sets slice gaps.
     */
    public void setSliceSpace(float space) {
    }
}
