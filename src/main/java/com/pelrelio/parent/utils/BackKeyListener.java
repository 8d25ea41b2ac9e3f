/*
 * Callback that WaitDialogHelper calls when back is pressed over its dialog.
 */
package com.pelrelio.parent.utils;

public interface BackKeyListener {

	void onBackKey();
}
