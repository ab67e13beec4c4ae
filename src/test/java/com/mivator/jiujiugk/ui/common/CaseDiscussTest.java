/*
 * Robolectric tests of the case discussion screens on an AppHost seeded with two part labels, one
 * hot topic and three posts. Most tests reach the centre through CommonMethod.doJump from the main
 * screen, follow each started screen with mHost.next, and point mHost.current back at the centre
 * before tapping it again. A published post is checked through the host api's log line "added to
 * post: " followed by its JSON, and comments are checked in the store. setUp sets the static user
 * with id 1 before the host is built, and tearDown stops the host and clears that user.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJump;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.home.MainActivity;
import com.mivator.jiujiugk.widget.MyRichEditor;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Case discussion: the centre, a part, a hot topic, search, and publishing under a hot topic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough to show every row
public class CaseDiscussTest {

    /**
     * Post 1 is under label 1 and post 2 under label 2; post 3 has hot_id 1 and type 3. Each part,
     * the topic and the search below should therefore show exactly one of them.
     */
    private static final String SEED = "{"
            + "\"user\":[{\"id\":1,\"user_id\":1,\"mobile\":\"13800001111\",\"realname\":\"张医生\",\"avatar\":\"\"}],"
            + "\"post_label\":[{\"id\":1,\"text\":\"膝关节\",\"image\":\"\",\"describe\":\"膝关节病例\"},"
            + "{\"id\":2,\"text\":\"髋关节\",\"image\":\"\",\"describe\":\"髋关节病例\"}],"
            + "\"hot_topic\":[{\"id\":1,\"hot_name\":\"#半月板损伤#\",\"img\":\"\",\"describe\":\"缝合还是切除\"}],"
            + "\"post\":["
            + "{\"id\":1,\"title\":\"膝关节置换术后感染\",\"content\":\"<p>术后两周</p>\",\"label_id\":\"1\",\"type_id\":2,"
            + "\"user_name\":\"李医生\",\"reading\":\"5\",\"discuss_count\":\"0\",\"img\":[],\"before_img\":[]},"
            + "{\"id\":2,\"title\":\"髋关节翻修一例\",\"content\":\"<p>翻修</p>\",\"label_id\":\"2\",\"type_id\":2,"
            + "\"user_name\":\"王医生\",\"reading\":\"3\",\"discuss_count\":\"1\",\"img\":[],\"before_img\":[]},"
            + "{\"id\":3,\"title\":\"半月板缝合的时机\",\"content\":\"<p>讨论</p>\",\"hot_id\":\"1\",\"type_id\":3,"
            + "\"user_name\":\"赵医生\",\"reading\":\"9\",\"discuss_count\":\"0\",\"img\":[],\"before_img\":[]}]}";

    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        // Id 1 matches the seeded user, and the name 张医生 is the author shown on a post published
        // in these tests.
        CommonField.user = new Gson().fromJson("{\"user_id\":1,\"realname\":\"张医生\",\"mobile\":\"13800001111\"}",
                ModelUser.class);
        mHost = new AppHost(SEED);
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
    }

    /** Taps the row or button that shows the text. */
    private void tap(Activity activity, String text) {
        // Unlike a null-checked lookup, a missing text here fails with a NullPointerException at
        // hasOnClickListeners. The climb goes to the nearest clickable ancestor, since labels in
        // list rows carry no listener.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        mHost.idle();
    }

    /**
     * Depth first in child order, whole-text match after toString. It returns the first match, or
     * null.
     */
    private static View find(View view, String text) {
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

    /** The centre, as the home screen's case discussion menu (jump type 14) opens it. */
    private Activity openCentre() throws Exception {
        Activity main = mHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        CommonMethod.doJump(main, ModelJump.TYPE_MEDICAL_DIS);
        Activity centre = mHost.next();
        assertTrue(centre instanceof ActivityCaseDiscussCenter);
        // Waits for both part labels, the topic name and all three post titles.
        mHost.waitForTexts(centre, "膝关节", "髋关节", "#半月板损伤#", "膝关节置换术后感染", "髋关节翻修一例", "半月板缝合的时机");
        return centre;
    }

    @Test
    public void centreFiltersByPartOpensHotTopicAndSearches() throws Exception {
        Activity centre = openCentre();

        tap(centre, "膝关节");
        Activity part = mHost.next();
        assertTrue(part instanceof ActivityCaseDiscussPartCenter);
        // "病例数:1" holds because only post 1 has label_id "1".
        mHost.waitForTexts(part, "膝关节病例", "病例数:1", "膝关节置换术后感染");
        assertFalse(AppHost.visibleTexts(part).contains("髋关节翻修一例"));

        // current is pointed back at the centre before the next screen is opened from it.
        mHost.current = centre;
        tap(centre, "#半月板损伤#");
        Activity topic = mHost.next();
        assertTrue(topic instanceof ActivityCaseDiscussHotDiscussPart);
        mHost.waitForTexts(topic, "#半月板损伤#", "半月板缝合的时机");
        assertFalse(AppHost.visibleTexts(topic).contains("膝关节置换术后感染"));

        mHost.current = centre;
        centre.findViewById(R.id.ll_search).performClick();
        Activity search = mHost.next();
        assertTrue(search instanceof ActivityCaseDiscussSearch);
        ((EditText) search.findViewById(R.id.et_search)).setText(" 翻修 ");
        search.findViewById(R.id.tv_search).performClick();
        mHost.waitForTexts(search, "髋关节翻修一例");
        assertFalse(AppHost.visibleTexts(search).contains("膝关节置换术后感染"));
    }

    /** The hot topic's publish screen, as its publish button opens it. */
    private Activity openPublish() throws Exception {
        Activity centre = openCentre();
        tap(centre, "#半月板损伤#");
        Activity topic = mHost.next();
        topic.findViewById(R.id.ll_publish).performClick();
        Activity publish = mHost.next();
        assertTrue(publish instanceof ActivityCaseDisHotDiscussPublish);
        // The topic's name starts the title.
        assertEquals("#半月板损伤# ", ((EditText) publish.findViewById(R.id.et_case_discuss_publish)).getText().toString());
        return publish;
    }

    @Test
    public void publishWithTextAndImageThenItLists() throws Exception {
        Activity publish = openPublish();
        ((EditText) publish.findViewById(R.id.et_case_discuss_publish)).append("术后康复");
        MyRichEditor editor = (MyRichEditor) publish.findViewById(R.id.rich_editor);
        // What the user writes in the editor page.
        editor.setHtml("<p>三周可以负重吗</p>");

        // An image picked from the album through the image button's dialog; its name has
        // parentheses, as an album's copies do, which a regex would not match.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "knee(1).png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        publish.findViewById(R.id.ib_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.lv_select_options);
        // The view comes from the adapter, so performItemClick has a row for position 1.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        // Each read pops one intent started for a result, so the loop skips earlier starts until
        // it reaches the image selector.
        while (!picker.getComponent().getClassName().equals(MultiImageSelectorActivity.class.getName())) {
            picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The selector's result is the list extra "select_result" holding the one photo path.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        mHost.idle();
        assertTrue(editor.getHtml(), editor.getHtml().contains("file://" + photo.getPath()));

        publish.findViewById(R.id.tv_title_right).performClick();
        // This wait passes its own limit of 8000 rather than going through a helper.
        assertTrue("not published", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.current.isFinishing();
            }
        }, 8000));
        Activity info = mHost.next();
        assertTrue(info instanceof ActivityCaseDiscussHotDiscussInfo);
        mHost.waitForTexts(info, "#半月板损伤# 术后康复", "张医生");

        JsonObject stored = null;
        // The whole log is scanned and the last matching line is kept, so stored is the most
        // recently added post.
        for (String line : mHost.api.log()) {
            if (line.startsWith("added to post: ")) {
                stored = JsonParser.parseString(line.substring("added to post: ".length())).getAsJsonObject();
            }
        }
        assertEquals("#半月板损伤# 术后康复", stored.get("title").getAsString());
        String content = stored.get("content").getAsString();
        assertTrue(content, content.contains("三周可以负重吗") && content.contains(mHost.api.getBaseUrl() + "/uploads/"));
        assertFalse(content, content.contains("file://"));
        assertEquals(1, stored.get("img").getAsJsonArray().size());

        // Two comments in a row on the post, each with an album image: both are sent with it.
        for (String text : new String[]{"第一条评论", "第二条评论"}) {
            ((EditText) info.findViewById(R.id.et_comment)).setText(text);
            info.findViewById(R.id.iv_open_img).performClick();
            mHost.idle();
            ((ViewGroup) info.findViewById(R.id.rv_comment_img)).getChildAt(0).findViewById(R.id.imageview).performClick();
            dialog = ShadowDialog.getLatestDialog();
            options = (ListView) dialog.findViewById(R.id.lv_select_options);
            options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
            picker = shadowOf(info).getNextStartedActivityForResult().intent;
            while (!picker.getComponent().getClassName().equals(MultiImageSelectorActivity.class.getName())) {
                picker = shadowOf(info).getNextStartedActivityForResult().intent;
            }
            shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
            mHost.idle();
            info.findViewById(R.id.tv_submit).performClick();
            // The box empties once the comment and its image are sent.
            mHost.waitForText(info, R.id.et_comment, "");
            // Climbs from the comment's text to the row that holds its own image list.
            View row = find(info.findViewById(R.id.rv_discuss_comment), text);
            while (row.findViewById(R.id.rv_comment) == null) {
                row = (View) row.getParent();
            }
            // Each comment row lists one image, so the second comment does not carry the first
            // comment's image with it.
            assertEquals(1, ((RecyclerView) row.findViewById(R.id.rv_comment)).getAdapter().getItemCount());
            // The comment is found in the store by its text, and its img array must hold one
            // entry.
            JsonObject comment = mHost.api.store().find("post_comment", "content", text);
            assertEquals(comment.toString(), 1, comment.getAsJsonArray("img").size());
        }

        // The topic's list now shows it, first.
        Activity topic = mHost.start(new Intent(RuntimeEnvironment.getApplication(), ActivityCaseDiscussHotDiscussPart.class)
                .putExtra("id", 1).putExtra("name", "#半月板损伤#"));
        // waitForTexts checks only that both titles are present, not their order.
        mHost.waitForTexts(topic, "#半月板损伤# 术后康复", "半月板缝合的时机");
    }

    @Test
    public void emptyTitleOrContentIsRefused() throws Exception {
        Activity publish = openPublish();
        ((EditText) publish.findViewById(R.id.et_case_discuss_publish)).setText("");
        // The title box is emptied first, so the empty title is refused with a toast.
        publish.findViewById(R.id.tv_title_right).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) publish.findViewById(R.id.et_case_discuss_publish)).setText("半月板");
        // The title is set but the editor was never filled, so the refusal now names the content.
        publish.findViewById(R.id.tv_title_right).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        // Neither refused attempt reached the api, since the log has no post-add line.
        for (String line : mHost.api.log()) {
            assertFalse(line, line.startsWith("added to post"));
        }
    }
    @Test
    public void aTopicOpenedWithoutItsIdAsksToGoBack() throws Exception {
        // Started without the id and name extras, the topic screen shows an error dialog instead
        // of a list.
        Activity topic = mHost.start(new Intent(RuntimeEnvironment.getApplication(), ActivityCaseDiscussHotDiscussPart.class));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("获取热议话题信息失败，请返回重试",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.idle();
        // Accepting the dialog finishes the screen.
        assertTrue(topic.isFinishing());
    }
}
