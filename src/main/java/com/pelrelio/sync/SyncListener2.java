/*
 * Callbacks SyncService posts on the main thread: reset, connectivity, readiness.
 */
package com.pelrelio.sync;

public interface SyncListener2 {

    void onReset();

    void onConnectionChanged(boolean connected);

    void onReady();


}
