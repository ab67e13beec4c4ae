/*
 * Base screen that registers with one of two activity registries, chosen by whether the UI manager
 * has a context, and removes itself from the registry when destroyed. If no user name is stored,
 * it shows a toast asking the user to log in again and closes.
 */
package com.lanlevio.im_UIdemo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanlevio.im_UIdemo.settings.ConversationRecorder;

public class YzxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UCS_IMUIManager.getInstance().context != null) {
            UCS_IMUIManager.putActivity(this);
        } else {
            YZXMainApplication.instance.addActivity(this);
        }
        String username = ConversationRecorder.getUserName(this);
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, "请重新登录!", Toast.LENGTH_SHORT).show();
            finish();
        }
        System.out.println("创建Activity onDestroy()");
    }

    @Override
    protected void onDestroy() {
        if (UCS_IMUIManager.getInstance().context != null) {
            UCS_IMUIManager.removeActivity(this);
        } else {
            YZXMainApplication.instance.removeActivity(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, it is recorded as the current one in the
        // registry that is in use.
        if (UCS_IMUIManager.getInstance().context != null) {
            UCS_IMUIManager.curActivity = this;
        } else {
            YZXMainApplication.currentContext = this;
        }
    }
}
