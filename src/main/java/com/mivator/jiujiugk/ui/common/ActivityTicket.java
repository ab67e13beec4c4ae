/*
 * Shows the registration voucher for one order and lets the user dial a help number, ask for a
 * refund or save the voucher as an image. The order number and order type arrive as intent extras;
 * `onCreate` reads them through `initView`, which binds the views for the training or the meeting
 * section and then calls `loadData`. `loadData` fills the screen from the voucher endpoint and
 * then fetches the QR image on its own request. The refund row's state is set in several places,
 * and the last call wins. A broadcast receiver registered for the screen's whole lifetime updates
 * the state label when a matching push message arrives.
 */
package com.mivator.jiujiugk.ui.common;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelRongMsg;
import com.mivator.jiujiugk.bean.ModelTicket;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MobileSystemUtils;
import com.mivator.jiujiugk.common.ThreadHelper;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.overscroll.OverScrollScrollView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 报名凭证
 */
public class ActivityTicket extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
	/**
	 * Status label; `setTicketState` writes it, and the ended branch of `loadData` overwrites it.
	 */
	private TextView mtvState;
	private TextView mTvTitle;
	private TextView mTvHint;
	private TextView mTvMoney;
	private TextView mTvPayType;
	private TextView mTvTickNum;
	private ImageView mIvTwoDimCode;

	private TextView mTvTechTime;    //技术培训时间
	private TextView mTvTechAddress; //技术培训地址
	private TextView mTvTechExpert;  //技术培训专家
	private TextView mTvTechApplicant; //技术培训报名人

	private TextView mTvMeetingTime;       //会议开始时间
	private TextView mTvMeetingAddress;    //会议地址
	private TextView mTvMeetingZhuban;       //会议主办
	private TextView mTvMeetingSignUpName; //会议报名人

	private LinearLayout mllRefund;
	private TextView mtvRefund;

	/**
	 * Intent extra keys shared by `startActivityTick` and `initView`; the two must match or
	 * `initView` reads nothing.
	 */
	private static final String ExtraOrderSn = "order_sn";
	private static final String ExtraOrderType = "order_type";

	/**
	 * Order number from the intent; it is sent as `order_sn` by both `loadData` and `refund`.
	 */
	private String mOrderSn;
	/**
	 * 1 selects the training section and 2 the meeting section; -1 when the extra is absent.
	 */
	private int mOrderType;
	/**
	 * Record id from the loaded voucher; it stays 0 until a load succeeds, and `onClick` ignores
	 * title taps while it is 0.
	 */
	private int mRecordId;

	/**
	 * Registered in `onCreate` and unregistered in `onDestroy`, so it lives exactly as long as the
	 * activity.
	 */
	private TicketBroadcastReceiver mReceiver;
	private String mJiujiuMobile;

	/**
	 * Only order types 1 and 2 bind a detail section; any other value leaves both sections as the
	 * layout declares them.
	 */
	public static void startActivityTick(Context context, String orderSn, int orderType) {
		Intent intent = new Intent(context, ActivityTicket.class);
		intent.putExtra(ActivityTicket.ExtraOrderSn, orderSn);
		intent.putExtra(ActivityTicket.ExtraOrderType, orderType);
		context.startActivity(intent);
	}

	@Override
	protected void initTitle() {
		setTitleCenterText("报名凭证");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket);
		// The receiver is registered before `initView`, so it is already active even when
		// `initView` ends in the error dialog.
		mReceiver = new TicketBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mivator.jiujiugk.receive_message");
		registerReceiver(mReceiver, filter);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	private void initView() {
		mOrderSn = getIntent().getStringExtra(ActivityTicket.ExtraOrderSn);
		mOrderType = getIntent().getIntExtra(ActivityTicket.ExtraOrderType, -1);
		// Without an order number nothing can be loaded, so the only way out is the OK button,
		// which calls `finish`.
		if (TextUtils.isEmpty(mOrderSn)) {
			final AlertDialog alertDialog = CommonMethod.getAlertDialog(mContext, getString(R.string.app_tip), "获取订单失败，请返回重试", getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, null, null);
			// Keeps a tap outside the dialog from dismissing it and leaving an empty, unusable
			// screen behind.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		} else {
			mtvState = (TextView) findViewById(R.id.tv_state);
			mTvHint = (TextView) findViewById(R.id.tv_tick_hint);
			mTvTitle = (TextView) findViewById(R.id.tv_tick_title);
			mTvMoney = (TextView) findViewById(R.id.tv_tick_money);
			mTvPayType = (TextView) findViewById(R.id.tv_tick_pay_status);
			mTvTickNum = (TextView) findViewById(R.id.tv_tick_num);
			mIvTwoDimCode = (ImageView) findViewById(R.id.iv_tick_two_dimension_code);

			LinearLayout llTech = (LinearLayout) findViewById(R.id.ll_tick_tech);
			LinearLayout llMeeting = (LinearLayout) findViewById(R.id.ll_tick_meeting);
			// The detail `TextView`s are looked up only for the matching type; the other section's
			// fields stay null.
			if (mOrderType == 1) {
				llMeeting.setVisibility(View.GONE);
				llTech.setVisibility(View.VISIBLE);
				mTvTechTime = (TextView) findViewById(R.id.tv_tick_tech_time);
				mTvTechAddress = (TextView) findViewById(R.id.tv_tick_tech_address);
				mTvTechExpert = (TextView) findViewById(R.id.tv_tick_tech_expert);
				mTvTechApplicant = (TextView) findViewById(R.id.tv_tick_tech_applicant);
			} else if (mOrderType == 2) {
				llMeeting.setVisibility(View.VISIBLE);
				llTech.setVisibility(View.GONE);
				mTvMeetingTime = (TextView) findViewById(R.id.tv_meeting_time);
				mTvMeetingAddress = (TextView) findViewById(R.id.tv_meeting_address);
				mTvMeetingZhuban = (TextView) findViewById(R.id.tv_meeting_zhuban);
				mTvMeetingSignUpName = (TextView) findViewById(R.id.tv_meeting_sign_up_name);
			}

			findViewById(R.id.ll_save_tick).setOnClickListener(this);

			mllRefund = (LinearLayout) findViewById(R.id.ll_refund);
			mllRefund.setOnClickListener(this);

			findViewById(R.id.ll_meeting_title).setOnClickListener(this);
			findViewById(R.id.ll_tech_help).setOnClickListener(this);
			findViewById(R.id.ll_meeting_help).setOnClickListener(this);

			mtvRefund = (TextView) findViewById(R.id.tv_refund);

			// Called only after every view above is bound, because the response callbacks write to
			// those fields.
			loadData();
		}
	}

	private void loadData() {
		// One loading dialog covers the whole request; both callbacks dismiss it before doing
		// anything else.
		final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.loading));
		progressDialog.show();
		final HashMap<String, String> params = new HashMap<>();
		params.put("order_sn", mOrderSn);
		String path = "newfbgkjsb/proofjsb";
		new SimpleTextRequest().execute(path, params, new SimpleTextRequest.RequestCallback() {
			@Override
			public void onResultFail(ModelJsonEncode encode) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A null encode means there is no server message to show, so a generic
				// load-failure string is shown instead.
				if (encode == null) {
					CommonMethod.showToast(mContext, getString(R.string.load_fail));
				} else {
					CommonMethod.showToast(mContext, encode.getMsg());
				}
			}

			@Override
			public void onResultSuccess(String result) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// An empty body leaves the screen in its layout defaults, and Gson is not called.
				if (!TextUtils.isEmpty(result)) {
					ModelTicket tick = new Gson().fromJson(result, ModelTicket.class);
					if (tick != null) {
						mRecordId = tick.getId();
						mTvTitle.setText(tick.getTitle());
						mTvPayType.setText(tick.getPay_type());
						mJiujiuMobile = tick.getJiujiu_mobile();
						mTvHint.setText(tick.getHint());

						// When the amount is above 0 the payment row is shown and coloured by
						// `is_pay`. For example, amount 50 with `is_pay` 1 and `order_status` 99
						// shows the amount in the paid colour and a clickable refund row. When the
						// amount is 0 or below, the payment row is hidden and the refund row is
						// not touched here.
						if (tick.getMoney_amount() > 0) {
							findViewById(R.id.ll_pay_info).setVisibility(View.VISIBLE);
							mTvMoney.setText("￥" + tick.getMoney_amount());
							if (tick.getIs_pay() == 1) {
								mTvMoney.setTextColor(CommonMethod.getColor(mContext, R.color.color_payoff));
								mTvPayType.setTextColor(CommonMethod.getColor(mContext, R.color.color_payoff));
								if (tick.getMoney_amount()>0) {
									setRefundState(tick.getOrder_status());
								}else {
									setRefundState(0);
								}
							} else {
								setRefundState(0);
								mTvMoney.setTextColor(CommonMethod.getColor(mContext, R.color.color_money));
								mTvPayType.setTextColor(CommonMethod.getColor(mContext, R.color.color_money));
							}
						} else {
							findViewById(R.id.ll_pay_info).setVisibility(View.GONE);
						}

						mTvTickNum.setText(tick.getVerify_id());

						// This branch is chosen by the response's `type_id`, while the fields were
						// bound in `initView` by the intent's order type.
						if (tick.getType_id() == 1) {
							mTvTechTime.setText(tick.getStart_time());
							mTvTechAddress.setText(tick.getAddress());
							mTvTechExpert.setText(tick.getDoctor_name());
							mTvTechApplicant.setText(tick.getName());
						} else if (tick.getType_id() == 2) {
							mTvMeetingTime.setText(tick.getStart_time());
							mTvMeetingAddress.setText(tick.getAddress());
							mTvMeetingZhuban.setText(tick.getDoctor_name());
							mTvMeetingSignUpName.setText(tick.getName());
						}

						// These calls run after the refund row was set above, so they can hide it
						// again. An ended voucher, or a state of 1 passed to `setTicketState`,
						// turns a refund row that was set to 99 back to hidden.
						if (tick.getIs_end() == 0) {
							setTicketState(tick.getIs_come());
						} else {
							mtvState.setText("已结束");
							mtvState.setBackgroundColor(CommonMethod.getColor(mContext, R.color.orange));
							setRefundState(0);
						}

						Log.d("test", "二维码: " + tick.getQr_code());
						// The QR image is fetched by a second request that starts only after the
						// voucher data has been applied. Errors are ignored, so the image view
						// keeps whatever it already shows.
						OkHttpUtils.get().url(tick.getQr_code()).build().execute(new Callback() {
							@Override
							public Object parseNetworkResponse(Response response, int id) throws Exception {
								// Returns the raw body bytes, which arrive in `onResponse` as an
								// `Object` and are cast back to `byte[]`.
								return response.body().bytes();
							}

							@Override
							public void onError(Call call, Exception e, int id) {

							}

							@Override
							public void onResponse(Object response, int id) {
								// Glide refuses a screen that was left before the image came.
								if (isDestroyed()) {
									return;
								}
								byte[] imageByte = (byte[]) response;
								// Both caches are skipped, so each visit decodes freshly fetched
								// bytes rather than a stored copy of an earlier code.
								Glide.with(mContext).load(imageByte).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.img_place_holder).into(mIvTwoDimCode);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 设置报名凭证状态
	 * @param state 0-待参与 1-已使用
	 */
	private void setTicketState(int state) {
		// Only 1 counts as used and hides the refund row; every other value shows the pending
		// label and leaves the refund row as it is.
		if (state == 1) {
			mtvState.setText("已使用");
			mtvState.setBackgroundColor(CommonMethod.getColor(mContext, R.color.orange));
			setRefundState(0);
		} else {
			mtvState.setText("待参与");
			mtvState.setBackgroundColor(CommonMethod.getColor(mContext, R.color.color_theme));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_meeting_title: {
				// The detail page is chosen by the intent's order type, and the record id comes
				// from the loaded voucher.
				if (mRecordId > 0) {
					if (mOrderType == 1) {
						CommonMethod.openTechnologyInfo(mContext, mRecordId);
					} else if (mOrderType == 2) {
						CommonMethod.openMeetingInfo(mContext, mRecordId);
					}
				}
			}
			break;
			case R.id.ll_tech_help:
			case R.id.ll_meeting_help: {
				// `ACTION_DIAL` only opens the dialer with the number filled in, so no call
				// permission is needed. The number is the one from the last successful load.
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mJiujiuMobile));
				startActivity(dialIntent);
			}
			break;
			case R.id.ll_refund: {
				// The refund request is sent only after the user confirms; choosing cancel does
				// nothing.
				CommonMethod.getAlertDialog(mContext, "提示", "确定申请退款吗?", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						refund();
					}
				}, "取消", null).show();
			}
			break;
			case R.id.ll_save_tick: {
				// Saving needs mounted external storage first; if it is missing, a toast is shown
				// and no permission is asked for.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 有存储的SDCard
					if (CommonMethod.checkSDCardPermission()) {
						saveShotPic();
					} else {
						// 没有权限
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// Runtime request code 1 must match `@AfterPermissionGranted(1)` on
							// `saveShotPic`, so that EasyPermissions calls it again once the
							// permission is granted. On MIUI, and below API 23, a guidance dialog
							// is shown instead.
							if (!MobileSystemUtils.isMIUI(mContext)) {
								//m以上，并且非小米
								EasyPermissions.requestPermissions(mContext, "需要存储权限", 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
							} else {
								//小米需要单独处理
								CommonMethod.showGetPermissionDialog(mContext, "存储权限");
							}
						} else {
							//m以下
							CommonMethod.showGetPermissionDialog(mContext, "存储权限");
						}
					}
				} else {
					CommonMethod.showToast(mContext, getString(R.string.noSDCard) + "，无法保存凭证");
				}
			}
			break;
		}
	}

	private void refund() {
		// Any failure gives the same toast, and the server message is not shown.
		final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.str_handing));
		progressDialog.show();
		HashMap<String, String> params = new HashMap<>();
		params.put("order_sn", mOrderSn);
		new SimpleTextRequest().execute("newfbgkjsb/refund", params, new SimpleTextRequest.RequestCallback() {
			@Override
			public void onResultFail(ModelJsonEncode encode) {
				progressDialog.dismiss();
				CommonMethod.showToast(mContext, "申请失败，请稍后再试");
			}

			@Override
			public void onResultSuccess(String result) {
				progressDialog.dismiss();
				CommonMethod.showToast(mContext, "申请已提交，请等待后台处理");
				// After a successful request the row is set locally to state 4, greyed out and not
				// clickable, so it cannot be sent twice; the voucher is not reloaded.
				setRefundState(4);
			}
		});
	}

	/**
	 * 设置退款状态
	 * @param orderState 0-未支付或者已使用，不需要退款   4-申请退款中  5-已退款 6-拒绝退款 99-可以申请退款
	 */
	private void setRefundState(int orderState) {
		// States 4, 5 and 6 show a grey row that cannot be clicked. State 99 shows a clickable row
		// and leaves the background as it was. State 0, and any unlisted value, hides the row.
		switch (orderState) {
			case 0:
				mllRefund.setVisibility(View.GONE);
				break;
			case 4:
				mllRefund.setVisibility(View.VISIBLE);
				mllRefund.setBackgroundColor(CommonMethod.getColor(mContext, R.color.gray));
				mtvRefund.setText("申请退款中...");
				mllRefund.setClickable(false);
				break;
			case 5:
				mllRefund.setVisibility(View.VISIBLE);
				mllRefund.setBackgroundColor(CommonMethod.getColor(mContext, R.color.gray));
				mtvRefund.setText("已退款");
				mllRefund.setClickable(false);
				break;
			case 6:
				mllRefund.setVisibility(View.VISIBLE);
				mllRefund.setBackgroundColor(CommonMethod.getColor(mContext, R.color.gray));
				mtvRefund.setText("拒绝退款");
				mllRefund.setClickable(false);
				break;
			case 99:
				mllRefund.setVisibility(View.VISIBLE);
				mtvRefund.setText("申请退款");
				mllRefund.setClickable(true);
				break;
			default:
				mllRefund.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Passes the result to EasyPermissions, which calls `onPermissionsGranted` or
		// `onPermissionsDenied` on this activity and, for code 1, calls `saveShotPic` when the
		// permission is granted.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ActivityTicket.this);
	}

	@AfterPermissionGranted(1)
	private void saveShotPic() {
		OverScrollScrollView svTick = (OverScrollScrollView) findViewById(R.id.sv_tick);
		// The scroll view is captured on the main thread; only the file write is moved to the pool
		// thread.
		final Bitmap bitmap = CommonMethod.getShotView(svTick);

		ThreadHelper.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				CommonMethod.saveBitmap(mContext, bitmap);
			}
		});
	}

	/**
	 * Left empty because the annotated `saveShotPic` already runs when request code 1 is granted.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// On denial the user is sent the same storage guidance dialog that the MIUI and pre-API-23
		// paths use.
		CommonMethod.showGetPermissionDialog(mContext, "存储权限");
	}

	private class TicketBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the one action registered in `onCreate` is handled; any other action falls
			// through without effect.
			switch (intent.getAction()) {
				case "com.mivator.jiujiugk.receive_message": {
					Message rongMsg = intent.getParcelableExtra("message");
					// Only messages from that exact sender id are handled, and messages without a
					// `message` extra are skipped.
					if (rongMsg != null && "玖玖骨科".equals(rongMsg.getSenderUserId())) {
						// The content is cast to `TextMessage`, and its extra field carries the
						// JSON that is parsed into `ModelRongMsg`.
						TextMessage textMessage = (TextMessage) rongMsg.getContent();
						final ModelRongMsg msg = new Gson().fromJson(textMessage.getExtra(), ModelRongMsg.class);
						// Type 10 updates only the ticket state label. The refund row changes only
						// when the new state is 1. An empty extra parses to null and changes nothing.
						if (msg != null && msg.getType() == 10) {
							//报名凭证的改变广播
							setTicketState(msg.getState());
						}
					}
				}
				break;
			}
		}
	}


}
