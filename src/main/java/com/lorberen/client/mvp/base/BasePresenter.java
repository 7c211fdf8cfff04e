/*
 * Marker type for presenters; it declares no methods.
 */
package com.lorberen.client.mvp.base;

public interface BasePresenter {

}
