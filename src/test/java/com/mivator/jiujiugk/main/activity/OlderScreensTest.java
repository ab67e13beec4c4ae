/*
 * Drives older activities and one fragment under Robolectric against mHost.api, then checks what
 * the screens show and what the store recorded. setUp signs in user 3, a joint reviewer in the
 * seed who owns three joint_medical rows, two with status 1 and one with status 2. The seed also
 * holds departments, job titles and two meetings, one open for sign-up and one closed. Screens
 * start through mHost.start with an explicit intent, and their text and toasts are awaited,
 * because their data arrives asynchronously. Some tests stop mHost.api part way through to reach a
 * screen's failure path.
 */
package com.mivator.jiujiugk.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.main.BroadcastRecieverNetState;
import com.mivator.jiujiugk.main.fragment.FragmentJointRegisterSystemExpert;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.joint_register.ActivityJointMedicalList;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older screens with no current twin, each started by its intent against the API stand-in:
 * the help centre, an older meeting's info and its sign-up, the expert joint-registration home.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * In the Java source, meeting 7's name carries \\\\n, which the JSON parses to a literal
     * backslash followed by n. The info screen and the stored sign-up both expect a real line
     * break, so the conversion happens between the API answer and the screen.
     */
    private static final String SEED = "{"
            + "\"user\": [{\"id\": 3, \"realname\": \"审核专家\", \"is_joint_reviewer\": 1},"
            + " {\"id\": 1, \"realname\": \"张医生\", \"is_joint\": 1, \"hospital_title\": \"中山医院\"},"
            + " {\"id\": 2, \"realname\": \"王医生\", \"is_joint\": 1, \"hospital_title\": \"省人民医院\", \"job_title\": \"主任医师\"},"
            + " {\"id\": 4, \"realname\": \"李医生\", \"is_joint\": 1, \"hospital_title\": \"市一院\"}],"
            + "\"joint_medical\": [{\"id\": 1, \"user_id\": 3, \"status\": 1}, {\"id\": 2, \"user_id\": 3, \"status\": 1},"
            + " {\"id\": 3, \"user_id\": 3, \"status\": 2}],"
            + "\"hospital_department\": [{\"hospital_department_id\": 1, \"title\": \"骨科\"}, {\"hospital_department_id\": 2, \"title\": \"关节外科\"}],"
            + "\"job\": [{\"job_id\": 1, \"job_title\": \"主任医师\"}, {\"job_id\": 2, \"job_title\": \"副主任医师\"}],"
            + "\"academic_meeting\": [" + meeting(7, "关节外科年会\\\\n2024", "是") + ", " + meeting(8, "骨科论坛", "否") + "]"
            + "}";

    private AppHost mHost;

    /**
     * Builds one academic_meeting row in which only the id, the name and shifoubaoming vary. The
     * name is inserted as-is, so it must already be JSON-escaped. In these tests "是" (meeting 7)
     * leaves sign-up open and "否" (meeting 8) shows it has ended.
     */
    private static String meeting(int id, String name, String open) {
        return String.format("{\"id\": %d, \"hyname\": \"%s\", \"hyzhuban\": \"骨科学会\", \"hyfuzeren\": \"陈老师\","
                + " \"hyfzerendh\": \"010-1234\", \"hyfuzerenemail\": \"chen@hospital.cn\", \"hyshoufei\": \"800元\","
                + " \"hytime\": \"2024-09-01\", \"hyaddress\": \"北京\", \"hyjianjie\": \"年度会议\", \"dahuizhuxi\": \"王教授\","
                + " \"chengbanfang\": \"北京医院\", \"hytupian\": \"\", \"hyfenxiang\": \"\", \"shifoubaoming\": \"%s\"}", id, name, open);
    }

    @Before
    public void setUp() throws Exception {
        // These fields are read back by the screens: the sign-up form prefills this mobile, and
        // the joint-registration home shows this name, job title and hospital rather than those of
        // seed row 3.
        CommonField.user = new Gson().fromJson("{\"user_id\":3,\"realname\":\"审核专家\",\"job_title\":\"主任医师\",\"mobile\":\"13900000003\","
                + "\"hospital_title\":\"协和医院\",\"service_phone_no\":\"400-000-0000\"}", ModelUser.class);
        mHost = new AppHost(SEED);
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
        BroadcastRecieverNetState.isNetConnect = false;
    }

    private Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private void addHelp(String title, String page) {
        JsonObject help = new JsonObject();
        help.addProperty("title", title);
        // The entry's page URL points at the API host's own base URL, so opening the entry in the
        // web view loads a page from the same host.
        help.addProperty("nrurl", mHost.api.getBaseUrl() + "/index.php?r=" + page);
        mHost.api.store().add("help", help);
    }

    @Test
    public void helpCentreListsItsEntriesAndOpensOneInTheWebView() throws Exception {
        addHelp("如何注册", "help/register");
        addHelp("如何会诊", "help/consult");
        Activity help = mHost.start(intent(ActivityHelpCenter.class));
        mHost.waitForTexts(help, "帮助中心", "如何注册", "如何会诊");

        RecyclerView rows = (RecyclerView) help.findViewById(R.id.rv_help);
        // The child at index 1 is the second row laid out, "help/consult", which the assertion on
        // the url extra confirms.
        rows.getChildAt(1).performClick();
        Intent web = shadowOf(help).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        assertEquals(mHost.api.getBaseUrl() + "/index.php?r=help/consult", web.getStringExtra("url"));
        // Starting the captured intent checks that ActivityWebView accepts the extras the help
        // centre sends.
        assertTrue(mHost.start(web) instanceof ActivityWebView);
    }

    @Test
    public void helpCentreCallBackIsRequestedAndAFailedListIsReported() throws Exception {
        Activity help = mHost.start(intent(ActivityHelpCenter.class));
        // The right-hand header button shows a confirm dialog; its positive button requests a
        // call-back, stored as a service_call row from user 3.
        help.findViewById(R.id.linearLayoutRight).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        call.findViewById(R.id.tv_dialog_positive).performClick();
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !mHost.api.store().all("service_call").isEmpty();
            }
        }, 8000));
        assertEquals(3, mHost.api.store().all("service_call").get(0).get("from_user_id").getAsInt());

        // the help list's server gone (once the call-back's answer has landed): the screen says so
        mHost.settle();
        mHost.api.stop();
        mHost.start(intent(ActivityHelpCenter.class));
        mHost.waitForToast("获取网络数据失败");
    }

    @Test
    public void olderMeetingInfoShowsAndItsSignUpIsStored() throws Exception {
        Activity info = mHost.start(intent(Activity_AcaMeetingInfo.class).putExtra(Activity_AcaMeetingInfo.MEETING_ID, 7));
        mHost.waitForTexts(info, "关节外科年会\n2024", "骨科学会", "2024-09-01", "北京", "王教授", "立即报名");
        Button apply = (Button) info.findViewById(R.id.btn_meetingInfo_apply);
        assertTrue(apply.isEnabled());

        apply.performClick();
        // The form's intent is kept so a second, empty form can be started from it later.
        Intent next = shadowOf(info).getNextStartedActivity();
        Activity form = mHost.start(next);
        assertEquals("13900000003", ((TextView) form.findViewById(R.id.et_mapply_phone)).getText().toString());
        // the bottom select dialogs list the stand-in's departments and titles; a tap fills the field
        form.findViewById(R.id.et_mapply_keshi).performClick();
        // pickFrom(1) taps the second option, which fills the department with "关节外科". The title
        // pick that follows fills "副主任医师" the same way.
        assertEquals(Arrays.asList("骨科", "关节外科"), pickFrom(1));
        form.findViewById(R.id.et_mapply_zhicheng).performClick();
        assertEquals(Arrays.asList("主任医师", "副主任医师"), pickFrom(1));
        assertEquals("关节外科", ((TextView) form.findViewById(R.id.et_mapply_keshi)).getText().toString());
        mHost.tap(form.findViewById(R.id.btn_mapply_submit));
        mHost.waitForToast("报名成功");
        assertTrue(form.isFinishing());
        JsonObject stored = mHost.api.store().all("meeting_apply").get(0);
        assertEquals("关节外科年会\n2024", stored.get("bmdhmc").getAsString());
        // The stored fields contact_name, disease_name, keshi and disease_detail hold the user's
        // name, hospital, department and job title, in that order. Their names do not describe
        // their contents, so the assertion goes by the stored values.
        assertEquals("审核专家 协和医院 关节外科 副主任医师", stored.get("contact_name").getAsString() + " "
                + stored.get("disease_name").getAsString() + " " + stored.get("keshi").getAsString() + " "
                + stored.get("disease_detail").getAsString());

        // an empty department is refused before anything is sent
        Activity again = mHost.start(next);
        // This form's department is still empty, so it is refused locally; the store keeps its one
        // row, as checked below.
        mHost.tap(again.findViewById(R.id.btn_mapply_submit));
        mHost.waitForToast("科室不能为空");
        // the same mobile again: the server's refusal is shown and the form stays
        again.findViewById(R.id.et_mapply_keshi).performClick();
        pickFrom(1);
        again.findViewById(R.id.et_mapply_zhicheng).performClick();
        pickFrom(1);
        // The prefilled mobile is the same as in the first sign-up, so the server's refusal is
        // shown and the form stays open.
        mHost.tap(again.findViewById(R.id.btn_mapply_submit));
        mHost.waitForToast("该手机号已报名此会议");
        assertFalse(again.isFinishing());
        assertEquals(1, mHost.api.store().all("meeting_apply").size());

        // the older base's 选择图片 dialog shows its two choices
        again.showDialog(com.mivator.jiujiugk.main.ActivityBase.DialogGetImageFromNative);
        assertEquals(Arrays.asList("本地上传", "拍照"), pickFrom(-1));
    }

    /** The options that the showing bottom select dialog lays out; taps the one at the position (-1: none). */
    private List<String> pickFrom(int position) {
        // Waits up to 5000 ms for the latest dialog to be showing with at least one option laid
        // out. Only laid-out children are read, so options scrolled out of view would not appear
        // in the list.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.lv_select_options) != null
                        && ((ListView) dialog.findViewById(R.id.lv_select_options)).getChildCount() > 0;
            }
        }, 5000));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_options);
        List<String> options = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            options.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_select_option)).getText().toString());
        }
        if (position >= 0) {
            // performItemClick is given the position as both the list position and the row id; a
            // negative position skips the tap and only reads.
            list.performItemClick(list.getChildAt(position), position, position);
        }
        return options;
    }

    @Test
    public void meetingApplyIsClosedWhenSignUpEndedOrTheMeetingIsMissing() throws Exception {
        // Meeting 8 has sign-up closed, so the apply button shows "报名已结束" and is disabled.
        Activity ended = mHost.start(intent(Activity_AcaMeetingInfo.class).putExtra(Activity_AcaMeetingInfo.MEETING_ID, 8));
        mHost.waitForTexts(ended, "骨科论坛", "报名已结束");
        assertFalse(ended.findViewById(R.id.btn_meetingInfo_apply).isEnabled());

        Activity missing = mHost.start(intent(Activity_AcaMeetingInfo.class).putExtra(Activity_AcaMeetingInfo.MEETING_ID, 99));
        mHost.waitForToast("加载数据失败");
        // Meeting 99 is not seeded. After the failure toast, the idle lets the screen finish
        // handling the failure before the button is checked.
        mHost.idle();
        assertFalse(missing.findViewById(R.id.btn_meetingInfo_apply).isEnabled());
    }

    @Test
    public void expertJointRegistrationHomeShowsItsCountsAndTwoDoctors() throws Exception {
        final Activity home = mHost.start(intent(Activity_JointRegisterSystemExpert.class));
        // "2" and "1" are user 3's joint_medical counts: two rows with status 1 and one with
        // status 2.
        mHost.waitForTexts(home, "人工关节登记", "审核专家-主任医师", "协和医院", "2", "1");
        final ListView doctors = (ListView) home.findViewById(R.id.listView1);
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // both rows laid out inside the pull-to-refresh scroll view
                return doctors.getAdapter() != null && doctors.getChildCount() == 2;
            }
        }, 8000));
        // getView with a null convertView builds a fresh row for the first doctor, so its pending
        // count can be read even if that row was recycled.
        View row = doctors.getAdapter().getView(0, null, doctors);
        assertEquals("待审核(0)", ((TextView) row.findViewById(R.id.textView3)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.textView5).getVisibility());

        home.findViewById(R.id.textView3).performClick();
        Intent pending = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityJointMedicalList.class.getName(), pending.getComponent().getClassName());
        // Clicking the pending count opens the joint-medical list filtered on status 1.
        assertEquals(1, pending.getIntExtra("status", 0));

        // the same page as a fragment (the 1.x main screen's tab)
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before waitForText
        // searches the host activity.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FragmentJointRegisterSystemExpert()).commitNow();
        mHost.waitForText(host, R.id.textView4, "1");
        // The fragment shows the same counts as the activity: "2" in textView3 and "1" in
        // textView4.
        assertEquals("2", ((TextView) host.findViewById(R.id.textView3)).getText().toString());

        // with the server gone, a pull to refresh ends when its request fails
        mHost.api.stop();
        final PullToRefreshScrollView refresh = (PullToRefreshScrollView) home.findViewById(R.id.refreshScrollView1);
        long t = SystemClock.uptimeMillis();
        // Four touch events 50 ms apart at x 100: DOWN at y 10, MOVE at 310 and 610, UP at 910.
        // The resulting 900 px downward drag starts a refresh.
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, 100, 10 + 300 * i, 0));
        }
        assertTrue(refresh.isRefreshing());
        // With the API stopped the refresh request fails, and the spinner must stop within 20000
        // ms rather than stay refreshing.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !refresh.isRefreshing();
            }
        }, 20000));
    }
}
