// Stand-in for the bigkoo Android-PickerView library (not served by any registry): only the members this app calls.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date picker with year / month / day wheels.
 */
public class TimePickerView extends BasePickerView {
    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private boolean mCyclic = true;
    private OnTimeSelectListener mListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        mYear = addColumn();
        mMonth = addColumn();
        mDay = addColumn();
        mYear.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + "年";
            }
        });
        mMonth.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.getDefault(), "%02d月", value);
            }
        });
        mDay.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.getDefault(), "%02d日", value);
            }
        });
        mYear.setMinValue(DEFAULT_START_YEAR);
        mYear.setMaxValue(DEFAULT_END_YEAR);
        mMonth.setMinValue(1);
        mMonth.setMaxValue(12);
        mDay.setMinValue(1);
        NumberPicker.OnValueChangeListener updateDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        mYear.setOnValueChangedListener(updateDays);
        mMonth.setOnValueChangedListener(updateDays);
        setTime(new Date());
    }

    /**
     * Years that can be chosen, both ends included.
     */
    public void setRange(int startYear, int endYear) {
        mYear.setMinValue(startYear);
        mYear.setMaxValue(endYear);
        updateDays();
    }

    /**
     * Shows this date; a year outside the range shows the nearest end of the range.
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        mYear.setValue(calendar.get(Calendar.YEAR));
        mMonth.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDays();
        mDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Whether the wheels wrap around from the last value to the first.
     */
    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        applyCyclic();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSubmit() {
        if (mListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue());
            mListener.onTimeSelect(calendar.getTime());
        }
    }

    /**
     * The day wheel ends at the last day of the chosen month.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        mDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        applyCyclic();
    }

    /**
     * Changing a wheel's range resets its wrapping, so it is set again after each change.
     */
    private void applyCyclic() {
        mYear.setWrapSelectorWheel(mCyclic);
        mMonth.setWrapSelectorWheel(mCyclic);
        mDay.setWrapSelectorWheel(mCyclic);
    }
}
