package com.pelrelio.sync;

import com.google.gson.annotations.Expose;

/**
 * A paired device as stored in the device list.
 */
public class PhoneData {
    @Expose
    public String snumber;
    @Expose
    public String phone;
    @Expose
    public int kind;
    @Expose
    public int state;

    public PhoneData(String snumber, String phone, int kind, int state) {
        this.snumber = snumber;
        this.phone = phone;
        this.kind = kind;
        this.state = state;
    }

    public String getSnumber() {
        return snumber;
    }
}
