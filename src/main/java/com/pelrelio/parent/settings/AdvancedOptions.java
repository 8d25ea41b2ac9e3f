/*
 * Holds a named option with a type, an order and a priority, plus mutable selection fields, sorts
 * by name, and can be written to a Parcel. Gson handles the four @Expose fields when it is set to
 * honour that annotation, while the Parcel form carries only name, type and order.
 */
package com.pelrelio.parent.settings;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class AdvancedOptions implements Comparable<AdvancedOptions>, Parcelable {


    @com.google.gson.annotations.Expose
    private int order;

    @com.google.gson.annotations.Expose
    private int type;

    @com.google.gson.annotations.Expose
    private String name;

    @com.google.gson.annotations.Expose
    private Drawable icon;

    public int priority;
    public int selectedId;
    public int checkedState;

    /**
     * Reads in the same order writeToParcel writes. priority, selectedId and checkedState are not
     * parcelled, so a copy made here has 0 in all three, not the -1 selectedId that the public
     * constructor sets.
     */
    protected AdvancedOptions(Parcel in) {
        name = in.readString();
        type = in.readInt();
        order = in.readInt();
    }

    public static final Creator<AdvancedOptions> CREATOR = new Creator<AdvancedOptions>() {
        @Override
        public AdvancedOptions createFromParcel(Parcel in) {
            return new AdvancedOptions(in);
        }

        @Override
        public AdvancedOptions[] newArray(int size) {
            return new AdvancedOptions[size];
        }
    };

    @Override
    public int compareTo( AdvancedOptions o) {
        // Orders alphabetically ignoring case, so two names that differ only by case compare
        // equal. A null name on either side throws NullPointerException.
        return this.getName().compareToIgnoreCase(o.getName());
    }

    public AdvancedOptions(String name, int type, int order, int priority) {
        setName(name);
        setType(type);
        setOrder(order);
        this.priority = priority;
        this.checkedState = 0;
        this.selectedId = -1;
    }

    public int getOrder() {
        return order;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getName());
        dest.writeInt(getType());
        dest.writeInt(getOrder());
    }

}
