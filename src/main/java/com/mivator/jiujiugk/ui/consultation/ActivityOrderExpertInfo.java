/*
 * Reads the order id and the type from the intent; type 0 gives the surgery title, and any other
 * value gives the consultation title. loadOrder posts the id and the user id to "subscribe/info"
 * and parses the reply into a ModelAdvisoryOrder. showOrder then rebuilds the info fragment,
 * chooses what the action button does and asks whether the phone view should show. A receiver
 * listens for two actions: closing finishes the screen, and a payment success reloads the order
 * only when its order id matches. Tapping the button starts the consultation or the payment,
 * depending on pay_status.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelAdvisoryOrder;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ConsultationUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 预约订单详情：订单双方与患者资料（FragmentOrderExpertInfo），以及按订单状态可做的事：
 * 医生的待支付订单去支付，已支付的会诊订单进行会诊。会诊打开后（close_order_info）关闭，
 * 支付成功（order_pay_success）后重新加载。
 */
public class ActivityOrderExpertInfo extends BaseActivity implements View.OnClickListener {

    private int mType;
    private int mOrderId;
    private ModelAdvisoryOrder mOrder;
    private FragmentOrderExpertInfo mFragment;
    private Button mBtnAction;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras must be read before setContentView, because setContentView calls initTitle,
        // which reads mType; the id defaults to -1.
        mType = getIntent().getIntExtra("type", 0);
        mOrderId = getIntent().getIntExtra("id", -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_expert_info);
        mBtnAction = (Button) findViewById(R.id.btn_order_action);
        mBtnAction.setOnClickListener(this);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.mivator.jiujiugk.close_order_info".equals(intent.getAction())) {
                    finish();
                } else if (intent.getIntExtra(ActivityAdvisoryPay.ORDER_ID, -1) == mOrderId) {
                    loadOrder();
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.close_order_info");
        filter.addAction("com.mivator.jiujiugk.order_pay_success");
        registerReceiver(mReceiver, filter);
        loadOrder();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText(mType == 0 ? "手术预约详情" : "会诊预约详情");
    }

    private void loadOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", mOrderId + "");
        params.put("user_id", CommonField.user.getUser_id() + "");
        new SimpleTextRequest().execute("subscribe/info", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // The reply can arrive after the screen started closing, and returning here avoids
                // fragment transactions on a finishing activity.
                if (isFinishing()) {
                    return;
                }
                mOrder = new Gson().fromJson(result, ModelAdvisoryOrder.class);
                showOrder();
            }

            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // A null encode gives a generic failure message; otherwise the server's message is
                // shown.
                CommonMethod.showToast(mContext, encode == null ? "获取订单信息失败，请返回重试" : encode.getMsg());
            }
        });
    }

    private void showOrder() {
        mFragment = new FragmentOrderExpertInfo();
        Bundle args = new Bundle();
        args.putParcelable("order", mOrder);
        mFragment.setArguments(args);
        // replace swaps in a new fragment on every reload. commitNowAllowingStateLoss runs at
        // once, even after the state is saved, so mFragment is attached before the phone callback
        // below uses it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_order_info, mFragment).commitNowAllowingStateLoss();

        // An order with status 99 never gets an action button.
        boolean live = mOrder.getOrder_status() != 99;
        boolean isDoctor = CommonField.user.getUser_id() == mOrder.getDoctor_id();
        // 与订单列表相同的规则：医生的会诊订单未付款，或手术订单已同意且未付款时去支付
        if (live && isDoctor && mOrder.getPay_status() == 0
                && (mOrder.getType_id() == 1 || mOrder.getAgreed() == 1)) {
            mBtnAction.setText("去支付");
            mBtnAction.setVisibility(View.VISIBLE);
        } else if (live && mOrder.getType_id() == 1 && mOrder.getPay_status() == 2) {
            mBtnAction.setText("进行会诊");
            mBtnAction.setVisibility(View.VISIBLE);
        } else {
            mBtnAction.setVisibility(View.GONE);
        }

        CommonMethod.checkShowCallPhone(new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                try {
                    // A "switch" value of 0 shows the phone view; any other value, or a reply that
                    // does not parse, hides it.
                    mFragment.showPhoneView(new JSONObject(result).getInt("switch") == 0);
                } catch (Exception e) {
                    mFragment.showPhoneView(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The mOrder check ignores taps before the first load has finished.
        if (v.getId() == R.id.btn_order_action && mOrder != null) {
            // The button shows only in the two cases set by showOrder, so pay_status 2 means
            // consultation and anything else means payment.
            if (mOrder.getPay_status() == 2) {
                ConsultationUtils.getOrderInfoStartConsultation(mContext, mOrder.getOrder_sn(), 1, 0);
            } else {
                ActivityAdvisoryPay.doPay(mContext, mOrder.getOrder_amount(), mOrder.getType_id(), mOrder.getId(),
                        mOrder.getOrder_sn(), mOrder.getName());
            }
        }
    }
}
