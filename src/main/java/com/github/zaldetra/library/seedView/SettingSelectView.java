/*
 * Turns the settings row into a single-choice field whose minor text shows the chosen candidate.
 * Candidates come from the comma-separated ssv_candidates attribute or from setCandidates. Tapping
 * the minor text opens a bottom sheet listing them, and a pick found among the candidates becomes
 * the minor text and marks the field selected. The field-edit methods report that text as the
 * value, empty until something is selected, and compare it with the value given to setInitValue.
 * setInitValue should follow setCandidates, because it only accepts a listed value.
 */
package com.github.zaldetra.library.seedView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.github.zaldetra.library.seedView.util.IFieldEdit;
import com.github.zaldetra.library.seedView.util.MiscUtil;
import com.github.zaldetra.library.seedView.util.ViewUtil;
import com.lorberen.client.R;

import java.util.ArrayList;
import java.util.List;

public class SettingSelectView extends SettingRowView implements IFieldEdit<String> {

    /**
     * Kept by reference, so later changes to the list passed to setCandidates show up in the next
     * dialog.
     */
    private List<String> candidates = new ArrayList<>();
    private boolean selected;
    private String initValue = "";

    public SettingSelectView(Context context) {
        super(context);
    }

    public SettingSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Being private, this does not override the row's applyAttr; it runs after the base row is
        // built and reads only the ssv_ attributes.
        applyAttr(context, attrs);

        getMinorTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMinorText();
            }
        });
    }

    private void onClickMinorText() {
        TextsBottomSheetDialog.show(getContext(), candidates, new TextsBottomSheetDialog.OnSelectListener() {
            @Override
            public void onItemSelected(String item) {
                onSelect(item);
            }
        });
    }

    private boolean onSelect(String item) {
        // A value outside the candidates is rejected and leaves both the text and the selected
        // flag unchanged.
        if (candidates.contains(item)) {
            setMinorText(item);
            selected = true;
            return true;
        }
        return false;
    }

    public void setCandidates(List<String> candidates) {
        this.candidates = candidates;
    }

    private void applyAttr(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingSelectView);

        try {
            String candidatesStr = ta.getString(R.styleable.SettingSelectView_ssv_candidates);
            if (null != candidatesStr) {
                candidates = MiscUtil.str2List(candidatesStr, ",");
            }
        } finally {
            ta.recycle();
        }
    }

    /************************* implementation **************************/

    @Override
    public String getValue() {
        return selected ? getMinorText() : "";
    }

    @Override
    public boolean isValueChanged() {
        // With no accepted initial value this compares against "", so any selection counts as a
        // change.
        return !initValue.equals(getValue());
    }

    @Override
    public void setInitValue(String value) {
        if (ViewUtil.isEmpty(value)) {
            return;
        }
        if (onSelect(value)) {
            this.initValue = value;
        }
    }

    @Override
    public String getFieldName() {
        return getMainText();
    }
}
