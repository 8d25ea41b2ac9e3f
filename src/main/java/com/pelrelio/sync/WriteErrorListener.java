package com.pelrelio.sync;

/**
 * A failure in the final write only ends the pause on the listeners; no request is sent.
 */
class WriteErrorListener implements c.b.a.b.g.e_2 {
    final MarkersWriteCallback outer;
    WriteErrorListener(MarkersWriteCallback outer) { this.outer = outer; }
    @Override
    public void e(Exception ex) {
        FamilySync.notifyListenersError();
    }
}
