/*
 * Shows a wait dialog only when a wait lasts longer than a short delay, and keeps it up until
 * every show has been matched by a hide. show creates the dialog once, posts its display on a
 * Handler and counts calls. hide counts down and, at zero or when forced, cancels the pending
 * display and dismisses the dialog. The dialog can't be cancelled; back presses go to the
 * BackKeyListener.
 */
package com.pelrelio.parent.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrelio.fbirisparental.R;

public class WaitDialogHelper {

	private final AppCompatActivity activity;
	private final BackKeyListener listener;
	private final Handler handler;
	private Dialog dialog = null;
	private int showCount = 0;

	public WaitDialogHelper(AppCompatActivity activity, BackKeyListener listener) {
		this.activity = activity;
		this.listener = listener;
		// The Handler binds to the Looper of the constructing thread, so construct this on a
		// thread with one, such as the UI thread.
		this.handler = new Handler();
	}

	public void hide(boolean ignoreCount) {
		try {
			--showCount;
			// Example: show, show, hide leaves the count at 1 and the dialog up; a further hide
			// reaches 0 and dismisses it. An extra hide at 0 goes to -1 and is reset to 0.
			if (0 < showCount && !ignoreCount) return;

			showCount = 0;
			// Removing the pending display means a wait that ends within the delay never shows the
			// dialog.
			handler.removeCallbacks(showRunnable);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) { }
	}

	private final Runnable showRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (null != dialog) dialog.show();
			} catch (Exception e) {}
		}
	};

	public void show() {
		try {
			if (null == dialog) {
				dialog = new Dialog(activity);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setContentView(R.layout.dialog_waitnetwork);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						try {
							if (keyCode == KeyEvent.KEYCODE_BACK && null != listener) { listener.onBackKey(); }
						} catch (Exception e) {
						}
						// Returning true consumes every key, so back never closes the dialog
						// itself.
						return true;
					}
				});
				this.dialog = dialog;
				// the dialog only appears if the wait lasts longer than 400 ms
				handler.postDelayed(showRunnable, 400);
			}
			++showCount;
		}
		catch (Exception e) {
			handler.removeCallbacks(showRunnable);
			dialog = null;
		}
	}
}
