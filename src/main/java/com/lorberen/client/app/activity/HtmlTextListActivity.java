/*
 * Lists paragraph texts one per row. Tapping a row opens TextEditorActivity for that paragraph,
 * and the delete icon, after a confirm dialog, blanks the text and flags the item deleted.
 * editingPosition remembers which row the editor was opened for, so onActivityResult can write the
 * returned text back into that item. Items are only changed in place, so indexes stay aligned with
 * the input, and the same objects are returned when the right title-bar button is pressed.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.bean.ElementEditorItem;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

/**
 * 编辑转发文章的段落：点一段修改（TextEditorActivity），或删除一段。
 * "完成"后以 RESULT_OK 返回 EXTRA_OUT_TEXT_LIST，与传入的段落一一对应；删除的段落文字为空。
 */
public class HtmlTextListActivity extends BaseActivity {
    private static final String EXTRA_TEXTS = "texts";
    public static final String EXTRA_OUT_TEXT_LIST = "text_list";

    private static final int REQUEST_EDIT_TEXT = 1;

    private TitleBarView titlebar;
    private RecyclerView recyclerView;

    private final ArrayList<ElementEditorItem> items = new ArrayList<>();
    /**
     * The adapter is kept in a field so both the delete confirmation and onActivityResult can
     * refresh a single row.
     */
    private CommonAdapter<ElementEditorItem> adapter;
    /**
     * 正在修改的段落
     */
    private int editingPosition = -1;

    public static Intent newIntent(Context context, ArrayList<String> texts) {
        Intent intent = new Intent(context, HtmlTextListActivity.class);
        intent.putStringArrayListExtra(EXTRA_TEXTS, texts);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_text_list);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        ArrayList<String> texts = getIntent().getStringArrayListExtra(EXTRA_TEXTS);
        // With no texts extra the list starts empty, and the result is an empty list.
        if (texts != null) {
            for (String text : texts) {
                items.add(new ElementEditorItem(text));
            }
        }

        titlebar.setTitle("编辑正文");
        titlebar.setRightText("完成");
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_OUT_TEXT_LIST, items));
                finish();
            }
        });

        initList();
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(UiCommon.newRvDivideLine(this));
        adapter = new CommonAdapter<ElementEditorItem>(this, R.layout.row_html_text_edit, items) {
            @Override
            protected void convert(ViewHolder holder, final ElementEditorItem item, final int position) {
                // 删除的段落留在原位，显示为"已删除"，不能再改
                holder.setText(R.id.tv_text, item.isDeleted ? "（已删除）" : item.text);
                holder.setVisible(R.id.iv_delete, !item.isDeleted);

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A deleted row ignores taps, so it can never be reopened in the editor.
                        if (item.isDeleted) {
                            return;
                        }
                        // The row must be stored before launching the editor, because
                        // onActivityResult has no other way to know which item the returned text
                        // belongs to.
                        editingPosition = position;
                        startActivityForResult(TextEditorActivity.newIntent(getAty(), item.text), REQUEST_EDIT_TEXT);
                    }
                });
                holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Msgbox.showOkCancel(getAty(), "删除这一段吗？", new Msgbox.OnOkListener() {
                            @Override
                            public void onOk() {
                                // A blank text together with isDeleted is how a deletion reaches
                                // the caller. The row stays in the list so the indexes after it do
                                // not shift.
                                item.text = "";
                                item.isChanged = true;
                                item.isDeleted = true;
                                adapter.notifyItemChanged(position);
                            }
                        });
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bounds check covers an editingPosition of -1 when no edit is pending. A cancelled
        // edit returns here and leaves editingPosition unchanged, and the next row tap overwrites
        // it.
        if (resultCode != RESULT_OK || requestCode != REQUEST_EDIT_TEXT
                || editingPosition < 0 || editingPosition >= items.size()) {
            return;
        }

        ElementEditorItem item = items.get(editingPosition);
        String text = data.getStringExtra(TextEditorActivity.EXTRA_OUT_TEXT);
        // Missing or identical text leaves the item alone, so isChanged only turns true on a real
        // edit. For example, changing "abc" to "  " stores "  " and sets both isChanged and
        // isDeleted, and the row then shows the deleted label and can no longer be tapped.
        if (text != null && !text.equals(item.text)) {
            item.text = text;
            item.isChanged = true;
            // 改成空文字等同于删除
            item.isDeleted = text.trim().isEmpty();
            adapter.notifyItemChanged(editingPosition);
        }
        editingPosition = -1;
    }
}
