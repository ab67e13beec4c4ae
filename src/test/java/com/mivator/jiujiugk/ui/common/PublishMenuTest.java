/*
 * Robolectric tests for the publish menu, the rich-text editor screen that the publish forms open,
 * and publishing a case-discussion post. setUp signs in user 7 and seeds a matching user record
 * plus post label 3, which the post test presets. A screen started from another one is fetched
 * with mHost.next after the starter is made current. Editor results go back by hand with
 * receiveResult. The menu's close animation is driven by idling the main looper for a set time.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.ui.expert_studio.ActivityPostDiscussInfo;
import com.mivator.jiujiugk.ui.expert_studio.ActivityPublishDiscussPost;
import com.mivator.jiujiugk.ui.meeting.view.ActivityPublishMeeting;
import com.mivator.jiujiugk.ui.open_class.ActivityPublishOpenClass;
import com.mivator.jiujiugk.ui.technology.view.ActivityPublishTechnology;
import com.mivator.jiujiugk.ui.video.ActivityPublishVideo;
import com.mivator.jiujiugk.widget.MyRichEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The publish menu (ActivityPublish + FragmentPublish), the rich-text editor that the publish
 * forms open, and publishing a case post (ActivityPublishDiscussPost) to its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishMenuTest {

    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        CommonField.user = new Gson().fromJson("{\"user_id\":7,\"realname\":\"张医生\",\"mobile\":\"13800001111\","
                + "\"hospital_title\":\"协和医院\",\"hospital_department_title\":\"骨科\"}", ModelUser.class);
        mHost = new AppHost("{\"user\":[{\"id\":7,\"realname\":\"张医生\",\"mobile\":\"13800001111\"}],"
                + "\"post_label\":[{\"id\":3,\"text\":\"膝关节\"}]}");
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
    }

    private Activity open(Class<? extends Activity> screen) throws Exception {
        return mHost.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void publishMenuOpensEachPublishScreen() throws Exception {
        Activity menu = open(ActivityPublish.class);
        List<String> texts = AppHost.visibleTexts(menu);
        // Entry 0 of the titles is never shown.
        assertFalse(texts.contains("加入会诊中心"));
        RecyclerView grid = (RecyclerView) menu.findViewById(R.id.rv_publish);
        // The adapter count, not the laid-out children, shows four entries, one for each title
        // below.
        assertEquals(4, grid.getAdapter().getItemCount());

        String[] titles = {"发布会议", "发布视频", "发布研修班", "我要讲公开课"};
        Class<?>[] screens = {ActivityPublishMeeting.class, ActivityPublishVideo.class,
                ActivityPublishTechnology.class, ActivityPublishOpenClass.class};
        for (int i = 0; i < titles.length; i++) {
            assertTrue(titles[i], texts.contains(titles[i]));
            // Each tap should start the matching screen. The menu is made current again before
            // every next, so the screen is taken from the menu and not from the previous form.
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            mHost.current = menu;
            Activity screen = mHost.next();
            assertEquals(screens[i], screen.getClass());
            assertFalse(screen.isFinishing());
        }

        // Closing goes through the 400 ms animation before the menu finishes.
        menu.findViewById(R.id.iv_close).performClick();
        // Right after the tap the menu is still open. Idling 600 ms covers the 400 ms animation,
        // after which it finishes.
        assertFalse(menu.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void richEditorHandsItsTextBackToThePublishForm() throws Exception {
        Activity form = open(ActivityPublishTechnology.class);
        form.findViewById(R.id.v_publish_tech_class_dec_mask).performClick();
        // peek leaves the request queued, so next can still take the editor, while the request
        // intent is kept for receiveResult below.
        Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity editor = mHost.next();
        assertTrue(editor instanceof ActivityEditRichEditor);
        assertTrue(AppHost.visibleTexts(editor).contains("编辑详情"));

        // What the user writes in the editor page.
        ((MyRichEditor) editor.findViewById(R.id.rich_editor)).setHtml("<b>关节置换</b>研修");
        // Confirming finishes the editor with RESULT_OK and the written html in the result.
        editor.findViewById(R.id.tv_title_right).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();

        // The result goes back with the original request intent. Idling lets the form apply it to
        // its own editor view.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, result);
        mHost.idle();
        assertEquals("<b>关节置换</b>研修",
                ((MyRichEditor) form.findViewById(R.id.wv_publish_tech_class_dec)).getHtml());

        // Opened again, the editor starts from the text it handed back.
        form.findViewById(R.id.v_publish_tech_class_dec_mask).performClick();
        // The form is made current so that next takes this second editor and not the first one.
        mHost.current = form;
        Activity again = mHost.next();
        assertEquals("<b>关节置换</b>研修", ((MyRichEditor) again.findViewById(R.id.rich_editor)).getHtml());
    }

    @Test
    public void leavingTheEditorAsksOnlyWhenItHoldsText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditRichEditor.class);
        // Started without a content extra, the editor finishes on back at once and sets no result.
        Activity empty = mHost.start(intent);
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(empty).getResultIntent());

        // The same intent, now with content. Back shows a dialog instead of finishing, and
        // confirming closes the editor without a result.
        intent.putExtra("content", "已写的内容");
        Activity full = mHost.start(intent);
        full.onBackPressed();
        mHost.idle();
        assertFalse(full.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.idle();
        assertTrue(full.isFinishing());
        assertNull(shadowOf(full).getResultIntent());
    }

    @Test
    public void publishedCasePostOpensItsDetailAndAnUntitledOneIsRefused() throws Exception {
        // The intent of the case-discussion part centre's publish button (label preset).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPublishDiscussPost.class)
                .putExtra("room_id", 0).putExtra("type", 2).putExtra("label_id", 3).putExtra("label_name", "膝关节");
        // Label 3 matches the seeded post_label, and the label extras fill the label field before
        // anything is typed.
        final Activity publish = mHost.start(intent);
        assertEquals("膝关节", ((EditText) publish.findViewById(R.id.et_label)).getText().toString());
        ((RadioButton) publish.findViewById(R.id.rb_model2)).setChecked(true);
        ((EditText) publish.findViewById(R.id.et_zhusu)).setText("右膝疼痛三年");

        // With a complaint but no title, the submit is refused and the screen stays open.
        publish.findViewById(R.id.tv_title_right).performClick();
        mHost.idle();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());

        ((EditText) publish.findViewById(R.id.et_title)).setText("膝关节置换一例");
        // Once a title is set, publishing finishes the screen and opens the detail screen.
        publish.findViewById(R.id.tv_title_right).performClick();
        assertTrue("not published", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return publish.isFinishing();
            }
        }, 5000));
        final Activity detail = mHost.next();
        assertTrue(detail instanceof ActivityPostDiscussInfo);
        assertTrue("detail not shown", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return AppHost.visibleTexts(detail).contains("膝关节置换一例");
            }
        }, 5000));
        // The detail screen shows the complaint text and the author's realname from the seeded
        // user record.
        assertTrue(AppHost.visibleTexts(detail).contains("右膝疼痛三年"));
        assertTrue(AppHost.visibleTexts(detail).contains("张医生"));
    }
}
