/*
 * Compound widget that pairs a label TextView with an editable field, inflated from a layout and
 * configured from custom XML attributes. The constructor inflates both children, then applyAttr
 * reads label and value styling, read-only state, backgrounds, input type and line count from a
 * TypedArray that it recycles afterward. onMeasure forces the edit field's height to the exact
 * height spec when one is given. Through IFieldEdit it reports the current text, the label as the
 * field name, and a changed flag that compares against the value stored by setInitValue.
 */
package com.github.zaldetra.library.seedView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.zaldetra.library.seedView.util.IFieldEdit;
import com.github.zaldetra.library.seedView.util.ViewUtil;
import com.lorberen.client.R;

/**
 * 注意：宽度将适应内容，高度根据据指定的值决定
 */
public class FieldEditView extends LinearLayout implements IFieldEdit<String> {
    /**
     * Baseline for isValueChanged; it stays empty until setInitValue receives non-empty text, so
     * any non-empty input counts as a change until then.
     */
    private String initValue = "";

    private TextView tvName;
    private AppCompatEditText etValue;

    public FieldEditView(Context context) {
        this(context, null);
    }

    public FieldEditView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout's children directly; the lookups below
        // need tv_name and et_value in that layout, and they must run before applyAttr, which
        // styles them.
        View view = LayoutInflater.from(context).inflate(R.layout.seed_filed_edit_view, this);
        tvName = ViewUtil.findById(view, R.id.tv_name);
        etValue = ViewUtil.findById(view, R.id.et_value);
        applyAttr(context, attrs);
    }

    private void applyAttr(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FieldEditView);
        try {
            tvName.setText(ta.getString(R.styleable.FieldEditView_fev_name_text));
            tvName.setTextColor(ta.getColor(R.styleable.FieldEditView_fev_name_color, Color.BLACK));
            // Sizes are read in pixels and the 16dp default is converted to pixels, so the text
            // size is always applied in px.
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.FieldEditView_fev_name_size,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())));
            // Only right padding is set, and the default of 12 is used as raw pixels, not dp.
            tvName.setPadding(0, 0, ta.getDimensionPixelSize(R.styleable.FieldEditView_fev_name_padding, 12), 0);

            int width = ta.getDimensionPixelSize(R.styleable.FieldEditView_fev_name_width, 0);
            // A width of 0 (attribute absent) keeps the layout's own width; otherwise the label
            // gets that fixed width and fills the height.
            if (width > 0) {
                ViewUtil.resize(tvName, width, LayoutParams.MATCH_PARENT);
            }

            // Gravity value 1 right-aligns the label and centres it vertically; any other value
            // keeps the layout's gravity.
            if (ta.getInt(R.styleable.FieldEditView_fev_name_gravity, 0) == 1) {
                tvName.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }

            // value 部分
            CharSequence value = ta.getText(R.styleable.FieldEditView_fev_value_text);
            // The layout's own text is kept when the attribute is missing or empty.
            if (!ViewUtil.isEmpty(value)) {
                etValue.setText(value);
            }
            etValue.setTextColor(ta.getColor(R.styleable.FieldEditView_fev_value_color, Color.BLACK));
            etValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimension(R.styleable.FieldEditView_fev_value_size,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())));
            // Read-only is applied by disabling the field, so it takes no input at all.
            etValue.setEnabled(!ta.getBoolean(R.styleable.FieldEditView_fev_value_readonly, false));
            etValue.setHint(ta.getString(R.styleable.FieldEditView_fev_value_hint));
            etValue.setHintTextColor(ta.getColor(R.styleable.FieldEditView_fev_value_hint_color, Color.LTGRAY));

            int nameBackgroundResId = ta.getResourceId(R.styleable.FieldEditView_fev_name_background, 0);
            // Resource id 0 means the attribute was absent, so the layout's background is left in
            // place.
            if (nameBackgroundResId > 0) {
                tvName.setBackgroundResource(nameBackgroundResId);
            }
            int valueBackgroundResId = ta.getResourceId(R.styleable.FieldEditView_fev_value_background, 0);
            if (valueBackgroundResId > 0) {
                etValue.setBackgroundResource(valueBackgroundResId);
            }

            applyAttrInputType(context, ta);

            // A line count of 1 makes the field single-line; a value such as 3 allows wrapping up
            // to three lines.
            int maxLines = ta.getInteger(R.styleable.FieldEditView_fev_value_line_num, 1);
            etValue.setSingleLine(maxLines == 1);
            etValue.setMaxLines(maxLines);
        } finally {
            // Recycling in finally releases the TypedArray even if an attribute lookup throws.
            ta.recycle();
        }
    }

    private void applyAttrInputType(Context context, TypedArray ta) {
        // The integer attribute indexes the enum by declaration order: 0 is TEXT, 1 is PHONE, 2 is
        // PASSWORD; any other value throws ArrayIndexOutOfBoundsException.
        SimpleInputType inputType = SimpleInputType.values()[ta.getInt(R.styleable.FieldEditView_fev_value_input_type, 0)];
        // TEXT keeps this plain text class, while PASSWORD adds the password variation to the same
        // class.
        int androidInputType = InputType.TYPE_CLASS_TEXT;
        switch (inputType) {
            case TEXT:
                // PASS
                break;
            case PASSWORD:
                androidInputType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
                break;
            case PHONE:
                androidInputType = InputType.TYPE_CLASS_PHONE;
                break;
        }
        etValue.setInputType(androidInputType);
    }

    /**
     * 快速设置值
     */
    public void setValue(CharSequence value) {
        // Does not touch initValue, so text set here counts as a change for isValueChanged.
        etValue.setText(value);
    }

    /**
     * 获取编辑框
     */
    public EditText getValueEdit() {
        return etValue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally first; in EXACTLY mode the edit field then takes the full spec height,
        // so a 48px exact height gives it 48px, while other modes leave its height to its content.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (MeasureSpec.EXACTLY == heightSpecMode) {
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            etValue.setHeight(heightSpecSize);
        }
    }

    /**
     * 是否发生变法了
     */
    @Override
    public boolean isValueChanged() {
        // Plain string comparison, so typing and then restoring the original text yields false
        // again.
        return !initValue.equals(getValue());
    }

    @Override
    public void setInitValue(String value) {
        // Values that ViewUtil.isEmpty rejects are ignored, leaving both the field text and the
        // baseline unchanged.
        if (ViewUtil.isEmpty(value)) {
            return;
        }
        setValue(value);
        initValue = value;
    }

    @Override
    public String getValue() {
        return getValueEdit().getText().toString();
    }

    @Override
    public String getFieldName() {
        return tvName.getText().toString();
    }

    /**
     * 提供部分简单的输入类型
     */
    private enum SimpleInputType {
        /**
         * Order matters, because applyAttrInputType maps the attribute integer to these constants
         * by position.
         */
        TEXT,       // 纯文本
        PHONE,      // 电话
        PASSWORD    // 密码
    }
}
