// Stand-in for facebook-core's package-private SessionEventsState, which com.facebook.e0 can't
// reach: the events gathered for one key.
package com.facebook.e0;

import com.facebook.appevents.AppEvent;
import com.facebook.internal.AttributionIdentifiers;

import java.util.ArrayList;
import java.util.List;

class l {
  private final List<AppEvent> events = new ArrayList<>();

  l(AttributionIdentifiers identifiers, String anonymousAppDeviceGUID) {
  }

  synchronized void a(AppEvent event) {
    events.add(event);
  }

  synchronized int c() {
    return events.size();
  }
}
