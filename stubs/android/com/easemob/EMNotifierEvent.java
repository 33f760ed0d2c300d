/* Stand-in for the EaseMob chat SDK's notifier event: a new message, as its data. */
package com.easemob;

public class EMNotifierEvent {
    private final Object data;

    public EMNotifierEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
