/*
 * Runs the personal center screen, where each tappable row opens another screen, starts a share,
 * or asks to log out. Clicks go through onClick, which mostly starts activities. One row encrypts
 * the user id into a web page URL, one fetches share data from the server, and one shows the
 * logout dialog through showDialog and onCreateDialog. All of them read the global
 * CommonField.user, which logout sets to null. A receiver registered for this activity's lifetime
 * refreshes the avatar and name when other screens broadcast changes.
 */
package com.mivator.jiujiugk.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.activity.ActivityVideoCenter;
import com.mivator.jiujiugk.main.activity.Activity_NewMain;
import com.mivator.jiujiugk.main.activity.Activity_PolyvList;
import com.mivator.jiujiugk.main.activity.Activity_Test;
import com.mivator.jiujiugk.model.ModelShare;

import io.rong.imkit.RongIM;

public class ActivityUserCenter extends ActivityBase implements View.OnClickListener {

	private ImageView imageView1;
	private TextView textView1;
	
	/**
	 * Id passed to showDialog and matched in onCreateDialog; Android builds the dialog once for an
	 * id and then reuses it.
	 */
	private final int DialogLogout = 0x101;
	
	/**
	 * Created and registered in onCreate, unregistered in onDestroy; the two must stay paired or
	 * the receiver leaks past the activity.
	 */
	private MyBroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		findViews();
		// Registered after findViews so imageView1 and textView1 are already set when a broadcast
		// arrives.
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.change_avatar");
		filter.addAction("com.mivator.jiujiugk.change_user_name");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no broadcast reaches views of a destroyed
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the exit animation replaces the default; 0 means no
		// animation for the screen shown beneath.
		this.overridePendingTransition(0, R.anim.slide_left_out);
	}
	
	private void findViews() {
		findViewById(R.id.linearLayout2).setOnClickListener(this);
		findViewById(R.id.linearLayout3).setOnClickListener(this);
		findViewById(R.id.linearLayout4).setOnClickListener(this);
		findViewById(R.id.linearLayout5).setOnClickListener(this);
		findViewById(R.id.linearLayout6).setOnClickListener(this);
		findViewById(R.id.linearLayout7).setOnClickListener(this);
		findViewById(R.id.linearLayout8).setOnClickListener(this);
		findViewById(R.id.linearLayout9).setOnClickListener(this);
		findViewById(R.id.linearLayout10).setOnClickListener(this);
		findViewById(R.id.linearLayout11).setOnClickListener(this);
		findViewById(R.id.linearLayout12).setOnClickListener(this);
		findViewById(R.id.ll_authenticate).setOnClickListener(this);
		findViewById(R.id.ll_video).setOnClickListener(this);
		findViewById(R.id.ll_home).setOnClickListener(this);
		findViewById(R.id.ll_polyv_video).setOnClickListener(this);
		findViewById(R.id.ll_zdss).setOnClickListener(this);
		findViewById(R.id.ll_newhome).setOnClickListener(this);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
        // The flag is static and only set by the network-state receiver, so it reads false until
        // that receiver first runs; while false the avatar loads from the local file path wrapped
        // in the file scheme, otherwise from the user's remote avatar URL.
        if(!BroadcastRecieverNetState.isNetConnect) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(CommonMethod.getUserAvatarPath(this)), imageView1);
        }else {
            ImageLoader.getInstance().displayImage(CommonField.user.getAvatar(), imageView1);
        }

		textView1 = (TextView) findViewById(R.id.textView1);
		// CommonField.user must be non-null here, as in most handlers below.
		textView1.setText(CommonField.user.getRealname());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout2: {
			Intent intent = new Intent(mContext, ActivitySetCharge.class);
			startActivity(intent);
		} break;
		case R.id.linearLayout3: {
			Intent intent = new Intent(mContext, ActivitySetUserBaseInfo.class);
			startActivity(intent);
		} break;
		case R.id.linearLayout4: {
			Intent intent = new Intent(mContext, ActivityWebView.class);
		        // The value from getKeyIV is used twice: as the 3DES key and as the plain iv query
		        // parameter, so the server gets both the key and the encrypted code.
		        String key = CommonMethod.getKeyIV();
		        // The id is concatenated with "" and placed in %s, so it is sent as a quoted
		        // string; user id 42 gives {"user_id":"42"}.
		        String user = String.format("{\"user_id\":\"%s\"}", CommonField.user.getUser_id() + "");
		        String des = ThreeDESUtil.des3EncodeCBC(key, user);

		        // Produces index.php?r=sitenew/index&iv=KEY&code=CIPHER; ActivityWebView looks for
		        // "sitenew/index" in this URL to show its call button.
		        String url = String.format("%s?r=%s&iv=%s&code=%s", "http://app.example-clinic.example/index.php", "sitenew/index",key,des);
		        intent.putExtra("url", url);
			startActivity(intent);
		} break;
		case R.id.linearLayout5: {
			Intent intent = new Intent(mContext, ActivityHistoryConsultation.class);
			startActivity(intent);
		} break;
		case R.id.linearLayout6: {
			Intent intent = new Intent(mContext, ActivityBalance.class);
			startActivity(intent);
		} break;
		case R.id.linearLayout7: {
			Intent intent = new Intent(mContext, ActivitySetUserSystemSet.class);
			startActivity(intent);
		} break;
		case R.id.linearLayout8: {
			share();
		} break;
		case R.id.linearLayout9: {
			showDialog(DialogLogout);
		} break;
		case R.id.linearLayout10: {
			Intent intent = new Intent(mContext, ActivitySetSignature.class);
			startActivity(intent);
		} break;
		case R.id.linearLayout11: {
			Intent intent = new Intent(mContext, ActivityQuickReply.class);
			intent.putExtra("no_select", 1);
			startActivity(intent);
		} break;
		case R.id.ll_authenticate:
			Intent intentAu = new Intent(mContext, ActivityPhysicianAuthenticate.class);
			startActivity(intentAu);
			break;
		case R.id.linearLayout12: {
			Intent intent = new Intent(mContext, ActivityWebView.class);
			// ActivityWebView.ExtraUrl holds "url", the same key the row above writes as a
			// literal.
			intent.putExtra(ActivityWebView.ExtraUrl, "http://app.example-clinic.example/index.php?r=help/guide");
			startActivity(intent);
		} break;
		case R.id.ll_video:
			Intent intentVi = new Intent(mContext, ActivityVideoCenter.class);
			startActivity(intentVi);
			break;
		case R.id.ll_polyv_video:
			Intent intent = new Intent(mContext, Activity_PolyvList.class);
			startActivity(intent);
			break;
		case R.id.ll_home:
			Intent intentH = new Intent(mContext, ActivityMain.class);
			startActivity(intentH);
			break;
		case R.id.ll_newhome:
			Intent intentHN = new Intent(mContext, Activity_NewMain.class);
			startActivity(intentHN);
			break;
		case R.id.ll_zdss: {
			Intent homeIntent = new Intent(mContext, Activity_Test.class);
			startActivity(homeIntent);
			break;
		}
		default:
			break;
		}
	}
	
	private void share() {
		SimpleTextHttpResponse shareHttp = new SimpleTextHttpResponse();
		// Here the id goes in through %d with no quotes, unlike the web page row; user 42 sends
		// {"user_id":42}.
		shareHttp.excute("share/info", 
				String.format("{\"user_id\":%d}", CommonField.user.getUser_id()), 
				new SimpleTextHttpResponse.ISimpleResponseResult() {
					
					@Override
					public void resultSuceess(String result) {
						// Only the success callback is overridden; the JSON reply is mapped onto
						// ModelShare, whose url, title and img fields feed the system share.
						ModelShare shareInfo = new Gson().fromJson(result, ModelShare.class);
						CommonMethod.share(ActivityUserCenter.this, shareInfo.url, shareInfo.title, shareInfo.img);
					}
				});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DialogLogout:
			dialog = logoutUser();
			break;
		default:
			// Ids this class does not know go to the base class.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Builds the logout confirmation; the negative button has a null listener, so tapping it only
	 * dismisses the dialog.
	 */
	private Dialog logoutUser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确定退出？")
.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logout order: close this screen, clear the global user, log out of the
						// RongIM chat session, then wipe the "jiujiugk_shared" preferences, which
						// also hold the notification settings and ids used by
						// BroadcastReceiverMessage.
						finish();
						CommonField.user = null;
						RongIM.getInstance().logout();
						// commit writes synchronously, so the preferences are empty before the
						// login screen starts.
						getSharedPreferences("jiujiugk_shared", MODE_PRIVATE).edit().clear().commit();
						
						Intent intent = new Intent(mContext, ActivityLogin.class);
						// CLEAR_TASK only works together with NEW_TASK; together they drop the
						// whole back stack, so Back from login cannot return to screens of the
						// logged-out user.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}).setNegativeButton("取消", null);
		builder.create().dismiss();
		return builder.create();
	}
	
	@Override
	protected void initTitle() {
		setTitleCenterText("个人中心");
		setTitleLeftDefaultReturn();
		setTitleRightQRCodeText();
	}
	
	/**
	 * The avatar action carries the new image URL in "img_url"; the name action carries no data,
	 * so the name is re-read from CommonField.user, which the sender must already have updated.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			if ("com.mivator.jiujiugk.change_avatar".equals(act)) {
				ImageLoader.getInstance().displayImage(intent.getStringExtra("img_url"), imageView1);
			} else if ("com.mivator.jiujiugk.change_user_name".equals(act)) {
				textView1.setText(CommonField.user.getRealname());
			}
		}
	}
}
