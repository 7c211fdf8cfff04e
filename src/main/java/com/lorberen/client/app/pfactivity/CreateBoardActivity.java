package com.lorberen.client.app.pfactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.common.StringSimpleSelectActivity;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.Tst;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 新建 / 编辑 / 删除方案（分享板）。
 * 新建成功：RESULT_OK 带 "board"（PfApiData.Board）；不是 forResult 打开时接着打开新方案。
 * 编辑成功：RESULT_OK 带 "board"（PostBody.PfNewBoard）；删除成功：RESULT_OK 带 "board_is_deleted" = true。
 */
public class CreateBoardActivity extends NetActivity {
    private static final String EXTRA_BOARD = "edit_board";
    public static final String EXTRA_OUT_BOARD = "board";
    public static final String EXTRA_OUT_BOARD_IS_DELETED = "board_is_deleted";

    private static final int REQUEST_SELECT_SUBJECT = 1;

    private TitleBarView titlebar;
    private EditText etTitle;
    private EditText etDescription;
    private TextView tvSubject;
    private CompoundButton cbPrivate;
    private TextView tvDelete;

    /**
     * 编辑的方案，新建时为 null
     */
    private PfApiData.Board editBoard;
    private String subject = "";
    /**
     * 主题的候选，来自 pfGetHotConstant
     */
    private ArrayList<String> subjects = new ArrayList<>();

    public static Intent newIntentForCreate(Context context) {
        return new Intent(context, CreateBoardActivity.class);
    }

    public static Intent newIntentForEdit(Context context, PfApiData.BoardDetail detail) {
        // 只带可编辑的字段（BoardDetail 本身不能序列化）
        return new Intent(context, CreateBoardActivity.class)
                .putExtra(EXTRA_BOARD, new PfApiData.Board(detail));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_board);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        etTitle = (EditText) findViewById(R.id.et_title);
        etDescription = (EditText) findViewById(R.id.et_description);
        tvSubject = (TextView) findViewById(R.id.tv_subject);
        cbPrivate = (CompoundButton) findViewById(R.id.cb_private);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSubject();
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDelete();
            }
        });

        editBoard = (PfApiData.Board) getIntent().getSerializableExtra(EXTRA_BOARD);

        titlebar.setTitle(isEdit() ? "编辑方案" : "新建方案");
        titlebar.setRightText(isEdit() ? "保存" : "完成");
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        tvDelete.setVisibility(isEdit() ? View.VISIBLE : View.GONE);
        if (isEdit()) {
            WidgetUtil.setEditorTextAndCursorToEnd(etTitle, editBoard.title);
            etDescription.setText(editBoard.description);
            setSubject(editBoard.subject);
            cbPrivate.setChecked(editBoard.isPrivate);
        }

        loadSubjects();
    }

    private boolean isEdit() {
        return editBoard != null;
    }

    private void setSubject(String s) {
        subject = s == null ? "" : s;
        tvSubject.setText(StringUtil.isEmpty(subject) ? "选择主题" : subject);
    }

    private void loadSubjects() {
        http.go(Api.getCacheShort().pfGetHotConstant(), new HttpSuccessCallback<PfApiData.HotConstant>() {
            @Override
            public void onSuccess(Call<PfApiData.HotConstant> call, Response<PfApiData.HotConstant> response) {
                subjects = response.body().subject;
            }
        });
    }

    public void onClickSubject() {
        startActivityForResult(StringSimpleSelectActivity.newIntent(this, subjects, "主题"), REQUEST_SELECT_SUBJECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_SELECT_SUBJECT) {
            setSubject(data.getStringExtra("extra_out_select"));
        }
    }

    private void submit() {
        String title = etTitle.getText().toString().trim();
        if (StringUtil.isEmpty(title)) {
            Tst.warn(this, "请填写方案名称");
            return;
        }

        final PostBody.PfNewBoard body = new PostBody.PfNewBoard(title,
                etDescription.getText().toString().trim(), subject, cbPrivate.isChecked());
        if (isEdit()) {
            http.goWait(Api.get().pfEditBoard(editBoard.bid, body), new HttpSuccessCallback<String>() {
                @Override
                public void onSuccess(Call<String> call, Response<String> response) {
                    Tst.done(getAty(), "已保存");
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUT_BOARD, body));
                    finish();
                }
            });
        } else {
            http.goWait(Api.get().pfNewBoard(body), new HttpSuccessCallback<PfApiData.Board>() {
                @Override
                public void onSuccess(Call<PfApiData.Board> call, Response<PfApiData.Board> response) {
                    PfApiData.Board board = response.body();
                    Tst.done(getAty(), "方案已创建");
                    if (getCallingActivity() != null) {
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUT_BOARD, board));
                    } else {
                        startActivity(BoardDetailActivity.newIntent(getAty(), board.bid));
                    }
                    finish();
                }
            });
        }
    }

    public void onClickDelete() {
        Msgbox.showOkCancel(this, "删除方案后，其中的图片也会移除，确定删除吗？", new Msgbox.OnOkListener() {
            @Override
            public void onOk() {
                http.goWait(Api.get().pfDeleteBoard(editBoard.bid), new HttpSuccessCallback<String>() {
                    @Override
                    public void onSuccess(Call<String> call, Response<String> response) {
                        Tst.done(getAty(), "方案已删除");
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUT_BOARD_IS_DELETED, true));
                        finish();
                    }
                });
            }
        });
    }
}
