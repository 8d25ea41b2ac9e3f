/*
 * Holds one marked url with a description, an image code and an accion code. It is passed between
 * components as a Parcelable, and FilterListStore stores it as JSON for its marker types 5 and 11.
 * Sorting compares urls ignoring case.
 */
package com.pelrelio.parent.internetperms;

import android.os.Parcel;
import android.os.Parcelable;

public class MarkersItem implements Parcelable, Comparable<MarkersItem> {

    @com.google.gson.annotations.Expose
    private String url;
    @com.google.gson.annotations.Expose
    private String descrip;
    @com.google.gson.annotations.Expose
    private int img;
    @com.google.gson.annotations.Expose
    private int accion;

    /**
     * Reads url, descrip, img and accion in the order writeToParcel writes them; both sides must
     * change together.
     */
    protected MarkersItem(Parcel in) {
        url = in.readString();
        descrip = in.readString();
        img = in.readInt();
        accion = in.readInt();
    }

    public MarkersItem(String url, String descrip, int img, int accion) {

        setUrl(url);
        setDescrip(descrip);
        setImg(img);
        setAccion(accion);
    }

    /**
     * Parcelable needs this static field; Android uses it to rebuild markers and arrays from a
     * Parcel.
     */
    public static final Creator<MarkersItem> CREATOR = new Creator<MarkersItem>() {
        @Override
        public MarkersItem createFromParcel(Parcel in) {
            return new MarkersItem(in);
        }

        @Override
        public MarkersItem[] newArray(int size) {
            return new MarkersItem[size];
        }
    };

    /**
     * Urls that differ only in case compare as 0; a null url on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(MarkersItem other) {
        return getUrl().compareToIgnoreCase(other.getUrl());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares only url, and case-sensitively, unlike compareTo and FilterListStore's lookups; it
     * is a separate method, not an override of equals.
     */
    public boolean equal(MarkersItem other) {
        return url.equals(other.url);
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

    public String getUrl() {
        return url;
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

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Writes url, descrip, img and accion, the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(descrip);
        dest.writeInt(img);
        dest.writeInt(accion);
    }
}
