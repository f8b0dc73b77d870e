// Stand-in for the Urban Airship SDK: records tracked screens and events, uploads nothing.
package com.urbanairship.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Analytics {

    private final List<String> screens = new ArrayList<>();
    private final List<CustomEvent> events = new ArrayList<>();

    public synchronized void trackScreen(String screen) {
        screens.add(screen);
    }

    synchronized void addEvent(CustomEvent event) {
        events.add(event);
    }

    /** The events tracked so far, in order (what the SDK would upload). */
    public synchronized List<CustomEvent> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
