// Stand-in for the com.zhy base-rvadapter library (not served by any registry): only the members this app calls.
package com.zhy.adapter.recyclerview.base;

/**
 * 一种条目类型：布局、是否匹配某条数据、数据绑定。
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
