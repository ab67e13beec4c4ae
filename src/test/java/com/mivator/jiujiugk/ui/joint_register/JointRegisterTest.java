/*
 * Exercises the joint registry screens end to end. Each test signs in a user through the static
 * CommonField.user, starts screens through a host seeded with SEED and waits for the texts the
 * screens load. It then taps through lists and menus, and at the end reads the host's store to
 * check what a submit wrote. SEED holds two registry doctors, a reviewer, three joint types and
 * five records built by record(). The six section states of each record feed the menu hints, and
 * their side, brand and complication feed the statistics. setUp signs in before building the host,
 * and tests that need the reviewer call signIn again before opening screens.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJump;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.widget.swipe.SwipeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The joint registry against the API stand-in: a doctor's registry, records and menu; a
 * reviewer's doctor list, a doctor's records and the review; the reviewer application; the
 * statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class JointRegisterTest {

    /**
     * Records 1 and 2 belong to user 1: a draft (status 0) and a refused record (status 3).
     * Records 3 to 5 belong to user 2: one under review (status 1) and two passed (status 2). Four
     * are type 1 and one is type 2, which the statistics tests count.
     */
    private static final String SEED = "{"
            + "\"user\": [{\"id\": 1, \"realname\": \"张医生\", \"is_joint\": 1, \"hospital_title\": \"中山医院\"},"
            + " {\"id\": 2, \"realname\": \"王医生\", \"is_joint\": 1, \"hospital_title\": \"省人民医院\", \"job_title\": \"主任医师\"},"
            + " {\"id\": 3, \"realname\": \"审核专家\", \"is_joint_reviewer\": 1}],"
            + "\"joint_type\": [{\"id\": 1, \"type_id\": 1, \"type_title\": \"髋关节\"}, {\"id\": 2, \"type_id\": 2, \"type_title\": \"膝关节\"},"
            + " {\"id\": 3, \"type_id\": 3, \"type_title\": \"股骨头\"}],"
            + "\"joint_medical\": ["
            + record(1, 1, 1, "刘患者 左髋", 0, "1,1,1,1,1,1", "左", "强生", "", "2024-03-01 09:00:00") + ","
            + record(2, 1, 1, "陈患者 右髋", 3, "2,3,2,0,1,2", "右", "施乐辉", "感染", "2024-03-05 10:00:00") + ","
            + record(3, 2, 1, "赵患者 双髋", 1, "2,2,2,2,2,2", "双侧", "强生", "深静脉血栓", "2024-05-10 08:00:00") + ","
            + record(4, 2, 1, "孙患者 右髋", 2, "2,2,2,2,2,2", "右", "捷迈", "", "2024-06-01 08:00:00") + ","
            + record(5, 2, 2, "周患者 左膝", 2, "2,2,2,2,2,2", "左", "强生", "", "2024-06-02 08:00:00")
            + "]}";

    private AppHost mHost;

    private static String record(int id, int userId, int type, String title, int status, String sections,
                                 String side, String brand, String complication, String createdAt) {
        // sections holds six comma-separated states, in the order userinfo, diagnose, operation,
        // prosthesis, complication, operation complication. The patient's name is the title's
        // first word. Values are inserted unescaped, so no argument may contain a quote.
        String[] s = sections.split(",");
        return String.format("{\"id\": %d, \"user_id\": %d, \"type_id\": %d, \"title\": \"%s\", \"status\": %d,"
                        + " \"status_userinfo\": %s, \"status_diagnose\": %s, \"status_operation\": %s, \"status_prosthesis\": %s,"
                        + " \"status_complication\": %s, \"status_operation_complication\": %s, \"name\": \"%s\", \"sex\": \"男\","
                        + " \"age\": \"60\", \"side\": \"%s\", \"prosthesis_brand\": \"%s\", \"complication\": \"%s\", \"created_at\": \"%s\"}",
                id, userId, type, title, status, s[0], s[1], s[2], s[3], s[4], s[5], title.split(" ")[0], side, brand, complication, createdAt);
    }

    @Before
    public void setUp() throws Exception {
        // Signs in user 1 as a non-reviewer before the host exists; this user owns records 1 and
        // 2.
        signIn(1, 0);
        mHost = new AppHost(SEED);
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
    }

    private void signIn(int userId, int reviewer) {
        // Replaces the static user. Id 3 gets the reviewer's name and any other id the doctor's,
        // and all get the same hospital. The reviewer flag is a separate argument, so a caller
        // acting as the reviewer passes id 3 and flag 1.
        CommonField.user = new Gson().fromJson(String.format("{\"user_id\":%d,\"realname\":\"%s\",\"hospital_title\":\"中山医院\","
                + "\"is_joint_reviewer\":%d}", userId, userId == 3 ? "审核专家" : "张医生", reviewer), ModelUser.class);
    }

    private Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** The activity that the profession station's joint registry option (jump type 6) opens. */
    private Activity openRegistry() throws Exception {
        // This screen is started only to have an activity to jump from. doJump picks the doctor's
        // or the reviewer's screen from the signed-in user, and mHost.next brings up what it
        // started.
        Activity station = mHost.start(intent(com.mivator.jiujiugk.ui.common.ActivityNumberCode.class));
        CommonMethod.doJump(station, ModelJump.TYPE_JOINT_REGISTER);
        return mHost.next();
    }

    /** Taps the view and brings up the activity that it starts. */
    private Activity open(Activity from, int viewId) throws Exception {
        // Consumes the next started intent and hands it to the host. A tap that starts nothing
        // would pass null.
        from.findViewById(viewId).performClick();
        return mHost.start(shadowOf(from).getNextStartedActivity());
    }

    /** Taps the list row that shows the text. */
    private static void clickRow(RecyclerView rows, String text) {
        // Only rows attached as children are searched, so the row must be on screen. The click
        // goes to the SwipeLayout's surface view. Throws when no attached row shows the text.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && text.equals(name.getText().toString())) {
                ((SwipeLayout) rows.getChildAt(i).findViewById(R.id.swipe)).getSurfaceView().performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private int storedStatus(int id) {
        // Reads a record's stored status by id, as it is after a submit or a pass.
        return mHost.api.store().find("joint_medical", "id", "" + id).get("status").getAsInt();
    }

    private static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    /** The menu's submit / pass button (its grid's cells hold views with the same id). */
    private static View button(Activity menu) {
        // Position 1 under the grid's parent is taken as the button, so a change in that layout's
        // child order would return another view.
        View grid = menu.findViewById(R.id.gridView1);
        return ((android.view.ViewGroup) grid.getParent()).getChildAt(1);
    }

    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void doctorOpensADraftFromTheRegistryAndSubmitsIt() throws Exception {
        Activity registry = openRegistry();
        assertTrue(registry instanceof ActivityJointRegisterSystemDoctor);
        TextView drafts = text(registry, R.id.textView7);
        // Waits for the draft count before reading the others. User 1 has one draft (record 1),
        // one refused record (record 2) and none pending.
        mHost.waitForText(registry, R.id.textView7, "1");
        assertEquals("1", drafts.getText().toString());
        assertEquals("1", text(registry, R.id.textView4).getText().toString()); // refused
        assertEquals("0", text(registry, R.id.textView3).getText().toString()); // pending
        // a name change (the doctor has no job title) keeps the name without one
        assertEquals("张医生-", text(registry, R.id.textView1).getText().toString());
        // The broadcast makes the screen redraw its name line; with no job title, the part after
        // the dash stays empty.
        registry.sendBroadcast(new Intent("com.mivator.jiujiugk.change_user_name"));
        mHost.idle();
        assertEquals("张医生-", text(registry, R.id.textView1).getText().toString());

        registry.findViewById(R.id.textView8).performClick();
        Activity list = mHost.next();
        // Only drafts are listed, so the refused record 2 stays out.
        mHost.waitForTexts(list, "刘患者 左髋", "草稿");
        assertFalse(AppHost.visibleTexts(list).contains("陈患者 右髋"));
        clickRow((RecyclerView) list.findViewById(R.id.refresh_rv), "刘患者 左髋");

        Activity menu = mHost.next();
        mHost.waitForTexts(menu, "刘患者 左髋", "提交");
        assertTrue(button(menu).isEnabled());
        button(menu).performClick();
        mHost.waitForToast("数据已提交");
        // Submitting moves record 1 from status 0 to 1.
        assertEquals(1, storedStatus(1));
    }

    @Test
    public void draftsListEachOnceAfterComingBackFromOne() throws Exception {
        // ten newer drafts, so 刘患者 comes on the second page
        for (int i = 1; i <= 10; i++) {
            // Status 0 and user 1 make each added row a draft of the signed-in doctor.
            mHost.api.store().add("joint_medical", new Gson().fromJson(record(0, 1, 1, "患者" + i + " 左髋", 0,
                    "1,1,1,1,1,1", "左", "强生", "", "2024-04-01 09:00:00"), JsonObject.class));
        }
        Activity registry = openRegistry();
        registry.findViewById(R.id.textView8).performClick();
        Activity list = mHost.next();
        mHost.waitForTexts(list, "患者10 左髋");
        mHost.settle();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.refresh_rv);
        // Scrolling to the last row brings on the next page.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        mHost.waitForTexts(list, "刘患者 左髋");

        // into the record and back
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        clickRow(rows, "刘患者 左髋");
        Activity menu = mHost.next();
        mHost.waitForTexts(menu, "刘患者 左髋");
        menu.finish();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        mHost.settle();
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        mHost.waitForTexts(list, "刘患者 左髋");
        mHost.settle();
        assertEquals(AppHost.visibleTexts(list).toString(), 1,
                java.util.Collections.frequency(AppHost.visibleTexts(list), "刘患者 左髋"));
    }

    @Test
    public void reviewerFindsADoctorAndPassesTheirPendingRecord() throws Exception {
        // ten newer registry doctors, so 张医生 and 王医生 come on the second page
        for (int i = 1; i <= 10; i++) {
            // Users added with is_joint 1 appear in the reviewer's doctor list.
            mHost.api.store().add("user", new Gson().fromJson("{\"realname\":\"医生" + i + "\",\"is_joint\":1}", JsonObject.class));
        }
        signIn(3, 1);
        Activity doctors = openRegistry();
        assertTrue(doctors instanceof ActivityJointDoctorList);
        mHost.waitForTexts(doctors, "医生10");
        mHost.settle();
        RecyclerView rows = (RecyclerView) doctors.findViewById(R.id.rv_doctor);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        // The second doctor's row shows two passed (records 4 and 5), one pending (record 3) and
        // the job title.
        mHost.waitForTexts(doctors, "王医生", "已审核(2)", "待审核(1)", "主任医师");
        mHost.settle();
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        mHost.waitForTexts(doctors, "张医生");
        ((EditText) doctors.findViewById(R.id.et_search)).setText("王");
        // Typing filters the list, and the wait allows up to 8000 for the other doctor's row to
        // go. After that, the first child is the one remaining match.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !AppHost.visibleTexts(doctors).contains("张医生");
            }
        }, 8000));
        rows.getChildAt(0).performClick();

        Activity list = mHost.next();
        mHost.waitForTexts(list, "赵患者 双髋", "待审核", "孙患者 右髋", "审核通过");
        clickRow((RecyclerView) list.findViewById(R.id.refresh_rv), "赵患者 双髋");

        Activity menu = mHost.next();
        mHost.waitForTexts(menu, "赵患者 双髋", "通过");
        button(menu).performClick();
        mHost.waitForToast("数据已提交");
        // Passing record 3 moves its stored status from 1 to 2.
        assertEquals(2, storedStatus(3));
    }

    @Test
    public void menuHintsFollowEachSectionsStateAndTheReviewerFlag() throws Exception {
        // record 2: userinfo 2, diagnose 3, operation 2, prosthesis 0, complication 1, operation complication 2
        Activity menu = mHost.start(intent(ActivityJointMenu.class).putExtra(ActivityJointMenu.Extra_JointMedcal_Id, 2));
        mHost.waitForTexts(menu, "陈患者 右髋");
        GridView grid = (GridView) menu.findViewById(R.id.gridView1);
        // Record 2's states are 2,3,2,0,1,2. For the doctor, only state 3 (refused, with a prompt
        // to continue) and state 0 (incomplete, with a prompt to edit) show a hint. States 1 and 2
        // show none.
        assertEquals(Arrays.asList(null, "审核未通过 继续添加", null, "未完善 修改", null, null), hints(grid));
        // a refused record with a refused section cannot be submitted again yet
        assertFalse(button(menu).isEnabled());

        signIn(3, 1);
        Activity review = mHost.start(intent(ActivityJointMenu.class).putExtra(ActivityJointMenu.Extra_JointMedcal_Id, 2));
        mHost.waitForTexts(review, "陈患者 右髋");
        // For the reviewer, the same record also shows state 1 as under review, and no prompts are
        // added.
        assertEquals(Arrays.asList(null, "审核未通过", null, "未完善", "待审核", null),
                hints((GridView) review.findViewById(R.id.gridView1)));
        // the reviewer acts only on a record under review
        assertEquals(View.GONE, button(review).getVisibility());
    }

    /** Each section's hint bar as its visible texts, null when the bar is hidden. */
    private List<String> hints(GridView grid) {
        // Builds each cell through getView with no recycled view, so it reflects the adapter's
        // current state. The prompt text is appended after a space only when that view is visible.
        List<String> hints = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (cell.findViewById(R.id.linearLayout1).getVisibility() != View.VISIBLE) {
                hints.add(null);
                continue;
            }
            String hint = text(cell, R.id.textView2).getText().toString();
            if (text(cell, R.id.textView3).getVisibility() == View.VISIBLE) {
                hint += " " + text(cell, R.id.textView3).getText();
            }
            hints.add(hint);
        }
        return hints;
    }

    @Test
    public void applicationWantsEveryFieldAndAnImageThenGoesUnderReview() throws Exception {
        Activity apply = mHost.start(intent(ActivityApplyReview.class));
        // The name is prefilled from CommonField.user.
        assertEquals("张医生", ((EditText) apply.findViewById(R.id.et_name)).getText().toString());
        apply.findViewById(R.id.btn_submit).performClick();
        // Submitting checks the department before the images, so the missing fields are reported
        // in that order.
        assertEquals("科室不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_office)).setText("关节外科");
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());

        // a certificate picked from the album through the add cell's dialog
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cert.png");
        // A real PNG is written to the cache dir so that the picked path points to a readable
        // file.
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GridView images = (GridView) apply.findViewById(R.id.gv_img);
        // Cell 0 of the image grid is the add cell. Its click opens a dialog, whose option 1 leads
        // to the album picker.
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.lv_select_options);
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        Intent picker = shadowOf(apply).getNextStartedActivityForResult().intent;
        // Other activities may have been started for result first, so intents are skipped until
        // the multi-image selector's.
        while (!picker.getComponent().getClassName().equals(MultiImageSelectorActivity.class.getName())) {
            picker = shadowOf(apply).getNextStartedActivityForResult().intent;
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picked paths are returned under the select_result extra.
        shadowOf(apply).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        mHost.idle();

        apply.findViewById(R.id.btn_submit).performClick();
        mHost.waitForToast("数据提交成功，请等待后台认证");
        assertTrue(apply.isFinishing());
        // The application is stored under user_id 1 with the department entered above and one
        // image.
        JsonObject stored = mHost.api.store().find("joint_reviewer_apply", "user_id", "1");
        assertEquals("关节外科", stored.get("department").getAsString());
        assertEquals(1, stored.get("img_count").getAsInt());

        // A second opening finds the stored application, shows it as under review and disables
        // submit.
        Activity again = mHost.start(intent(ActivityApplyReview.class));
        mHost.waitForTexts(again, "审核中...");
        assertFalse(again.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void statisticsCountTheStoredRecords() throws Exception {
        signIn(3, 1);
        Activity overview = mHost.start(intent(ActivityJointDataStatistics.class));
        // There are five records. 80.00% and 20.00% are the four hip records and the one knee
        // record.
        mHost.waitForTexts(overview, "5", "80.00%", "20.00%", "0.00%");

        Activity hip = open(overview, R.id.ll_kuan);
        // Hip records by side: right 2 (records 2 and 4) is 50.00%, while left and both sides have
        // 1 each, 25.00% each.
        mHost.waitForTexts(hip, "病历总数", "4", "100.00%", "右", "2", "50.00%", "左", "双侧", "25.00%");

        Activity complications = open(overview, R.id.ll_sta_complication);
        // Only records 2 and 3 have a complication.
        mHost.waitForTexts(complications, "陈患者", "感染", "赵患者", "深静脉血栓");

        final Activity all = open(overview, R.id.ll_all_sta);
        // hip: 3 on one side and 1 on both, so 4 records and 5 joints replaced; knee: 1 and 1
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return "5".equals(text(all, R.id.tv_all).getText().toString());
            }
        }, 8000));
        assertEquals("4", text(all, R.id.tv_kuan_all).getText().toString());
        assertEquals("5", text(all, R.id.tv_kuan_zhihuan).getText().toString());
        assertEquals("1", text(all, R.id.tv_xi_dan).getText().toString());
        // The total of 6 is five hip joints plus one knee.
        assertEquals("6", text(all, R.id.tv_zhihuan_all).getText().toString());
    }

    @Test
    public void prosthesisRowsShowEachBrandsShareOfTheTotal() throws Exception {
        signIn(3, 1);
        Activity overview = mHost.start(intent(ActivityJointDataStatistics.class));
        Activity brands = open(overview, R.id.ll_sta_jiati);
        // Of five records, the brand on records 1, 3 and 5 is 60.00%, and each other brand, with
        // one record, is 20.00%.
        mHost.waitForTexts(brands, "病历总数", "5", "100.00%", "强生", "3", "60.00%", "施乐辉", "捷迈", "20.00%");

        // only the passed records: the search panel with 审核通过 alone
        brands.findViewById(R.id.iv_down).performClick();
        // Unchecking states 0, 1 and 3 leaves only passed records. Records 4 and 5 remain, one per
        // brand, so each brand is 50.00% and the refused record 2's brand drops out.
        for (int id : new int[]{R.id.cb_state0, R.id.cb_state1, R.id.cb_state3}) {
            brands.findViewById(id).performClick();
        }
        brands.findViewById(R.id.tv_ok).performClick();
        mHost.waitForTexts(brands, "2", "捷迈", "强生", "50.00%");
        assertFalse(AppHost.visibleTexts(brands).contains("施乐辉"));
        // The state tags show which filter applies: passed is shown and draft is hidden.
        assertEquals(View.VISIBLE, brands.findViewById(R.id.tv_medicalstate2).getVisibility());
        assertEquals(View.GONE, brands.findViewById(R.id.tv_medicalstate0).getVisibility());
    }
}
