/*
 * Holds one menu entry: a name, a description, an image given as a resource int or a Drawable, an
 * action code, and two extra public ints. Entries sort by name, ignoring case. They pass between
 * components as a Parcel that carries only name, description, img and action, in a fixed order
 * that writeToParcel and the Parcel constructor must keep in step.
 */
package com.pelrelio.parent;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class MainOption implements Comparable<MainOption>, Parcelable {
    /**
     * Neither extra nor val is Expose-annotated or written to a Parcel. The public constructors
     * set extra to -1, and val to 0 unless a value is given.
     */
    public int extra;
    /**
     * When Gson is built to require the annotation, only fields marked Expose are included.
     */
    @com.google.gson.annotations.Expose
    private int action;
    @com.google.gson.annotations.Expose
    private String description;
    @com.google.gson.annotations.Expose
    private Drawable drawable;
    @com.google.gson.annotations.Expose
    private int img;
    @com.google.gson.annotations.Expose
    private String name;
    public int val;

    /**
     * Reads fields in the same order writeToParcel writes them. Afterwards drawable stays null,
     * and val and extra keep Java's default 0 rather than the -1 the public constructors give
     * extra.
     */
    protected MainOption(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.img = in.readInt();
        this.action = in.readInt();
    }

    public MainOption(String name, String description, int drawable, int action) {
        setNombre(name);
        setDescription(description);
        setImg(drawable);
        setAccion(action);
        this.val = 0;
        this.extra = -1;
    }

    public MainOption(String name, String description, int drawable, int action, int value) {
        setNombre(name);
        setDescription(description);
        setImg(drawable);
        setAccion(action);
        this.val = value;
        this.extra = -1;
    }

    public MainOption(String name, String description, Drawable drawable, int action) {
        setNombre(name);
        setDescription(name);
        setDrawable(drawable);
        setAccion(action);
        this.val = 0;
        this.extra = -1;
    }

    @Override // java.lang.Comparable
    public int compareTo(MainOption another) {
        return getNombre().compareToIgnoreCase(another.getNombre());
    }

    public int getAccion() {
        return this.action;
    }

    public String getDescription() {
        return this.description;
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    public int getImg() {
        return this.img;
    }

    public String getNombre() {
        return this.name;
    }

    public void setAccion(int Accion) {
        this.action = Accion;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setImg(int Img) {
        this.img = Img;
    }

    public void setNombre(String Nombre) {
        this.name = Nombre;
    }

    public static final Parcelable.Creator<MainOption> CREATOR = new Parcelable.Creator<MainOption>() {
        @Override // android.os.Parcelable.Creator
        public MainOption createFromParcel(Parcel source) {
            return new MainOption(source);
        }

        @Override // android.os.Parcelable.Creator
        public MainOption[] newArray(int size) {
            return new MainOption[size];
        }
    };

    @Override // android.os.Parcelable
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getNombre());
        dest.writeString(getDescription());
        dest.writeInt(getImg());
        dest.writeInt(getAccion());
    }
}
