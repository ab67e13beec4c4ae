/*
 * Screen that creates a new delivery address, or edits the one passed in the "address" intent
 * extra. onCreate reads that extra and binds the four text fields; for an existing address it
 * fills them and copies the address's region ids. Tapping the region row or the region field opens
 * ActivitySelectRegion, and the picker's result replaces the region text and ids. Save first runs
 * checkData, which reads every field into the ms_ strings. Only when all four are non-empty does
 * the screen post to the add route, or to the update route with the address id. A server success
 * sets RESULT_OK and closes the screen; ActivityDeliveryAddress reloads its list on that result.
 */
package com.mivator.jiujiugk.ui.integral_mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDelAddress;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.HashMap;

/**
 * 添加收货地址页面
 */

public class ActivityAddAddress extends BaseActivity implements View.OnClickListener {

    /**
     * The region ids stay 0 until showData copies them from an existing address or the region
     * picker returns them. They are sent exactly as held here in both add and update.
     */
    private int mProvince_id, mCity_id, mDistrict_id;
    /**
     * The ms_ strings are filled only by checkData, so sendData and updateData must run after it
     * has passed.
     */
    private EditText met_recipient, met_phone, met_region, met_detial;
    private String ms_recipient, ms_phone, ms_region, ms_detial;

    /**
     * Non-null means edit mode: it decides between updateData and sendData on save and supplies
     * address_id.
     */
    private ModelDelAddress mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        // Null when the screen is opened for a new address, as the add button in
        // ActivityDeliveryAddress does.
        mAddress = (ModelDelAddress) getIntent().getSerializableExtra("address");
        initView();
        // showData writes into the fields, so it must run after initView has looked them up.
        if (mAddress != null) showData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        met_recipient = (EditText) findViewById(R.id.et_address_recipient);
        met_phone = (EditText) findViewById(R.id.et_address_phone);
        met_region = (EditText) findViewById(R.id.et_address_region);
        met_detial = (EditText) findViewById(R.id.et_address_detail);
        findViewById(R.id.ll_address_region).setOnClickListener(this);
        findViewById(R.id.et_address_region).setOnClickListener(this);
        findViewById(R.id.btn_address_save).setOnClickListener(this);
    }

    /**
     * 显示已有地址信息
     */
    private void showData() {
        met_recipient.setText(mAddress.getName());
        met_phone.setText(mAddress.getIphone());
        // Province, city and district are joined without separators. The list screen joins them
        // with spaces. This text is only checked for being non-empty; the ids are what is sent.
        met_region.setText(mAddress.getProvince() + mAddress.getCity() + mAddress.getDistrict());
        met_detial.setText(mAddress.getText());
        mProvince_id = mAddress.getProvince_id();
        mCity_id = mAddress.getCity_id();
        mDistrict_id = mAddress.getDistrict_id();
    }

    /**
     * 检查输入信息
     *
     * @return 是否通过验证
     */
    private boolean checkData() {
        boolean isCorrect = false;
        ms_recipient = met_recipient.getText().toString();
        ms_phone = met_phone.getText().toString();
        ms_region = met_region.getText().toString();
        ms_detial = met_detial.getText().toString();

        // Checks run in field order and stop at the first empty one, so an empty recipient and an
        // empty phone give only the recipient toast. Only emptiness is checked, not phone format.
        if (TextUtils.isEmpty(ms_recipient)) {
            CommonMethod.showToast(mContext, "收件人 不能为空");
        } else if (TextUtils.isEmpty(ms_phone)) {
            CommonMethod.showToast(mContext, "手机号码 不能为空");
        } else if (TextUtils.isEmpty(ms_region)) {
            CommonMethod.showToast(mContext, "所在地区 不能为空");
        } else if (TextUtils.isEmpty(ms_detial)) {
            CommonMethod.showToast(mContext, "详细地址 不能为空");
        } else isCorrect = true;

        return isCorrect;
    }

    /**
     * 发送数据
     */
    private void sendData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", ms_recipient);
        params.put("iphone", ms_phone);
        // Ids are sent as decimal strings; any id never set by showData or the picker goes out as
        // "0".
        params.put("province_id", mProvince_id + "");
        params.put("city_id", mCity_id + "");
        params.put("district_id", mDistrict_id + "");
        params.put("text", ms_detial);

        new SimpleTextRequest().post("jfdelivery/uploadetails", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // With no decoded response the generic submit_error text is shown; otherwise the
                // server's own message is shown.
                CommonMethod.showToast(mContext, encode == null ? getString(R.string.submit_error) : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 更新地址
     */
    private void updateData() {
        HashMap<String, String> params = new HashMap<>();
        // Same fields as sendData, plus the id of the address being edited so the server updates
        // it instead of adding one.
        params.put("address_id", mAddress.getId() + "");
        params.put("name", ms_recipient);
        params.put("iphone", ms_phone);
        params.put("province_id", mProvince_id + "");
        params.put("city_id", mCity_id + "");
        params.put("district_id", mDistrict_id + "");
        params.put("text", ms_detial);

        new SimpleTextRequest().post("jfdelivery/updates", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                CommonMethod.showToast(mContext, encode == null ? getString(R.string.submit_error) : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("添加收货地址");
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.btn_address_save:
                if (checkData()) {
                    // No incoming address means a new entry; otherwise the existing one is
                    // updated.
                    if (mAddress == null) sendData();
                    else updateData();
                }
                break;

            case R.id.ll_address_region:
            case R.id.et_address_region:
                intent = new Intent(ActivityAddAddress.this, ActivitySelectRegion.class);
                // Request code 0 is not checked in onActivityResult; only the result code matters.
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK applies the pick; backing out of the picker leaves the text and ids as
        // they were.
        if (resultCode == RESULT_OK) {
            // The region picker returns its label under the "text" extra and the picked ids.
            met_region.setText(data.getStringExtra("text"));
            // The current ids serve as defaults, so a result missing an id keeps the previous
            // value for that level.
            mProvince_id = data.getIntExtra("province_id", mProvince_id);
            mCity_id = data.getIntExtra("city_id", mCity_id);
            mDistrict_id = data.getIntExtra("district_id", mDistrict_id);
        }
    }
}
