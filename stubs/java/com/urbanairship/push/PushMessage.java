// Stand-in for the Urban Airship SDK: a received message with the actions it carries, by name.
package com.urbanairship.push;

import com.urbanairship.actions.ActionValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PushMessage {

    private final Map<String, ActionValue> actions;

    public PushMessage(Map<String, ActionValue> actions) {
        this.actions = new HashMap<>(actions);
    }

    public Map<String, ActionValue> getActions() {
        return Collections.unmodifiableMap(actions);
    }
}
