/*
 * Tests, under Robolectric, what the app does with push traffic. A broadcast on the
 * receive-message action posts a notification, and firing that notification's content intent
 * updates rows in mHost.api's store and starts a screen. setUp seeds the store and signs in user 7
 * through the static CommonField.user. tearDown stops the host and resets that user and both
 * unread counters, because CommonField's statics outlive a single test. Every broadcast is
 * followed by mHost.idle() so its receivers have run before anything is asserted; two further
 * tests send JPush's own broadcasts directly.
 */
package com.mivator.jiujiugk.jpush;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.ui.common.ActivityCommentMeList;
import com.mivator.jiujiugk.ui.common.ActivitySystemMessageList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.service.JPushMessageReceiver;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: a system message's notification and its click (NotificationClickReceiver), and the
 * JPush receivers declared in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Push row 5 starts with is_open 0. The two replies to user 7 sit on posts 31 and 32 and have
     * no is_read field at all, so has("is_read") alone shows whether a click marked a reply.
     */
    private static final String SEED = "{"
            + "\"push\":[{\"id\":5,\"user_id\":7,\"type\":0,\"title\":\"系统公告\",\"is_open\":0}],"
            + "\"comment_reply\":[{\"id\":9,\"by_id\":7,\"post_id\":31,\"issuer\":\"李主任\",\"content\":\"同意\"},"
            + "{\"id\":10,\"by_id\":7,\"post_id\":32,\"issuer\":\"王医生\",\"content\":\"另一帖\"}]}";

    private AppHost mHost;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // User 7 matches by_id on both replies, so the post-31 click has a signed-in user to mark
        // replies for.
        CommonField.user = new Gson().fromJson("{\"user_id\":7,\"realname\":\"张医生\"}", ModelUser.class);
        mHost = new AppHost(SEED);
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
        // The receive path can raise these static counters; zeroing them stops one test's unread
        // counts from carrying into the next.
        CommonField.UnreadMsgCountSystem = 0;
        CommonField.UnreadMsgCountComment = 0;
    }

    /**
     * Idling after the broadcast lets the receiver post its notification before click() looks it
     * up by id.
     */
    private void receive(String extra) {
        receive(mApp, extra);
        mHost.idle();
    }

    /** A system message from "玖玖骨科" as the Rong receive listener broadcasts it. */
    public static void receive(Context context, String extra) {
        TextMessage text = TextMessage.obtain("内容");
        text.setExtra(extra);
        // The notifications are later found by the extra's id (5, 31, 32), so the id inside the
        // JSON extra also serves as the notification id.
        Message message = Message.obtain("7", Conversation.ConversationType.PRIVATE, text);
        message.setSenderUserId("玖玖骨科");
        // setPackage limits delivery to this application's own receivers.
        context.sendBroadcast(new Intent("com.mivator.jiujiugk.receive_message").setPackage(context.getPackageName())
                .putExtra("message", message));
    }

    /** Clicks the notification with this id; answers the screen that the click started. */
    private Intent click(int id) throws Exception {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the PendingIntent acts as a tap. If no notification was posted under that id,
        // getNotification yields null and the test fails here with a NullPointerException.
        shadowOf(manager).getNotification(id).contentIntent.send();
        mHost.idle();
        // idle runs what the click broadcast; settle follows so the requests the click made have
        // finished before the store and the started activity are read.
        mHost.settle();
        // This call takes the next entry off the started-activity queue, so each click returns
        // only the screen it started itself, or null if it started none.
        return shadowOf(mApp).getNextStartedActivity();
    }

    private int field(String collection, long id, String name) {
        // Finds the row whose "id" equals the given id as a string and reads one field as an int.
        // For example, field("push", 5, "is_open") reads 1 after the first click, up from the
        // seeded 0.
        return mHost.api.store().find(collection, "id", "" + id).get(name).getAsInt();
    }

    @Test
    public void notificationClickOpensTheScreenOfItsMessage() throws Exception {
        // A notice: its click counts it opened (push/openadd) and opens the system messages.
        receive("{\"id\":5,\"type\":0,\"title\":\"系统公告\"}");
        Intent opened = click(5);
        assertEquals(ActivitySystemMessageList.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, field("push", 5, "is_open"));

        // A reply to my comment: its click marks that post's replies read and opens comments on me.
        receive("{\"id\":31,\"type\":11,\"title\":\"评论被回复\"}");
        opened = click(31);
        assertEquals(ActivityCommentMeList.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, field("comment_reply", 9, "is_read"));
        // Reply 10 belongs to post 32, so the post-31 click must leave it without is_read.
        assertFalse(mHost.api.store().find("comment_reply", "id", "10").has("is_read"));

        // One received while signed in and clicked after signing out: it opens comments on me, and
        // with no user to mark them for, that post's replies stay unread.
        receive("{\"id\":32,\"type\":11,\"title\":\"评论被回复\"}");
        // The notification was posted while user 7 was signed in; the user is cleared only
        // afterwards, so the click runs with nobody signed in.
        CommonField.user = null;
        opened = click(32);
        assertEquals(ActivityCommentMeList.class.getName(), opened.getComponent().getClassName());
        assertFalse(mHost.api.store().find("comment_reply", "id", "10").has("is_read"));
    }

    @Test
    public void jpushTagAndAliasResultsAreKeptOnlyOnSuccess() {
        // First comes a tag result with a non-zero error code, which must leave no jpush_set_tag
        // key at all.
        Intent tag = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(mApp.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_OPERATION, "tag").putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, 6002);
        mApp.sendBroadcast(tag);
        mHost.idle();
        assertFalse(SPUtils.getSP(mApp).contains("jpush_set_tag"));

        // putExtra changes the same intent to code 0. The alias result is a copy of it with only
        // the operation swapped, so both results go out before a single idle.
        mApp.sendBroadcast(tag.putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, 0));
        mApp.sendBroadcast(new Intent(tag).putExtra(JPushMessageReceiver.EXTRA_OPERATION, "alias"));
        mHost.idle();
        assertTrue(SPUtils.getSP(mApp).getBoolean("jpush_set_tag", false));
        assertTrue(SPUtils.getSP(mApp).getBoolean("jpush_set_alias", false));
    }

    @Test
    public void jpushNotificationOpenedLogsItsExtraAndOpensNothing() {
        mApp.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(mApp.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"type\":0}"));
        mHost.idle();
        boolean logged = false;
        // ShadowLog records Log calls; OR-ing means any one matching entry under the tag "test" is
        // enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
            logged |= "onReceive: {\"type\":0}".equals(item.msg);
        }
        assertTrue(logged);
        // null here means the opened notification started no activity.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }
}
