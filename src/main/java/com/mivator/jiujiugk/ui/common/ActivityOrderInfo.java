/*
 * Shows one payment order, lets the user pay it through Alipay or WeChat or cancel it, and counts
 * down the 24 hours the order stays payable. onCreate registers the WeChat result receiver.
 * initView then fetches the order from the server, setOrderInfo fills the screen, and initLeftTime
 * gets the current time so setLeftTime can start the countdown. The time lookup, Alipay's blocking
 * call and the per-second timer all post to mHandler, so the countdown fields and views are only
 * changed on the main thread. A confirmed payment from either channel goes through payComplete,
 * which reports it and opens the ticket screen.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPaymentOrder;
import com.mivator.jiujiugk.bean.ModelZhiFuBaoPayResult;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.ThreadHelper;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as the click listener for the two pay-type rows, the pay button and the cancel button, all
 * wired in setOrderInfo.
 */
public class ActivityOrderInfo extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. OrderId also serves as the "order_id" form parameter for the payview,
     * Alipay and payreturn requests.
     */
    private static final String OrderId = "order_id";
    private static final String ExtraSignupInfo = "extra_signup_info";
    private static final String ExtraOrder = "extra_order";

    /**
     * What codes for mHandler, each posted from a different place: the Alipay result from a pool
     * thread, the countdown tick from the timer, and the current date from the time lookup.
     */
    private static final int FLAG_PAY_ZHIFUBAO = 1;
    private static final int FLAG_COUNT_DOWN = 2;
    private static final int FLAG_GET_NET_DATE = 3;

    /**
     * Registered in onCreate before initView can return early, and unregistered in onDestroy, so
     * the pair stays balanced even when the order id is missing.
     */
    private WeiXinPayBroadcastReceiver mWxPayBroadcastReceiver;
    /**
     * Null until the payview request succeeds. Pay, cancel and the countdown all read it, and
     * their controls are only wired after it has been loaded.
     */
    private ModelPaymentOrder mOrder;
    private String mOrderId;

    private RadioButton mrbAli;
    private RadioButton mrbWx;
    private LinearLayout mllOrderState;
    private LinearLayout mllLeftTime;
    private TextView mtvLeftTime;
    private TextView mtvHour;
    private TextView mtvMinute;
    private TextView mtvSecond;
    private TextView mtvDoPay;
    //支付类型：1-微信，2-支付宝
    private int mPayType;

    /**
     * The Context must be an Activity, because it is cast for startActivityForResult with request
     * code 0. mOrder must be non-null, since its order id is read here. initView reads only the
     * order id extra and reloads the order from the server.
     */
    public static void startActivityOrderInfo(Context activity, ModelPaymentOrder mOrder, String signupInfo) {
        Intent intent = new Intent(activity, ActivityOrderInfo.class);
        intent.putExtra(ExtraOrder, mOrder);
        intent.putExtra(OrderId, mOrder.getOrder_id());
        intent.putExtra(ExtraSignupInfo, signupInfo);
        ((Activity) activity).startActivityForResult(intent, 0);
    }

    /**
     * Launches with just an id. The caller receives RESULT_OK when the order is paid or cancelled.
     */
    public static void startActivityOrderInfo(Context activity, String orderId) {
        Intent intent = new Intent(activity, ActivityOrderInfo.class);
        intent.putExtra(OrderId, orderId);
        ((Activity) activity).startActivityForResult(intent, 0);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText(getString(R.string.str_order_info));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        mWxPayBroadcastReceiver = new WeiXinPayBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.mivator.jiujiugk.pay_success_weixin");
        intentFilter.addAction("com.mivator.jiujiugk.pay_fail_weixin");
        registerReceiver(mWxPayBroadcastReceiver, intentFilter);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks so no FLAG_COUNT_DOWN arrives after the views are gone.
        // The timer is created with the activity, so this call works even when the countdown never
        // started.
        timer.cancel();
        unregisterReceiver(mWxPayBroadcastReceiver);
    }

    private void initView() {
        // A missing or empty id shows a non-cancelable dialog whose only button finishes the
        // activity. The return skips the view lookups and the network request.
        mOrderId = getIntent().getStringExtra(OrderId);
        if (TextUtils.isEmpty(mOrderId)) {
            AlertDialog alertDialog = CommonMethod.getAlertDialog(mContext, getString(R.string.app_tip), "获取订单信息失败，请返回重试", getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null, null);
            alertDialog.setCancelable(false);
            alertDialog.show();
            return;
        }
        mllOrderState = (LinearLayout) findViewById(R.id.ll_order_state);
        mllLeftTime = (LinearLayout) findViewById(R.id.ll_left_time);
        mtvLeftTime = (TextView) findViewById(R.id.tv_left_time);
        mtvHour = (TextView) findViewById(R.id.tv_hour);
        mtvMinute = (TextView) findViewById(R.id.tv_minute);
        mtvSecond = (TextView) findViewById(R.id.tv_second);
        mrbAli = (RadioButton) findViewById(R.id.rb_pay_ali);
        mrbWx = (RadioButton) findViewById(R.id.rb_pay_weixin);
        // Each listener records its pay type (2 for Alipay, 1 for WeChat) and unchecks the other
        // button, which keeps exactly one of them selected.
        mrbAli.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPayType = 2;
                    if (mrbWx.isChecked()) {
                        mrbWx.setChecked(false);
                    }
                }
            }
        });
        mrbWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPayType = 1;
                    if (mrbAli.isChecked()) {
                        mrbAli.setChecked(false);
                    }
                }
            }
        });
        // Checking Alipay fires its listener, so mPayType is 2 before the order loads.
        if (mrbAli != null) {
            mrbAli.setChecked(true);
        }
        getOrderInfo();
    }

    /**
     * Fills in the buyer, cost and item sections for type_id 1 or 2, each with its own labels and
     * detail page. Any other type value leaves both sections as the layout defines them. It then
     * wires the pay controls and starts the time lookup.
     */
    private void setOrderInfo() {
        //报名信息
        TextView tvSignupUser = (TextView) findViewById(R.id.tv_order_sign_up_user);

        tvSignupUser.setText(mOrder.getUser_name() + "(" + mOrder.getUser_phone() + ")");

        LinearLayout llTech = (LinearLayout) findViewById(R.id.ll_order_tech);
        LinearLayout llMeeting = (LinearLayout) findViewById(R.id.ll_order_meeting);

        TextView tvTitle1 = (TextView) findViewById(R.id.tv_order_title1);
        TextView tvCostName = (TextView) findViewById(R.id.tv_order_cost_name);
        TextView tvCost = (TextView) findViewById(R.id.tv_order_cost);
        TextView tvAllCost = (TextView) findViewById(R.id.tv_order_total);

        if (mOrder.getType_id() == 1) {
            tvTitle1.setText("授课人: " + mOrder.getZhuban());
            tvCostName.setText("课程学习费");
        } else {
            tvTitle1.setText("主办方: " + mOrder.getZhuban());
            tvCostName.setText("会议报名费");
        }
        tvCostName.setText(mOrder.getCostName());
        // Subtotal and total both show money_amount; no other charges are added.
        tvCost.setText("￥" + mOrder.getMoney_amount());
        tvAllCost.setText("￥" + mOrder.getMoney_amount());

        //技术
        if (mOrder.getType_id() == 1) {
            llTech.setVisibility(View.VISIBLE);
            llMeeting.setVisibility(View.GONE);

            TextView tvTechTitle = (TextView) findViewById(R.id.tv_order_tech_title);
            TextView tvTechTime = (TextView) findViewById(R.id.tv_order_tech_time);
            TextView tvTechAddress = (TextView) findViewById(R.id.tv_order_tech_address);
            ImageView ivTech = (ImageView) findViewById(R.id.iv_order_tech);

            tvTechTitle.setText(mOrder.getTitle());
            // An empty time hides the row instead of showing a bare label.
            if (TextUtils.isEmpty(mOrder.getTime())) {
                tvTechTime.setVisibility(View.GONE);
            } else {
                tvTechTime.setVisibility(View.VISIBLE);
                tvTechTime.setText("时 间: " + mOrder.getTime());
            }
            tvTechAddress.setText("地 址: " + mOrder.getAddress());
            GlideImageLoader.getInstance().displayImage(mContext, mOrder.getImageurl(), ivTech);

            llTech.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail page by mOrder.getId(), the item id rather than the order
                    // id.
                    CommonMethod.openTechnologyInfo(mContext, mOrder.getId());
                }
            });
        } else if (mOrder.getType_id() == 2) {//会议
            llTech.setVisibility(View.GONE);
            llMeeting.setVisibility(View.VISIBLE);

            TextView tvMeetingTitle = (TextView) findViewById(R.id.tv_order_meeting_title);
            TextView tvMeetingTime = (TextView) findViewById(R.id.tv_order_meeting_time);
            TextView tvMeetingAddress = (TextView) findViewById(R.id.tv_order_meeting_address);
            ImageView ivMeeting = (ImageView) findViewById(R.id.iv_order_meeting);

            tvMeetingTitle.setText(mOrder.getTitle());
            if (TextUtils.isEmpty(mOrder.getTime())) {
                tvMeetingTime.setVisibility(View.GONE);
            } else {
                tvMeetingTime.setVisibility(View.VISIBLE);
                tvMeetingTime.setText("时 间: " + mOrder.getTime());
            }
            tvMeetingAddress.setText("地 址: " + mOrder.getAddress());
            GlideImageLoader.getInstance().displayImage(mContext, mOrder.getImageurl(), ivMeeting);

            llMeeting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the course section: the item id opens the meeting detail page.
                    CommonMethod.openMeetingInfo(mContext, mOrder.getId());
                }
            });
        }
        findViewById(R.id.ll_pay_type_ali).setOnClickListener(this);
        findViewById(R.id.ll_pay_type_weixin).setOnClickListener(this);
        mtvDoPay = (TextView) findViewById(R.id.tv_pay);
        mtvDoPay.setOnClickListener(this);
        // Pay stays unclickable until setLeftTime has parsed the dates. doCountDown enables it,
        // orderInvalid keeps it off, and a parse error enables it without a countdown.
        mtvDoPay.setClickable(false);
        findViewById(R.id.tv_cancel_order).setOnClickListener(this);
        initLeftTime();
    }

    /**
     * Reads the current time on a pool thread from the Date header of the URL stored under
     * shared_time_url, or a built-in default, and falls back to the device clock on any exception.
     * The outer finally posts FLAG_GET_NET_DATE whether or not the lookup worked, so the handler
     * always dismisses the loading dialog shown here.
     */
    private void initLeftTime() {
        showProgressDialog(getString(R.string.loading));
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = null;
                try {
                    URL url=new URL(SPUtils.getSP(mContext).getString("shared_time_url", "http://www.baidu.com"));//取得资源对象（设置 shared_time_url 可另指）
                    URLConnection uc=url.openConnection();//生成连接对象
                    try {
                        uc.connect(); //发出连接
                        // getDate gives milliseconds since the epoch from the response's Date
                        // header, or 0 when the header is absent. It is formatted in the same
                        // pattern as created_at so setLeftTime can parse both.
                        long ld=uc.getDate(); //取得网站日期时间
                        Date date=new Date(ld);

                        str = df.format(date);
                    } finally {
                        // The inner finally releases the HTTP connection whether or not reading
                        // the date failed.
                        if (uc instanceof HttpURLConnection) {
                            ((HttpURLConnection) uc).disconnect();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Date currentDate = new Date(System.currentTimeMillis());
                    str = df.format(currentDate);
                } finally {
                    Message message = new Message();
                    message.what = FLAG_GET_NET_DATE;
                    Bundle bundle = new Bundle();
                    bundle.putString("date", str);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Both strings must match yyyy-MM-dd HH:mm:ss. The order is payable for 24 hours after
     * creation: diff is the elapsed milliseconds and leftTime the seconds remaining. For example,
     * created 10:00:00 and now 12:30:15 gives 9015 s elapsed and leftTime = 86400 - 9015 = 77385,
     * which is 21 h, 29 min (1785 / 60) and 45 s. Past 24 hours goes to orderInvalid. A creation
     * time after the current time does neither, so pay stays unclickable.
     */
    private void setLeftTime(String currentDate, String createDate) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date currentD = df.parse(currentDate);
            Date createD = df.parse(createDate);

            long diff = currentD.getTime() - createD.getTime();
            if (diff >= 0) {
                // 剩余时间，单位为秒
                long leftTime = 24 * 3600 - diff / 1000;
                if (leftTime >= 0) {
                    long oneDay = 24 * 3600;
                    long oneHour = 3600;
                    long oneMinute = 60;

                    // days is 0 whenever leftTime is below a full day, so the day terms then drop
                    // out of the hour, minute and second sums.
                    long days = leftTime / oneDay;
                    if (leftTime == oneDay) {
                        leftHour = 24;
                    } else {
                        leftHour = (leftTime - (days * oneDay)) / oneHour;
                    }
                    leftMinute = (leftTime - (days * oneDay) - (leftHour * oneHour)) / oneMinute;
                    leftSecond = (leftTime - (days * oneDay) - (leftHour * oneHour) - leftMinute * oneMinute);

                    doCountDown();
                } else {
                    orderInvalid();
                }
            }
        } catch (Exception e) {
            // A parse failure enables pay with no countdown or expiry shown.
            e.printStackTrace();
            mtvDoPay.setClickable(true);
        }
    }

    /**
     * Values are shown without zero padding, so five seconds reads 5, not 05.
     */
    private void setLeftTimeText() {
        mtvHour.setText(leftHour + "");
        mtvMinute.setText(leftMinute + "");
        mtvSecond.setText(leftSecond + "");
    }

    /**
     * One Timer serves the activity's whole lifetime. It is cancelled on expiry and in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * Shows the countdown row and enables pay, then ticks once a second, starting one second from
     * now. The timer thread does not touch views; it only hands a FLAG_COUNT_DOWN to mHandler.
     */
    private void doCountDown() {
        findViewById(R.id.tv_left_time_text).setVisibility(View.VISIBLE);
        mllOrderState.setVisibility(View.VISIBLE);
        mllLeftTime.setVisibility(View.VISIBLE);
        mtvLeftTime.setVisibility(View.GONE);
        mtvDoPay.setClickable(true);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(FLAG_COUNT_DOWN);
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Reached when the countdown hits zero, or on load when over 24 hours have passed. It swaps
     * the countdown for the expired text and disables pay, while the cancel button stays active.
     */
    private void orderInvalid() {
        mtvDoPay.setClickable(false);
        findViewById(R.id.tv_left_time_text).setVisibility(View.GONE);
        mllOrderState.setVisibility(View.VISIBLE);
        mllLeftTime.setVisibility(View.GONE);
        mtvLeftTime.setVisibility(View.VISIBLE);
        mtvLeftTime.setText("订单已失效");
        mtvDoPay.setText("订单已失效");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_type_ali:
                if (!mrbAli.isChecked()) {
                    mrbAli.setChecked(true);
                }
                break;
            case R.id.ll_pay_type_weixin:
                if (!mrbWx.isChecked()) {
                    mrbWx.setChecked(true);
                }
                break;
            case R.id.tv_cancel_order:
                // cancelOrder runs only after the user confirms. The negative button is given a
                // null listener.
                CommonMethod.getAlertDialog(mContext, "提示", "确定取消订单吗?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder();
                    }
                }, "取消", null).show();
                break;
            case R.id.tv_pay:
                // A non-positive amount skips payment and goes straight to paySuccess. Otherwise
                // mPayType picks the channel, and any value other than 1 goes to Alipay.
                if (mOrder != null) {
                    if (mOrder.getMoney_amount() > 0) {
                        if (mPayType == -1) {
                            CommonMethod.showToast(mContext, "请选择支付方式");
                        } else {
                            if (mPayType == 1) {//支付方式：1-微信，2-支付宝
                                weixinPay();
                            } else {
                                aliPay();
                            }
                        }
                    } else {
                        paySuccess();
                    }
                } else {
                    CommonMethod.showToast(mContext, "获取订单信息失败，请返回重试");
                }
                break;
        }
    }

    /**
     * Posts the id to newmy/payview behind a progress dialog, parses the body as a
     * ModelPaymentOrder, and passes it to setOrderInfo. On failure the screen stays unfilled and a
     * toast tells the user to go back.
     */
    private void getOrderInfo() {
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.loading));
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put(OrderId, mOrderId);
        new SimpleTextRequest().execute("newmy/payview", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode errorMessage) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, errorMessage == null ? "获取订单信息失败，请返回重试" : errorMessage.getMsg());
            }

            @Override
            public void onResultSuccess(String message) {
                progressDialog.dismiss();
                // Gson returns null for an empty body, which leads to the else branch.
                mOrder = new Gson().fromJson(message, ModelPaymentOrder.class);
                if (mOrder != null) {
                    setOrderInfo();
                } else {
                    CommonMethod.showToast(mContext, "获取订单信息失败，请返回重试");
                }
            }
        });
    }

    /**
     * Works in two steps. The server's zfbpay/payjoin returns JSON whose ali field is the order
     * string, and PayTask.payV2 then runs on a pool thread because it blocks until the Alipay flow
     * ends. Its result map returns to the main thread through mHandler as FLAG_PAY_ZHIFUBAO.
     */
    private void aliPay() {
        Map<String, String> params = new HashMap<>();
        params.put(OrderId, mOrder.getOrder_id());
        new SimpleTextRequest().execute("zfbpay/payjoin", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode errorMessage) {
                if (errorMessage == null) {
                    CommonMethod.showToast(mContext, getString(R.string.error_get_pay_message));
                } else {
                    CommonMethod.showToast(mContext, errorMessage.getMsg());
                }
            }

            @Override
            public void onResultSuccess(final String message) {
                final ModelAlipay modelAlipay = new Gson().fromJson(message, ModelAlipay.class);
                ThreadHelper.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(ActivityOrderInfo.this);
                        // 调用支付接口，获取支付结果
                        Map<String, String> result = alipay.payV2(modelAlipay.ali, true);
                        Message msg = new Message();
                        msg.what = FLAG_PAY_ZHIFUBAO;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * Checks that the installed WeChat supports payment by comparing its API level with a fixed
     * minimum before asking the server for a prepay order. The dialog is closed here on the
     * unsupported path and otherwise in payWeixin's callbacks.
     */
    private void weixinPay() {
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, "启动微信支付...");
        progressDialog.show();

        IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, getString(R.string.weixinAppId), false);
        msgApi.registerApp(getString(R.string.weixinAppId));
        boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
        if (isPaySupported) {
            payWeixin(msgApi, progressDialog);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            CommonMethod.showToast(mContext, "微信支付环境检测失败,请选择其他支付方式");
        }
    }

    /**
     * Fetches the prepay parameters from wxpay/payjoin and copies seven fields into a PayReq.
     * sendReq only hands off to WeChat; the outcome arrives later as one of the broadcasts handled
     * by WeiXinPayBroadcastReceiver.
     */
    private void payWeixin(final IWXAPI msgApi, final AlertDialog progressDialog) {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", mOrder.getOrder_id());
        new SimpleTextRequest().execute("wxpay/payjoin", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode errorMessage) {
                // Exceptions from dismissing are swallowed so the error toast still shows.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                if (errorMessage == null) {
                    CommonMethod.showToast(mContext, getString(R.string.error_get_pay_message));
                } else {
                    CommonMethod.showToast(mContext, errorMessage.getMsg());
                }
            }

            @Override
            public void onResultSuccess(final String message) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                try {
                    // A missing field makes getString throw, which ends in the generic
                    // payment-error toast without sending anything.
                    JSONObject jsonObject = new JSONObject(message);
                    PayReq request = new PayReq();
                    request.appId = jsonObject.getString("appid");
                    request.partnerId = jsonObject.getString("partnerid");
                    request.prepayId = jsonObject.getString("prepayid");
                    request.nonceStr = jsonObject.getString("noncestr");
                    request.timeStamp = jsonObject.getString("timestamp");
                    request.packageValue = jsonObject.getString("package");
                    request.sign = jsonObject.getString("sign");
                    msgApi.sendReq(request);
                } catch (Exception e) {
                    CommonMethod.showToast(mContext, getString(R.string.error_get_pay_message));
                }
            }
        });
    }

    /**
     * Reports a confirmed payment to returnurl/payreturn with pay_type 1 for WeChat or 2 for
     * Alipay. Only a successful report calls paySuccess. A failure with no message just closes the
     * dialog.
     */
    private void payComplete(int payType) {
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, "处理中...");
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put(OrderId, mOrder.getOrder_id());
        params.put("pay_type", payType + "");

        new SimpleTextRequest().execute("returnurl/payreturn", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode errorMessage) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (errorMessage != null) {
                    CommonMethod.showToast(mContext, errorMessage.getMsg());
                }
            }

            @Override
            public void onResultSuccess(String message) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                paySuccess();
            }
        });
    }

    private void paySuccess() {
        // Also reached directly for free orders. RESULT_OK is set before finish so the launching
        // activity sees it, and the ticket screen gets order_sn and type_id.
        setResult(RESULT_OK);
        ActivityTicket.startActivityTick(mContext, mOrder.getOrder_sn(), mOrder.getType_id());
        finish();
    }

    /**
     * Deletes the order by order_sn, not order_id, via newfbgkjsb/delorder. Success also returns
     * RESULT_OK, so the caller gets the same code as after payment.
     */
    private void cancelOrder() {
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("order_sn", mOrder.getOrder_sn());
        new SimpleTextRequest().execute("newfbgkjsb/delorder", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode errorMessage) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, "取消订单失败，请稍后再试");
            }

            @Override
            public void onResultSuccess(String message) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, "订单已取消");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Countdown state, written by setLeftTime and decremented by the FLAG_COUNT_DOWN handler, both
     * of which run on the main thread.
     */
    private long leftHour;
    private long leftMinute;
    private long leftSecond;

    /**
     * Built on the main thread with the no-argument constructor, so it handles messages on the
     * main looper. That lets the pool threads and the timer hand off work that touches views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FLAG_COUNT_DOWN:
                    // At 0 seconds, the seconds reset to 59 and one minute is taken; when minutes
                    // are also 0, one hour is taken and minutes become 59. For example, 1:00:00
                    // becomes 0:59:59, while 0:00:00 cancels the timer and marks the order
                    // expired.
                    if (leftSecond <= 0) {
                        if (leftHour <= 0 && leftMinute <= 0) {
                            timer.cancel();
                            orderInvalid();
                        } else {
                            leftSecond = 59;
                            if (leftMinute > 0) {
                                leftMinute--;
                            } else {
                                if (leftHour <= 0) {
                                    leftMinute = 0;
                                } else {
                                    leftMinute = 59;
                                    leftHour--;
                                }
                            }
                        }
                    } else {
                        leftSecond--;
                    }
                    setLeftTimeText();
                    break;
                case FLAG_PAY_ZHIFUBAO:
                    //支付宝支付结果
                    @SuppressWarnings("unchecked")
                    ModelZhiFuBaoPayResult payResult = new ModelZhiFuBaoPayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // Any status other than success shows the SDK's memo text and leaves the order
                    // unpaid, so the user can tap pay again.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payComplete(2);
                    } else {
                        CommonMethod.showToast(mContext, payResult.getMemo());
                    }
                    break;
                case FLAG_GET_NET_DATE://配置倒计时
                    // Closes the dialog from initLeftTime. mOrder is already loaded here because
                    // initLeftTime is only started from setOrderInfo.
                    dismissProgressDialog();
                    String currentDate = msg.getData().getString("date");
                    setLeftTime(currentDate, mOrder.getCreated_at());
                    break;
            }
        }
    };

    /**
     * Gson target for the payjoin response. Only ali is read, and it is passed unchanged to payV2.
     */
    private class ModelAlipay {
        String ali;
    }

    /**
     * Handles the two WeChat result actions. Success reports pay type 1 through payComplete, and
     * failure shows the broadcast's error extra as a toast.
     */
    private class WeiXinPayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            switch (intent.getAction()) {
                case "com.mivator.jiujiugk.pay_success_weixin":
                    payComplete(1);
                    break;
                case "com.mivator.jiujiugk.pay_fail_weixin":
                    String error = intent.getStringExtra("error");
                    CommonMethod.showToast(mContext, error);
                    break;
            }
        }
    }
}
