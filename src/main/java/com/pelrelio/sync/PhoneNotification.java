package com.pelrelio.sync;

import com.google.gson.annotations.Expose;

/**
 * A request that a parent made on a device, shown to the other parents as a notification.
 * Ordered by time, oldest first.
 */
public class PhoneNotification implements Comparable<PhoneNotification> {
    /**
     * key, parentUid and message can change, but timestamp and action are fixed at construction,
     * so a notification's place in the order never changes.
     */
    @Expose
    private String key;
    @Expose
    private long timestamp;
    @Expose
    private int action;
    @Expose
    private String parentUid;
    @Expose
    private String message;

    public PhoneNotification(String key, long timestamp, int action, String parentUid, String message) {
        this.key = key;
        this.timestamp = timestamp;
        this.action = action;
        this.parentUid = parentUid;
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getAction() {
        return action;
    }

    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int compareTo(PhoneNotification other) {
        // Long.compare avoids the overflow that subtracting two timestamps could give. Two
        // notifications with the same timestamp compare as 0, so a sorted set keeps only one of
        // them.
        return Long.compare(timestamp, other.timestamp);
    }
}
