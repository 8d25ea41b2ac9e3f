package com.pelrelio.sync;

import android.content.Context;
import android.content.Intent;

/**
 * Queues the sync's restart after SyncService failed: the work runs off the main thread.
 */
public class JobService {

    public static void enqueueWork(final Context context, Intent work) {
        // Each call starts a new thread, so two calls run SyncUtils.init twice, possibly at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SyncUtils.init(context);
            }
        }).start();
    }
}
