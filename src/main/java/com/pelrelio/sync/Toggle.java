package com.pelrelio.sync;

/**
 * Two-way callback: onSuccess() is the way on (online, success), onFailure() the offline or
 * failure branch; SyncUtils.checkConnection shows its error toast when onFailure() returns false.
 */
public interface Toggle {
    /**
     * Return true when the failure is handled here, which keeps the error toast from showing.
     */
    boolean onFailure();

    void onSuccess();
}
