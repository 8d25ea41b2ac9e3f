/*
 * Shows a blocking wait dialog only if the wait lasts longer than 400 ms, shared by several
 * callers through a show count. show builds the dialog and posts showRunnable on the handler; hide
 * lowers the count and, at zero or when forced, removes the pending post and dismisses, so a short
 * wait never shows anything.
 */
package com.pelrelio.parent.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrelio.fbirisparental.R;

public class WaitDialog {

    private final AppCompatActivity activity;
    private final BackKeyListener listener;
    private final Handler handler;
    private Dialog dialog = null;
    private int showCount = 0;

    /**
     * Checks for null because the dialog may have been cleared after the post was queued.
     */
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (dialog != null)
                    dialog.show();
            } catch (Exception ignored) {
            }
        }
    };

    public WaitDialog(AppCompatActivity context, BackKeyListener listener) {
        // The no-argument Handler binds to the Looper of the constructing thread, so the delayed
        // show runs on that thread.
        this.handler = new Handler();
        this.activity = context;
        this.listener = listener;
    }

    /**
     * Para que no se muestre el ProgressDialog hay que cerrar el dialogo tantas veces como se haya mostrado.
     */
    public void hide(boolean forceClose) {
        try {
            showCount--;
            if (showCount <= 0 || forceClose) {
                showCount = 0;
                handler.removeCallbacks(showRunnable);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Exception ignored) {
        }
    }


    public void show() {
        try {
            if (dialog == null) {
                dialog = new Dialog(activity);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                dialog.setContentView(R.layout.dialog_waitnetwork);
                TextView text = dialog.findViewById(R.id.txtMsg);
                text.setText(this.activity.getString(R.string.mensDialogProgressLoad));
                // Neither a touch outside nor Back closes it; only hide does.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                        try {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (listener != null)
                                    listener.onBackKey();
                            }
                        } catch (Exception ignored) {
                        }
                        // Every key is consumed, so Back only reaches the listener and never the
                        // dialog's default handling.
                        return true;
                    }
                });

                this.dialog = dialog;
                // Example: show then hide within 400 ms removes the post and the dialog is never
                // displayed.
                handler.postDelayed(showRunnable, 400);
            }
            showCount++;
        } catch (Exception e) {
            handler.removeCallbacks(showRunnable);
            dialog = null;
        }
    }
}
