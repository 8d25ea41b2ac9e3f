/*
 * Click listener that does nothing when a view is clicked.
 */
package com.pelrelio.parent.utils;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {

	@Override
	public void onClick(View view) { 
	}
}
