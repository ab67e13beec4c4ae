/*
 * Lists the user's delivery addresses and lets the user pick, edit, delete or add one. onCreate
 * wires the RecyclerView and adapter around mList, then calls loadData. loadData fetches the list
 * and replaces mList's contents in place, so the adapter keeps the same list object. Edit and add
 * both open ActivityAddAddress with request code 0, and any RESULT_OK coming back triggers a
 * reload. Delete asks for confirmation, calls the delete route, then reloads once the server
 * reports success. Tapping an address returns it to the caller through the four extra keys and
 * closes the screen.
 */
package com.mivator.jiujiugk.ui.integral_mall;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDelAddress;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 收货地址选择页面
 */

public class ActivityDeliveryAddress extends BaseActivity implements View.OnClickListener {

    /**
     * The same instance is given to the adapter, so it is always cleared and refilled rather than
     * reassigned.
     */
    private ArrayList<ModelDelAddress> mList;
    private AdapterDelAddress mAdapter;

    /**
     * 返回结果中 Intent 数据的键
     */
    public static final String ADDRESS = "address";
    /**
     * Carries the chosen address's numeric id in the returned intent.
     */
    public static final String ADDRESS_ID = "address_id";
    /**
     * Carries the recipient name, read from the address's getName.
     */
    public static final String RECIPIENT = "recipient";
    /**
     * Carries the phone number, read from the address's getIphone.
     */
    public static final String PHONE = "phone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);

        initView();
        loadData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        findViewById(R.id.btn_add_address).setOnClickListener(this);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_delivery_address);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(
                mContext, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(manager);

        mList = new ArrayList<>();
        mAdapter = new AdapterDelAddress(mContext, mList);
        mAdapter.setOnEditClickListener(new AdapterDelAddress.OnEditClickListener() {
            @Override
            public void onEditClick(int position) {
                // A null entry at that position is skipped and no screen opens.
                if (mList.get(position) != null) {
                    Intent intent = new Intent(mContext, ActivityAddAddress.class);
                    // ActivityAddAddress reads this back with getSerializableExtra under the same
                    // "address" key, and its presence switches that screen to edit mode.
                    intent.putExtra("address", (Serializable) mList.get(position));
                    startActivityForResult(intent, 0);
                }
            }
        });
        mAdapter.setOnDeleteClickListener(new AdapterDelAddress.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(final int position) {
                if (mList.get(position) != null) {
                    final int addressId = mList.get(position).getId();
                    CommonMethod.getAlertDialog(mContext, "提示", "确定删除地址吗？", "确定",
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The address id is taken when the dialog opens, not looked up by
                            // position when the user confirms.
                            deleteAddress(addressId);
                        }
                    }, "取消", null).show();
                }
            }
        });
        mAdapter.setOnItemClickListener(new AdapterDelAddress.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ModelDelAddress address = mList.get(position);
                if (address != null) {
                    Intent intent = new Intent();
                    // Parts are joined with single spaces: province "A", city "B", district "C"
                    // and detail "D" give "A B C D".
                    intent.putExtra(ADDRESS, address.getProvince() + " " + address.getCity() + " "
                            + address.getDistrict() + " " + address.getText());
                    intent.putExtra(ADDRESS_ID, address.getId());
                    intent.putExtra(RECIPIENT, address.getName());
                    intent.putExtra(PHONE, address.getIphone());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        rv.setAdapter(mAdapter);
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("收货地址管理");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_address:
                Intent intent = new Intent(ActivityDeliveryAddress.this, ActivityAddAddress.class);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from either the edit or the add screen reloads the list; the request code is
        // not checked.
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    /**
     * 刷新地址列表
     */
    private void loadData() {
        new SimpleTextRequest().execute("jfdelivery/details", null, new SimpleTextRequest.RequestCallback() {
            // A failed fetch leaves the current list on screen unchanged.
            @Override
            public void onResultFail(ModelJsonEncode encode) {
            }

            @Override
            public void onResultSuccess(String result) {
                // An empty body or the literal text "null" means no addresses, so the list is
                // cleared.
                if (TextUtils.isEmpty(result) || "null".equals(result)) {
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    return;
                }

                // Parsed directly with Gson into the private holder below rather than through
                // ModelItems.fromJson; only its items field is read.
                Gson gson = new Gson();
                ModelListAddress listAddress = gson.fromJson(result, ModelListAddress.class);
                if (listAddress != null && listAddress.getItems() != null) {
                    mList.clear();
                    mList.addAll(listAddress.getItems());
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A body without items also clears the list, so stale entries never remain
                    // after a successful fetch.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 删除地址
     *
     * @param addressId 地址 id
     */
    private void deleteAddress(int addressId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("address_id", "" + addressId);

        // Only the success path is handled here: the list reloads after the server confirms the
        // delete.
        new SimpleTextRequest().execute("jfdelivery/del", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                loadData();
            }
        });
    }

    /**
     * Mirrors the response's "items" array; Gson fills the private field by reflection, so no
     * setter is needed.
     */
    private class ModelListAddress {
        private ArrayList<ModelDelAddress> items;

        public ArrayList<ModelDelAddress> getItems() {
            return items;
        }
    }
}
