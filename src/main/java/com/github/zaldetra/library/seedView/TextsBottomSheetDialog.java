/*
 * Shows a list of strings in a bottom sheet and reports the tapped one. show builds an anonymous
 * Dialog subclass that forwards each pick to the caller's listener, then displays its sheet. The
 * Dialog constructor inflates the sheet layout and fills its recycler view with one row per
 * candidate. Tapping a row calls onItemSelected with that string and then cancels the sheet, while
 * the cancel button only cancels it, so no selection is reported.
 */
package com.github.zaldetra.library.seedView;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.github.zaldetra.library.seedView.util.ViewUtil;
import com.lorberen.client.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 关于底部弹窗的封装
 */
public class TextsBottomSheetDialog {
    public static void show(Context context, List<String> candidates, final OnSelectListener listener) {

        // new
        Dialog dialog = new Dialog(context, candidates) {
            @Override
            public void onItemSelected(String item) {
                listener.onItemSelected(item);
            }
        };
        // show
        dialog.sheetDialog.show();
    }

    public abstract static class Dialog implements OnSelectListener {
        private Context context;
        private BottomSheetDialog sheetDialog;

        public Dialog(Context context, List<String> candidates) {
            this.context = context;
            sheetDialog = new BottomSheetDialog(context);

            // Inflated with no parent because setContentView makes the bottom sheet its container.
            View rootView = LayoutInflater.from(context).inflate(R.layout.seed_bottom_sheet_dialog, null);
            initView(rootView, candidates);
            sheetDialog.setContentView(rootView);
        }

        private void initView(View rootView, List<String> candidates) {
            // recycle view
            RecyclerView mRecycleView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
            mRecycleView.setLayoutManager(new LinearLayoutManager(context));
            mRecycleView.setHasFixedSize(true);
            mRecycleView.addItemDecoration(ViewUtil.newRvDivideLine(context, 12));
            // The adapter is given the caller's list directly and binds one row per string.
            mRecycleView.setAdapter(new CommonAdapter<String>(context, R.layout.seed_bottom_sheet_row, candidates) {
                @Override
                protected void convert(ViewHolder holder, final String item, int position) {
                    holder.setText(R.id.tv1, item);
                    holder.setOnClickListener(R.id.tv1, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The pick is reported before the sheet is cancelled, so the listener
                            // runs while the sheet is still showing.
                            onItemSelected(item);
                            sheetDialog.cancel();
                        }
                    });
                }
            });

            // cancel btn
            rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheetDialog.cancel();
                }
            });
        }
    }

    public interface OnSelectListener {
        void onItemSelected(String item);
    }

}
