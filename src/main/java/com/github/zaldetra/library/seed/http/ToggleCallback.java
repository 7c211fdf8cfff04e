/*
 * Callback with one argumentless void method, doToggle, for callers to implement.
 */
package com.github.zaldetra.library.seed.http;

public interface ToggleCallback {
    void doToggle();
}
