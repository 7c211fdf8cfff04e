/*
 * Shows a searchable list of strings and returns the user's pick to the caller as a result extra.
 * In single-choice mode, tapping a row or the create-new row ends the screen at once. In
 * multi-choice mode, taps move rows into removable tags in the flow layout, and the title bar's
 * right button returns all tag texts joined by commas. Each edit of the search box copies the tag
 * texts into the filter, which narrows and ranks the options on a worker thread, then swaps the
 * adapter's shown list and shows or hides the create-new row. The adapter must exist before any
 * preselected text is applied, since tags and filtering both act on it.
 */
package com.lorberen.client.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seedView.DrawableItemDecoration;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.SpannedStringUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.Tst;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StringSearchSelectActivity extends BaseActivity {
    public static final String EXTRA_TEXTS = "extra_texts";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_OUT_TEXT = "extra_out_text";
    public static final String EXTRA_MODE = "extra_mode";
    /**
     * In multi-choice mode this holds the preselected texts joined by commas; in single-choice
     * mode it holds one text.
     */
    public static final String EXTRA_TEXTS_SELECTED = "extra_selected";
    /**
     * Placed before the typed text in the create-new row; its length marks where the highlighted
     * input starts.
     */
    public static final String PREFIX_CREATE_NEW = "创建新项：";
    @BindView(R.id.titlebar)
    TitleBarView titlebar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.etSearch)
    EditText etSearch;
    @BindView(R.id.containerTags)
    FlowLayout containerTags;
    @BindView(R.id.tvNew)
    TextView tvNew;
    @BindView(R.id.containerNew)
    LinearLayout containerNew;
    /**
     * Options from the intent. In multi-choice mode the adapter constructor removes preselected
     * entries from this same list, and the list stays on screen until the first filter pass
     * replaces it.
     */
    private List<String> texts;
    private String title;
    private boolean isSingleChoice;
    private String selectedText;
    private MyFilterableAdapter adapter;

    /**
     * selected is a comma-joined list when singleChoice is false and a single text otherwise; the
     * result comes back under EXTRA_OUT_TEXT.
     */
    public static Intent newIntent(Context context, String[] texts, String selected, String title, boolean singleChoice) {
        Intent it = new Intent(context, StringSearchSelectActivity.class);
        it.putExtra(EXTRA_TEXTS, texts);
        it.putExtra(EXTRA_TITLE, title);
        it.putExtra(EXTRA_MODE, singleChoice);
        it.putExtra(EXTRA_TEXTS_SELECTED, selected);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_string_search_select);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        titlebar.setTitle(title);
        isSingleChoice = getIntent().getBooleanExtra(EXTRA_MODE, false);
        selectedText = getIntent().getStringExtra(EXTRA_TEXTS_SELECTED);
        texts = CollectionUtil.arrayToLinkedList(getIntent().getStringArrayExtra(EXTRA_TEXTS));
        initView();
    }

    private void initView() {
        etSearch.setHint("搜索" + title);
        // Stays hidden until a filter pass asks for it, or until a preselected single text is not
        // among the options.
        containerNew.setVisibility(View.GONE);
        tvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create-new row offers exactly the current search text. In multi-choice mode
                // that text becomes a tag and the box is cleared, which through the watcher
                // refilters with an empty query.
                String s = etSearch.getText().toString();
                if (isSingleChoice) {
                    finishWithData(s);
                } else {
                    addSelectedTag(s);
                    etSearch.setText("");
                }
            }
        });
        // Must run before initSelectedText, which filters and adds tags through the adapter.
        initRecyclerView();
        initSelectedText();
        // The watcher is attached only after the preselected text has been written into the box,
        // so that write does not trigger it; initSelectedText calls onSearchTextChanged itself
        // instead.
        etSearch.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etSearch, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editor) {
                onSearchTextChanged(editor.getText().toString());
            }
        }));
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags are read from the flow layout in display order. If there are none, nothing
                // was picked, so the screen stays open and shows a warning.
                ArrayList<String> texts = getSelectedText();
                if (CollectionUtil.isEmpty(texts)) {
                    Tst.warn(StringSearchSelectActivity.this, "请选择" + title);
                } else {
                    finishWithData(StringUtil.join(texts, ","));
                }
            }
        });
    }

    private void onSearchTextChanged(String s) {
        // Tag texts are read here on the UI thread because performFiltering runs on a worker
        // thread and must not touch views. The query is lowercased because the filter's
        // exact-match check lowercases only the list side.
        adapter.filter.selectedTags = getSelectedText();
        adapter.getFilter().filter(s.toLowerCase());
        // The create-new row's text changes on every edit, but its visibility is set only when the
        // filter publishes.
        setCreateNewText(s);
    }

    private void initSelectedText() {
        containerTags.removeAllViews();
        // Shown only in multi-choice mode with a preselection; addSelectedTag also shows it
        // whenever it adds a tag.
        containerTags.setVisibility(!isSingleChoice && !StringUtil.isEmpty(selectedText) ? View.VISIBLE : View.GONE);
        if (isSingleChoice) {
            if (!StringUtil.isEmpty(selectedText)) {
                WidgetUtil.setEditorTextAndCursorToEnd(etSearch, selectedText);
                // A preselection missing from the options can only be a new item, so the
                // create-new row is shown before the filter pass decides again.
                if (!texts.contains(selectedText)) {
                    containerNew.setVisibility(View.VISIBLE);
                }
                onSearchTextChanged(selectedText);
            }
        } else {
            // Each comma-separated piece becomes a tag; empty pieces, such as the first one in
            // ",a", are dropped by addSelectedTag.
            for (String addedTag : selectedText.split(",")) {
                addSelectedTag(addedTag);
            }
        }
    }

    private void setCreateNewText(String s) {
        // The whole text is drawn in the main color first. Then the span from the end of the
        // prefix, running for the input's length, is recolored; for input "ab" that is the two
        // chars right after the prefix.
        SpannableString styledString = SpannedStringUtil.newColoredId(StringSearchSelectActivity.this, R.color.text_main, PREFIX_CREATE_NEW + s);
        int start = PREFIX_CREATE_NEW.length();
        int end = start + s.length();
        styledString = SpannedStringUtil.colored(StringSearchSelectActivity.this, styledString, R.color.text_highlight, start, end);
        tvNew.setText(styledString);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // unselectMode is true in multi-choice mode, so preselected texts start as tags rather
        // than as rows.
        adapter = new MyFilterableAdapter(this, R.layout.row_text1_check, texts, selectedText, !isSingleChoice) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                String text = getDatas().get(position);
                TextView tvText = (TextView) holder.getView(R.id.textView);
                highlightMatchedText(tvText, text, etSearch.getText().toString());
                // The check mark appears only in single-choice mode, on the row equal to the
                // preselected text.
                holder.getView(R.id.ivSelected).setVisibility(isSingleChoice && text.equals(selectedText) ? View.VISIBLE : View.GONE);
            }

            // Colors each char of the row that occurs anywhere in the input, one char at a time.
            // For row "abc" and input "ca", chars 0 and 2 are highlighted and "b" keeps the main
            // color.
            private void highlightMatchedText(TextView tv, String s, String input) {
                SpannableString styledString = SpannedStringUtil.newColoredId(StringSearchSelectActivity.this, R.color.text_main, s);
                for (int i = 0; i < s.length(); i++) {
                    CharSequence cs = s.subSequence(i, i + 1);
                    if (input.contains(cs)) {
                        SpannedStringUtil.colored(StringSearchSelectActivity.this, styledString, R.color.text_highlight, i, i + 1);
                    }
                }
                tv.setText(styledString);
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                if (isSingleChoice) {
                    // position indexes the current filtered list, not the full option list.
                    finishWithData(adapter.getDatas().get(position));
                } else {
                    // Turning the row into a tag removes it only from the shown list. Later passes
                    // keep it out because the tag texts are subtracted from their results.
                    addSelectedTag(adapter.getDatas().get(position));
                    adapter.getDatas().remove(position);
                    adapter.notifyItemRemoved(position);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DrawableItemDecoration(this, R.drawable.rect_grey1, 1, 0));
    }

    private void finishWithData(String data) {
        Intent it = new Intent();
        it.putExtra(EXTRA_OUT_TEXT, data);
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    private void addSelectedTag(String s) {
        if (StringUtil.isEmpty(s)) return;
        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.common_tag_with_del, containerTags, false);
        tv.setText(s);
        tv.setOnClickListener(new View.OnClickListener() {// disappear tag and move back
            @Override
            public void onClick(View v) {
                String text = ((TextView) v).getText().toString();
                // Puts the text back at the top of the shown list. The next filter pass ranks it
                // among the matches again, because it is no longer a tag.
                adapter.getDatas().add(0, text);
                adapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
                containerTags.removeView(v);
                // Hides the tag area once the last tag is gone.
                containerTags.setVisibility(containerTags.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        containerTags.setVisibility(View.VISIBLE);
        containerTags.addView(tv);
    }

    private ArrayList<String> getSelectedText() {
        ArrayList<String> selected = new ArrayList<>();
        for (int i = 0; i < containerTags.getChildCount(); i++) {
            TextView tv = (TextView) containerTags.getChildAt(i);
            selected.add(tv.getText().toString());
        }
        return selected;
    }

    /**
     * Keeps the full option list in strings and the shown list in filteredStrings. getItemCount
     * and getDatas both read filteredStrings, so every row and click works on the filtered list.
     */
    public abstract class MyFilterableAdapter extends CommonAdapter<String> implements Filterable {
        public StringFilter filter = new StringFilter();
        private List<String> filteredStrings;
        private List<String> strings;

        public MyFilterableAdapter(Context context, int layoutId, List<String> texts, String selected, boolean unselectMode) {
            super(context, layoutId, texts);
            // Copied before the removal below, so strings still holds the preselected texts; each
            // filter pass subtracts the current tags instead.
            strings = new ArrayList<>(texts);
            if (unselectMode) {
                texts.removeAll(Arrays.asList(selected.split(",")));
            }
            // This is the same list object as the activity's texts until publishResults assigns a
            // new one.
            this.filteredStrings = texts;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public int getItemCount() {
            return filteredStrings.size();
        }

        @Override
        public List<String> getDatas() {
            return filteredStrings;
        }

        private class StringFilter extends Filter {
            /**
             * Written by each filter pass and read in publishResults to show or hide the
             * create-new row.
             */
            boolean showCreateNew = false;

            /**
             * Tag texts taken on the UI thread before each filter pass.
             */
            volatile List<String> selectedTags = new ArrayList<>();

            /**
             * s must already be lowercase, since only the list entries are lowercased here.
             */
            private boolean containsIgnoreCase(List<String> list, String s) {
                for (String t : list) {
                    if (t.toLowerCase().equals(s)) return true;
                }
                return false;
            }

            /**
             * <p>Invoked in a worker thread to filter the data according to the
             * constraint. Subclasses must implement this method to perform the
             * filtering operation. Results computed by the filtering operation
             * must be returned as a {@link FilterResults} that
             * will then be published in the UI thread through
             * {@link #publishResults(CharSequence,
             * FilterResults)}.</p>
             * <p>
             * <p><strong>Contract:</strong> When the constraint is null, the original
             * data must be restored.</p>
             *
             * @param constraint the constraint used to filter the data
             * @return the results of the filtering operation
             * @see #filter(CharSequence, FilterListener)
             * @see #publishResults(CharSequence, FilterResults)
             * @see FilterResults
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final String filter = constraint.toString().toLowerCase();
                // Read once, so the whole pass uses one snapshot of the tags.
                final List<String> selected = selectedTags;
                List<String> unordered;
                // An empty query shows every option and no create-new row.
                if (StringUtil.isEmpty(filter)) {
                    unordered = new ArrayList<>(strings);
                    showCreateNew = false;
                } else {
                    unordered = new ArrayList<>(strings.size());
                    List<String> source = strings;
                    // An option is kept when it contains any one non-space char of the query,
                    // ignoring case. For example, query "x y" keeps "box" and "yes" but not "abc".
                    for (final String t : source) {
                        for (int i = 0; i < filter.length(); i++) {
                            CharSequence cs = filter.subSequence(i, i + 1);// 验证字符有包含
                            if (!cs.equals(" ") && t.toLowerCase().contains(cs)) {
                                unordered.add(t);
                                break;
                            }
                        }
                    }
                    // Create-new is offered only when the query equals no option and no current
                    // tag, ignoring case.
                    showCreateNew = !containsIgnoreCase(strings, filter) && !containsIgnoreCase(selected, filter);
                }
                final FilterResults results = new FilterResults();

                // Drops exact tag texts from the results, so rows already turned into tags stay
                // hidden.
                unordered.removeAll(selected);// remove selected
                if (!StringUtil.isEmpty(filter)) {
                    // Ranks by StringUtil.getMatchCountByChar against the query. count2 - count1
                    // puts higher counts first: counts 3 and 1 give -2, so the first string sorts
                    // ahead.
                    Collections.sort(unordered, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            int count1 = StringUtil.getMatchCountByChar(o1, filter);
                            int count2 = StringUtil.getMatchCountByChar(o2, filter);
                            return count2 - count1;//降序
                        }
                    });
                }

                results.values = unordered;
                results.count = unordered.size();
                return results;
            }

            /**
             * <p>Invoked in the UI thread to publish the filtering results in the
             * user interface. Subclasses must implement this method to display the
             * results computed in {@link #performFiltering}.</p>
             *
             * @param constraint the constraint used to filter the data
             * @param results    the results of the filtering operation
             * @see #filter(CharSequence, FilterListener)
             * @see #performFiltering(CharSequence)
             * @see FilterResults
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so replacing the list and refreshing rows here happens in
                // step with the RecyclerView.
                filteredStrings = (List<String>) results.values;
                notifyDataSetChanged();
                containerNew.setVisibility(showCreateNew ? View.VISIBLE : View.GONE);
            }
        }
    }
}
