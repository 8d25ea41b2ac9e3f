package com.pelrelio.sync;

/** Callback para operaciones de lectura/escritura. */
public interface SyncCallback
{
    /**
     * Called once the operation finished and its data was stored.
     */
    void onSuccess();
    /**
     * Called when the read was cancelled or processing threw.
     */
    void onFailure();
}
