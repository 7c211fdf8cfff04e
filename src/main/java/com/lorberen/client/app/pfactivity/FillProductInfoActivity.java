/*
 * Builds a form of product info fields from a NewProduct passed in the launching intent, lets the
 * user fill them, and posts the non-empty values for that product's pid. The spec strings in the
 * product are parsed into groups of ProductInfoField, and each field gets a row view kept in
 * field.view. getValue and setValue read and write through that view, so the views, not
 * field.value, hold the live data until pickValues copies it over just before submit. Text fields
 * in the first group look up stocked product info when they lose focus and fill the fields that
 * are still empty. Choice fields open a search-select screen, and its result lands in the field
 * remembered in selectingField; their candidate lists come from one JSON document fetched shortly
 * after start, and remembered field values are saved on destroy and restored when the form is
 * built.
 */
package com.lorberen.client.app.pfactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.Enum.FieldFillMode;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.ProductInfoField;
import com.lorberen.client.app.common.StringSearchSelectActivity;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.JsonSp;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.EmbedView;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.Tst;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FillProductInfoActivity extends NetActivity {
    public static final String EXTRA_NEW_PRODUCT = "extra_new_product";
    public static final String SP_KEY_REMEMBER_FIELDS = "remember_fields";

    @BindView(R.id.titlebar)
    TitleBarView titlebar;
    @BindView(R.id.tvHint)
    TextView tvHint;
    @BindView(R.id.fieldContainer)
    LinearLayout fieldContainer;

    private String candidatesJsonString;
    private ProductInfoField[][] infoFields;
    private PfApiData.NewProduct infoProduct;

    /**
     * Per-field hint text for input rows, keyed by field name; names not listed fall back to "输入"
     * plus the name in makeInputField.
     */
    private static final Map<String, String> FieldsHint;
    /**
     * Field names whose values persist across visits through jsonSp; only the keys are read, and
     * the mapped strings are not used.
     */
    private static final Map<String, String> FieldsRemember;

    /**
     * Choice field whose selector is open; it is set on click and read in onActivityResult to know
     * which row receives the picked text.
     */
    private ProductInfoField selectingField;

    static {
        FieldsHint = new HashMap<>();
        FieldsHint.put("登记证号", "输入登记号");
        FieldsHint.put("经销商", "输入产品经销商");
        FieldsHint.put("网站链接", "输入产品链接网址");

        FieldsRemember = new HashMap<>();
        FieldsRemember.put("联系方式", "");
        FieldsRemember.put("经销商", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_product_info);
        ButterKnife.bind(this);

        // The extra must be present, because productInfoToFields reads info.fields directly.
        infoProduct = (PfApiData.NewProduct) getIntent().getSerializableExtra(EXTRA_NEW_PRODUCT);
        infoFields = productInfoToFields(infoProduct);

        initView();
        // Candidate JSON is fetched 300 ms after the form is built; until it arrives, a choice
        // click sees candidatesJsonString as null and requests it again.
        postDelay(new Runnable() {
            @Override
            public void run() {
                loadCandidatesJson();
            }
        }, 300);
    }

    private void initView() {
        makeFields(infoFields);

        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pickValues must run first, because submit reads field.value, which only
                // pickValues fills from the row views.
                pickValues();
                submit();
            }
        });

        // Runs after makeFields so that every field already has the view setValue writes into.
        rememberFieldsRestore();
    }

    /**
     * Writes each stored value back into the matching field; names in FieldsRemember that this
     * product does not have are skipped.
     */
    private void rememberFieldsRestore() {
        for (String fieldName : FieldsRemember.keySet()) {
            ProductInfoField field = getFieldByName(fieldName);
            if (field != null) {
                setValue(field, jsonSp.getValue(fieldName));
            }
        }
    }

    /**
     * This is a field initializer, so it exists before onCreate calls rememberFieldsRestore even
     * though it is declared below it.
     */
    private JsonSp jsonSp = new JsonSp(SP_KEY_REMEMBER_FIELDS);
    /**
     * Saves the on-screen value of each remembered field and flushes once at the end; it is called
     * from onDestroy, so values persist whether or not the form was submitted.
     */
    private void rememberFieldsSave() {
        for (String fieldName : FieldsRemember.keySet()) {
            ProductInfoField field = getFieldByName(fieldName);
            if (field != null) {
                String value = getValue(field);
                jsonSp.setValue(fieldName, value);
            }
        }
        jsonSp.flush();
    }

    /**
     * Linear search across all groups that returns the first field with this name, or null when
     * none matches.
     */
    private ProductInfoField getFieldByName(String name) {
        for (ProductInfoField[] group: infoFields) {
            for (ProductInfoField field: group) {
                if (name.equals(field.name)) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Sends only fields with a non-empty value, keyed by field name; on success the callback shows
     * a done toast and closes the screen, and only that path is handled here.
     */
    private void submit() {
        Map<String, String> out = new HashMap<>();
        for (ProductInfoField[] group: infoFields) {
            for (ProductInfoField field: group) {
                if (!StringUtil.isEmpty(field.value)) {
                    out.put(field.name, field.value);
                }
            }
        }
        http.goWait(Api.get().pfFillInfo(infoProduct.pid, out), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                Tst.done(FillProductInfoActivity.this, "已完成");
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rememberFieldsSave();
    }

    /**
     * Keeps the raw body for all choice fields; loadCandidates parses it per field later.
     */
    private void loadCandidatesJson() {
        http.go(Api.getCacheShort().getResProductJson(), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                candidatesJsonString = response.body();
            }
        });
    }

    /**
     * Copies every row's current text into field.value, including empty strings, so submit sees
     * the latest edits.
     */
    private void pickValues() {
        for (ProductInfoField[] group: infoFields) {
            for (ProductInfoField field : group) {
                field.value = getValue(field);
            }
        }
    }

    /**
     * Fills from a search result only the fields still empty on screen, matching JSON keys to
     * field names; a field the user already typed into keeps its value.
     */
    private void setValues(JSONObject data) {
        for (ProductInfoField[] group: infoFields) {
            for (ProductInfoField field : group) {
                if (!StringUtil.isEmpty(getValue(field))) {
                    // 防止覆盖
                    continue;
                }
                if (data.has(field.name)) {
                    try {
                        setValue(field, data.getString(field.name));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static final int REQUEST_SELECT_STRINGS = 1;
    /**
     * Turns the spec strings into a parallel array of fields, with one inner array per group in
     * the same order.
     */
    public static ProductInfoField[][] productInfoToFields(PfApiData.NewProduct info) {
        ProductInfoField[][] fields = new ProductInfoField[info.fields.length][];
        {
            int g = 0;
            for (String[] group: info.fields) {
                fields[g] = new ProductInfoField[group.length];
                int f = 0;
                for (String line: group) {
                    ProductInfoField field = new ProductInfoField();
                    fields[g][f] = field;
                    // 字符串格式："modeId 名称"
                    int modeId = Integer.valueOf(line.substring(0, 1));
                    field.fillMode = FieldFillMode.values()[modeId];
                    field.name = line.substring(2);
                    ++f;
                }
                ++g;
            }
        }
        return fields;
    }

    /**
     * Inflates a label plus EditText row; a missing hint becomes "输入" followed by the name.
     */
    private View makeInputField(final String name, String hint, int groupIdx) {
        ViewGroup row = (ViewGroup) getLayoutInflater().inflate(R.layout.row_product_field_input, fieldContainer, false);
        TextView tvName = ButterKnife.findById(row, R.id.tvName);
        EditText etValue = ButterKnife.findById(row, R.id.etValue);
        tvName.setText(name);
        etValue.setHint(StringUtil.isEmpty(hint) ? "输入" + name : hint);

        if (groupIdx == 0) {
            // 第一分组，触发搜索
            etValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The search fires only when focus leaves a non-empty box, and it uses the
                    // field name and the typed value as the query.
                    if (hasFocus) return;
                    EditText editText = (EditText) v;
                    String value = editText.getText().toString();
                    if (StringUtil.isEmpty(value)) return;
                    http.go(Api.get().pfSearchProductInfoStocked(name, value), new HttpSuccessCallback<String>() {
                        @Override
                        public void onSuccess(Call<String> call, Response<String> response) {
                            String json = response.body();
                            // A body shorter than five characters is treated as no result and
                            // ignored; otherwise the JSON object is passed to setValues.
                            if (json.length() < 5) return;
                            try {
                                JSONObject data = new JSONObject(response.body());
                                setValues(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        return row;
    }

    /**
     * The row shows the field name, and the given hint as its minor text until a value is picked;
     * srvGetValue treats the text "请选择" as empty.
     */
    private View makeChoiceField(final ProductInfoField field, String hint) {
        SettingRowView row = (SettingRowView)
                getLayoutInflater().inflate(R.layout.row_product_field_choice, fieldContainer, false);
        row.setMainText(field.name);
        row.setMinorText(hint);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Candidates are parsed once per field and cached in valueCandidates, including
                // the empty array loadCandidates returns on a parse error, so a field is never
                // parsed again.
                if (candidatesJsonString == null) {
                    // Not loaded yet, or the request failed: ask again and show no candidates now.
                    loadCandidatesJson();
                } else if (field.valueCandidates == null) {
                    // 懒加载
                    field.valueCandidates = loadCandidates(candidatesJsonString, field.name);
                }
                selectingField = field;
                // Opens the selector with the cached candidates (or none), the current value and
                // the field name; the last flag is true only for SINGLE_CHOICE.
                startActivityForResult(
                        StringSearchSelectActivity.newIntent(
                                FillProductInfoActivity.this,
                                field.valueCandidates != null ? field.valueCandidates : new String[0],
                                getValue(field),
                                field.name,
                                field.fillMode == FieldFillMode.SINGLE_CHOICE),
                        REQUEST_SELECT_STRINGS);
            }
        });
        return row;
    }

    /**
     * Expects a JSON object that maps each field name to an array of strings; a missing key or
     * malformed JSON yields an empty array instead of an exception.
     */
    private String[] loadCandidates(String json, String fieldName) {
        String[] out;
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray stringCandidates = jo.getJSONArray(fieldName);
            out = new String[stringCandidates.length()];
            for (int i = 0; i < stringCandidates.length(); ++i) {
                out[i] = stringCandidates.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            out = new String[0];
        }
        return out;
    }

    private View makeFieldDivider() {
        return getLayoutInflater().inflate(R.layout.row_product_field_divider, fieldContainer, false);
    }

    /**
     * Thin separator between rows of the same group, inset 15 dp on the left.
     */
    private View makeDivideLine() {
        final View line = getLayoutInflater().inflate(R.layout.common_divide_line, fieldContainer, false);
        line.setPadding(DensityUtils.dp2px(this, 15), 0, 0, 0);
        return line;
    }

    /**
     * Each field's row is stored in field.view, which getValue and setValue rely on. Within a
     * group a line goes between rows but not after the last one, and a group divider follows every
     * group, including the last; a group of three fields gives row, line, row, line, row, divider.
     */
    private void makeFields(ProductInfoField[][] groups) {
        int g = 0;
        for (ProductInfoField[] group: groups) {
            int f = 0;
            for (ProductInfoField field: group) {
                View row;
                if (field.fillMode == FieldFillMode.INPUT_TEXT) {
                    row = makeInputField(field.name, FieldsHint.get(field.name), g);
                } else {
                    row = makeChoiceField(field, "请选择");
                }
                field.view = row;
                fieldContainer.addView(row);

                ++f;
                if (f < group.length) {
                    fieldContainer.addView(makeDivideLine());
                }
            }
            // 字段分组分割线
            fieldContainer.addView(makeFieldDivider());
            ++g;
        }
    }

    public static Intent newIntent(Context context, PfApiData.NewProduct info) {
        Intent intent = new Intent(context, FillProductInfoActivity.class);
        intent.putExtra(EXTRA_NEW_PRODUCT, info);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; otherwise the selector returns its text under
        // "extra_out_text", and that text goes into the field that opened it.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_SELECT_STRINGS) {
            if (data == null) return;
            String v = data.getStringExtra("extra_out_text");
            setValue(selectingField, v);
        }
    }

    /**
     * In single-choice mode a choice row shows the value as plain minor text in the main text
     * color; other choice rows show it as tags. Any other row is an input row, and its EditText
     * gets the text with the cursor at the end.
     */
    private void setValue(ProductInfoField field, String value) {
        if (field.view instanceof SettingRowView) {
            SettingRowView row = (SettingRowView) field.view;
            if (field.fillMode == FieldFillMode.SINGLE_CHOICE) {
                // 单选，直接显示
                row.setMinorText(value);
                row.setMinorTextColorId(R.color.text_main);
            } else {
                // 标签
                srvSetValue(row, value);
            }
        } else if (field.view instanceof ViewGroup) {
            EditText etValue = (EditText) field.view.findViewById(R.id.etValue);
            WidgetUtil.setEditorTextAndCursorToEnd(etValue, value);
        }
    }

    /**
     * Inverse of setValue: choice rows go through srvGetValue, and every other row reads its
     * etValue box.
     */
    private String getValue(ProductInfoField field) {
        if (field.view instanceof SettingRowView) {
            SettingRowView row = (SettingRowView) field.view;
            return srvGetValue(row);
        }
        TextView text = (TextView) field.view.findViewById(R.id.etValue);
        return text.getText().toString();
    }

    /**
     * The first call embeds a FlowLayout in place of the minor text view, as wide as that view's
     * measured width, and keeps it in the row's tag; the tag then marks the row as tag mode for
     * srvGetValue. The row's bottom padding shrinks by 6 dp so that the embedded view sets the
     * height.
     */
    private void srvSetValue(SettingRowView row, String value) {
        final FlowLayout flow;
        if (row.getTag() == null) {
            // 没有标签容器
            // 嵌入一个
            View orig = row.getMinorTextView();
            flow = (FlowLayout) EmbedView.attach(orig,
                    orig.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
                    R.layout.common_tag_container);
            row.setTag(flow);
            // 改为受嵌入视图控制高度
            row.setPadding(0, 0, 0, row.getPaddingBottom() - DensityUtils.dp2px(this, 6));
        } else {
            flow = (FlowLayout) row.getTag();
        }
        // 清空
        flow.removeAllViews();
        // Each comma-separated piece becomes one tag, so "a,b" gives two tags; an empty string
        // still gives one empty tag, because split returns a single empty piece.
        String[] cList = value.split(",");
        for (String c: cList) {
            final TextView tag = (TextView) getLayoutInflater().inflate(R.layout.common_tag, fieldContainer, false);
            tag.setText(c);
            flow.addView(tag);
        }
    }

    /**
     * Without a tag container the minor text is the value, with the placeholder mapped to an empty
     * string. With one, the tag texts are joined with commas and the trailing comma is removed:
     * tags "a" and "b" build "a,b," and then "a,b"; no tags gives an empty string.
     */
    private String srvGetValue(SettingRowView row) {
        final String out;
        if (row.getTag() == null) {
            out = row.getMinorText();
            if (out.equals("请选择")) {
                return "";
            }
            return out;
        }
        FlowLayout flow = (FlowLayout) row.getTag();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < flow.getChildCount(); ++i) {
            sb.append(((TextView)flow.getChildAt(i)).getText());
            sb.append(",");
        }
        if (flow.getChildCount() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
