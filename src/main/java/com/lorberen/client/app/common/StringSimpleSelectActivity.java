/*
 * Lists strings passed in the intent and returns the one tapped, or a newly typed one, to the
 * caller under EXTRA_OUT_SELECT_TEXT. The activity only reads the texts and title. The nested list
 * fragment builds rows from the activity's fields through getAty, adds a footer row for new
 * entries and finishes the activity with the result. The footer type is a data-less PartView that
 * attaches itself as a footer of a RecyclerViewFinal.
 */
package com.lorberen.client.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;
import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.UiBase.LocalDataListFragment;
import com.lorberen.client.app.UiBase.PartView;
import com.lorberen.client.app.activity.InputActivity;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

public class StringSimpleSelectActivity extends BaseActivity {
    public static final String EXTRA_TEXTS = "extra_texts";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_OUT_SELECT_TEXT = "extra_out_select";
    @BindView(R.id.titlebar)
    TitleBarView titlebar;
    private ArrayList<String> texts;
    private String title;

    public static Intent newIntent(Context context, ArrayList<String> texts, String title) {
        Intent it = new Intent(context, StringSimpleSelectActivity.class);
        it.putExtra(EXTRA_TEXTS, texts);
        it.putExtra(EXTRA_TITLE, title);
        return it;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_string_simple_select);
        ButterKnife.bind(this);
        texts = getIntent().getStringArrayListExtra(EXTRA_TEXTS);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        titlebar.setTitle("选择" + title);
    }

    public static class ListFragment extends LocalDataListFragment<String> {
        @Override
        public StringSimpleSelectActivity getAty() {
            return (StringSimpleSelectActivity) super.getAty();
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // onActivityCreated runs after the activity's onCreate, so texts and title have
            // already been read from the intent.
            init(getBuilder(R.layout.row_tv1, getAty().texts).disableNoMoreTip().build());
            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getContext()));
            recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int i) {
                    // Returns the tapped text and closes the screen.
                    getAty().setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_OUT_SELECT_TEXT, getAty().texts.get(i)));
                    getAty().finish();
                }
            });
            //add quick add new footer
            new FooterRowOfRvVoid(R.layout.row_tv_add_new) {
                @Override
                protected void onInit(Void vo) {
                    setText(R.id.tv1, "新增" + ListFragment.this.getAty().title);
                    setClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickAddNew();
                        }
                    });
                }
            }.add(recyclerView);
        }

        private void onClickAddNew() {
            // Opens the input screen with an empty starting text; a result is set only when the
            // user submits.
            InputActivity.newInstance(getContext(), "新增" + getAty().title, "确定", "", new InputActivity.OnSubmitListener() {
                @Override
                public void onSubmit(String text) {
                    // return the new text directly
                    getAty().setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_OUT_SELECT_TEXT, text));
                    getAty().finish();
                }
            });
        }

        @Override
        public void onRowConvert(ViewHolder holder, String text, int position) {
            holder.setText(R.id.tv1, text);
        }
    }

    /**
     * Carries no data, so add passes null and onSetData does nothing. The parent must be a
     * RecyclerViewFinal, or the casts in the add and remove hooks fail.
     */
    public static class FooterRowOfRvVoid extends PartView<Void> {
        public FooterRowOfRvVoid(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void onParentAdd(ViewGroup parent, View wrapper) {
            RecyclerViewFinal recyclerView = (RecyclerViewFinal) parent;
            recyclerView.addFooterView(wrapper);
        }

        @Override
        protected void onParentRemove(ViewGroup parent, View wrapper) {
            RecyclerViewFinal recyclerView = (RecyclerViewFinal) parent;
            recyclerView.removeFooterView(wrapper);
        }

        public void add(ViewGroup parent) {
            super.add(parent, null);
        }

        @Override
        protected void onSetData(Void vo) {
        }
    }
}
