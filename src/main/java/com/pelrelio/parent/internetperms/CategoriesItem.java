/*
 * Holds one filter category: a key, a name, a description, an image index and an accion code. It
 * can be passed between Android components as a Parcelable, and Gson instances built to read only
 * @Expose fields can turn it into JSON. Items sort by key, ignoring case.
 */
package com.pelrelio.parent.internetperms;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoriesItem implements Parcelable, Comparable<CategoriesItem> {

    @com.google.gson.annotations.Expose
    private String key;
    @com.google.gson.annotations.Expose
    private String name;
    @com.google.gson.annotations.Expose
    private String descrip;
    @com.google.gson.annotations.Expose
    private int img;
    @com.google.gson.annotations.Expose
    private int accion;

    /**
     * Reads the fields in the order writeToParcel writes them: key, name, descrip, img, accion.
     * Changing one side without the other shifts every later field.
     */
    protected CategoriesItem(Parcel in) {
        key = in.readString();
        name = in.readString();
        descrip = in.readString();
        img = in.readInt();
        accion = in.readInt();

    }

    public CategoriesItem(String key, String name, String descrip, int img, int accion) {

        setKey(key);
        setName(name);
        setDescrip(descrip);
        setImg(img);
        setAccion(accion);
    }

    /**
     * Parcelable needs this static field; Android finds it by name to rebuild items from a Parcel.
     */
    public static final Creator<CategoriesItem> CREATOR = new Creator<CategoriesItem>() {
        @Override
        public CategoriesItem createFromParcel(Parcel in) {
            return new CategoriesItem(in);
        }

        @Override
        public CategoriesItem[] newArray(int size) {
            return new CategoriesItem[size];
        }
    };

    /**
     * Keys that differ only in case compare as 0; a null key on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(CategoriesItem other) {
        return getKey().compareToIgnoreCase(other.getKey());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A separate method from Object.equals, which this class leaves identity-based; it compares
     * key, name, img and accion but ignores descrip.
     */
    public boolean equal(CategoriesItem other) {
        return key.equals(other.key) && name.equals(other.name) && img == other.img && accion == other.accion;
    }

    public int getAccion() {
        return accion;
    }

    public String getDescrip() {
        return descrip;
    }

    public int getImg() {
        return img;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setAccion(int accion) {
        this.accion = accion;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(descrip);
        dest.writeInt(img);
        dest.writeInt(accion);

    }
}
