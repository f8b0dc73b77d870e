// Stand-in for the Urban Airship SDK: the device channel's tags and attributes, kept in memory.
package com.urbanairship.channel;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AirshipChannel {

    private final Set<String> tags = new LinkedHashSet<>();
    private final Map<String, Object> attributes = new HashMap<>();

    public Set<String> getTags() {
        return tags;
    }

    public AttributeEditor editAttributes() {
        return new AttributeEditor(this);
    }

    /** The channel's attributes as last applied (what the SDK would upload). */
    public synchronized Map<String, Object> getAttributes() {
        return new HashMap<>(attributes);
    }

    synchronized void applyAttributes(Map<String, Object> edits) {
        attributes.putAll(edits);
    }
}
