/*
 * Help center screen that fetches the help list on a pooled background thread, hands it to the
 * main thread through a Handler and shows it in a vertical RecyclerView. Tapping an entry opens
 * its page in a web view. The title's phone icon shows a confirmation dialog. Confirming sends an
 * encrypted call request for the signed-in user and shows the server's reply. A failed request or
 * an unusable response ends in a toast.
 */
package com.mivator.jiujiugk.main.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.Adapter_HelpCenter;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreadHelper;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.URLConnectionUtil;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.model.ModelHelp;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.view.common.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 帮助中心
 */
public class ActivityHelpCenter extends ActivityBase {
	/**
	 * Full URL of the help list request, built from the shared domain name.
	 */
	private final String BASE_HELP_PATH = CommonField.BaseDomainName + "/api/list_help.php";

	private RecyclerView mRV_help;
	private Adapter_HelpCenter mAdapter;
	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place so the adapter
	 * keeps the same reference.
	 */
	private ArrayList<ModelHelp> mHelpList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		initView();
		loadData();
	}

	private void initView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRV_help = (RecyclerView) findViewById(R.id.rv_help);
		mRV_help.setLayoutManager(layoutManager);

		mHelpList = new ArrayList<ModelHelp>();
		mAdapter = new Adapter_HelpCenter(this, mHelpList);
		mAdapter.setOnItemClickListener(new Adapter_HelpCenter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// position indexes mHelpList, which is the same list the adapter displays.
				ModelHelp modelHelp = mHelpList.get(position);
				Intent intent = new Intent(ActivityHelpCenter.this, ActivityWebView.class);
				intent.putExtra("url", modelHelp.getNrurl());
				startActivity(intent);
			}
		});
		mRV_help.setAdapter(mAdapter);
	}

	private void loadData() {
		// The request runs on the shared thread pool. Its callbacks only post messages, and
		// mHandler makes the UI changes on the main thread.
		ThreadHelper.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				URLConnectionUtil.get(BASE_HELP_PATH, new URLConnectionUtil.RequestHandler() {

					@Override
					public void OnSuccess(int statusCode, String response) {
						ModelListHelp listHelp = new Gson().fromJson(response, ModelListHelp.class);
						// Covers a body that Gson turns into null, such as an empty one, and a
						// body without a help array. Both report failure as message 1.
						if (listHelp == null || listHelp.getHelp() == null) {
							mHandler.sendEmptyMessage(1);
						} else {
							mHandler.obtainMessage(0, listHelp.getHelp()).sendToTarget();
						}
					}

					@Override
					public void OnError(int statusCode, String response) {
						mHandler.sendEmptyMessage(1);
					}
				});
			}
		});
	}

	@Override
	protected void initTitle() {
		setTitleCenterText("帮助中心");
		setTitleLeftDefaultReturn();
		setTitleRightImage(R.drawable.icon_title_tel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DialogCall);
			}
		});
	}

	/**
	 * Dialog id for the call confirmation. Android keeps and reuses dialogs created through
	 * showDialog per id, so the phone number in the text is read when the dialog is first shown.
	 */
	private final int DialogCall = 0x1235;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (DialogCall == id) {
			dialog = new MyDialog.Builder(mContext).setTitle("提示").setMsg(String.format("确认拨打后，您很快会收到示例医疗的电话，来电号码:%s，敬请留意接听", CommonField.user.getService_phone_no()))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> params = new HashMap<>();
							params.put("r", "call/service");
							String iv = CommonMethod.getKeyIV();
							// The user id is formatted into a one-field JSON object, for user 17
							// {"from_user_id":17}. It is then encrypted with the generated iv, and
							// both iv and cipher text are sent.
							String jsonString = String.format("{\"from_user_id\":%d}", CommonField.user.getUser_id());
							String code = ThreeDESUtil.des3EncodeCBC(iv, jsonString);
							params.put("iv", iv);
							params.put("code", code);

							HttpUtil.get(params, new MyTextHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, String responseString) {
									super.onSuccess(statusCode, headers, responseString);
									ModelJsonEncode json = CommonMethod.getJsonEncode(responseString);
									// The server's message is shown in a plain alert, whatever it
									// says.
									new AlertDialog.Builder(mContext).setTitle("提示").setMessage(json.getMsg()).show();
								}
							});
						}
					}).setNegativeButton("取消", null).create();

		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private class ModelListHelp {
		/**
		 * Named to match the help key that Gson reads from the response.
		 */
		private ArrayList<ModelHelp> help;

		public ArrayList<ModelHelp> getHelp() {
			return help;
		}

		public void setHelp(ArrayList<ModelHelp> help) {
			this.help = help;
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. Message 0 carries
	 * the new list and message 1 means the load failed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mHelpList.clear();
				mHelpList.addAll((ArrayList<ModelHelp>) msg.obj);
				mAdapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				CommonMethod.showToast(ActivityHelpCenter.this, "获取网络数据失败");
			}
		}
	};
}
