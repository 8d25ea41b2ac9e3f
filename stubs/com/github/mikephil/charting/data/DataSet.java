// Stand-in for MPAndroidChart 1.x's DataSet: the values and their colours.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet<T extends Entry> {
    private final List<T> values;
    private List<Integer> colors = new ArrayList<>();

    /**
     * Drops label; the library keeps it.
     */
    public DataSet(List<T> values, String label) {
        this.values = values;
    }

    public List<T> getYVals() {
        return values;
    }

    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.isEmpty() ? 0xFF1565C0 : colors.get(index % colors.size());
    }
}
