// Stand-in for the Urban Airship SDK: in-app automation reduced to its paused flag; shows nothing.
package com.urbanairship.automation;

import com.urbanairship.UAirship;

public class InAppAutomation {

    private static InAppAutomation sharedInstance;
    private static UAirship owner;

    private boolean paused;

    private InAppAutomation() {
    }

    /**
     * One instance per take-off; UAirship must be flying.
     */
    public static synchronized InAppAutomation shared() {
        UAirship airship = UAirship.shared();
        if (owner != airship) {
            owner = airship;
            sharedInstance = new InAppAutomation();
        }
        return sharedInstance;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
