package com.facebook.e0;

import android.content.Context;

import java.util.HashMap;
import java.util.Set;

/**
 * Map from key to store. Every method holds this object's lock.
 */
class d_2 {

  private final HashMap<a_2, l> a = new HashMap<>();


  public d_2() {
  }

  private synchronized l e(a_2 key) {
    l store = a.get(key);
    if (store == null) {
      final Context context = com.facebook.FacebookSdk.getApplicationContext();
      store = new l(
          com.facebook.internal.AttributionIdentifiers.getAttributionIdentifiers(context),
          com.facebook.appevents.AppEventsLogger.getAnonymousAppDeviceGUID(context)
      );
    }
    // The put runs on every lookup, so an existing store is simply stored again.
    a.put(key, store);
    return store;
  }

  public synchronized void a(a_2 key, com.facebook.appevents.AppEvent event) {
    l store = e(key);
    store.a(event);
  }

  public synchronized void b(k accumulatedEvents) {
    if (accumulatedEvents == null) {
      return;
    }

    for (a_2 key : accumulatedEvents.d()) {
      l store = e(key);
      for (com.facebook.appevents.AppEvent event : accumulatedEvents.c(key)) {
        store.a(event);
      }
    }
  }

  public synchronized l c(a_2 key) {
    return a.get(key);
  }

  /**
   * Sum of c() over all stores, 0 when the map is empty.
   */
  public synchronized int d() {
    int result = 0;
    for (l store : a.values()) {
      result += store.c();
    }
    return result;
  }

  /**
   * Returns the map's own key view, which reflects later additions.
   */
  public synchronized Set<a_2> f() {
    return a.keySet();
  }
}
