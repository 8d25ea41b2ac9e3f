/*
 * After the shared-list rewrite succeeds, pushes request type 5 for the family and then sends
 * onSyncStop to every listener.
 */
package com.pelrelio.sync;

class WriteSuccessListener implements com.google.android.gms.tasks.OnSuccessListener<Void> {
    final MarkersWriteCallback outer;
    WriteSuccessListener(MarkersWriteCallback outer) { this.outer = outer; }
    @Override
    public void onSuccess(Void unused) {
        RequestSync.pushRequest(outer.outer.path, 5, AuthSession.getUid(), "");
        FamilySync.notifyListenersError();
    }
}
