/*
 * Event with one flag telling subscribers whether network info is present.
 */
package com.jalsatro.jalsatro_android.extras.bus;

public class NetInfoEvent {
    private boolean hasNetworkInfo;

    public NetInfoEvent(boolean hasNetworkInfo) {
        this.hasNetworkInfo = hasNetworkInfo;
    }

    public boolean hasNetworkInfo() {
        return hasNetworkInfo;
    }
}
