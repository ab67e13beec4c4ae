/*
 * Settings screen with four on/off toggles for message receipt, sound, vibration and light, plus
 * quick replies, help, manual update check and logout. The toggles read and write boolean keys in
 * the "jiujiugk_shared" preferences file, which logout clears entirely. onClick first flips the
 * selected state of whichever view was clicked; the toggle branches then persist that new state.
 * The update check uses the Umeng update agent with a listener that is cleared in onDestroy.
 */
package com.mivator.jiujiugk.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.view.common.MyDialog;

import io.rong.imkit.RongIM;

/**
 * 设置界面
 *
 * 消息通知
 * 快捷回复
 * 检查更新
 * 帮助
 */

public class ActivitySetUserSystemSet extends ActivityBase implements View.OnClickListener {

    /**
     * Opened in onCreate; the same editor is reused for every toggle write.
     */
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private View linearLayout1;
    private View llForceUpdate;
    private TextView textView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_systemset);

        mShared = getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE);
        mEditor = mShared.edit();

        findViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener set in checkUpdate, so the agent no longer calls back into this
        // activity's context after it is destroyed.
        UmengUpdateAgent.setUpdateListener(null);
    }

    private void findViews() {
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        linearLayout1 = findViewById(R.id.linearLayout1);
        findViewById(R.id.ll_quick_reply).setOnClickListener(this);
        llForceUpdate = findViewById(R.id.ll_force_update);
        llForceUpdate.setOnClickListener(this);
        findViewById(R.id.ll_set_help).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        // Every toggle defaults to true when its key is missing. The sub-options block is shown
        // only while message receipt is on.
        boolean receive_message = mShared.getBoolean("set_receive_message", true);
        if(receive_message){
            imageView1.setSelected(true);
            linearLayout1.setVisibility(View.VISIBLE);
        }else{
            imageView1.setSelected(false);
            linearLayout1.setVisibility(View.GONE);
        }
        imageView2.setSelected(mShared.getBoolean("set_message_voice", true));
        imageView3.setSelected(mShared.getBoolean("set_message_vibrate", true));
        imageView4.setSelected(mShared.getBoolean("set_message_light", true));

        textView1 = (TextView) findViewById(R.id.textView1);
        try {
            // If the lookup fails, the label keeps whatever text the layout gave it.
            String versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
            textView1.setText("v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e(e.toString(), e);
        }
    }
    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("设置");
    }

    public void onClick(View v) {
        // Runs for every clicked view, rows and the exit button included, but only the four image
        // toggles use the result. For example, a selected imageView2 becomes unselected and
        // set_message_voice is stored as false.
        boolean flag = !v.isSelected();
        v.setSelected(flag);
        switch (v.getId()) {
            case R.id.ll_quick_reply:
                Intent intentQuickreply = new Intent(mContext, ActivityQuickReply.class);
                intentQuickreply.putExtra("no_select", 1);
                startActivity(intentQuickreply);
                break;
            case R.id.ll_force_update: // 检验更新
                checkUpdate();
                break;
            case R.id.ll_set_help:
                Intent intentWebview = new Intent(mContext, ActivityWebView.class);
                // The help page is requested with the same route, iv and code scheme as the API
                // calls: the user id is encrypted under a fresh IV and both values go into the
                // query string.
                String iv = CommonMethod.getKeyIV();
                String code = String.format("{\"user_id\":\"%s\"}", (CommonField.user.getUser_id() + ""));
                code = ThreeDESUtil.des3EncodeCBC(iv, code);
                String url = String.format("%s?r=%s&iv=%s&code=%s", "http://app.example/index.php", "sitenew/index", iv, code);
                intentWebview.putExtra("url", url);
                startActivity(intentWebview);
                break;
            case R.id.btn_exit: // 退出登录
                logoutUser();
                break;

            case R.id.imageView1:
                // Hiding the block when receipt is switched off keeps the sub-options out of view
                // while they have no effect on display.
                if (flag) {
                    linearLayout1.setVisibility(View.VISIBLE);
                } else {
                    linearLayout1.setVisibility(View.GONE);
                }
                // commit writes synchronously, so the stored value matches the toggle before the
                // click handler returns.
                mEditor.putBoolean("set_receive_message", flag).commit();
                break;
            case R.id.imageView2:
                mEditor.putBoolean("set_message_voice", flag).commit();
                break;
            case R.id.imageView3:
                mEditor.putBoolean("set_message_vibrate", flag).commit();
                break;
            case R.id.imageView4:
                mEditor.putBoolean("set_message_light", flag).commit();
                break;

            default:
                break;
        }
    }

    /* 显示注销框 */
    private void logoutUser() {
        MyDialog.Builder builder = new MyDialog.Builder(mContext);
        builder.setTitle("提示")
                .setMsg("确定退出？").setMsgTextSize(20)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, the cached user is cleared, the RongIM session ends and
                        // every key in the shared file is wiped, toggle settings included.
                        // CLEAR_TASK together with NEW_TASK then starts the login screen as the
                        // only activity in a fresh task.
                        finish();
                        CommonField.user = null;
                        RongIM.getInstance().logout();
                        SharedPreferences globalSp = getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE);
                        globalSp.edit().clear().commit();
                        Intent intent = new Intent(mContext, ActivityLogin.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                }).setNegativeButton("取消", null);
        builder.create().dismiss();
        builder.create().show();
    }

    private void checkUpdate() {
        // Auto popup is turned off so the listener decides what to show. Status 0 opens the update
        // dialog, 1 and 3 show toasts, and any other status is ignored.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                        break;
                    case 1: // has no update
                        CommonMethod.showToast(mContext, "您已经是最新版本");
                        break;
                    case 3: // time out
                        CommonMethod.showToast(mContext, "请求超时，请稍后再试");
                        break;
                }
            }
        });
        // Starts the check; the outcome arrives asynchronously in the listener set above.
        UmengUpdateAgent.update(mContext);
    }
}
