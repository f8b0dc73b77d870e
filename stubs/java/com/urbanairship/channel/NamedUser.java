// Stand-in for the Urban Airship SDK: the named user id, kept in memory.
package com.urbanairship.channel;

public class NamedUser {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
