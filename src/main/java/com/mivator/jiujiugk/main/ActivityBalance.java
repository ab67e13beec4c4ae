/*
 * Wallet screen that shows the user's balance and a list of withdrawal records, and lets the user
 * ask for a withdrawal. onCreate wires the views and then fires two independent requests:
 * user/balance fills textView1, and withdraw/list refills the shared balances list behind
 * mAdapter. Tapping textView2 opens a managed dialog. Its confirm button posts withdraw/create
 * and, on success, asks for the balance again.
 */
package com.mivator.jiujiugk.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterBalance;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.model.ModelBalance;
import com.mivator.jiujiugk.view.common.MyDialog;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBalance extends ActivityBase {

	/**
	 * Id of the managed dialog: onCreateDialog builds the dialog once, and onPrepareDialog resets
	 * it before each showing.
	 */
	private final int Dialog_InputMoney = 0x100;
	private EditText 		editText;
	private TextView 		textView1;
	private TextView 		textView2;
	private PullToRefreshListView 	listView1;
	private List<ModelBalance> balances;
	private AdapterBalance 	mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);

		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);

		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(Dialog_InputMoney);
			}
		});

		listView1 = (PullToRefreshListView) findViewById(R.id.refreshListView1);
		listView1.setDividerDrawable(null);
		// Pull-to-refresh is switched off, so the list changes only when the reply to initData's
		// request arrives.
		listView1.setMode(PullToRefreshBase.Mode.DISABLED);

		balances = new ArrayList<ModelBalance>();
		// The adapter holds this same list object, which is why initData clears and refills it in
		// place instead of replacing it.
		mAdapter = new AdapterBalance(mContext, balances);
		listView1.setAdapter(mAdapter);

		getUserBalance();
		initData();
	}
	
	/**
	 * Gson target for the withdraw/list reply; only the items array is read, for example
	 * {"items":[...]}.
	 */
	private class ModelDataBalance{
		private List<ModelBalance> items;
	}

	private void initData() {
		String code = String.format("{\"user_id\":\"%s\"}", ""+ CommonField.user.getUser_id());
		new SimpleTextHttpResponse().excute(
				"withdraw/list",code , new SimpleTextHttpResponse.ISimpleResponseResult() {
					@Override
					public void resultSuceess(String result) {
						ModelDataBalance data = new Gson().fromJson(result, ModelDataBalance.class);
						balances.clear();
						balances.addAll(data.items);
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 获取账户余额
	 */
	private void getUserBalance() {
		String code = String.format("{\"user_id\":\"%s\"}", ""+ CommonField.user.getUser_id());
		new SimpleTextHttpResponse().excute(
				"user/balance",code, new SimpleTextHttpResponse.ISimpleResponseResult() {
					@Override
					public void resultSuceess(String result) {
						try {
							JSONObject jObj = new JSONObject(result);
							// optDouble gives NaN when "balance" is missing or not numeric, and
							// the view then shows NaN; a value of 12.5 shows as 12.50.
							double balance = jObj.optDouble("balance");
							
							textView1.setText(String.format("%.2f", balance));
						} catch (JSONException e) {
							MyLog.e(e.toString(), e);
						}
					}
				});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case Dialog_InputMoney:
			MyDialog.Builder builder = new MyDialog.Builder(mContext);
			// The root of the inflated layout is the EditText itself. It is kept in a field so the
			// confirm listener and onPrepareDialog can reach it later.
			editText = (EditText) getLayoutInflater().inflate(R.layout.dialog_input_money, null);
			builder.setTitle("请输入提现金额").setView(editText)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							applyExtract(editText.getText().toString());
						}
					})
					.setNegativeButton("取消", null);
			dialog = builder.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case Dialog_InputMoney:
			// The managed dialog is reused, so the amount typed last time is cleared each time the
			// dialog opens again.
			editText.setText("");
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}
	/**
	 * 申请提现
	 */
	private void applyExtract(String money) {
		// The typed amount goes out as a quoted JSON string, so 50 becomes "50", and its format is
		// not checked here.
		String code = String.format("{\"user_id\":\"%s\",\"amount\":%s}", ""
				+ CommonField.user.getUser_id(), JSONObject.quote(money));
		new SimpleTextHttpResponse().excute(
			"withdraw/create",	code	, new SimpleTextHttpResponse.ISimpleResponseResult() {
					@Override
					public void resultSuceess(String result) {
						CommonMethod.showToast(mContext, "提现申请已提交");
						// 提现申请成功后,向服务器请求账户余额
						getUserBalance();
					}
				});
	}
	@Override
	protected void initTitle() {
		setTitleCenterText("我的钱包");
		setTitleLeftDefaultReturn();
		setTitleRightQRCodeText();
	}
}
