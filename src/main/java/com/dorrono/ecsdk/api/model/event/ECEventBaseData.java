/*
 * Holds a record's id and its date in milliseconds.
 */
package com.dorrono.ecsdk.api.model.event;

public class ECEventBaseData {
    public int id;
    public long date; // ms
}
