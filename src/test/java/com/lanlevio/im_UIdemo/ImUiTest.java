/*
 * Robolectric tests that start the app's screens through an AppHost and drive the UCS SDK from the
 * test side. They check the application instance and its image loader, and login with text chat
 * both ways. They check that status reports for a forced logout or a token timeout finish the chat
 * list. They also check that the core service reports a failed TCP connect, then reconnects after
 * a connectivity broadcast. Each test gets a fresh host. tearDown stops it and resets the
 * signed-in user, the SDK connection and the server switch, so no state reaches the next test.
 */
package com.lanlevio.im_UIdemo;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.ui.home.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welrato.UCSManager;
import com.welrato.data.UcsReason;
import com.welrato.listener.ILoginListener;
import com.welrato.listener.ISdkStatusListener;
import com.welrato.service.YzxIMCoreService;
import com.yzxIM.IMManager;
import com.yzxIM.data.CategoryId;
import com.yzxIM.data.db.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application class and the IM UI beside the app, on the stand-in of its SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class ImUiTest {

    private AppHost mHost;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mHost = new AppHost(null);
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mHost.stop();
        com.mivator.jiujiugk.common.CommonField.user = null;
        UCSManager.disconnect();
        UCSManager.setServerUp(true);
    }

    /** Past the 1500 ms after which the application listens to the SDK (StartupTimerTask). */
    private void waitForStartup() {
        // The extra 1000 ms beyond the 1500 ms is margin.
        mHost.pause(2500);
    }

    /** The chat list, opened from the app's main screen. */
    private Activity startIMChat() throws Exception {
        // the main screen is reached signed in (its home tab shows the user)
        com.mivator.jiujiugk.common.CommonField.user = new com.google.gson.Gson().fromJson(
                "{\"user_id\":1001,\"realname\":\"张医生\"}", com.mivator.jiujiugk.bean.ModelUser.class);
        // The user is set first because the main screen's home tab reads it. The chat list is
        // started from that activity and picked up as the next started activity.
        UCS_IMUIManager.startIMChatActivity(mHost.start(new Intent(mApp, MainActivity.class)), "1001", "张医生");
        return mHost.next();
    }

    @Test
    public void appStartsThroughItsApplicationWithTheImageLoaderSet() throws Exception {
        // The application Robolectric created must be the very object held in
        // YZXMainApplication.instance.
        assertSame(mApp, YZXMainApplication.instance);
        final Bitmap[] loaded = new Bitmap[1];
        ImageView view = new ImageView(mApp);
        ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.img_place_holder, view,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String uri, View v, Bitmap bitmap) {
                        loaded[0] = bitmap;
                    }
                });
        assertTrue("image not shown", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return loaded[0] != null;
            }
        }, 5000));
    }

    @Test
    public void chatSendsAndReceivesTextAfterConnecting() throws Exception {
        // With no user signed in, the chat screen shows the log-in-again toast and finishes
        // itself.
        Activity noUser = mHost.start(new Intent(mApp, YzxActivity.class));
        assertEquals("请重新登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(noUser.isFinishing());

        final UcsReason[] login = new UcsReason[1];
        UCS_IMUIManager.connect(UCSManager.issueToken("1001"), new ILoginListener() {
            @Override
            public void onLogin(UcsReason reason) {
                login[0] = reason;
            }
        });
        mHost.idle();
        // The login listener must have been called with reason 0 by the time the looper is idle.
        assertEquals(0, login[0].getReason());

        Activity chat = startIMChat();
        assertTrue(AppHost.visibleTexts(chat).contains("消息"));
        // Opens a personal conversation with user 2002. The next started activity is that
        // conversation screen.
        assertTrue(UCS_IMUIManager.startIMMsgActivity(chat, "1001", "张医生", "2002", "李医生", CategoryId.PERSONAL));
        Activity messages = mHost.next();
        ((EditText) messages.findViewById(R.id.et_input)).setText("明天复诊");
        messages.findViewById(R.id.btn_send).performClick();
        mHost.idle();

        ChatMessage reply = new ChatMessage();
        reply.setSenderId("2002");
        reply.setTargetId("1001");
        reply.setContent("好的");
        // A reply from 2002 to 1001 is delivered as if received. The screen must then show the
        // peer's name, the sent text and the reply.
        IMManager.deliver(reply);
        mHost.idle();
        assertTrue(AppHost.visibleTexts(messages).containsAll(Arrays.asList("李医生", "明天复诊", "好的")));
    }

    @Test
    public void forcedOfflineAndTokenTimeoutFinishAllScreens() throws Exception {
        waitForStartup();
        Activity chat = startIMChat();
        // Each status is sent with its message and must finish a freshly opened chat list. The
        // startup wait ensures the application is already listening.
        UCSManager.reportSdkStatus(300102, "kicked off");
        mHost.idle();
        assertTrue(chat.isFinishing());

        chat = startIMChat();
        UCSManager.reportSdkStatus(300103, "token timeout");
        mHost.idle();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void coreServiceReportsConnectionFailureThenSuccess() throws Exception {
        waitForStartup();
        final List<Integer> reasons = new ArrayList<>();
        IMManager.getInstance(mApp).setISdkStatusListener(new ISdkStatusListener() {
            @Override
            public void onSdkStatus(UcsReason reason) {
                reasons.add(reason.getReason());
            }
        });
        // With the server down, the next service the app asked to start must be the core service.
        // The test then creates it and sends its start command by hand.
        UCSManager.setServerUp(false);
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(YzxIMCoreService.class.getName(), started.getComponent().getClassName());
        ServiceController<YzxIMCoreService> service = Robolectric.buildService(YzxIMCoreService.class, started)
                .create().startCommand(0, 1);
        mHost.idle();
        // its connectivity receiver hears the network's sticky state at once (300605), then TCP fails
        assertEquals(Arrays.asList(300605, 300109), reasons);

        UCSManager.setServerUp(true);
        // With the server back up, a connectivity broadcast leads to a scheduled reconnect. The
        // test polls up to 6 s for 300108, then checks the full order of reasons.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("no reconnect: " + reasons, mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return reasons.contains(300108);
            }
        }, 6000));
        assertEquals(Arrays.asList(300605, 300109, 300605, 300108), reasons);

        // once destroyed, the service no longer hears the network
        service.destroy();
        // Checked by class name, since ConnectivityReceiver is package-private and cannot be
        // referenced from this package.
        for (BroadcastReceiver receiver : shadowOf(mApp).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            assertNotEquals("com.welrato.service.ConnectivityReceiver", receiver.getClass().getName());
        }
    }
}
