/*
 * Shows the shop addresses kept as one JSON array in SharedPreferences and returns the tapped one
 * to the caller. Creating and editing are handed to AddressEditActivity. The results come back in
 * onActivityResult: a new address is inserted at the top, an edited one replaces the row at
 * editingPosition, and the whole list is written back after either. editingPosition survives
 * recreation through the saved instance state, so an edit result still finds its row. The category
 * choices passed to the editor are fetched through the short-lived API cache.
 */
package com.lorberen.client.app.pfactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.activity.AddressEditActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 选择店铺地址：列出本机保存的地址，点一行返回该地址（EXTRA_OUT_ADDRESS），
 * 点编辑图标修改，底部"新建地址"打开 AddressEditActivity。地址保存在 SP 中（JSON）。
 */
public class AddressSelectActivity extends NetActivity {
    public static final String EXTRA_OUT_ADDRESS = "out_address";
    private static final String SP_SHOP_ADDRESSES = "shop_addresses";
    private static final String STATE_EDITING_POSITION = "editing_position";

    private static final int REQUEST_CREATE_ADDRESS = 1;
    private static final int REQUEST_EDIT_ADDRESS = 2;

    /**
     * The adapter is backed by this list directly. Each change to it is followed by
     * notifyDataSetChanged and saveAddresses, as in onActivityResult.
     */
    private final List<PfApiData.ShopAddress> addresses = new ArrayList<>();
    private CommonAdapter<PfApiData.ShopAddress> adapter;
    /**
     * 类别的候选，来自 pfGetHotConstant 的 subject
     */
    private ArrayList<String> categories = new ArrayList<>();
    /**
     * 正在编辑的地址在列表中的位置
     */
    private int editingPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The position is restored before the list is built, so an edit result that arrives after
        // recreation still targets the right row.
        if (savedInstanceState != null) {
            editingPosition = savedInstanceState.getInt(STATE_EDITING_POSITION, -1);
        }
        setContentView(R.layout.activity_address_select);
        ButterKnife.bind(this);

        TitleBarView titleBar = ButterKnife.findById(this, R.id.titlebar);
        titleBar.setTitle("选择地址");

        addresses.addAll(loadAddresses());
        initList();
        loadCategories();
    }

    private void initList() {
        RecyclerView recyclerView = ButterKnife.findById(this, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(UiCommon.newRvDivideLine(this));
        adapter = new CommonAdapter<PfApiData.ShopAddress>(this, R.layout.row_shop_address, addresses) {
            @Override
            protected void convert(ViewHolder holder, final PfApiData.ShopAddress address, final int position) {
                holder.setText(R.id.tv_title, address.title);
                holder.setText(R.id.tv_subject, address.subject);
                holder.setText(R.id.tv_location, address.getLocDistrict() + " " + address.getLocStreet());
                holder.setText(R.id.tv_phone, address.phone);
                // An empty phone number hides the phone view instead of showing blank text.
                holder.setVisible(R.id.tv_phone, !StringUtil.isEmpty(address.phone));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_OUT_ADDRESS, address));
                        finish();
                    }
                });
                holder.setOnClickListener(R.id.iv_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is taken from the bound row on each click, so the
                        // REQUEST_EDIT_ADDRESS result knows which row to replace.
                        editingPosition = position;
                        startActivityForResult(AddressEditActivity.newIntent(getAty(), categories, address),
                                REQUEST_EDIT_ADDRESS);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void loadCategories() {
        // getCacheShort() means a category list fetched within the last 300 seconds is read from
        // the cache instead of the network.
        http.go(Api.getCacheShort().pfGetHotConstant(), new HttpSuccessCallback<PfApiData.HotConstant>() {
            @Override
            public void onSuccess(Call<PfApiData.HotConstant> call, Response<PfApiData.HotConstant> response) {
                categories = response.body().subject;
            }
        });
    }

    @OnClick(R.id.tv_create_address)
    public void onClickCreateAddress() {
        startActivityForResult(AddressEditActivity.newIntent(this, categories, null), REQUEST_CREATE_ADDRESS);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_EDITING_POSITION, editingPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled editor, changes nothing and leaves
        // editingPosition as it is.
        if (resultCode != RESULT_OK) {
            return;
        }

        PfApiData.ShopAddress address =
                (PfApiData.ShopAddress) data.getSerializableExtra(AddressEditActivity.EXTRA_OUT_ADDRESS);
        switch (requestCode) {
            case REQUEST_CREATE_ADDRESS:
                // The new address goes in at index 0, so it shows first: for example, [A, B]
                // becomes [New, A, B].
                addresses.add(0, address);
                break;
            case REQUEST_EDIT_ADDRESS:
                // A position outside the list is ignored, for example -1 when no edit was started,
                // or 3 for a list of three rows. In that case nothing is replaced or saved.
                if (editingPosition < 0 || editingPosition >= addresses.size()) {
                    return;
                }
                addresses.set(editingPosition, address);
                // The position is reset so that a later stray edit result cannot overwrite this
                // row again.
                editingPosition = -1;
                break;
            default:
                return;
        }
        // Only create and edit results reach this point, because unknown request codes returned
        // earlier without saving.
        adapter.notifyDataSetChanged();
        saveAddresses(addresses);
    }

    private static List<PfApiData.ShopAddress> loadAddresses() {
        // An empty stored string means nothing has been saved yet and yields an empty, mutable
        // list.
        String json = (String) SPUtils.getInstance().get(SP_SHOP_ADDRESSES, "");
        if (StringUtil.isEmpty(json)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(json, PfApiData.ShopAddress.class);
    }

    private static void saveAddresses(List<PfApiData.ShopAddress> list) {
        // The whole list is rewritten as one JSON array each time, in display order, so
        // loadAddresses restores the same order.
        SPUtils.getInstance().put(SP_SHOP_ADDRESSES, JSON.toJSONString(list));
    }
}
