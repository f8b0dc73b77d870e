// Stand-in for the Urban Airship SDK: a named event with string properties.
package com.urbanairship.analytics;

import com.urbanairship.UAirship;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties are strings only and are copied when the event is built. The library's event also
 * takes numbers, booleans and JSON values as properties.
 */
public class CustomEvent {

    private final String eventName;
    private final Map<String, String> properties;

    private CustomEvent(Builder builder) {
        eventName = builder.eventName;
        properties = new HashMap<>(builder.properties);
    }

    public static Builder newBuilder(String eventName) {
        return new Builder(eventName);
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * Adds the event to the shared Analytics; UAirship must be flying.
     */
    public void track() {
        UAirship.shared().getAnalytics().addEvent(this);
    }

    public static class Builder {
        private final String eventName;
        private final Map<String, String> properties = new HashMap<>();

        private Builder(String eventName) {
            this.eventName = eventName;
        }

        public Builder addProperty(String name, String value) {
            properties.put(name, value);
            return this;
        }

        public CustomEvent build() {
            return new CustomEvent(this);
        }
    }
}
