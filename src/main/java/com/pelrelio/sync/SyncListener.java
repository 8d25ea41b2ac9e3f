package com.pelrelio.sync;

/**
 * Callbacks raised by the sync classes: onSyncStart on database error, onRefresh after data is stored,
 * onSyncStop after a delete finishes, onError before a delete without callback.
 */
public interface SyncListener
{
    void onSyncStart();
    void onRefresh();
    void onSyncStop();
    void onError();
}
