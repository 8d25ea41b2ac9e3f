package com.facebook.appevents;

import android.content.Context;

import java.util.HashMap;
import java.util.Set;

/**
 * Map from key to store. Every method holds this object's lock.
 */
class AppEventCollection {

  private final HashMap<AccessTokenAppIdPair, SessionEventsState> stateMap = new HashMap<>();


  public AppEventCollection() {
  }

  /**
   * This is reached only from the synchronized public methods, and the map never holds a null
   * store.
   */
  private synchronized SessionEventsState getSessionEventsState(AccessTokenAppIdPair key) {
    SessionEventsState store = stateMap.get(key);
    // A key not seen before gets a new store, built from the application context's attribution
    // identifiers and anonymous device GUID.
    if (store == null) {
      final Context context = com.facebook.FacebookSdk.getApplicationContext();
      store = new SessionEventsState(
          com.facebook.internal.AttributionIdentifiers.getAttributionIdentifiers(context),
          AppEventsLogger.getAnonymousAppDeviceGUID(context)
      );
    }
    // The put runs on every lookup, so an existing store is simply stored again.
    stateMap.put(key, store);
    return store;
  }

  public synchronized void addEvent(AccessTokenAppIdPair key, AppEvent event) {
    SessionEventsState store = getSessionEventsState(key);
    store.addEvent(event);
  }

  public synchronized void addPersistedEvents(PersistedEvents accumulatedEvents) {
    // A null batch leaves the map unchanged.
    if (accumulatedEvents == null) {
      return;
    }

    for (AccessTokenAppIdPair key : accumulatedEvents.keySet()) {
      SessionEventsState store = getSessionEventsState(key);
      for (AppEvent event : accumulatedEvents.get(key)) {
        store.addEvent(event);
      }
    }
  }

  public synchronized SessionEventsState get(AccessTokenAppIdPair key) {
    // Unlike addEvent, this never creates a store: a key never added gives null.
    return stateMap.get(key);
  }

  /**
   * Sum of getAccumulatedEventCount() over all stores, 0 when the map is empty.
   */
  public synchronized int getEventCount() {
    int result = 0;
    for (SessionEventsState store : stateMap.values()) {
      result += store.getAccumulatedEventCount();
    }
    return result;
  }

  /**
   * Returns the map's own key view, which reflects later additions.
   */
  public synchronized Set<AccessTokenAppIdPair> keySet() {
    return stateMap.keySet();
  }
}
