/*
 * Robolectric tests that drive the expert studio's post screens and chat room against an AppHost
 * built from the SEED collections. The screens are worked by clicking views, and the results are
 * checked three ways: in the texts on screen, in the records of mHost.api.store(), and in the
 * lines of mHost.api.log(). The helpers find a view by the exact text it shows, confirm the latest
 * dialog, and feed album picks and sub-screen results back by hand as activity results. setUp
 * places a logged-in user in the static CommonField before the host is built. tearDown stops the
 * host and resets every CommonField flag the tests touch, so no state carries from one test into
 * the next.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.IMUtils;
import com.mivator.jiujiugk.ui.common.ActivityReport;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.widget.MyRichEditor;

import io.rong.imlib.RongIMClient;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A studio's posts (publish in both modes, detail, comment, reply, report, the post manager) and
 * its chat room (text, info, notice, gag).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough to show every row
public class PostsAndChatRoomTest {

    /**
     * Member list spliced into the middle of several post JSON objects, both in SEED and in posts
     * added by a test, so it must stay a bare comma-separated run of members, with no braces and
     * no leading or trailing comma. Its image arrays are empty, so these posts carry no pictures.
     */
    private static final String POST_FIELDS = "\"user_name\":\"李医生\",\"reading\":\"5\",\"discuss_count\":\"1\","
            + "\"img\":[],\"before_img\":[],\"now_img\":[],\"after_img\":[]";
    /**
     * User 1 is the expert of studio 1 (expert_id 1) and its member at level 1, which is the setup
     * where the chat room test expects owner controls. Posts 1–3 are in room 1: post 2 is pinned
     * and post 3 is essence, as the manager tests need. Post 4 sits in room 2, so the manager can
     * be shown to list only its own room. Post 5 belongs to user 1 and has before_img ids 11 and
     * 12, used by the edit test. The one comment is on post 1.
     */
    private static final String SEED = "{"
            + "\"user\":[{\"id\":1,\"user_id\":1,\"mobile\":\"13800001111\",\"realname\":\"张医生\",\"avatar\":\"\"}],"
            + "\"expert_studio\":[{\"id\":1,\"room_name\":\"骨科工作室\",\"expert_id\":1,\"expert_name\":\"张医生\",\"notice\":\"周五查房\",\"banned\":0}],"
            + "\"studio_member\":[{\"id\":1,\"room_id\":1,\"user_id\":1,\"level\":1,\"isAgreed\":1}],"
            + "\"post_label\":[{\"id\":1,\"text\":\"膝关节\"}],"
            + "\"post\":["
            + "{\"id\":1,\"title\":\"膝关节置换术后感染\",\"content\":\"术后两周\",\"room_id\":1,\"type_id\":0,\"is_up\":0,\"is_essence\":0," + POST_FIELDS + "},"
            + "{\"id\":2,\"title\":\"髋关节翻修一例\",\"content\":\"翻修\",\"room_id\":1,\"type_id\":0,\"is_up\":1,\"is_essence\":0," + POST_FIELDS + "},"
            + "{\"id\":3,\"title\":\"半月板缝合的时机\",\"content\":\"讨论\",\"room_id\":1,\"type_id\":0,\"is_up\":0,\"is_essence\":1," + POST_FIELDS + "},"
            + "{\"id\":4,\"title\":\"别的工作室的病例\",\"content\":\"无\",\"room_id\":2,\"type_id\":0,\"is_up\":0,\"is_essence\":0," + POST_FIELDS + "},"
            + "{\"id\":5,\"user_id\":1,\"title\":\"胫骨平台骨折\",\"complaint\":\"车祸伤\",\"hpi\":\"伤后肿痛\",\"diagnose\":\"\",\"room_id\":2,\"type_id\":0,"
            + "\"user_name\":\"张医生\",\"img\":[\"file:///a.jpg\",\"file:///b.jpg\"],\"before_img\":[{\"id\":11,\"small_img\":\"file:///a.jpg\","
            + "\"type\":1},{\"id\":12,\"small_img\":\"file:///b.jpg\",\"type\":1}],\"now_img\":[],\"after_img\":[]}],"
            + "\"post_comment\":[{\"id\":1,\"post_id\":1,\"user_id\":2,\"issuer\":\"李医生\",\"issuer_img\":\"\",\"content\":\"建议清创\","
            + "\"time\":\"2024-01-01 10:00\",\"img\":[],\"big_img\":[],\"reply_count\":0,\"praise\":0}]}";

    /**
     * Built again for each test in setUp and stopped in tearDown.
     */
    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        // The user must be in place before AppHost is built. The IM token is issued for "1",
        // matching user_id 1.
        CommonField.user = new Gson().fromJson("{\"user_id\":1,\"realname\":\"张医生\",\"mobile\":\"13800001111\",\"im_token\":\""
                + RongIMClient.issueToken("1") + "\"}", ModelUser.class);
        // Each test starts from the same SEED records, so store changes made in one test are gone
        // in the next.
        mHost = new AppHost(SEED);
    }

    @After
    public void tearDown() {
        mHost.stop();
        // Screens set these statics while a test runs (the gag test asserts EsChatRoomGag), so
        // each is put back to its default here.
        CommonField.user = null;
        CommonField.CurrentExpertStudioExpertId = -1;
        CommonField.UserIsEsManager = false;
        CommonField.UserIsEsMember = 0;
        CommonField.EsChatRoomGag = false;
    }

    // ---- helpers ----

    private void waitForLog(final String line) {
        // Polls the API log for up to 5 s until some line contains the text. The match is by
        // substring, so "posts 2 type 3" also matches a longer line. On failure the message prints
        // the whole log.
        assertTrue("not logged: " + line + " in " + mHost.api.log(), mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                for (String l : mHost.api.log()) {
                    if (l.contains(line)) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000));
    }

    /** The stored records of the collection, waiting until one holds the text. */
    private JsonObject waitForRecord(final String collection, final String text) {
        // A one-slot array lets the anonymous Condition hand the matching record back, since
        // captured locals must be final.
        final JsonObject[] found = new JsonObject[1];
        assertTrue("no " + collection + " with " + text, mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                for (JsonObject r : mHost.api.store().all(collection)) {
                    // Matches against the record's whole JSON, keys included, and the first hit in
                    // all() order wins.
                    if (r.toString().contains(text)) {
                        found[0] = r;
                        return true;
                    }
                }
                return false;
            }
        }, 5000));
        return found[0];
    }

    /** Taps the view that shows the text (or its nearest clickable parent). */
    private void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        // Rows often put the listener on a container rather than on the label, so this climbs
        // parents until one takes clicks.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Lets the work the click queued on the main looper run before the caller goes on.
        mHost.idle();
    }

    private static View find(View view, String text) {
        // Depth-first, parent before children, with an exact match on the whole text. EditText,
        // Button and RadioButton are TextViews too, so their texts can match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Confirms the dialog shown last. */
    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog has to be one of the two AlertDialog kinds, because only these expose
        // their positive button here.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        mHost.idle();
    }

    private void waitFinished(final Activity activity) {
        // Allows 8 s, which is longer than the other waits.
        assertTrue(activity.getClass().getSimpleName() + " did not finish", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        }, 8000));
    }

    /** A picture on the device. */
    private File photo(String name) throws Exception {
        // A 40×30 PNG in the cache dir. Calling this again with the same name overwrites the file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return photo;
    }

    /** Picks the file from the album in the image dialog that the screen just showed. */
    private void pickFromAlbum(Activity screen, File photo) {
        // Storage is reported as mounted before the option is chosen. Row 1 of the dialog's option
        // list is the album entry that this helper picks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_options);
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // Earlier started-for-result intents may be queued, so they are drained until the image
        // selector's intent comes up.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        while (!picker.getComponent().getClassName().equals(MultiImageSelectorActivity.class.getName())) {
            picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The result carries just the one path under "select_result", as the selector returns it.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        mHost.idle();
    }

    /**
     * The same depth-first walk as find, but it matches by type. The editor may sit inside the
     * view carrying the id.
     */
    private static MyRichEditor richEditor(View view) {
        if (view instanceof MyRichEditor) {
            return (MyRichEditor) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MyRichEditor found = richEditor(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- posts ----

    @Test
    public void publishAStudioPostAndACaseDiscussionEachWithAnImage() throws Exception {
        // A studio post, free-form, from the studio's publish entry.
        openStudio().findViewById(R.id.tv_publish).performClick();
        // The screen that the publish entry opened.
        Activity publish = mHost.next();
        assertTrue(publish instanceof ActivityPublishDiscussPost);
        File knee = photo("knee.png");
        ((EditText) publish.findViewById(R.id.et_title)).setText("膝关节僵硬");
        MyRichEditor editor = richEditor(publish.findViewById(R.id.my_rich_editor));
        editor.setHtml("<p>屈曲九十度</p><img src=\"file://" + knee.getPath() + "\">");
        // The title bar's right text submits the form.
        publish.findViewById(R.id.tv_title_right).performClick();
        waitFinished(publish);
        // After publishing, the post's detail screen opens.
        Activity info = mHost.next();
        assertTrue(info instanceof ActivityPostDiscussInfo);
        mHost.waitForTexts(info, "膝关节僵硬", "张医生");
        JsonObject post = waitForRecord("post", "膝关节僵硬");
        assertEquals(1, post.get("room_id").getAsInt());
        // The stored post keeps the body in "diagnose", and the local image has been swapped for
        // an address under the host's /uploads/ path.
        assertTrue(post.toString(), post.get("diagnose").getAsString().contains(mHost.api.getBaseUrl() + "/uploads/"));

        // A case discussion by fields (type 2, a label), with a picture in its first section.
        final Activity caseForm = mHost.start(new Intent(RuntimeEnvironment.getApplication(), ActivityPublishDiscussPost.class)
                .putExtra("room_id", 0).putExtra("type", 2).putExtra("label_id", 1).putExtra("label_name", "膝关节"));
        ((RadioButton) caseForm.findViewById(R.id.rb_model2)).setChecked(true);
        ((EditText) caseForm.findViewById(R.id.et_title)).setText("髌骨骨折一例");
        ((EditText) caseForm.findViewById(R.id.et_zhusu)).setText("摔伤后膝痛");
        // Opens the image grid of the case form; then the first cell's image opens the image
        // dialog.
        caseForm.findViewById(R.id.btn_img).performClick();
        mHost.idle();
        ViewGroup images = (ViewGroup) caseForm.findViewById(R.id.rv_imgs1);
        images.getChildAt(0).findViewById(R.id.imageview).performClick();
        pickFromAlbum(caseForm, photo("xray.png"));
        // The first section's counter reads "(1)" after one pick.
        assertEquals("(1)", ((TextView) caseForm.findViewById(R.id.tv_image_num1)).getText().toString());
        caseForm.findViewById(R.id.tv_title_right).performClick();
        waitFinished(caseForm);
        assertEquals(Activity.RESULT_OK, shadowOf(caseForm).getResultCode()); // the studio reloads its posts
        JsonObject caseDis = waitForRecord("post", "髌骨骨折一例");
        // Type 2 and the label's name, both from the intent extras, are stored on the post.
        assertEquals(2, caseDis.get("type_id").getAsInt());
        assertEquals("膝关节", caseDis.get("label").getAsString());
        // Read again by id so the before_img array comes from the store itself.
        JsonArray before = mHost.api.store().find("post", "id", caseDis.get("id").getAsString()).getAsJsonArray("before_img");
        assertEquals(1, before.size());
        // the image that the post shows is the one uploaded (the form's compressed copy, gone once sent)
        String image = before.get(0).getAsJsonObject().get("small_img").getAsString();
        // Takes the number between /uploads/ and the next slash as the upload's id, e.g.
        // ".../uploads/7/x.png" gives "7".
        JsonObject upload = mHost.api.store().find("upload", "id", image.replaceAll(".*/uploads/(\\d+)/.*", "$1"));
        // The bytes served at the post's image address must be as many as the upload record says
        // were received.
        assertEquals(upload.get("size").getAsInt(), AppHost.fetch(image).length);
        Activity caseInfo = mHost.next();
        mHost.waitForTexts(caseInfo, "髌骨骨折一例", "摔伤后膝痛");
    }

    /**
     * Walks a post's detail from the studio list: reply to a comment, comment on the post, open
     * the comment's own screen, answer one reply there, then report the post.
     */
    @Test
    public void openAPostCommentReplyAndReport() throws Exception {
        // From the studio's post list.
        tap(openStudio().findViewById(R.id.rv_post), "膝关节置换术后感染");
        Activity info = mHost.next();
        assertTrue(info instanceof ActivityPostDiscussInfo);
        mHost.waitForTexts(info, "膝关节置换术后感染", "建议清创");

        // Tapping a comment answers it.
        tap(info.findViewById(R.id.rv_discuss_comment), "建议清创");
        // Tapping a comment turns the box into a reply to that comment, which the hint shows with
        // the commenter's name.
        assertEquals("回复李医生", ((EditText) info.findViewById(R.id.et_comment)).getHint().toString());
        ((EditText) info.findViewById(R.id.et_comment)).setText("先抗感染");
        info.findViewById(R.id.tv_submit).performClick();
        // The reply shows under the comment as "name: text".
        mHost.waitForTexts(info, "张医生: 先抗感染");
        // post_discuss_id is the answered comment's id, 1.
        assertEquals("1", waitForRecord("post_reply", "先抗感染").get("post_discuss_id").getAsString());

        ((EditText) info.findViewById(R.id.et_comment)).setText("同意清创");
        info.findViewById(R.id.tv_submit).performClick();
        mHost.waitForTexts(info, "同意清创");
        assertEquals("1", waitForRecord("post_comment", "同意清创").get("post_id").getAsString());

        // The comment's replies, and an answer to one of them.
        tap(info.findViewById(R.id.rv_discuss_comment), "张医生: 先抗感染");
        Activity comment = mHost.next();
        assertTrue(comment instanceof ActivityCommentInfo);
        mHost.waitForTexts(comment, "建议清创", "先抗感染");
        // A reply of one's own first: it goes on top, above the row answered below.
        ((EditText) comment.findViewById(R.id.et_reply)).setText("已用头孢");
        comment.findViewById(R.id.tv_reply_ok).performClick();
        // the box empties once the server has taken it and the row is put on top
        mHost.waitForText(comment, R.id.et_reply, "");
        mHost.waitForTexts(comment, "已用头孢");
        // Climbs from the older reply's text to its row, the one holding the answer button.
        View reply = find(comment.getWindow().getDecorView(), "先抗感染");
        while (reply.findViewById(R.id.tv_reply) == null) {
            reply = (View) reply.getParent();
        }
        reply.findViewById(R.id.tv_reply).performClick();
        // Peeked rather than taken, so the same request can be answered with the send screen's
        // result below.
        Intent request = shadowOf(comment).peekNextStartedActivityForResult().intent;
        Activity send = mHost.next();
        assertTrue(send instanceof ActivitySendComment);
        ((EditText) send.findViewById(R.id.et_comment)).setText("好的");
        send.findViewById(R.id.tv_title_right).performClick();
        waitFinished(send);
        // An answer to a reply is stored in post_reply_three, with the sender's name in
        // issuer_three.
        JsonObject answer = waitForRecord("post_reply_three", "好的");
        assertEquals("张医生", answer.get("issuer_three").getAsString());
        // Hands the send screen's result back to the comment screen by hand.
        shadowOf(comment).receiveResult(request, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        mHost.waitForTexts(comment, "好的");
        // the answer lands under the row it answers, not under the new reply above it
        reply = find(comment.getWindow().getDecorView(), "先抗感染");
        while (reply.findViewById(R.id.rv_reply) == null) {
            reply = (View) reply.getParent();
        }
        assertNotNull("好的 not under 先抗感染", find(reply.findViewById(R.id.rv_reply), "好的"));

        // Report, from the post's menu.
        mHost.current = info;
        info.findViewById(R.id.iv_title_menu).performClick();
        menuItem("举报");
        Activity report = mHost.next();
        assertTrue(report instanceof ActivityReport);
        ((EditText) report.findViewById(R.id.et_comment)).setText("广告内容");
        report.findViewById(R.id.tv_title_right).performClick();
        assertEquals("1", waitForRecord("inform", "广告内容").get("post_id").getAsString());
    }

    /** Taps the item of the popup menu shown last. */
    private void menuItem(String text) {
        // The content of the last popup window shown by the app.
        View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Measured 600 px wide and at most 1000 px tall, then laid out, so its rows have sizes
        // before one is tapped.
        items.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, items.getMeasuredWidth(), items.getMeasuredHeight());
        tap(items, text);
    }

    /** Opens the menu of the row of the user's own post list that shows the title. */
    private void ownPostMenu(Activity userInfo, String title, String item) {
        // Climbs from the title to the row holding the row's menu view.
        View row = find(userInfo.getWindow().getDecorView(), title);
        while (row.findViewById(R.id.view_menu) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.view_menu).performClick();
        menuItem(item);
    }

    /**
     * User 1's own list: edit post 5 and drop one of its images, then delete two added posts in
     * turn and check that each row's menu still acts on its own post.
     */
    @Test
    public void ownPostIsEditedLosesAnImageAndIsDeleted() throws Exception {
        for (String title : new String[]{"尺骨鹰嘴骨折", "跟骨骨折"}) { // ids 6 and 7, listed above post 5
            mHost.api.store().add("post", new Gson().fromJson("{\"user_id\":1,\"title\":\"" + title
                    + "\",\"room_id\":2,\"type_id\":0," + POST_FIELDS + "}", JsonObject.class));
        }
        // The user-info screen of user 1, the logged-in user, so its post list holds that user's
        // own posts.
        final Activity mine = mHost.start(new Intent(RuntimeEnvironment.getApplication(), ActivityUserInfo.class)
                .putExtra("user", new ModelOtherUser(1)));
        mHost.waitForTexts(mine, "胫骨平台骨折", "尺骨鹰嘴骨折", "跟骨骨折");
        ownPostMenu(mine, "胫骨平台骨折", "编辑");
        final Activity edit = mHost.next();
        assertTrue(edit instanceof ActivityPublishDiscussPost);
        TextView count = (TextView) edit.findViewById(R.id.tv_image_num1);
        // The form shows "(2)" once post 5's two before images have loaded.
        mHost.waitForText(edit, R.id.tv_image_num1, "(2)");
        assertEquals("车祸伤", ((EditText) edit.findViewById(R.id.et_zhusu)).getText().toString());
        edit.findViewById(R.id.btn_img).performClick();
        mHost.idle();
        ((ViewGroup) edit.findViewById(R.id.rv_imgs1)).getChildAt(0).findViewById(R.id.iv_x).performClick();
        assertEquals("(1)", count.getText().toString());
        ((EditText) edit.findViewById(R.id.et_title)).setText("胫骨平台骨折术后");
        edit.findViewById(R.id.tv_title_right).performClick();
        waitFinished(edit);
        // The host logs the id of each image that the edit removed.
        waitForLog("post images deleted: 11");
        JsonObject post = mHost.api.store().find("post", "id", "5");
        assertEquals("胫骨平台骨折术后", post.get("title").getAsString());
        // Fields not touched in the form keep their stored values.
        assertEquals("伤后肿痛", post.get("hpi").getAsString());
        // Only image 12 is left, both in before_img and in the flat img list.
        assertEquals("[{\"id\":12,\"small_img\":\"file:///b.jpg\",\"type\":1}]", post.get("before_img").toString());
        assertEquals("[\"file:///b.jpg\"]", post.get("img").toString());
        // Editing keeps the post in room 2.
        assertEquals(2, post.get("room_id").getAsInt());
        Activity info = mHost.next();
        mHost.waitForTexts(info, "胫骨平台骨折术后", "车祸伤");

        // once the first row is deleted, the next row's menu edits and deletes its own post
        mHost.current = mine;
        ownPostMenu(mine, "跟骨骨折", "删除");
        confirm();
        mHost.waitForToast("删除完成");
        assertNull(mHost.api.store().find("post", "id", "7"));
        // Gives the reloaded list time to land before its rows are used again.
        mHost.pause(300);
        ownPostMenu(mine, "尺骨鹰嘴骨折", "编辑");
        // The edit form must show post 6's title, not the title of the post that used to sit in
        // that row.
        mHost.waitForText(mHost.next(), R.id.et_title, "尺骨鹰嘴骨折");
        mHost.current = mine;
        ownPostMenu(mine, "尺骨鹰嘴骨折", "删除");
        confirm();
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.api.store().find("post", "id", "6") == null;
            }
        }, 5000));
        // Post 5 is left untouched by the two deletes.
        assertNotNull(mHost.api.store().find("post", "id", "5"));
    }

    /** The row of the post manager that shows the title. */
    private View row(Activity manager, String title) {
        View view = find(manager.findViewById(R.id.refresh_rv), title);
        assertNotNull(title, view);
        // Climbs to the row's swipe container, which holds the action buttons and the check box.
        while (view.getId() != R.id.swipe) {
            view = (View) view.getParent();
        }
        return view;
    }

    private Activity openManager() throws Exception {
        openStudio().findViewById(R.id.tv_post_manager).performClick();
        Activity manager = mHost.next();
        assertTrue(manager instanceof ActivityPostManager);
        // Only the three room 1 posts are listed; post 4 of room 2 is not.
        mHost.waitForTexts(manager, "膝关节置换术后感染", "髋关节翻修一例", "半月板缝合的时机");
        assertFalse(AppHost.visibleTexts(manager).contains("别的工作室的病例"));
        return manager;
    }

    /**
     * Swipe actions in the manager one at a time (pin, unpin essence, delete), then the search
     * screen.
     */
    @Test
    public void managePostsPinEssenceDeleteAndSearch() throws Exception {
        Activity manager = openManager();
        // The pinned one comes first; its swipe action offers to unpin.
        List<String> texts = AppHost.visibleTexts(manager);
        // The pinned post 2 is listed above the unpinned post 1.
        assertTrue(texts.indexOf("髋关节翻修一例") < texts.indexOf("膝关节置换术后感染"));

        // Pins post 1. The host logs "posts <ids> type <n> is_true <0|1>": type 1 pins, type 2
        // sets essence and type 3 deletes, as the lines waited for below show.
        row(manager, "膝关节置换术后感染").findViewById(R.id.ll_top).performClick();
        confirm();
        waitForLog("posts 1 type 1 is_true 1");
        // each change reloads the list: the next one waits until that reload has landed
        mHost.settle();
        row(manager, "半月板缝合的时机").findViewById(R.id.ll_essence).performClick();
        confirm();
        // Post 3 was essence, so the action sends is_true 0 to take it off.
        waitForLog("posts 3 type 2 is_true 0");
        mHost.waitForToast("操作成功");
        mHost.settle();
        row(manager, "髋关节翻修一例").findViewById(R.id.ll_del).performClick();
        confirm();
        waitForLog("posts 2 type 3");
        mHost.settle();
        assertNull(mHost.api.store().find("post", "id", "2"));
        assertEquals(1, mHost.api.store().find("post", "id", "1").get("is_up").getAsInt());
        assertEquals(0, mHost.api.store().find("post", "id", "3").get("is_essence").getAsInt());
        // The deleted row must leave whichever screen the host holds as current.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return find(mHost.current.findViewById(R.id.refresh_rv), "髋关节翻修一例") == null;
            }
        }, 5000));
        // A pinned row's top action now reads as unpin.
        assertEquals("取消置顶", ((TextView) row(manager, "膝关节置换术后感染").findViewById(R.id.tv_top)).getText().toString());

        manager.findViewById(R.id.ll_search).performClick();
        Activity search = mHost.next();
        assertTrue(search instanceof ActivityPostManagerSearch);
        // Nothing lists until a word is typed.
        assertFalse(AppHost.visibleTexts(search).contains("半月板缝合的时机"));
        ((EditText) search.findViewById(R.id.et_search)).setText("半月板");
        mHost.waitForTexts(search, "半月板缝合的时机");
        assertFalse(AppHost.visibleTexts(search).contains("膝关节置换术后感染"));
    }

    /**
     * Batch mode: a long press shows the check boxes and the bar, and a batch action only sends
     * the selected posts whose state would change.
     */
    @Test
    public void selectModeActsOnlyOnTheSelectedPostsWhoseStateWouldChange() throws Exception {
        Activity manager = openManager();
        View bar = manager.findViewById(R.id.ll_operation);
        // The batch bar stays hidden until a long press.
        assertEquals(View.GONE, bar.getVisibility());

        // A long press shows the check boxes and the batch bar.
        row(manager, "膝关节置换术后感染").findViewById(R.id.ll_item).performLongClick();
        mHost.idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, row(manager, "膝关节置换术后感染").findViewById(R.id.cb_post).getVisibility());

        // Nothing essence among the selected: no request, a hint instead.
        row(manager, "膝关节置换术后感染").findViewById(R.id.cb_post).performClick();
        row(manager, "髋关节翻修一例").findViewById(R.id.cb_post).performClick();
        bar.findViewById(R.id.tv_cancel_essence).performClick();
        assertEquals("没有选择已加精的病例", ShadowToast.getTextOfLatestToast());

        // Pinning takes only the selected post that is not pinned yet.
        bar.findViewById(R.id.tv_top).performClick();
        confirm();
        waitForLog("posts 1 type 1 is_true 1");
        // No logged request may carry both ids, in either order.
        for (String line : mHost.api.log()) {
            assertFalse(line, line.startsWith("posts 1,2") || line.startsWith("posts 2,1"));
        }
        // The reloaded list leaves select mode.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.current.findViewById(R.id.ll_operation).getVisibility() == View.GONE;
            }
        }, 5000));
        mHost.waitForTexts(manager, "半月板缝合的时机");
        assertEquals(View.GONE, row(manager, "半月板缝合的时机").findViewById(R.id.cb_post).getVisibility());

        // Cancel leaves it too, and deleting takes every selected post.
        row(manager, "半月板缝合的时机").findViewById(R.id.ll_item).performLongClick();
        mHost.idle();
        bar.findViewById(R.id.tv_cancel_operation).performClick();
        mHost.idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, row(manager, "半月板缝合的时机").findViewById(R.id.cb_post).getVisibility());
    }

    // ---- chat room ----

    /** The studio's screen, as the studio centre opens it. */
    private Activity openStudio() throws Exception {
        // Studio 1, opened with the same extras as the studio centre passes.
        Activity studio = mHost.start(new Intent(RuntimeEnvironment.getApplication(), ActivityExpertStudioInfo.class)
                .putExtra("room_name", "骨科工作室").putExtra("room_id", 1));
        mHost.waitForTexts(studio, "膝关节置换术后感染");
        // Settles after the first texts appear, so later loads don't race the steps that follow.
        mHost.settle();
        return studio;
    }

    /** The chat room, from the studio's screen. */
    private Activity openChatRoom() throws Exception {
        openStudio().findViewById(R.id.tv_chat_room).performClick();
        Activity room = mHost.next();
        assertTrue(room instanceof ActivityChatRoom);
        return room;
    }

    @Test
    public void chatRoomSendsTextOpensInfoChangesNoticeAndGags() throws Exception {
        // Rong goes as it does after login.
        IMUtils.initRongIM(RuntimeEnvironment.getApplication());
        mHost.idle();

        Activity room = openChatRoom();
        // The first input in the room is the message box.
        firstEditText(room.getWindow().getDecorView()).setText("今晚八点讨论");
        tap(room.getWindow().getDecorView(), "发送");
        mHost.waitForTexts(room, "今晚八点讨论");
        assertEquals(View.GONE, room.findViewById(R.id.tv_gag_hint).getVisibility());

        // The owner's input board holds the all-members gag.
        tap(room.getWindow().getDecorView(), "全体禁言");
        // Gagging shows a toast, sets the shared flag and stores banned 1 on studio 1.
        mHost.waitForToast("全员已禁言，仅群主和管理员可发言");
        assertTrue(CommonField.EsChatRoomGag);
        assertEquals(1, mHost.api.store().find("expert_studio", "id", "1").get("banned").getAsInt());

        // Its info: the notice, changed.
        Activity info = openChatRoomInfo(room);
        info.findViewById(R.id.ll_notice).performClick();
        // Peeked so the notice screen's result can be fed back to the info screen below.
        Intent request = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity notice = mHost.next();
        // The notice screen opens filled with the stored notice.
        assertEquals("周五查房", ((EditText) notice.findViewById(R.id.et_notice)).getText().toString());
        ((EditText) notice.findViewById(R.id.et_notice)).setText("周六停诊");
        notice.findViewById(R.id.btn_submit).performClick();
        // Saving asks for a confirmation first.
        confirm();
        waitFinished(notice);
        assertEquals("周六停诊", mHost.api.store().find("expert_studio", "id", "1").get("notice").getAsString());
        // Hands the notice screen's result back by hand, so the info screen shows the new notice.
        shadowOf(info).receiveResult(request, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        mHost.waitForTexts(info, "周六停诊");

        // Back in the room, once gagged: the hint, and the board offers to lift the gag.
        room.finish();
        Activity again = openChatRoom();
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_gag_hint).getVisibility());
        assertNull(find(again.getWindow().getDecorView(), "全体禁言"));
        tap(again.getWindow().getDecorView(), "取消禁言");
        mHost.waitForToast("禁言已取消");
        assertFalse(CommonField.EsChatRoomGag);
        assertEquals(0, mHost.api.store().find("expert_studio", "id", "1").get("banned").getAsInt());
    }

    /**
     * Depth-first, it returns the first EditText found under the view, or null.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The chat room's info, from its title bar. */
    private Activity openChatRoomInfo(Activity room) throws Exception {
        // The title bar's right icon opens the room's info screen.
        room.findViewById(R.id.iv_title_right0).performClick();
        Activity info = mHost.next();
        assertTrue(info instanceof ActivityChatRoomInfo);
        // The seed notice is shown once the info screen has loaded.
        mHost.waitForTexts(info, "周五查房");
        return info;
    }

    /**
     * Chat room rights follow the member's role: a plain member gets no gag button and no notice
     * editing, and a manager gets both.
     */
    @Test
    public void onlyTheOwnerAndManagersEditTheNoticeOrGetTheGag() throws Exception {
        // User 1 as a plain member of another's studio.
        JsonObject change = new JsonObject();
        // Studio 1 now has expert 9, so user 1 is not its owner.
        change.addProperty("expert_id", 9);
        mHost.api.store().update("expert_studio", 1, change);
        change = new JsonObject();
        // With level 3, user 1 counts as a plain member.
        change.addProperty("level", 3);
        mHost.api.store().update("studio_member", 1, change);
        // The IM client is set up after the store changes, before the room opens.
        IMUtils.initRongIM(RuntimeEnvironment.getApplication());
        mHost.idle();
        Activity room = openChatRoom();
        assertNull(find(room.getWindow().getDecorView(), "全体禁言"));
        assertNotNull(find(room.getWindow().getDecorView(), "发送"));
        Activity info = openChatRoomInfo(room);
        // A plain member sees no manager row, and the notice row takes no clicks.
        assertEquals(View.GONE, info.findViewById(R.id.ll_property_manager).getVisibility());
        assertFalse(info.findViewById(R.id.ll_notice).hasOnClickListeners());

        // Made a manager, the member gets both.
        room.finish();
        // With level 2, user 1 counts as a manager in a room opened afresh.
        change = new JsonObject();
        change.addProperty("level", 2);
        mHost.api.store().update("studio_member", 1, change);
        room = openChatRoom();
        assertNotNull(find(room.getWindow().getDecorView(), "全体禁言"));
        info = openChatRoomInfo(room);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_property_manager).getVisibility());
        assertTrue(info.findViewById(R.id.ll_notice).hasOnClickListeners());
    }
}
