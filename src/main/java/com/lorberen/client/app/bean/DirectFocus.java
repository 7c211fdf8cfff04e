/*
 * Plain holder pairing a uid with a focusedUid and a name.
 */
package com.lorberen.client.app.bean;

public class DirectFocus {
    public long uid, focusedUid;
    public String name;
}
