package com.pelrelio.sync;

/**
 * On success request type 5 is sent and the pause on the listeners ends.
 */
class WriteSuccessListener implements c.b.a.b.g.f_2<Void> {
    final MarkersWriteCallback outer;
    WriteSuccessListener(MarkersWriteCallback outer) { this.outer = outer; }
    @Override
    public void d(Void unused) {
        RequestSync.pushRequest(outer.outer.path, 5, AuthSession.getUid(), "");
        FamilySync.notifyListenersError();
    }
}
