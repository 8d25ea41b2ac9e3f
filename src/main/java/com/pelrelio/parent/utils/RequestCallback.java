package com.pelrelio.parent.utils;

/**
 * Callbacks for a request's start, stop, messages and finish.
 */
public interface RequestCallback {
	
	void onStart();
	void onStop();
	void onMessage(String message);
	void onFinish();
}
