/* Stand-in for the Flurry analytics agent: logEvent logs the event (android.util.Log) and keeps the last
   ones for tests (getLoggedEvents(), clearLoggedEvents()). */
package com.flurry.android;

import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

    private static final int KEPT = 100;
    private static final List<Map.Entry<String, Map<String, String>>> EVENTS = new ArrayList<>();

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        Map<String, String> copy = parameters == null ? new HashMap<String, String>() : new HashMap<>(parameters);
        Log.i("FlurryAgent", "Event " + eventId + " " + copy);
        if (EVENTS.size() == KEPT) {
            EVENTS.remove(0);
        }
        EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventId, copy));
    }

    /** Test hook: the last events logged (name, parameters), oldest first. */
    public static synchronized List<Map.Entry<String, Map<String, String>>> getLoggedEvents() {
        return new ArrayList<>(EVENTS);
    }

    /** Test hook: forgets the events logged. */
    public static synchronized void clearLoggedEvents() {
        EVENTS.clear();
    }
}
