package com.dorrono.ecsdk.events;

import com.dorrono.ecsdk.api.model.ECError;

/**
 * Posted when an event-list request ends; error is null on success.
 */
public class ECAPIEventListEvent {
    public ECError error;

    public ECAPIEventListEvent(ECError error) {
        this.error = error;
    }
}
