/*
 * Builds and shows the email-entry dialog when its success hook fires, and keeps it in the
 * activity's lastDialog so the OK and cancel listeners can dismiss and clear it. The OK button
 * gets an EmailOkClickListener bound to the dialog's text field, and the cancel button gets an
 * EmailCancelClickListener. Both listeners reach the activity back through this object's kid
 * field.
 */
package com.pelrelio.parent.register;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.sync.Toggle;

class EmailDialogCallback implements Toggle {
    final SplashPhoneKid kid;

    EmailDialogCallback(SplashPhoneKid kid) {
        this.kid = kid;
    }

    @Override
    public boolean onFailure() {
        // Failure does nothing here; the dialog is only built on success.
        return false;
    }

    @Override
    public void onSuccess() {
        kid.dismissOtherDialog(kid.lastDialog);
        // If lastDialog still holds a dialog after dismissOtherDialog, no new one is built, so
        // repeated calls do not stack dialogs.
        if (kid.lastDialog == null) {
            kid.lastDialog = new Dialog(kid);
            // The transparent background and missing title let the layout draw its own frame.
            // requestWindowFeature has to run before setContentView, because Android rejects
            // feature requests once content has been added.
            kid.lastDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            kid.lastDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            kid.lastDialog.setCancelable(true);
            kid.lastDialog.setContentView(R.layout.dialogo_email);
            TextView title = kid.lastDialog.findViewById(R.id.txtTitulo);
            title.setText(R.string.assistant_enteryourmail);

            TextView message = kid.lastDialog.findViewById(R.id.txtMsg);
            // Only the title line is used; the message line is hidden.
            message.setVisibility(View.GONE);

            EditText emailField = kid.lastDialog.findViewById(R.id.nuevoRegistro);
            ImageButton okButton = kid.lastDialog.findViewById(R.id.btnOk);
            // The listener keeps the EditText itself, so it reads the typed address when the
            // button is tapped, not at build time.
            okButton.setOnClickListener(new EmailOkClickListener(this, emailField));

            ImageButton cancelButton = kid.lastDialog.findViewById(R.id.btnCancel);

            DrawableCompat.setTint(
                    okButton.getDrawable(),
                    ContextCompat.getColor(kid, R.color.colorPrimary));
            DrawableCompat.setTint(
                    cancelButton.getDrawable(),
                    ContextCompat.getColor(kid, R.color.colorPrimary));

            cancelButton.setOnClickListener(new EmailCancelClickListener(this));
            kid.lastDialog.show();
        }
    }
}
