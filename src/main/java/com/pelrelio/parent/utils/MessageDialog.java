/*
 * Shows a single cancelable message dialog and counts how many times it was requested, so several
 * callers can share one dialog. showMessage builds and shows the dialog only when none is open and
 * otherwise just raises the count; hide lowers the count and dismisses at zero or when forced. The
 * OK button and the dismiss listener both reset the shared dialog and count.
 */
package com.pelrelio.parent.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;

public class MessageDialog {

    private final AppCompatActivity activity;
    private Dialog dialog = null;
    /**
     * Open requests not yet matched by hide; hide keeps it at zero or above.
     */
    private int showCount = 0;

    public MessageDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Para que no se muestre el ProgressDialog hay que cerrar el dialogo tantas veces como se haya mostrado.
     */
    public void hide(boolean forceClose) {
        try {
            // Example: two showMessage calls make the count 2; the first hide(false) leaves 1 and
            // the dialog stays, the second reaches 0 and dismisses. A hide with nothing shown
            // drops to -1 and is reset to 0.
            showCount--;
            if (showCount <= 0 || forceClose) {
                showCount = 0;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Exception ignored) {
        }
    }


    public void showMessage(String message) {
        try {
            // While a dialog is open its text is kept: a later message only raises the count and
            // is not shown.
            if (dialog == null) {
                dialog = new Dialog(activity);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_message);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);

                TextView textView = dialog.findViewById(R.id.txtMsg);
                textView.setText(message);

                ImageButton btnOK = dialog.findViewById(R.id.btnOk);
                Drawable drawable = btnOK.getDrawable();
                DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, R.color.colorPrimary));

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide(true);
                    }
                });

                // Clears the reference and the count when the user cancels by touch or Back, so
                // the next showMessage builds a new dialog that a plain hide closes.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        try {
                            dialog = null;
                            showCount = 0;
                        } catch (Exception ignored) {
                        }
                    }
                });

                dialog.show();
            }
            showCount++;
        } catch (Exception e) {
            // On failure the count is not raised and the next call builds a new dialog.
            dialog = null;
        }
    }
}
