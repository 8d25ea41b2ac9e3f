/*
 * Posted by EmailOkClickListener when camera permission is already granted; it launches the QR
 * scanner on the UI thread.
 */
package com.pelrelio.parent.register;

class RequestCameraTask implements Runnable {
    final EmailOkClickListener listener;

    RequestCameraTask(EmailOkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.kid.launchQrScanner();
    }
}
