/*
 * Holds one saved position: a start and end key, latitude, longitude, radius, a date string, an ip
 * string and an image id. GeoCache sorts and prunes these by key through compareTo, DateComparator
 * orders them by date instead, and Gson stores them using only the @Expose fields. As a Parcelable
 * they move between Android components, and the read order in GeoItem(Parcel) must match the write
 * order in writeToParcel.
 */
package com.pelrelio.parent.geo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class GeoItem implements Parcelable, Comparable<GeoItem> {
    @com.google.gson.annotations.Expose private String key;
    @com.google.gson.annotations.Expose private String keyEnd;
    @com.google.gson.annotations.Expose private double latitud;
    @com.google.gson.annotations.Expose private double longitud;
    @com.google.gson.annotations.Expose private String ip;
    @com.google.gson.annotations.Expose private String fecha;
    @com.google.gson.annotations.Expose private double radio;
    @com.google.gson.annotations.Expose private int img;

    public GeoItem(String key, String keyEnd, double latitud, double longitud, String ip, String fecha, double radio, int img)
    {
        this.setKey(key);
        this.setKeyEnd(keyEnd);
        this.setLatitud(latitud);
        this.setLongitud(longitud);
        this.setIp(ip);
        this.setFecha(fecha);
        this.setRadio(radio);
        this.setImg(img);
    }

    /**
     * Sets only the keys, so the coordinates, radio and img stay 0 and ip and fecha stay null;
     * DateComparator, equal and GeoCache.findActiveItem dereference those strings.
     */
    public GeoItem(String key, String keyEnd)
    {
        this.setKey(key);
        this.setKeyEnd(keyEnd);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either side alone
     * would put values into the wrong fields.
     */
    protected GeoItem(Parcel in) {
        key = in.readString();
        keyEnd = in.readString();
        latitud = in.readDouble();
        longitud = in.readDouble();
        ip = in.readString();
        fecha = in.readString();
        radio = in.readDouble();
        img = in.readInt();
    }

    /**
     * Parcelable requires this so the platform can rebuild GeoItem objects and arrays from a
     * Parcel.
     */
    public static final Creator<GeoItem> CREATOR = new Creator<GeoItem>() {
        @Override
        public GeoItem createFromParcel(Parcel in) {
            return new GeoItem(in);
        }

        @Override
        public GeoItem[] newArray(int size) {
            return new GeoItem[size];
        }
    };

    /**
     * Orders by key ignoring case, while GeoCache's pruning compares keys case-sensitively; the
     * two agree for keys made only of digits. A null key throws.
     */
    @Override
    public int compareTo(GeoItem o)
    {
        return this.getKey().compareToIgnoreCase(o.getKey());
    }

    /**
     * Orders by fecha in descending string order, so an item dated "b" comes before one dated "a";
     * a null fecha throws.
     */
    public static class DateComparator implements Comparator<GeoItem> {
        @Override
        public int compare(GeoItem o1, GeoItem o2) {
            return o2.fecha.compareTo(o1.fecha);
        }
    }

    public String getFecha()
    {
        return this.fecha;
    }
    public int getImg()
    {
        return this.img;
    }
    public String getIp()
    {
        return this.ip;
    }

    public String getKey()
    {
        return this.key;
    }
    public String getKeyEnd()
    {
        return this.keyEnd;
    }

    public double getLatitud()
    {
        return this.latitud;
    }
    public double getLongitud()
    {
        return this.longitud;
    }
    public double getRadio()
    {
        return this.radio;
    }

    public void setFecha(String fecha)
    {
        this.fecha = fecha;
    }
    public void setImg(int img)
    {
        this.img = img;
    }
    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public void setKey(String key)
    {
        this.key = key;
    }
    public void setKeyEnd(String keyEnd) {this.keyEnd = keyEnd; }

    public void setLatitud(double latitud)
    {
        this.latitud = latitud;
    }
    public void setLongitud(double longitud)
    {
        this.longitud = longitud;
    }
    public void setRadio(double radio)
    {
        this.radio = radio;
    }
    public boolean equal(GeoItem item)
    {
        // Compares keys and fecha as strings and the coordinates and radius exactly with ==,
        // leaving out ip and img, so items that differ only in those count as equal. A null key,
        // keyEnd or fecha on this item throws.
        return this.key.equals(item.key) && this.keyEnd.equals(item.keyEnd) && this.latitud == item.latitud && this.longitud == item.longitud && this.fecha.equals(item.fecha) && this.radio == item.radio;

    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry a null string through, so unset ip or fecha survive the
        // round trip.
        dest.writeString(key);
        dest.writeString(keyEnd);
        dest.writeDouble(latitud);
        dest.writeDouble(longitud);
        dest.writeString(ip);
        dest.writeString(fecha);
        dest.writeDouble(radio);
        dest.writeInt(img);
    }
}
