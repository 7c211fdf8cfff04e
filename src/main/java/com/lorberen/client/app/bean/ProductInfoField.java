package com.lorberen.client.app.bean;

import android.view.View;

import com.lorberen.client.app.bean.Enum.FieldFillMode;

/**
 * Holds one form input: its view, its fill mode, its candidate values and its current value.
 */
public class ProductInfoField {
    public View view;
    public FieldFillMode fillMode;
    public String[] valueCandidates;
    public String value;
    public String name;
}
