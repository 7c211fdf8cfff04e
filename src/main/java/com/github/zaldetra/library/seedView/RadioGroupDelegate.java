/*
 * Gives any ViewGroup single-choice behaviour over its Checkable children, holding the one checked
 * child in checkedChild. Containers call onChildClicked or setCheckedIndex, and both funnel into
 * setCheckedChild, which unchecks the previous child, checks the new one and notifies the
 * listener. Indexes count only Checkable children, so non-Checkable views between them are skipped
 * whenever an index is turned into a child or back.
 */
package com.github.zaldetra.library.seedView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

/**
 * 代理Linear、Relative布局实现RadioGroup相同功能
 */

public class RadioGroupDelegate {
    private final ViewGroup viewGroup;
    private OnCheckedChangeListener checkedChangeListener;
    /**
     * Currently checked child, or null when nothing is checked.
     */
    private Checkable checkedChild;

    public RadioGroupDelegate(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    private Checkable getChildByIndex(int childIndex) {
        int checkableIndex = 0;
        for (int i = 0; i < getViewGroup().getChildCount(); i++) {
            View child = getViewGroup().getChildAt(i);
            if (child instanceof Checkable) {
                // Post-increment compares before counting, so with children TextView, RadioButton,
                // RadioButton, index 1 returns the second RadioButton.
                if (checkableIndex++ == childIndex) {
                    return (Checkable) child;
                }
            }
        }
        return null;
    }

    /**
     * 设置选中的View
     */
    private void setCheckedChild(Checkable child) {
        if (checkedChild != null) {
            // 先取消之前选定的
            checkedChild.setChecked(false);
        }
        checkedChild = child;
        // The child must be non-null; both callers filter out null before calling.
        checkedChild.setChecked(true);
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checkedChild);
        }
    }

    public void onChildClicked(Checkable child) {
        // Clicking the already-checked child is ignored, so the listener fires only on a real
        // change.
        if (child == null || child == checkedChild)
            return;
        setCheckedChild(child);
    }

    /**
     * 选择改变监听需要记录，点选自动查找选中项
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * 通过索引值设置选中状态，注意：不需要包括没实现Checkable接口的View
     */
    public void setCheckedIndex(int index) {
        // An out-of-range index yields null and leaves the selection unchanged.
        Checkable child = getChildByIndex(index);
        if (child == null) {
            return;
        }
        setCheckedChild(child);
    }

    /**
     * 获取选中的View对象
     */
    public Checkable getCheckedChild() {
        // Returns null when checkedChild is no longer a Checkable child of this group, for example
        // after it was removed.
        int checkedIndex = getCheckedIndex();
        if (checkedIndex < 0) {
            return null;
        }
        // 索引只计Checkable子项，不能直接用作子View位置
        return checkedChild;
    }

    /**
     * 索引值
     */
    public int getCheckedIndex() {
        if (checkedChild == null) {
            // 无选中项
            return -1;
        }
        int checkableIndex = 0;
        for (int i = 0; i < getViewGroup().getChildCount(); i++) {
            View child = getViewGroup().getChildAt(i);
            if (child instanceof Checkable) {
                if (child == checkedChild) {
                    return checkableIndex;
                }
                checkableIndex++;
            }
        }
        return -1;
    }

    /**
     * 清除选项
     */
    public void clearChecked() {
        // Unlike setCheckedChild, clearing does not notify the listener.
        if (checkedChild != null) {
            checkedChild.setChecked(false);
            checkedChild = null;
        }
    }

    /**
     * 选择改变监听器
     */
    public interface OnCheckedChangeListener {
        /**
         * @param group   当前调用
         * @param checked 被选中的
         */
        void onCheckedChanged(RadioGroupDelegate group, Checkable checked);
    }
}
