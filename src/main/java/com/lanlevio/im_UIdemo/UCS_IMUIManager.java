/*
 * A facade over the SDK for the chat UI. init must run first: it stores the context and creates
 * the inflater, notification manager, image cache and initializer, and schedules a delayed task.
 * addSdkListener registers the singleton so that onSdkStatus receives SDK status, which it
 * forwards to the login-status handler as message codes. Static helpers pass connect and
 * disconnect to UCSManager, set action-bar styles, prepare contacts and notification flags, and
 * open screens after saving the local user. Screens record themselves in a shared activity list so
 * clearStack can finish them all.
 */
package com.lanlevio.im_UIdemo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;

import com.lanlevio.im_UIdemo.init.ImUiInitializer;
import com.lanlevio.im_UIdemo.settings.ConversationRecorder;
import com.lanlevio.im_UIdemo.settings.NotificationSettings;
import com.lanlevio.im_UIdemo.contact.CharacterParser;
import com.lanlevio.model.ActionBarConfig;
import com.lanlevio.model.SortModel;
import com.lanlevio.tools.ContactTools;
import com.lanlevio.tools.ImgCache;
import com.yzxIM.IMManager;
import com.yzxIM.data.CategoryId;
import com.yzxIM.data.db.ConversationInfo;
import com.welrato.UCSManager;
import com.welrato.data.UcsReason;
import com.welrato.listener.ILoginListener;
import com.welrato.listener.ISdkStatusListener;
import com.welrato.tools.CustomLog;
import com.welrato.tools.StringUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Implements ISdkStatusListener so the single instance can be passed to setISdkStatusListener,
 * which routes SDK status changes into onSdkStatus.
 */
public class UCS_IMUIManager implements ISdkStatusListener {
	private static UCS_IMUIManager instance = null;
	private Handler handler;
	/**
	 * Open screens in the order they were added; putActivity does no duplicate check, so the same
	 * activity can appear twice.
	 */
	private static List activityStack = new LinkedList();
	private static CharacterParser characterParser = CharacterParser.getInstance();
	/**
	 * Static and public, so it is shared across all screens; nothing in this class assigns it.
	 */
	public static Context curActivity;
	/**
	 * Stays null until init runs.
	 */
	public static NotificationManager nm;
	/**
	 * Message codes posted to the login-status handler by onSdkStatus, one for each handled status
	 * code.
	 */
	public static final int YZX_LOGIN_OUT = 200;
	public static final int YZX_LOGIN_TIME_OUT = 202;
	/**
	 * Set by init from the application context and shared statically, so it is null before init.
	 */
	static LayoutInflater inflater;
	public Context context;

	/**
	 * 
	 * UCS UI向外部提供接口类型
	 * 
	 */
	public static enum UiType {
		/** 聊天列表 */
		IMChatList,
		/** 单聊消息界面 */
		IMMessage,
		/** 通讯录界面 */
		IMFriendList,
		/** 个人信息界面 */
		IMPersonInfo,
		/** 讨论组信息界面 */
		IMDiscussionInfo,
		/** 聊天背景界面 */
		IMMSGBackGroud,
		/** 背景选择界面 */
		IMSelBackGroud
	};

	private UCS_IMUIManager() {
		this.handler = new LoginStatusHandler(this);
	}

	/**
	 * Lazy creation with no locking: the first call builds the instance and its handler, and later
	 * calls return that same object.
	 */
	public static UCS_IMUIManager getInstance() {
		if (instance == null)
			instance = new UCS_IMUIManager();
		return instance;
	}

	/**
	 * 增加界面
	 * 
	 * @param activity
	 */
	public static void putActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 移除一个指定的Activity
	 * 
	 * @param activity
	 */
	public static void removeActivity(Activity activity) {
		// List.remove(Object) removes only the first match, so an activity added twice still
		// leaves one entry.
		if (activityStack.contains(activity)) {
			activityStack.remove(activity);
		}
	}

	/**
	 * 清空栈
	 */
	public static void clearStack() {
		// Walks by index without removing anything, so finishing an activity does not shift the
		// entries still to be visited.
		for (int i = 0; i < activityStack.size(); i++) {

			Activity activity = (Activity) activityStack.get(i);
			// Message screens get release() before finish(), so they can free their own resources
			// first.
			if (activity instanceof IMMessageActivity) {
				((IMMessageActivity) activity).release();
			}
			activity.finish();
		}
		// Emptied only after every entry is finished, so the list is empty when the method
		// returns.
		activityStack.clear();

	}

	/**
	 * 初始化UCS SDK接口
	 * 
	 * @param context
	 *            应用程序的上下文
	 */
	public void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		UCSManager.init(context);
		IMManager.getInstance(context);
		// Runs DelayedInitTask once, 1500 ms later, on the Timer's background thread, while the
		// rest of init continues without waiting.
		new Timer().schedule(new DelayedInitTask(this, context), 1500L);
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		ImgCache.getInstance().init(context);
		ImUiInitializer.getInstance().init(context);
	}

	/**
	 * 注册SDK状态监听
	 * 
	 * @param context
	 */
	public void addSdkListener(Context context) {
		// Must be called for onSdkStatus to receive anything; init does not register the listener.
		IMManager.getInstance(context).setISdkStatusListener(this);
	}

	/**
	 * 连接UCS服务器,该操作是异步操作
	 * 
	 * @param token
	 * @param listener
	 */
	public static void connect(String token,
			ILoginListener listener) {
		// Returns at once; the login result comes back only through the listener.
		UCSManager.connect(token, listener);
	}

	/**
	 * 连接UCS服务器,该操作是异步操作
	 * 
	 * @param account
	 * @param accountPassword
	 * @param userId
	 * @param userPassword
	 * @param listener
	 */
	public static void connect(String account, String accountPassword,
			String userId, String userPassword,
			ILoginListener listener) {
		UCSManager.connect(account, accountPassword, userId,
				userPassword, listener);
	}

	/**
	 * 断开与UCS服务器的连接
	 */
	public static void disconnect() {
		UCSManager.disconnect();
	}

	/** SDK状态回调，处理强制下线和token超时 **/
	@Override
	public void onSdkStatus(UcsReason reason) {

		CustomLog.d("UCS_IMUIManager error code = "
				+ reason.getReason() + ",msg = "
				+ reason.getMsg());

		// The first code posts YZX_LOGIN_OUT and the second posts YZX_LOGIN_TIME_OUT; both then
		// disconnect. Any other code is only logged.
		if (reason.getReason() == 300102) {
			CustomLog.i("收到服务器强制下线通知");
			// The message is queued before disconnect(), so the handler processes it later on its
			// own thread, after the connection is already closed.
			this.handler.sendEmptyMessage(YZX_LOGIN_OUT);
			UCSManager.disconnect();
		} else if (reason.getReason() == 300103) {
			CustomLog.i("token超时,请重新登录");
			this.handler.sendEmptyMessage(YZX_LOGIN_TIME_OUT);
			UCSManager.disconnect();
		}
	}

	/**
	 * 设置指定界面的ActionBar样式
	 * 
	 * @param uiType
	 *            要设置的界面
	 * @param actionBarConfig
	 *            样式配置
	 */
	public static void setActionBarStyle(UiType uiType,
			ActionBarConfig actionBarConfig) {

		// Each case stores the config through a static setter on the matching activity class, so
		// it applies to screens of that type.
		switch (uiType) {
		case IMChatList: // 聊天列表
			IMChatActivity.setActionBarConfig(actionBarConfig);
			break;
		case IMMessage: // 单聊消息界面
			IMMessageActivity.setActionBarConfig(actionBarConfig);
			break;
		case IMFriendList: // 通讯录界面
			IMFriendListActivity.setActionBarConfig(actionBarConfig);
			break;
		case IMPersonInfo: // 个人信息界面
			IMMessageInfoActivity.setActionBarConfig(actionBarConfig);
			break;
		case IMDiscussionInfo: // 讨论组信息界面
			IMDiscussInfoActivity.setActionBarConfig(actionBarConfig);
			break;
		case IMMSGBackGroud: // 聊天背景
			IMMessageBgActivity.setActionBarConfig(actionBarConfig);
			break;
		case IMSelBackGroud: // 背景选择
			IMSelectBgActivity.setActionBarConfig(actionBarConfig);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置通讯录联系人，并按名称拼音首字母生成排序字母
	 * 
	 * @param contacts
	 */
	public static void setFriendListContacts(List contacts) {
		// Entries with an empty name or id are skipped without change but stay in the list handed
		// to ContactTools.
		for (int i = 0; i < contacts.size(); i++) {
			String name = ((SortModel) contacts.get(i)).getName();
			String id = ((SortModel) contacts.get(i)).getId();
			if ((!StringUtils.isEmpty(name)) && (!StringUtils.isEmpty(id))) {
				SortModel sortModel = (SortModel) contacts.get(i);
				if (sortModel != null) {
					String pinyin = characterParser.getSelling(sortModel
							.getName());
					// The first character of the pinyin, upper-cased: if getSelling returned
					// "zhangsan" the letter is "Z"; a result starting with "3" gives "#".
					String letter = pinyin.substring(0, 1).toUpperCase();
					if (letter.matches("[A-Z]")) {

						sortModel.setSortLetters(letter.toUpperCase());
					} else {
						sortModel.setSortLetters("#");
					}
				}
			}
		}
		// Stores the whole list, including the skipped entries.
		ContactTools.setContactsList(contacts);
	}

	/**
	 * 设置通知消息的状态
	 * 
	 * @param context
	 * @param enabled
	 *            true:全接收 false:都不接收
	 */
	public static void setMsgNotification(Context context,
			boolean enabled) {
		// A null context only logs an error; no setting changes.
		if (context == null) {
			CustomLog.e("setMsgNotification 参数错误!!!");
		} else {
			NotificationSettings settings = new NotificationSettings(
					context.getApplicationContext());
			// The same flag drives sound, vibration and notifications, so all three are either on
			// or off.
			settings.setSoundEnabled(enabled);
			settings.setVibrateEnabled(enabled);
			settings.setNotificationEnabled(enabled);
		}
	}

	/**
	 * 跳转到聊天列表界面
	 * 
	 * @param context
	 * @param localUser
	 *            本地用户账号
	 * @param myName
	 *            本地用户昵称
	 */
	public static void startIMChatActivity(Context context,
			String localUser, String myName) {
		// Invalid arguments only log an error; no screen is started.
		if ((context == null) || (StringUtils.isEmpty(localUser))) {
			CustomLog.e("startIMChatActivity 参数错误!!!");
		}

		else {

			// An empty nickname is saved as "", while startIMMsgActivity uses "我" instead.
			if (StringUtils.isEmpty(myName))
				myName = "";
			Intent intent = new Intent(context, IMChatActivity.class);
			intent.putExtra("mLocalUser", localUser);
			// Saved under the application context before startActivity, so the stored user is
			// already in place when the chat list opens.
			ConversationRecorder.saveLocalUser(context.getApplicationContext(),
					localUser, myName);
			context.startActivity(intent);
		}
	}

	/**
	 * 跳转到通讯录界面
	 * 
	 * @param context
	 * @param localUser
	 *            本地用户账号
	 * @param myName
	 *            本地用户昵称
	 */
	public static void startIMFriendListActivity(Context context,
			String localUser, String myName) {
		if ((context == null) || (StringUtils.isEmpty(localUser))) {
			CustomLog.e("startIMFriendListActivity 参数错误!!!");
		} else {
			if (StringUtils.isEmpty(myName))
				myName = "";
			ConversationRecorder.saveLocalUser(context.getApplicationContext(),
					localUser, myName);
			// 跳转到通讯录界面
			Intent intent = new Intent(context,
					IMFriendListActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 跳转到聊天界面
	 * 
	 * @param context
	 * @param localUser
	 *            本地用户账号
	 * @param myName
	 *            本地用户昵称
	 * @param targetId
	 *            聊天对象 id
	 * @param targetName
	 *            该聊天对象在本地的备注名，可以为空
	 * @param categoryId
	 *            会话类型
	 * @return 参数有效并已启动界面时返回true
	 */
	public static boolean startIMMsgActivity(Context context,
			String localUser, String myName, String targetId,
			String targetName, CategoryId categoryId) {

		// Stays false on every rejected-argument path; it becomes true only after startActivity is
		// called.
		boolean success = false;
		if ((context == null) || (StringUtils.isEmpty(targetId))
				|| (StringUtils.isEmpty(localUser))) {
			CustomLog.e("startIMMessagaeActivityFromContact 参数错误!!!");

		} else {
			Intent intent = new Intent(context,
					IMMessageActivity.class);
			ConversationInfo info = new ConversationInfo();
			info.setTargetId(targetId);
			// Stored as the enum's ordinal int. categoryId is not checked like the strings, so
			// callers must pass a non-null value.
			info.setCategoryId(categoryId.ordinal());
			// With no remark name the title falls back to the id: targetId "1001" with an empty
			// targetName gives the title "1001".
			if (StringUtils.isEmpty(targetName)) {
				info.setConversationTitle(targetId);
			} else {
				info.setConversationTitle(targetName);
			}

			if (StringUtils.isEmpty(myName))
				myName = "我";
			ConversationRecorder.saveLocalUser(context.getApplicationContext(),
					localUser, myName);
			// The whole ConversationInfo travels in the intent under the "conversation" key; only
			// the local user goes through ConversationRecorder.
			intent.putExtra("conversation", info);
			context.startActivity(intent);

			success = true;
		}

		return success;
	}

}
