// Stand-in for the base-adapter-helper library fork (the served 1.1.11 lacks this API): only the members this app calls.
package com.joanzapata.android;

/**
 * 多布局 ListView 的类型说明：每条数据的布局和类型。
 */
public interface MultiItemTypeSupport<T> {

    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int position, T t);
}
