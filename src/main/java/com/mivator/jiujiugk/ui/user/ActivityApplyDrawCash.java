/*
 * Lets the user withdraw part of the available balance to a bank card. The caller passes the total
 * withdrawable amount. On start the screen fetches "withdraw/info" and shows the first returned
 * card, and the user can pick another card through ActivityBankCard, which comes back in
 * onActivityResult. mBankCardId tracks the chosen card; submitData checks it and sends it to
 * "withdraw/apply" with the typed amount. A receiver watches card-deletion broadcasts and reloads
 * the default card when the selected card, or an unspecified one, is removed.
 */
package com.mivator.jiujiugk.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelBankCard;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.HashMap;

/**
 * 功能描述：申请提现
 */
public class ActivityApplyDrawCash extends BaseActivity implements View.OnClickListener {

    /**
     * Card panel, hidden until setData fills it.
     */
    private RelativeLayout mrlBankCard; //银行卡

    private ImageView mivBank;

    private ImageView mivBankBg;

    private TextView mtvBankName;

    private TextView mtvCardType;

    private TextView mtvCardNum;

    private EditText metCashNum; //提现额度

    /**
     * Upper bound checked in submitData and shown in the input hint; it is 0 when the extra is
     * missing.
     */
    private float mAllCanDrawCash; //总的可提现金额

    /**
     * Any value at or below 0 means no usable card. It is 0 before loading finishes, and -1 after
     * loading finds no card or the selected card is deleted.
     */
    private int mBankCardId = 0; //银行卡Id

    private DrawCashBroadcastReceiver mReceiver;

    /**
     * The amount travels as the float extra "all_cash", which initView reads back.
     */
    public static void startActivityApplyDrawCash(Activity activity, float allCanDrawCash, int requestCode) {
        Intent intent = new Intent(activity, ActivityApplyDrawCash.class);
        intent.putExtra("all_cash", allCanDrawCash);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("申请提现");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_draw_cash);

        mReceiver = new DrawCashBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.mivator.jiujiugk.del_bank_card");
        // Registered here and unregistered in onDestroy, so the receiver is tied to this
        // activity's lifetime.
        registerReceiver(mReceiver, intentFilter);

        initView();
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void initView() {
        mrlBankCard = (RelativeLayout) findViewById(R.id.rl_bank_card);
        mivBank = (ImageView) findViewById(R.id.iv_bank);
        mivBankBg = (ImageView) findViewById(R.id.iv_bank_bg);
        mtvBankName = (TextView) findViewById(R.id.tv_bank_name);
        mtvCardType = (TextView) findViewById(R.id.tv_card_type);
        mtvCardNum = (TextView) findViewById(R.id.tv_card_num);
        mrlBankCard.setVisibility(View.GONE);

        mAllCanDrawCash = getIntent().getFloatExtra("all_cash", 0f);

        findViewById(R.id.ll_select_card).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        metCashNum = (EditText) findViewById(R.id.et_cash_num);
        // The float is printed the Java way, so 100.5 shows as "100.5" and 100 as "100.0".
        metCashNum.setHint("本次最多可提现金额" + mAllCanDrawCash + "元");

        Switch sAllCash = (Switch) findViewById(R.id.switch_all);
        // Turning the switch on writes the full amount as text, and turning it off clears the
        // field. Typing afterwards does not move the switch.
        sAllCash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // submitData parses this same text, so the full amount equals mAllCanDrawCash
                    // and passes the upper-bound check.
                    metCashNum.setText(mAllCanDrawCash + "");
                } else {
                    metCashNum.setText("");
                }

            }
        });

        loadData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_card:
                // Request code 0 is what onActivityResult matches to read the chosen card.
                ActivityBankCard.startActivityBankCardForResult(mContext, 0);
                break;
            case R.id.tv_submit:
                submitData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                // This only runs under RESULT_OK, and a null card is ignored.
                ModelBankCard card = data.getParcelableExtra("bank_card");
                if (card != null) {
                    setData(card);
                }
            }
        }
    }


    //设置银行卡数据
    private void setData(ModelBankCard card) {
        // card_color comes from CommonMethod.getBankColor on the bank name.
        if (card.getCard_color() == 0) {
            mrlBankCard.setBackgroundResource(R.drawable.bg_bank_card_blue);
        } else if (card.getCard_color() == 1) {
            mrlBankCard.setBackgroundResource(R.drawable.bg_bank_card_red);
        } else {
            mrlBankCard.setBackgroundResource(R.drawable.bg_bank_card_green);
        }

        mtvBankName.setText(card.getBank_name());
        mtvCardType.setText(card.getCard_type());
        mtvCardNum.setText(card.getCard_number());

        mrlBankCard.setVisibility(View.VISIBLE);

        // Choosing a card both redraws the panel and updates the id that submitData sends.
        mBankCardId = card.getId();
    }


    private void loadData() {
        showProgressDialog(getString(R.string.loading));
        new SimpleTextRequest().execute("withdraw/info", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                dismissProgressDialog();
                // A failed load leaves no card selected, so submit will ask the user to pick one.
                mBankCardId = -1;
                mrlBankCard.setVisibility(View.GONE);
            }

            @Override
            public void onResultSuccess(String result) {
                dismissProgressDialog();

                ModelItems<ModelBankCard> modelResult = ModelItems.fromJson(result, ModelBankCard.class);
                if (modelResult == null || modelResult.getItems() == null || modelResult.getItems().size() <= 0) {
                    mBankCardId = -1;
                    mrlBankCard.setVisibility(View.GONE);
                } else {
                    ModelBankCard card = modelResult.getItems().get(0);
                    // An id of 0 counts as no card, consistent with the <= 0 check in submitData.
                    if (card == null || card.getId() == 0) {
                        mBankCardId = -1;
                        mrlBankCard.setVisibility(View.GONE);
                    } else {
                        // The response carries no colour, so it is derived from the bank name
                        // before display.
                        int bankColor = CommonMethod.getBankColor(card.getBank_name());
                        card.setCard_color(bankColor);
                        setData(card);
                    }
                }

            }
        });
    }

    /**
     * Checks run in order: a card is selected, the amount is non-empty, it parses as a float, it
     * is above zero and it does not exceed mAllCanDrawCash. Only the first failing check is
     * reported.
     */
    private void submitData() {
        String cash_num = metCashNum.getText().toString().trim();

        if (mBankCardId <= 0) {
            CommonMethod.showToast(mContext, "请先选择银行卡");
        } else if (TextUtils.isEmpty(cash_num)) {
            CommonMethod.showToast(mContext, "提现金额不能为空");
        } else {
            float applyNum;
            try {
                // Unparseable text such as "12a" shows a toast and returns before any request.
                applyNum = Float.parseFloat(cash_num);
            } catch (NumberFormatException e) {
                CommonMethod.showToast(mContext, "请输入正确的提现金额");
                return;
            }
            if (applyNum <= 0) {
                CommonMethod.showToast(mContext, "提现金额不能为0");
            } else if (applyNum > mAllCanDrawCash) {
                CommonMethod.showToast(mContext, "提现金额不能超过总金额");
            } else {
                showProgressDialog(getString(R.string.submiting));
                HashMap<String, String> params = new HashMap<>();
                params.put("card_id", "" + mBankCardId);
                // The trimmed text is sent as typed, not the parsed float, so "050" is sent as
                // "050".
                params.put("money", cash_num);
                new SimpleTextRequest().execute("withdraw/apply", params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode modelJsonEncode) {
                        dismissProgressDialog();
                        CommonMethod.showToast(mContext, modelJsonEncode == null ? getString(R.string.submit_error) : modelJsonEncode.getMsg());
                    }

                    @Override
                    public void onResultSuccess(String modelJsonEncode) {
                        dismissProgressDialog();
                        CommonMethod.showToast(mContext, "提交成功，提现金额会在1-7个工作日内转到您的账户");
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }
    }

    private class DrawCashBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Only the deletion action registered in onCreate is handled.
            if (!"com.mivator.jiujiugk.del_bank_card".equals(intent.getAction())) {
                return;
            }

            // -1 is the default when the extra is absent. In that case the deleted card is
            // unknown, and the default card is reloaded.
            int card_id = intent.getIntExtra("card_id", -1);
            if (card_id != -1) {
                // Deleting a card other than the selected one leaves the selection unchanged.
                if (card_id == mBankCardId) { //已选中的银行卡被删除了
                    mBankCardId = -1;
                    mrlBankCard.setVisibility(View.GONE);
                    loadData();
                }
            } else {
                loadData();
            }
        }
    }

}
