/*
 * Adds or removes a part view as a header row of a RecyclerViewFinal.
 */
package com.lorberen.client.app.UiBase;

import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

public abstract class HeaderRowOfRv<T> extends PartView<T> {

    public HeaderRowOfRv(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void onParentAdd(ViewGroup parent, View rowView) {
        // The parent must be a RecyclerViewFinal, or the cast throws.
        RecyclerViewFinal rv = (RecyclerViewFinal) parent;
        rv.addHeaderView(rowView);
    }

    @Override
    protected void onParentRemove(ViewGroup parent, View rowView) {
        RecyclerViewFinal rv = (RecyclerViewFinal) parent;
        rv.removeHeaderView(rowView);
    }
}
