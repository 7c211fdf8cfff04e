/*
 * Callback with no arguments; PtrHeaderGrowth calls it when a completed refresh resets.
 */
package com.lorberen.client.library_ptruigrowth;

public interface SimpleListener {
    public void callback();
}
