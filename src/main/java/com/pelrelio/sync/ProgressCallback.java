package com.pelrelio.sync;

/**
 * Informa del progreso de una sincronización.
 */
public interface ProgressCallback
{
    /**
     * Reports how far a sync has progressed, as a percentage.
     */
    void onProgress(int percent);
    /**
     * Called once when the sync has finished.
     */
    void onDone();
}
