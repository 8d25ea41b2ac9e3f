/*
 * Pairs a url with a description as a Parcelable value; Gson serializes its two public fields when
 * it is limited to @Expose fields.
 */
package com.pelrelio.parent.internetperms;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

public class FamilyObject implements Parcelable {

    @com.google.gson.annotations.Expose
    @Keep
    public String url;
    @com.google.gson.annotations.Expose
    @Keep
    public String description;

    /**
     * Reads url then description, the order writeToParcel writes them.
     */
    protected FamilyObject(Parcel in) {
        url = in.readString();
        description = in.readString();
    }

    public FamilyObject(String url, String description) {
        this.url = url;
        this.description = description;
    }

    public static final Creator<FamilyObject> CREATOR = new Creator<FamilyObject>() {
        @Override
        public FamilyObject createFromParcel(Parcel in) {
            return new FamilyObject(in);
        }

        @Override
        public FamilyObject[] newArray(int size) {
            return new FamilyObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(description);
    }
}
