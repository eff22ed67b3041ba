/*
 * Event that carries one input type string to InputTypeBus subscribers.
 */
package com.jalsatro.jalsatro_android.extras.bus;

public class InputTypeEvent {
    private String type;

    public InputTypeEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
