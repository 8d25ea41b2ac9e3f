/*
 * Holds the string lists, the markers and a history value that make up one family's settings, and
 * moves them through Gson and Parcels. Gson reads and writes the exposed fields by their names,
 * and @Keep keeps code shrinking from renaming them. A Parcel has no field names, so the Parcel
 * constructor and writeToParcel must handle the fields in the same order, and a new field has to
 * go at the same position in both.
 */
package com.pelrelio.parent.settings;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.pelrelio.parent.internetperms.MarkersItem;

import java.util.ArrayList;

public class DataFamily implements Parcelable{

    @com.google.gson.annotations.Expose
    @Keep
    private ArrayList<String> bl;

    @com.google.gson.annotations.Expose
    @Keep
    private ArrayList<String> shared;

    @com.google.gson.annotations.Expose
    @Keep
    private ArrayList<String> locked;

    @com.google.gson.annotations.Expose
    @Keep
    private ArrayList<String> wordlist;

    @com.google.gson.annotations.Expose
    @Keep
    private ArrayList<String> urllist;

    @com.google.gson.annotations.Expose
    @Keep
    private ArrayList<MarkersItem> markers;

    @com.google.gson.annotations.Expose
    @Keep
    private int history;

    @com.google.gson.annotations.Expose
    @Keep
    private ArrayList<String> dw;

    /**
     * A string list written as null comes back as null. markers is always a fresh list, filled
     * from the parcel using MarkersItem's class loader.
     */
    protected DataFamily(Parcel in) {
        bl = in.createStringArrayList();
        shared = in.createStringArrayList();
        locked = in.createStringArrayList();
        wordlist = in.createStringArrayList();
        urllist = in.createStringArrayList();
        markers = new ArrayList<>();
        in.readList(markers, MarkersItem.class.getClassLoader());
        history = in.readInt();
        dw = in.createStringArrayList();
    }

    public static final Creator<DataFamily> CREATOR = new Creator<DataFamily>() {
        @Override
        public DataFamily createFromParcel(Parcel in) {
            return new DataFamily(in);
        }

        @Override
        public DataFamily[] newArray(int size) {
            return new DataFamily[size];
        }
    };

    /**
     * The blocklist and digitalWellbeing parameters are stored in the fields bl and dw. All lists
     * are stored by reference, so later changes to the caller's lists show up here.
     */
    public DataFamily (ArrayList<String> blocklist, ArrayList<String> shared, ArrayList<String> locked, ArrayList<String> wordlist, ArrayList<String> urllist, ArrayList<MarkersItem> markers, int history, ArrayList<String> digitalWellbeing) {

        setBl(blocklist);
        setShared(shared);
        setLocked(locked);
        setWordlist(wordlist);
        setUrllist(urllist);
        setMarkers(markers);
        setHistory(history);
        setDigitalWellbeing(digitalWellbeing);

    }
    public ArrayList<String> getBl() {
        return bl;
    }

    public void setBl(ArrayList<String> bl) {
        this.bl = bl;
    }

    public ArrayList<String> getShared() {
        return shared;
    }

    public void setShared(ArrayList<String> shared) {
        this.shared = shared;
    }

    public ArrayList<String> getLocked() {
        return locked;
    }

    public void setLocked(ArrayList<String> locked) {
        this.locked = locked;
    }

    public ArrayList<String> getWordlist() {
        return wordlist;
    }

    public void setWordlist(ArrayList<String> wordlist) {
        this.wordlist = wordlist;
    }

    public ArrayList<String> getUrllist() {
        return urllist;
    }

    public void setUrllist(ArrayList<String> urllist) {
        this.urllist = urllist;
    }

    public ArrayList<MarkersItem> getMarkers() {
        return markers;
    }

    public void setMarkers(ArrayList<MarkersItem> markers) {
        this.markers = markers;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public ArrayList<String> getDigitalWellbeing() {
        return dw;
    }

    public void setDigitalWellbeing(ArrayList<String> dw) {
        this.dw = dw;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        // Writes in exactly the order the Parcel constructor reads. markers goes through
        // writeList, so each MarkersItem must be a value that Parcel.writeList can write.
        dest.writeStringList(bl);
        dest.writeStringList(shared);
        dest.writeStringList(locked);
        dest.writeStringList(wordlist);
        dest.writeStringList(urllist);
        dest.writeList(markers);
        dest.writeInt(history);
        dest.writeStringList(dw);
    }
}
