package com.pelrelio.sync;

/**
 * Two-way callback: toggle() is the way on (online, success), isEnabled() the offline or failure
 * branch; SyncUtils.checkConnection shows its error toast when isEnabled() returns false.
 */
public interface Toggle {
    boolean isEnabled();

    void toggle();
}
