/*
 * View side of a view-presenter pair, given its presenter of type T.
 */
package com.lorberen.client.mvp.base;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
