// Stand-in for facebook-core's package-private PersistedEvents, which com.facebook.e0 can't
// reach: events kept per key.
package com.facebook.e0;

import com.facebook.appevents.AppEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

class k {
  private final HashMap<a_2, List<AppEvent>> events = new HashMap<>();

  Set<a_2> d() {
    return events.keySet();
  }

  List<AppEvent> c(a_2 key) {
    return events.get(key);
  }
}
