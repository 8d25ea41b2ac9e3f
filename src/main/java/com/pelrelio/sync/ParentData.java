package com.pelrelio.sync;

import com.google.gson.annotations.Expose;

/**
 * A parent of a device.
 */
public class ParentData {
    @Expose
    public String uid;
    @Expose
    public String email;

    /**
     * Gson can build an instance through this no-argument constructor.
     */
    public ParentData() {
    }
}
