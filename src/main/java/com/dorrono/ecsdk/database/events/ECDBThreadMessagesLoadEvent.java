/*
 * Declares an empty event type with no fields or behaviour.
 */
package com.dorrono.ecsdk.database.events;

public class ECDBThreadMessagesLoadEvent {
}
