/*
 * Lifecycle contract for an ad component: initialise it, load its data, then release it.
 */
package com.lorberen.client.app.util;

public interface IAdManager {

    void init();

    void loadData();

    void destroy();
}
