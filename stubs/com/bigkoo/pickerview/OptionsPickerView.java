// Stand-in for the bigkoo Android-PickerView library (not served by any registry): only the members this app calls.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to three wheels of options, shown with toString(). With linkage the second wheel lists the
 * options under the first wheel's choice, and the third those under the second's.
 */
public class OptionsPickerView<T> extends BasePickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final NumberPicker mWheel1;
    private final NumberPicker mWheel2;
    private final NumberPicker mWheel3;
    private ArrayList<T> mOptions1 = new ArrayList<>();
    private ArrayList<ArrayList<T>> mOptions2;
    private ArrayList<ArrayList<ArrayList<T>>> mOptions3;
    private boolean mLinkage;
    private boolean mCyclic = true;
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Context context) {
        super(context);
        mWheel1 = addColumn();
        mWheel2 = addColumn();
        mWheel3 = addColumn();
        mWheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mLinkage) {
                    setValues(mWheel2, options2Of(newVal), 0);
                    setValues(mWheel3, options3Of(newVal, 0), 0);
                }
            }
        });
        mWheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mLinkage) {
                    setValues(mWheel3, options3Of(mWheel1.getValue(), newVal), 0);
                }
            }
        });
        setPicker(mOptions1, null, null, false);
    }

    /**
     * Null lists hide their wheels.
     */
    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2,
                          ArrayList<ArrayList<ArrayList<T>>> options3, boolean linkage) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
        mLinkage = linkage;
        mWheel2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        mWheel3.setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        setSelectOptions(0, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        setValues(mWheel1, mOptions1, option1);
        int first = mLinkage ? mWheel1.getValue() : 0;
        setValues(mWheel2, options2Of(first), option2);
        int second = mLinkage ? mWheel2.getValue() : 0;
        setValues(mWheel3, options3Of(first, second), option3);
    }

    /**
     * Whether the wheels wrap around from the last option to the first.
     */
    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        mWheel1.setWrapSelectorWheel(cyclic);
        mWheel2.setWrapSelectorWheel(cyclic);
        mWheel3.setWrapSelectorWheel(cyclic);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSubmit() {
        if (mListener != null) {
            mListener.onOptionsSelect(mWheel1.getValue(), mWheel2.getValue(), mWheel3.getValue());
        }
    }

    private List<T> options2Of(int option1) {
        return mOptions2 == null || option1 >= mOptions2.size() ? null : mOptions2.get(option1);
    }

    private List<T> options3Of(int option1, int option2) {
        if (mOptions3 == null || option1 >= mOptions3.size()) {
            return null;
        }
        ArrayList<ArrayList<T>> list = mOptions3.get(option1);
        return option2 >= list.size() ? null : list.get(option2);
    }

    /**
     * Shows the options on the wheel and selects index (kept within the list). An empty or
     * missing list shows one blank entry.
     */
    private void setValues(NumberPicker wheel, List<T> options, int index) {
        String[] labels;
        if (options == null || options.isEmpty()) {
            labels = new String[]{""};
        } else {
            labels = new String[options.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = String.valueOf(options.get(i));
            }
        }
        // The old labels must go first: the range may not exceed the labels set.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(0, Math.min(index, labels.length - 1)));
        wheel.setWrapSelectorWheel(mCyclic);
    }
}
