package com.github.zaldetra.library.seed.ui.ptr;

import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 以RecyclerView的Adapter样式提供行处理
 */
interface IRowConvert<T> {
    /**
     * 列表单项内容绑定
     */
    void onRowConvert(ViewHolder viewHolder, T item, int position);
}
