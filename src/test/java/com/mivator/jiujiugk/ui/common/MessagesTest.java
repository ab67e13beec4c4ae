/*
 * Robolectric tests for the activity centre, the system message list, the comments-on-me list and
 * the report screen, all run against an AppHost seeded from SEED. setUp signs in user 7 through
 * CommonField.user before the host starts. tearDown clears that user and the two shared unread
 * counters, which the tests preset and the screens change. Helpers poll for visible text, find a
 * list row by its text, and poll the host's api log for a request line. Screens launched from a
 * bare activity are reached by making that activity the host's current one before calling next.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJump;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home's message and activity screens: the activity centre (home menu type 19), the system
 * messages with their comment badge and "mark all read", comments on me, and reporting a post.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Two activities with different picture types. Four push messages: three belong to user 7 (one
     * already opened, one of type 11) and one to user 8. Two comment replies, of which only id 9
     * has by_id 7.
     */
    private static final String SEED = "{"
            + "\"activity\":[{\"id\":1,\"title\":\"春季骨科沙龙\",\"type\":\"沙龙\",\"type_color\":\"#FF9800\",\"put_picture_type\":0},"
            + "{\"id\":2,\"title\":\"关节置换义诊\",\"type\":\"义诊\",\"type_color\":\"#4CAF50\",\"put_picture_type\":1}],"
            + "\"push\":[{\"id\":1,\"user_id\":7,\"type\":0,\"title\":\"系统公告\",\"time\":\"05-01\",\"is_open\":0},"
            + "{\"id\":2,\"user_id\":7,\"type\":11,\"title\":\"评论被回复\",\"time\":\"05-02\",\"is_open\":0},"
            + "{\"id\":3,\"user_id\":7,\"type\":0,\"title\":\"已读公告\",\"time\":\"04-30\",\"is_open\":1},"
            + "{\"id\":4,\"user_id\":8,\"type\":0,\"title\":\"别人的消息\",\"is_open\":0}],"
            + "\"comment_reply\":[{\"id\":9,\"by_id\":7,\"by_name\":\"张医生\",\"issuer\":\"李主任\",\"content\":\"同意你的方案\"},"
            + "{\"id\":10,\"by_id\":8,\"issuer\":\"王医生\",\"content\":\"不是给你的\"}]}";

    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        CommonField.user = new Gson().fromJson("{\"user_id\":7,\"realname\":\"张医生\"}", ModelUser.class);
        mHost = new AppHost(SEED);
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
        CommonField.UnreadMsgCountComment = 0;
        CommonField.UnreadMsgCountSystem = 0;
    }

    private Activity open(Class<? extends Activity> screen) throws Exception {
        return mHost.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private boolean shows(final Activity screen, final String text) {
        // Returns false when the limit passes, so the caller's assertTrue fails instead of
        // hanging.
        return mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return AppHost.visibleTexts(screen).contains(text);
            }
        }, 5000);
    }

    /** The row of the list that shows the text. */
    private View row(Activity screen, String text) {
        // Only children that are currently laid out are searched, so the row must be on screen; a
        // missing row fails the test and names the text.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.refresh_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Walks the view tree depth first and matches a TextView's whole text exactly, not a
     * substring.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean logged(final String start, final String part) {
        // The log is read again on every poll, so a request that arrives late still counts. Both
        // parts must sit on the same line, for example a path and a JSON field.
        return mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                for (String line : mHost.api.log()) {
                    if (line.contains(start) && line.contains(part)) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000);
    }

    /** The home's menu jumps by type; a plain activity stands for the home here. */
    private Activity jumpFromHome(int type) throws Exception {
        // doJump starts the screen from this activity. Setting it as current is what lets next
        // pick up the started screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CommonMethod.doJump(home, type);
        mHost.current = home;
        return mHost.next();
    }

    @Test
    public void activityCentreListsActivitiesAndOpensOne() throws Exception {
        // The activity-type jump opens the centre, which lists both seeded activities.
        Activity centre = jumpFromHome(ModelJump.TYPE_ACTIVITY);
        assertTrue(centre instanceof ActivityActivityCenter);
        assertTrue(shows(centre, "春季骨科沙龙"));
        assertTrue(AppHost.visibleTexts(centre).contains("关节置换义诊"));
        row(centre, "春季骨科沙龙").performClick();
        // Tapping a row starts a web view whose url carries the activity info path.
        Intent web = shadowOf(centre).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("three_Six_Activity/info"));
        // the stand-in's page of the activity
        assertTrue(AppHost.fetchText(web.getStringExtra("url")).contains("春季骨科沙龙"));
    }

    @Test
    public void activityCentreWithoutActivitiesSaysSo() throws Exception {
        // The seeded host is stopped first so that only one runs. A host built with a null seed
        // then leaves the centre with its empty text.
        mHost.stop();
        mHost = new AppHost(null);
        assertTrue(shows(jumpFromHome(ModelJump.TYPE_ACTIVITY), "暂无活动"));
    }

    @Test
    public void systemMessagesAreListedAndMarkedRead() throws Exception {
        // Preset counters: the comment count 3 should show as a header badge, and the system count
        // 2 should fall to 0 after marking all read.
        CommonField.UnreadMsgCountSystem = 2;
        CommonField.UnreadMsgCountComment = 3;
        final Activity list = open(ActivitySystemMessageList.class);
        assertTrue(shows(list, "系统公告"));
        List<String> texts = AppHost.visibleTexts(list);
        // User 7's other two messages are listed and the badge reads 3; user 8's message is not
        // listed.
        assertTrue(texts.contains("评论被回复") && texts.contains("已读公告") && texts.contains("3"));
        assertFalse(texts.contains("别人的消息"));

        // A notice opens nothing further: it is marked read here and on the server.
        row(list, "系统公告").findViewById(R.id.ll_msg).performClick();
        // The tap sends push/openadd with id 1. The row's point is then expected to be unselected,
        // and no screen is started.
        assertTrue(logged("push/openadd", "\"id\":\"1\""));
        assertFalse(row(list, "系统公告").findViewById(R.id.point).isSelected());
        assertNull(shadowOf(list).getNextStartedActivity());

        // The right title button asks for confirmation, and its positive button confirms marking
        // everything read.
        list.findViewById(R.id.tv_title_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return "已全部标记为已读".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
        // After the toast, the system counter is 0 and the type-11 row's point is cleared as well.
        assertEquals(0, CommonField.UnreadMsgCountSystem);
        assertFalse(row(list, "评论被回复").findViewById(R.id.point).isSelected());
        // The whole log is the failure message, so a missing allread request shows what was sent
        // instead.
        assertTrue(mHost.api.log().toString(), logged("push/allread", "\"user_id\":\"7\""));
    }

    @Test
    public void commentsOnMeOpenFromTheMessageHeader() throws Exception {
        CommonField.UnreadMsgCountComment = 3;
        Activity list = open(ActivitySystemMessageList.class);
        // Opening the comments hides the badge at once and resets the shared comment counter to 0.
        list.findViewById(R.id.ll_comment).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.tv_unread_num).getVisibility());
        Activity comments = mHost.next();
        assertTrue(comments instanceof ActivityCommentMeList);
        assertEquals(0, CommonField.UnreadMsgCountComment);
        // Only the reply whose by_id is 7 is listed.
        assertTrue(shows(comments, "李主任"));
        assertFalse(AppHost.visibleTexts(comments).contains("王医生"));
    }

    @Test
    public void reportIsStored() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The static starter opens the report screen for post 5 from a bare activity, which is
        // then made current so next returns it.
        ActivityReport.startActivityReport(home, 5);
        mHost.current = home;
        Activity report = mHost.next();
        ((EditText) report.findViewById(R.id.et_comment)).setText("广告内容");
        report.findViewById(R.id.tv_title_right).performClick();
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return "感谢您的举报，我们会在第一时间处理".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
        // Both fields are looked for on "added to inform" lines: the typed content, and post_id 5
        // sent as a string.
        assertTrue(logged("added to inform", "\"content\":\"广告内容\""));
        assertTrue(logged("added to inform", "\"post_id\":\"5\""));

        // Without an answer from the server the report is not lost silently.
        mHost.api.stop();
        report.findViewById(R.id.tv_title_right).performClick();
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return "提交失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 8000));
    }
}
