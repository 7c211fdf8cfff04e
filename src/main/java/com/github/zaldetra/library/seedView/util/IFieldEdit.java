package com.github.zaldetra.library.seedView.util;

/**
 * 可编辑字段：名称、当前值、是否已修改
 */
public interface IFieldEdit<T> {
    /**
     * 字段名称
     */
    String getFieldName();

    /**
     * 当前值
     */
    T getValue();

    /**
     * 当前值与初始值不同
     */
    boolean isValueChanged();

    /**
     * 设置初始值，用于判断是否修改过
     */
    void setInitValue(T value);
}
