// Stand-in for the base-adapter-helper library fork (the served 1.1.11 lacks this API): only the members this app calls.
package com.joanzapata.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器：单一布局，或由 MultiItemTypeSupport 决定每条的布局。子类实现 convert。
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;
    protected MultiItemTypeSupport<T> multiItemTypeSupport;

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public QuickAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemTypeSupport) {
        this(context, 0, data);
        this.multiItemTypeSupport = multiItemTypeSupport;
    }

    /**
     * 适配器使用的数据列表本身，修改后需 notifyDataSetChanged。
     */
    public List<T> getDataList() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return multiItemTypeSupport != null ? multiItemTypeSupport.getViewTypeCount() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return multiItemTypeSupport != null ? multiItemTypeSupport.getItemViewType(position, data.get(position)) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int layoutId = multiItemTypeSupport != null ? multiItemTypeSupport.getLayoutId(position, item) : layoutResId;
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutId);
        convert(helper, item);
        return helper.getView();
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);
}
