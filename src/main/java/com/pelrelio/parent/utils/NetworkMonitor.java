/*
 * Keeps a static list of connectivity listeners and tells each of them whether the device is
 * online whenever the active network changes. register hooks into the system: from Android N it
 * installs a default-network callback, and below that it registers this class as a receiver for
 * the connectivity broadcast. Both routes end in notifyListeners, which reads the state once and
 * passes the same value to every listener. The static fields hold the registration so that
 * unregister can undo whichever one was made. Errors are swallowed throughout, so a failed step
 * leaves earlier state in place.
 */
package com.pelrelio.parent.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Enumeration;
import java.util.Vector;

public class NetworkMonitor extends BroadcastReceiver {
	
	/**
	 * Vector, plus the explicit lock on it, keeps add, remove and the notify loop from
	 * interleaving across threads.
	 */
	private static final Vector<ConnectivityListener> listeners = new Vector<ConnectivityListener>();
	private static NetworkMonitor instance = null;
	private static Context appContext = null;
 	private static ConnectivityManager.NetworkCallback networkCallback = null;

	public static void addListener(ConnectivityListener newListener) {
		try {
			synchronized (listeners) {
				// Adding a listener that is already present does not duplicate it; instead it
				// pushes the current state to all listeners, once register has set appContext.
				if (!listeners.contains(newListener))
					listeners.addElement(newListener);
				else
					if (null != appContext) NetworkMonitor.notifyListeners(appContext);
			}
		}
		catch(Exception e) { }
	}

	public static void removeListener(ConnectivityListener listener) {
		try {
			synchronized (listeners) {
				if (listeners.contains(listener)) listeners.removeElement(listener);
			}
		}
		catch(Exception e) { }
	}

	public static void notifyListeners(Context context) {
		try {
			// Read once before the loop, so every listener gets the same value and the system
			// query runs outside the lock.
			boolean isOnline = isOnline(context);
			synchronized (listeners) {
			    Enumeration<ConnectivityListener> listenerEnum = NetworkMonitor.listeners.elements();
	            while (listenerEnum.hasMoreElements())
	                listenerEnum.nextElement().onConnectivityChanged(isOnline);
			}
		}
		catch(Exception e) { }
	}

	public static boolean isOnline(Context context) {
		boolean isOnline = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			// No active network, or any failure while reading it, counts as offline.
			isOnline = ((null != networkInfo) && (networkInfo.isConnected()));
		}
		catch(Exception e) { }
		return isOnline;
	}

	public static void register(Context context) {
		try {
			appContext = context;
			IntentFilter filter = new IntentFilter();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				// A second register call on these versions drops the previous callback first, so
				// only one is live.
				if (null != networkCallback) unregister(context);
				if (null == networkCallback) {
					networkCallback = new ConnectivityManager.NetworkCallback() {
						@Override
						public void onAvailable(Network network) {
							// Both gaining and losing the default network trigger a fresh isOnline
							// check; the network argument is not used.
							try { NetworkMonitor.notifyListeners(context.getApplicationContext()); }
							catch (Exception e) { }
						}
						@Override
						public void onLost(Network network) {
							try { NetworkMonitor.notifyListeners(context.getApplicationContext()); }
							catch (Exception e) { }
						}
					};
					ConnectivityManager connMgr = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
					connMgr.registerDefaultNetworkCallback(networkCallback);
				}
			} else {
				// The single receiver instance makes repeated register calls a no-op on older
				// versions.
				if (null == instance) {
					instance = new NetworkMonitor();
					filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					context.getApplicationContext().registerReceiver(instance, filter);
				}
			}
		}
		catch(Exception e) { }
	}

	/**
	 * Clears whichever registration exists; nulling the fields lets a later register install a new
	 * one.
	 */
	public static void unregister(Context context) {
		try {
			if (null != networkCallback) {
				ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				connMgr.unregisterNetworkCallback(networkCallback);
				networkCallback = null;
			}
			if (null != instance) {
				context.getApplicationContext().unregisterReceiver(instance);
				instance = null;
			}
		} catch(Exception e) { }
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			NetworkMonitor.notifyListeners(context);
		}
		catch(Exception e) { }
	}
}
