/*
 * Binds one data object to a view that is either supplied or inflated from a layout id into a
 * parent, and lets subclasses fill it in through onSetData. add attaches the view and triggers
 * onInit then onSetData, setData and update refresh it, and remove detaches an inflated view. The
 * view helpers below work only between add and remove.
 */
package com.lorberen.client.app.UiBase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.utils.L;

public abstract class PartView<T> {
    public static final String TAG = "PartView";

    private View view;
    private int layoutId;
    private ViewGroup parent;
    private T data;


    protected void onParentAdd(ViewGroup parent,View view) {
        parent.addView(view);
    }

    protected void onParentRemove(ViewGroup parent,View view) {
        parent.removeView(view);
    }


    public PartView() {
    }


    public PartView(int layoutId) {
        this.layoutId = layoutId;
    }


    public PartView(View view) {
        this.view = view;
    }


    /**
     * 其实只是不要传parent就可以!
     * 这里一般用于构造函数中传入了view
     *
     * @param data data in the part view
     */
    public void add(T data) {
        // With no parent passed, add cannot inflate, so only a view given to the constructor works
        // here, and that view is not added to any parent.
        if (view == null) {
            throw new IllegalArgumentException("view must already layout");
        }
        add(null,data);
    }



    public final void add(ViewGroup parent,T data) {
        this.parent = parent;
        this.data = data;

        if (view == null) { // 没有view时根据layoutId创建并添加到parent
            // Only inflated views are attached through onParentAdd; attachToRoot is false so that
            // hook does the adding.
            view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            onParentAdd(parent,view);
        }

        // Runs on each add call and before onSetData.
        onInit(data);
        onSetData(data);
    }


    /**
     * 分离view, 从parent中移除此view
     */
    public final void remove() {
        // Parent is null after add(T), so a constructor-supplied view is never removed here.
        if (view == null || parent == null) {
            L.e(TAG, "view hasn't add yet");
            return;
        }
        onParentRemove(parent,view);
        // Clearing view lets a later add inflate a fresh one from layoutId.
        view = null;
        parent = null;
    }


    /**
     * 使用当前数据重新刷新view
     */
    public final void update() {
        onSetData(data);
    }


    /**
     * 设置新数据并刷新, 作用同update
     */
    public final void setData(T data) {
        this.data = data;
        onSetData(data);
    }


    /**
     * 获取绑定的数据
     */
    public final T getData() {
        return data;
    }


    protected abstract void onSetData(T data);


    protected void onInit(T data) {
    }


    protected final <V extends View> V getView(int viewid) {
        // The cast is unchecked; a wrong V fails at the caller's assignment.
        return (V) view.findViewById(viewid);
    }


    protected final void setVisible(int viewId, boolean visible) {
        view.findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    protected final void setVisible(int viewId, int visibility) {
        view.findViewById(viewId).setVisibility(visibility);
    }

    protected final void setClick(int viewId, View.OnClickListener listener) {
        view.findViewById(viewId).setOnClickListener(listener);
    }


    protected final void setLongClick(int viewId, View.OnLongClickListener listener) {
        view.findViewById(viewId).setOnLongClickListener(listener);
    }

    protected final void setClick(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }


    protected final void setText(int viewId, CharSequence text) {
        ((TextView) view.findViewById(viewId)).setText(text);
    }


    protected final View getView() {
        return view;
    }


    protected final Context getCtx() {
        return view.getContext();
    }
}
