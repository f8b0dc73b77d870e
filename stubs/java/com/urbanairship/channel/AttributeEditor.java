// Stand-in for the Urban Airship SDK: collects attribute edits and applies them to the channel.
package com.urbanairship.channel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Applies edits straight to the channel's in-memory map; the library queues them for upload.
 */
public class AttributeEditor {

    private final AirshipChannel channel;
    private final Map<String, Object> edits = new HashMap<>();

    AttributeEditor(AirshipChannel channel) {
        this.channel = channel;
    }

    public AttributeEditor setAttribute(String key, String value) {
        edits.put(key, value);
        return this;
    }

    public AttributeEditor setAttribute(String key, int value) {
        edits.put(key, value);
        return this;
    }

    public AttributeEditor setAttribute(String key, Date value) {
        edits.put(key, value);
        return this;
    }

    public void apply() {
        channel.applyAttributes(edits);
    }
}
