// Stand-in for the Urban Airship SDK: the value given to an action of a message (a deep link or a URL).
package com.urbanairship.actions;

public class ActionValue {

    private final String value;

    private ActionValue(String value) {
        this.value = value;
    }

    public static ActionValue wrap(String value) {
        return new ActionValue(value);
    }

    public String getString() {
        return value;
    }
}
