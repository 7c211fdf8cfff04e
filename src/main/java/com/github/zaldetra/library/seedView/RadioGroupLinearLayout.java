/*
 * LinearLayout that builds a RadioGroupDelegate over itself; callers reach it through getDelegate
 * to drive single selection among its Checkable children, since this class wires no click handling
 * of its own.
 */
package com.github.zaldetra.library.seedView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RadioGroupLinearLayout extends LinearLayout {
    private RadioGroupDelegate radioGroupDelegate;

    public RadioGroupLinearLayout(Context context) {
        this(context, null);
    }

    public RadioGroupLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioGroupLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radioGroupDelegate = new RadioGroupDelegate(this);
    }

    public RadioGroupDelegate getDelegate() {
        return radioGroupDelegate;
    }

}
