// Stand-in for the Urban Airship SDK: the value given to an action of a message.
package com.urbanairship.actions;

public class ActionValue {
}
