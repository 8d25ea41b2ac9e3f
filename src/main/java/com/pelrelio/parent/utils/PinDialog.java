/*
 * Asks for a four-character PIN in a non-cancelable dialog and reports the result through
 * RequestCallback. The mode picks the prompt and the check: modes 2 and 3 only require four
 * characters and pass the text to onMessage, any other mode compares it with the stored PIN
 * through PreferenceStore.checkPin. Each call replaces any dialog still open, and both buttons
 * dismiss and clear it before calling back.
 */
package com.pelrelio.parent.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.PreferenceStore;

public class PinDialog {

    private final AppCompatActivity activity;
    private Dialog dialog = null;

    public PinDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Modes 0 to 3 each pick a prompt string; a value outside that range leaves the layout's own
     * text and is checked like modes 0 and 1.
     */
    public void showPinDialog(final int mode, final RequestCallback callback) {
        try {
            final PreferenceStore preferenceStore = PreferenceStore.getInstance(this.activity);

            // One dialog per instance: a second call dismisses the first without calling its
            // callback.
            if (dialog != null) {
                this.dialog.dismiss();
            }

            this.dialog = new Dialog(this.activity);

            try {
                this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                Log.d("ActivityQueryPinDialog", e.toString());
            }

            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so Back can't close it; only the two buttons end it, each ending in
            // a callback.
            this.dialog.setCancelable(false);

            this.dialog.setContentView(R.layout.dialogo_crearpin);

            TextView txtTitulo = this.dialog.findViewById(R.id.txtTitulo);
            txtTitulo.setVisibility(View.GONE);

            TextView txtMsg = this.dialog.findViewById(R.id.txtMsg);
            ImageButton btnOK = this.dialog.findViewById(R.id.btnOk);
            ImageButton btnCancel = this.dialog.findViewById(R.id.btnCancel);

            DrawableCompat.setTint(btnOK.getDrawable(), ContextCompat.getColor(this.activity, R.color.colorPrimary));
            DrawableCompat.setTint(btnCancel.getDrawable(), ContextCompat.getColor(this.activity, R.color.colorPrimary));

            switch(mode){
                case 0:
                    txtMsg.setText(R.string.assistant_enteryourpin);
                    break;
                case 1:
                    txtMsg.setText(R.string.assistant_currentpin);
                    break;
                case 2:
                    txtMsg.setText(R.string.assistant_newpin);
                    break;
                case 3:
                    txtMsg.setText(R.string.assistant_newpinagain);
                    break;
            }

            final EditText input = this.dialog.findViewById(R.id.nuevoRegistro);

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String value = input.getText().toString();
                        // The reference is cleared before the callback, so a callback that calls
                        // showPinDialog again keeps its new dialog instead of having it nulled
                        // afterwards.
                        dialog.dismiss();
                        dialog = null;

                        if (mode == 2 || mode == 3) {
                            // Only the length is checked here; for example "123" gives a toast and
                            // onStart, while "1234" goes to onMessage unchanged.
                            if (value.length() != 4) {
                                Toast.makeText(activity, activity.getString(R.string.assistant_pinerror2), Toast.LENGTH_SHORT).show();
                                callback.onStart();
                            } else {
                                String msg = input.getText().toString();
                                callback.onMessage(msg);
                            }
                        } else {
                            // A match gives onFinish; a mismatch gives a toast and onStart,
                            // leaving the caller to decide whether to ask again.
                            if (preferenceStore.checkPin(value))
                                callback.onFinish();
                            else {
                                Toast.makeText(activity, activity.getString(R.string.assistant_pinerror), Toast.LENGTH_SHORT).show();
                                callback.onStart();
                            }
                        }

                    } catch (Exception ignored) {
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Cancel dismisses without reading the input and reports onStop.
                        dialog.dismiss();
                        dialog = null;
                        callback.onStop();
                    } catch (Exception ignored) {
                    }
                }
            });
            dialog.show();
        } catch (Exception ignored) {
            // A dialog that can't be shown answers as a cancel, so the caller doesn't wait.
            callback.onStop();
        }
    }
}
