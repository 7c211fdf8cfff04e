/*
 * Lets the user pick a capped number of users and hands the picks back to the caller as a uid
 * string. Selected uids live in selectedUids and are mirrored, in the same order, as avatar views
 * in parentSelected. The list below shows either recent contacts read from shared preferences or
 * server search results, and each row's checkbox is drawn from selectedUids. Keyword edits are
 * debounced through a Handler before onLoadData runs, an empty keyword falls back to the recent
 * list, and adding a user moves it to the front of that stored list.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seedView.ClearEditText;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.User;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.SPUtils;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SelectUserActivity extends NetActivity {

	/**
	 * Extra key used both for the incoming uid string and for the result string set in
	 * finishWithResult.
	 */
	public static final String EXTRA_UIDS = "uids";
	private static final String EXTRA_SELECTABLE_NUM = "max_num";

	@BindView(R.id.titlebar) TitleBarView titlebar;
	@BindView(R.id.et_keyword) ClearEditText etKeyword;
	@BindView(R.id.ll_selected) LinearLayout parentSelected;
	@BindView(R.id.tv_head) TextView tvHead;
	@BindView(R.id.rvf_user_list) RecyclerViewFinal rvfUserList;

	/**
	 * Upper bound on selectedUids.size(), read from the intent in onCreate.
	 */
	private int selectAbleNum;

	/**
	 * Current selection; its order matches the avatar children of parentSelected, which
	 * onCheckBoxOnClick relies on to find the view to remove.
	 */
	private ArrayList<Long> selectedUids = new ArrayList<>();
	private String keyword;
	/**
	 * Backing list shared by every adapter built in showList; it is cleared and refilled, never
	 * replaced.
	 */
	private List<User> data = new ArrayList<>();
	/**
	 * Recent contacts in most-recent-first order, as saved by updateRecentAtUser.
	 */
	private List<User> recentUsers = new ArrayList<>();

	public static Intent newIntent(Context from, String uids, int maxNum){
		Intent it = new Intent(from, SelectUserActivity.class);
		it.putExtra(EXTRA_UIDS, uids);
		it.putExtra(EXTRA_SELECTABLE_NUM, maxNum);
		return it;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_select);
		ButterKnife.bind(this);

		String uids = getIntent().getStringExtra(EXTRA_UIDS);
		// A missing max_num extra defaults to 5 selectable users.
		selectAbleNum = getIntent().getIntExtra(EXTRA_SELECTABLE_NUM, 5);
		selectedUids.addAll(StringUtil.str2LongList(uids));

		titlebar.setLeftRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, null);

		WidgetUtil.etAddTextWatcher(etKeyword, new WidgetUtil.EditorTextChangedListener() {

			@Override
			public void onEditorTextChanged(EditText widget) {
				// Cancelling the pending search before reposting makes only the last edit count:
				// typing three letters 200 ms apart triggers one search 500 ms after the third.
				handler.removeMessages(MSG_SEARCH);
				handler.sendEmptyMessageDelayed(MSG_SEARCH, 500);
			}
		});

		rvfUserList.setLayoutManager(new LinearLayoutManager(this));
		rvfUserList.setHasFixedSize(true);

		// initSelected needs selectedUids filled from the intent first, and initHistory fills the
		// list before any search runs.
		initSelected();
		initHistory();
	}

	private void initSelected() {
		parentSelected.setVisibility(CollectionUtil.isEmpty(selectedUids) ? View.GONE : View.VISIBLE);
		Rect rect = new Rect(0, 0, DensityUtils.dp2px(this, 16), 0);
		DynLayout.addViews(parentSelected, R.layout.avatar_item, selectedUids, rect, new DynLayout.ItemDataSetter<Long>() {
			@Override protected void onSetData(int position, View convertView, Long uid) {
				setSelectedData(convertView, uid);
			}
		});
	}

	/**
	 * Binds one selected avatar; tapping it deselects that uid, removes this exact view, and
	 * rebuilds the list so the matching row's checkbox clears.
	 */
	private void setSelectedData(final View convertView, final Long uid) {
		SimpleDraweeView ivHeadImg = (SimpleDraweeView) ButterKnife.findById(convertView, R.id.avatar);
		FrescoUtil.setAvatarImage(ivHeadImg, uid);

		ivHeadImg.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// uid is a Long, so this calls List.remove(Object) and removes by value, not by
				// index.
				selectedUids.remove(uid);
				parentSelected.removeView(convertView);
				showList();
				parentSelected.setVisibility(CollectionUtil.isEmpty(selectedUids) ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	private static final int MSG_SEARCH = 1;

	// Debounces keyword input before searching
	private Handler handler = new Handler(){

		// The keyword is read only when the delayed message fires, so the search uses the text as
		// it stands after the pause.
		@Override public void handleMessage(Message msg) {
			if (msg.what == MSG_SEARCH) {
				keyword = etKeyword.getText().toString();
				onLoadData();
			}
		}
	};

	private void onLoadData(){
		// An empty keyword shows recent contacts instead of calling the server.
		if (StringUtil.isEmpty(keyword)) {
			initHistory();
			return;
		}

		http.goWait(Api.get().searchUser(keyword), new HttpSuccessCallback<ApiData.SearchUserResult>() {
			@Override public void onSuccess(Call<ApiData.SearchUserResult> call, Response<ApiData.SearchUserResult> response) {
				// Search results hide the recent-contacts header and replace the list contents.
				tvHead.setVisibility(View.GONE);
				data.clear();
				data.addAll(response.body().list);
				showList();
			}
		});
	}

	/**
	 * A fresh adapter over data is created on each call, so every row's checkbox is recomputed
	 * from selectedUids.
	 */
	private void showList() {
		final CommonAdapter<User> adapter = new CommonAdapter<User>(this, R.layout.lv_user, data){

			@Override protected void convert(ViewHolder holder, final User user, int pos) {
				SimpleDraweeView iv_headimg = holder.getView(R.id.iv_headimg);
				FrescoUtil.setAvatarImage(iv_headimg, user.uid);
				holder.setText(R.id.tv_name, user.name);
				holder.setVisible(R.id.tv_count, false);
				final CheckBox checkBox = holder.getView(R.id.cb_choice);
				checkBox.setChecked(selectedUids.contains(user.uid));

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						onCheckBoxOnClick(checkBox, user);
					}
				});
			}
		};

		rvfUserList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void onCheckBoxOnClick(CheckBox cbBox, final User user){
		if (!cbBox.isChecked()) {
			// At the cap, for example 5 of 5 selected, the add is refused with a warning and the
			// checkbox stays unchecked because toggle is skipped.
			if (selectedUids.size() >= selectAbleNum) {
				Tst.warn(this, "最多可选择 "+ selectAbleNum +" 人");
				return;
			}

			// The uid and its avatar are both appended at the end, keeping selectedUids and the
			// strip's children in the same order.
			selectedUids.add(user.uid);
			Rect rect = new Rect(0, 0, DensityUtils.dp2px(this, 16), 0);
			DynLayout.addView(parentSelected, R.layout.avatar_item, user.uid, rect, new DynLayout.ItemDataSetter<Long>() {
				@Override protected void onSetData(int position, View convertView, Long uid) {
					setSelectedData(convertView, uid);
				}
			}, -1);

			// Only additions update the recent list; removals leave it as is.
			updateRecentAtUser(user);

		} else {
			// The child index is looked up before the uid is removed; swapping these two lines
			// would make indexOf return -1.
			parentSelected.removeView(parentSelected.getChildAt(selectedUids.indexOf(user.uid)));
			selectedUids.remove(user.uid);
		}

		// The box is flipped only after the selection changed, so its state matches selectedUids.
		cbBox.toggle();
		parentSelected.setVisibility(CollectionUtil.isEmpty(selectedUids) ? View.GONE : View.VISIBLE);
	}

	private void initHistory() {
		// Recent contacts are stored as a JSON array of users under this key; an absent key yields
		// the empty default.
		String json = (String) SPUtils.getInstance().get("recent_contacts_user", "");
		if (StringUtil.isEmpty(json)) {
			tvHead.setVisibility(View.GONE);
			data.clear();
			showList();
			return;
		}

		tvHead.setVisibility(View.VISIBLE);
		recentUsers.clear();
		data.clear();
		// Parsing twice gives recentUsers and data separate lists, so later clears of data leave
		// recentUsers intact.
		recentUsers.addAll(JSON.parseArray(json, User.class));
		data.addAll(JSON.parseArray(json, User.class));
		showList();
	}

	private void updateRecentAtUser(User user) {
		// Moves the user to the front, relying on User's equals to find an earlier entry; the
		// stored list is not trimmed here.
		if (recentUsers.contains(user)) recentUsers.remove(user);
		recentUsers.add(0, user);
		String json = JSON.toJSONString(recentUsers);
		SPUtils.getInstance().put("recent_contacts_user", json);
	}

	private void finishWithResult() {
		Intent it = new Intent();
		it.putExtra(EXTRA_UIDS, StringUtil.ids2str(selectedUids));
		setResult(RESULT_OK, it);
		finish();
	}
}
