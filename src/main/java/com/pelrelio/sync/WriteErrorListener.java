/*
 * Ends the busy state with onSyncStop when the shared-list rewrite fails; the caller gets no other
 * signal.
 */
package com.pelrelio.sync;

class WriteErrorListener implements com.google.android.gms.tasks.OnFailureListener {
    final MarkersWriteCallback outer;
    WriteErrorListener(MarkersWriteCallback outer) { this.outer = outer; }
    @Override
    public void onFailure(Exception ex) {
        FamilySync.notifyListenersError();
    }
}
