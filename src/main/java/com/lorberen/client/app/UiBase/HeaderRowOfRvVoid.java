/*
 * Header row that takes no data and uses empty init and set-data hooks.
 */
package com.lorberen.client.app.UiBase;

import android.view.ViewGroup;

public class HeaderRowOfRvVoid extends HeaderRowOfRv<Void> {

    public HeaderRowOfRvVoid (int layoutId) {
        super(layoutId);
    }

    public void add(ViewGroup parent) {
        // 暂时这样处理无参
        super.add(parent, null);
    }

    @Override
    protected void onSetData(Void data) {

    }

    @Override
    protected void onInit(Void data) {

    }

}
