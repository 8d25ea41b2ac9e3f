/*
 * Receives true or false from NetworkMonitor whenever it reports a connectivity change.
 */
package com.pelrelio.parent.utils;

public interface ConnectivityListener {

	void onConnectivityChanged(boolean isOnline);
}
