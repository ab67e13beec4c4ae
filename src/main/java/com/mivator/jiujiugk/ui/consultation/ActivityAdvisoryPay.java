/*
 * Runs the payment screen for one order, plus static helpers that other screens call before
 * opening it. The order id, title, amount, serial and type arrive as intent extras, and the user
 * then picks one of two pay methods. The Alipay path asks the server for a signed order string and
 * runs PayTask on a pool thread. The SDK's result map goes to mHandler on the main thread. The
 * WeChat path asks the server for prepay fields and sends a PayReq, and its outcome comes back
 * through the broadcast receiver registered in onCreate. Both paths end in paySuccess, which
 * switches the layout and reports the payment to the server. doPay and listDoPay confirm
 * zero-amount orders directly and send every other order here through gotoPayPage.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelAdvisoryOrder;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelRongMsg;
import com.mivator.jiujiugk.bean.ModelZhiFuBaoPayResult;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ConsultationUtils;
import com.mivator.jiujiugk.common.ThreadHelper;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付页面
 */
public class ActivityAdvisoryPay extends BaseActivity implements View.OnClickListener{
    /**
     * Intent extra keys shared by gotoPayPage, initView and the order_pay_success broadcast, so a
     * key must stay the same in all three places.
     */
    public static final String ORDER_ID = "order_id";
    public static final String TITLE = "title";
    public static final String AMOUNT = "amount";
    public static final String ORDER_SN = "order_sn";
    public static final String ORDER_TYPE = "order_type";
    /**
     * These values serve as mPayType states and as msg.what for mHandler; initView sets mPayType
     * to -1, which means no method has been chosen yet.
     */
    private static final int FLAG_PAY_ZHIFUBAO = 0;
    private static final int FLAG_PAY_WEIXIN = 1;

    private LinearLayout mll_choosePayType;
    private LinearLayout mll_complete;
    private LinearLayout mll_paySuccess;
    private LinearLayout mll_daifu;
    private View mv_lineDaifu;

    private ImageView miv_zhifubao;
    private ImageView miv_weixin;

    /**
     * Read by btn_pay to pick a pay path, and by paySuccess to choose the pay_id reported to the
     * server.
     */
    private int mPayType;//支付方式
    /**
     * Defaults to -1 when the ORDER_ID extra is missing, which makes initView show an error dialog
     * and close the page.
     */
    private int morderId;

    private String mOrderSn;
    /**
     * Type 1 is handled as a consultation order by btn_complete and the static helpers; other
     * types go to ActivityOrderExpertInfo.
     */
    private int mOrderType;

    private MyBroadcastReceiver myBroadcastReceiver;

    private ModelAdvisoryOrder mExpert;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_PAY_ZHIFUBAO:
                    @SuppressWarnings("unchecked")
                    ModelZhiFuBaoPayResult payResult = new ModelZhiFuBaoPayResult((Map<String, String>) msg.obj);
                    // 获取交易状态码
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        // mPayType is still FLAG_PAY_ZHIFUBAO here, so paySuccess reports pay_id
                        // 2.
                        paySuccess();

                    } else {
                        // 其他状态提示返回的说明信息
                        CommonMethod.showToast(mContext, payResult.getMemo());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // The four actions are handled in MyBroadcastReceiver; onDestroy unregisters the receiver,
        // so the registration here must happen on every onCreate.
        IntentFilter filter = new IntentFilter();
        myBroadcastReceiver = new MyBroadcastReceiver();
        filter.addAction("com.mivator.jiujiugk.pay_success_weixin");
        filter.addAction("com.mivator.jiujiugk.pay_fail_weixin");
        filter.addAction("com.mivator.jiujiugk.close_order_info");
        filter.addAction("com.mivator.jiujiugk.receive_message");
        registerReceiver(myBroadcastReceiver, filter);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Dismisses the WeChat progress dialog shown in onClick, whatever action arrives,
            // because that dialog stays up until a result comes in.
            dismissProgressDialog();

            switch (intent.getAction()){
                case "com.mivator.jiujiugk.pay_success_weixin":
                    paySuccess();
                    break;
                case "com.mivator.jiujiugk.pay_fail_weixin":
                    // The failure text comes from the sender's "error" extra and is shown as it
                    // is.
                    String error = intent.getStringExtra("error");
                    CommonMethod.showToast(mContext, error);
                    break;
                case "com.mivator.jiujiugk.close_order_info":
                    finish();
                    break;
                case "com.mivator.jiujiugk.receive_message":
                    // A chat message marks the order paid only if it comes from the one sender id
                    // compared below. Its content must be a TextMessage whose extra JSON parses to
                    // type 2 with this page's order id. This path only switches the layout and
                    // does not call orderPayComplete.
                    io.rong.imlib.model.Message message1 = intent.getParcelableExtra("message");
                    if (message1 != null) {
                        if ("\u7396\u7396\u9aa8\u79d1".equals(message1.getSenderUserId())) {
                            TextMessage textMessage = (TextMessage) message1.getContent();
                            ModelRongMsg msg = new Gson().fromJson(textMessage.getExtra(), ModelRongMsg.class);
                            if (msg.getType() == 2 && morderId == msg.getId()) {
                                mll_paySuccess.setVisibility(View.VISIBLE);
                                mll_choosePayType.setVisibility(View.GONE);
                                mll_complete.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void initView() {

        // No method is selected on entry, so btn_pay shows a prompt until a pay row is tapped.
        mPayType = -1;

        mll_choosePayType = (LinearLayout) findViewById(R.id.ll_choose_paytype);
        mll_complete = (LinearLayout) findViewById(R.id.ll_complete);
        mll_paySuccess = (LinearLayout) findViewById(R.id.ll_pay_success);

        morderId = getIntent().getIntExtra(ORDER_ID, -1);
        String title = getIntent().getStringExtra(TITLE);
        String samount = getIntent().getStringExtra(AMOUNT);
        mOrderSn = getIntent().getStringExtra(ORDER_SN);
        mOrderType = getIntent().getIntExtra(ORDER_TYPE, -1);

        // Without an order id none of the requests can be built, so the page offers only a dialog
        // that closes it.
        if (morderId == -1) {
            CommonMethod.getAlertDialog(mContext, "提示", "获取订单信息失败，请返回重试", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityAdvisoryPay.this.finish();
                }
            }, null, null).show();

        }else {
            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(title);

            TextView tv_amount = (TextView) findViewById(R.id.tv_price);
            tv_amount.setText(samount);
            findViewById(R.id.btn_pay).setOnClickListener(this);
            findViewById(R.id.ll_pay_zhifubao).setOnClickListener(this);
            findViewById(R.id.ll_pay_weixin).setOnClickListener(this);

            mll_daifu = (LinearLayout) findViewById(R.id.ll_pay_daifu);
            mll_daifu.setOnClickListener(this);
            mv_lineDaifu = findViewById(R.id.line_daifu);

            findViewById(R.id.btn_complete).setOnClickListener(this);

            miv_zhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
            miv_weixin = (ImageView) findViewById(R.id.iv_weixin);

            // The share-to-pay row starts hidden, and only showDaifu's server answer can reveal
            // it.
            mll_daifu.setVisibility(View.GONE);
            mv_lineDaifu.setVisibility(View.GONE);
            showDaifu();
        }
    }

    private void showDaifu() {
        Map<String, String> map = new HashMap<>();
        // Asks the server for a function switch. For example, {"switch":0} shows the row, while
        // {"switch":1}, a missing key, bad JSON or a failed request all keep it hidden.
        map.put("type_id", "1");
        new SimpleTextRequest().execute("functionswitch/switch", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                mll_daifu.setVisibility(View.GONE);
                mv_lineDaifu.setVisibility(View.GONE);
            }

            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    int is_show = jo.getInt("switch");
                    if (is_show == 0) {
                        mll_daifu.setVisibility(View.VISIBLE);
                        mv_lineDaifu.setVisibility(View.VISIBLE);
                    } else {
                        mll_daifu.setVisibility(View.GONE);
                        mv_lineDaifu.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    mll_daifu.setVisibility(View.GONE);
                    mv_lineDaifu.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initTitle() {
        // Adds the default back button on the left and sets the centre title of the screen.
        setTitleLeftDefaultReturn();
        setTitleCenterText("支付订单");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_pay:

                // btn_pay dispatches on mPayType: -1 shows a prompt, 0 starts Alipay and 1 starts
                // WeChat.
                if (mPayType == -1) {
                    CommonMethod.showToast(mContext, "请先选择支付方式");
                }else if (mPayType == FLAG_PAY_ZHIFUBAO) {
                    payZhifubao();
                }else if (mPayType == FLAG_PAY_WEIXIN) {
                    showProgressDialog("启动微信支付...");
                    // The app id comes from a string resource and is registered before the support
                    // check, so the later sendReq call uses this id.
                    IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext, getString(R.string.weixinAppId), false);
                    wxapi.registerApp(getString(R.string.weixinAppId));
                    // 微信客户端支持支付的最低 API 版本
                    boolean isSuppotPay = wxapi.getWXAppSupportAPI() >= 570425345;
                    // If the check fails, the dialog is dismissed here; if it passes, the dialog
                    // stays up until payWeixin fails or the receiver gets a broadcast.
                    if (isSuppotPay) {
                        payWeixin(wxapi);
                    } else {
                        dismissProgressDialog();
                        CommonMethod.showToast(mContext, "微信支付环境检测失败,请选择其他支付方式");
                    }
                }
                break;

            case R.id.ll_pay_zhifubao:
                // Tapping a row sets the method and swaps the two check icons, so exactly one icon
                // is selected after any tap.
                mPayType = FLAG_PAY_ZHIFUBAO;

                miv_zhifubao.setImageResource(R.mipmap.ic_select);
                miv_weixin.setImageResource(R.mipmap.ic_unselected);
                break;

            case R.id.ll_pay_weixin:
                mPayType = FLAG_PAY_WEIXIN;

                miv_zhifubao.setImageResource(R.mipmap.ic_unselected);
                miv_weixin.setImageResource(R.mipmap.ic_select);
                break;

            case R.id.btn_complete:

                // Consultation orders need the serial to start a session, and an empty serial
                // closes the page after a toast. Other orders open the expert info screen with
                // type and id, and this page closes.
                if (mOrderType == 1) {//会诊订单
                    if (!TextUtils.isEmpty(mOrderSn)) {
                        ConsultationUtils.getOrderInfoStartConsultation(mContext, mOrderSn, 1, 0);
                    } else {
                        CommonMethod.showToast(mContext, "启动会话失败，请返回点击【进行会诊】启动会话");
                        finish();
                    }
                }else{

                    Intent intent = new Intent(mContext, ActivityOrderExpertInfo.class);
                    intent.putExtra("type", mOrderType);
                    intent.putExtra("id", morderId);
                    mContext.startActivity(intent);
                    finish();
                }
                break;

            case R.id.ll_pay_daifu:
                // Shares a link so someone else can pay. The server supplies the title and
                // img_url. The link is built from the paidshare route, a fresh iv from getKeyIV,
                // and {"order_id":N} encrypted with 3DES in CBC mode under that iv; for order 42
                // the plaintext is {"order_id":42}. A parse error is swallowed, so nothing is
                // shared.
                if (CommonMethod.isNetworkConnections(mContext)) {
                    Map<String, String> prams = new HashMap<>();
                    prams.put("order_id", morderId + "");
                    new SimpleTextRequest().execute("subscribe/getsharepaymsg", prams, new SimpleTextRequest.RequestCallback() {
                        @Override
                        public void onResultSuccess(String result) {
                            Map<String, String> map = new HashMap<>();
                            map.put("r", "subscribe/paidshare");
                            String iv=CommonMethod.getKeyIV();
                            String code = ThreeDESUtil.des3EncodeCBC(iv,"{\"order_id\":"+morderId+"}");
                            map.put("iv",iv);
                            map.put("code",code);
                            try {
                                JSONObject jo = new JSONObject(result);
                                String title = jo.getString("title");
                                String url = HttpUtils.getURL(map);
                                String imgUrl = jo.getString("img_url");
                                CommonMethod.share(ActivityAdvisoryPay.this, title, url, imgUrl);
                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    CommonMethod.showToast(mContext, getString(R.string.str_no_network));
                }
                break;
        }
    }

    private void payZhifubao(){
        // The server signs the order for this order id, and the JSON is mapped by Gson onto
        // ModelAlipay so its ali field can go to payV2.
        Map<String, String> params = new HashMap<>();
        params.put("order_id", morderId + "");
        new SimpleTextRequest().execute("zfbpay/autograph", params, new SimpleTextRequest.RequestCallback() {

            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                CommonMethod.showToast(mContext, "获取支付信息失败，请稍后再试");
            }

            @Override
            public void onResultSuccess(String result) {

                final ModelAlipay modelAlipay = new Gson().fromJson(result, ModelAlipay.class);

                // payV2 blocks until the user leaves the Alipay flow, so it runs on the thread
                // pool and not on the main thread; the true flag lets the SDK show its own loading
                // view.
                ThreadHelper.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(ActivityAdvisoryPay.this);
                        Map<String, String> result = alipay.payV2(modelAlipay.ali, true);
                        // what is set to FLAG_PAY_ZHIFUBAO so mHandler routes the result map to
                        // its status check.
                        Message msg = new Message();
                        msg.what = FLAG_PAY_ZHIFUBAO;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        });
    }

    private void payWeixin(final IWXAPI wxapi){
        Map<String, String> params = new HashMap<>();
        params.put("order_id", morderId + "");
        // Each server field is copied into PayReq by its JSON key. A missing key throws a
        // JSONException, which the catch turns into a dismissed dialog and a toast.
        new SimpleTextRequest().execute("wxpay/wxindex", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                dismissProgressDialog();
                String str="获取支付信息失败，请稍后再试";
                // The server's own message replaces the generic text whenever the failure model is
                // present.
                if(modelJsonEncode!=null){
                    str=modelJsonEncode.getMsg();
                }
                CommonMethod.showToast(mContext, str);
            }

            @Override
            public void onResultSuccess(String result) {

                try {
                    JSONObject json = new JSONObject(result);
                    PayReq request = new PayReq();
                    request.appId = json.getString("appid");
                    request.partnerId = json.getString("partnerid");
                    request.prepayId = json.getString("prepayid");
                    request.nonceStr = json.getString("noncestr");
                    request.timeStamp = json.getString("timestamp");
                    request.packageValue = json.getString("package");
                    request.sign = json.getString("sign");

                    // After sendReq the progress dialog stays up, and the outcome arrives later as
                    // a pay_success_weixin or pay_fail_weixin broadcast.
                    wxapi.sendReq(request);
                } catch (Exception e) {
                    dismissProgressDialog();
                    CommonMethod.showToast(mContext, "获取支付信息失败，请稍后再试");
                }
            }
        });
    }

    //支付成功
    private void paySuccess(){
        // Hides the method chooser and shows the success and complete sections, so btn_complete
        // becomes the next step.
        mll_paySuccess.setVisibility(View.VISIBLE);
        mll_choosePayType.setVisibility(View.GONE);
        mll_complete.setVisibility(View.VISIBLE);

        // pay_id is 2 for Alipay and 1 for any other value of mPayType, which covers WeChat.
        if (mPayType == FLAG_PAY_ZHIFUBAO) {
            orderPayComplete(2);
        }else{
            orderPayComplete(1);
        }
    }

    private void orderPayComplete(int type) {

        // The server receives the order under compound_id along with the pay_id from paySuccess.
        Map<String, String> map = new HashMap<>();
        map.put("compound_id", morderId + "");
        map.put("pay_id", type + "");

        new SimpleTextRequest().execute("subscribe/order", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {

            }

            @Override
            public void onResultSuccess(String s) {
                // Other screens listening for order_pay_success get the order type and id so they
                // can refresh that order.
                Intent intent = new Intent("com.mivator.jiujiugk.order_pay_success");
                intent.putExtra(ORDER_TYPE, mOrderType);
                intent.putExtra(ORDER_ID, morderId);
                sendBroadcast(intent);
            }
        });
    }

    //支付宝验签返回实体类
    @SuppressWarnings("unused")
    private class ModelAlipay{
        /**
         * Gson fills this field from the "ali" key of the signing response, so the field name must
         * match that key.
         */
        String ali;
    }

    public static void doPay(final Context context, String amount, final int order_type, final int order_id, final String order_sn, String expert_name) {
        // The amount string is parsed as a float, so "0.00" or "0" counts as free while "0.01"
        // goes to the pay page. A non-numeric amount throws NumberFormatException here.
        if (Float.parseFloat(amount) == 0.00f) {
            final AlertDialog progressDialog = MyProgressDialog.createDialog(context, "处理中...");
            progressDialog.show();
            Map<String, String> map = new HashMap<>();
            map.put("compound_id", order_id + "");
            // A free order is confirmed directly with type 0 and never opens the pay page.
            map.put("type", "0");
            new SimpleTextRequest().execute("subscribe/order", map, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode modelJsonEncode) {
                    // The dialog is dismissed on both outcomes so the caller's screen is not left
                    // blocked.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onResultSuccess(String result) {
                    // Sends the same broadcast as orderPayComplete, then starts the consultation
                    // session for type 1 orders.
                    Intent intent = new Intent("com.mivator.jiujiugk.order_pay_success");
                    intent.putExtra(ORDER_TYPE, order_type);
                    intent.putExtra(ORDER_ID, order_id);
                    context.sendBroadcast(intent);
                    if(order_type==1){
                        ConsultationUtils.getOrderInfoStartConsultation(context,order_sn,1,0);
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else {
            gotoPayPage(context, order_id, order_sn, order_type, expert_name, amount);
        }
    }

    public static void listDoPay(final Context context, String amount, final int order_type, final int order_id, final String order_sn, String expert_name, final int position) {
        // Unlike doPay, an empty amount skips the zero check and goes to the pay page instead of
        // failing to parse.
        if(!TextUtils.isEmpty(amount)&&Float.parseFloat(amount) == 0.00f) {
            Map<String, String> map = new HashMap<>();
            map.put("compound_id", order_id + "");
            map.put("type", "0");
            final AlertDialog progressDialog = MyProgressDialog.createDialog(context, context.getString(R.string.loading));
            progressDialog.show();
            new SimpleTextRequest().execute("subscribe/order", map, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode modelJsonEncode) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onResultSuccess(String result) {
                    Intent intent = new Intent("com.mivator.jiujiugk.order_pay_success");
                    intent.putExtra(ORDER_TYPE, order_type);
                    intent.putExtra(ORDER_ID, order_id);
                    context.sendBroadcast(intent);
                    if(order_type==1){
                        ConsultationUtils.getOrderInfoStartConsultation(context,order_sn,1,0);
                    }else{
                        // Non-consultation free orders open the expert info screen for a result
                        // with request code 20 and the list position, so the caller can update
                        // that row; the cast means context must be an Activity.
                        Intent intent1 = new Intent(context, ActivityOrderExpertInfo.class);
                        intent1.putExtra("type", order_type);
                        intent1.putExtra("id", order_id);
                        intent1.putExtra("position", position);
                        ((Activity)context).startActivityForResult(intent1,20);
                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });


        }else {
            gotoPayPage(context,order_id,order_sn,order_type,expert_name,amount);
        }
    }

    /**
     * 进入支付界面
     */
    public static void gotoPayPage(Context context,int order_id,String order_sn,int order_type,String expert_name,String amount){
        // Passes the amount through as a string, so the pay page shows it exactly as the caller
        // formatted it.
        Intent intent1 = new Intent(context, ActivityAdvisoryPay.class);
        intent1.putExtra(ORDER_ID, order_id);
        intent1.putExtra(ORDER_SN, order_sn);
        intent1.putExtra(ORDER_TYPE, order_type);
        // order_type 0 gets the surgery title, and every other type gets the consultation title.
        if(order_type==0)
            intent1.putExtra(TITLE, "预约专家 "+expert_name+" 手术订单");
        else
            intent1.putExtra(TITLE, "预约专家 "+expert_name+" 会诊订单");
        intent1.putExtra(AMOUNT, amount);
        context.startActivity(intent1);
    }
}
