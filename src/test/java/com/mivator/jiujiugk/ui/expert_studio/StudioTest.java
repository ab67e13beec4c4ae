/*
 * Robolectric tests that drive the expert-studio screens against an AppHost seeded with JSON
 * tables for users, studios, memberships, posts, technology and meetings, checking both the shown
 * texts and the rows in the host's store. Each test gets a fresh host and user 1 signed in through
 * CommonField, and tearDown resets the static CommonField flags that the studio screens write, so
 * membership state never carries from one test into the next. The helpers find a view by the exact
 * text it shows, tap it or its nearest clickable parent, confirm the latest AlertDialog, and poll
 * the host for up to five seconds. Whenever a screen starts another, mHost.current must point at
 * the starter before mHost.next() brings the new one up.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.ui.home.MainActivity;
import com.mivator.jiujiugk.widget.swipe.SwipeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Expert studios: the centre and search, a studio's screen and joining, members, applications,
 * permissions, free consultations and technology learning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough to show every row
public class StudioTest {

    /**
     * Builds one user row by plain concatenation, so a name must not contain a quote; certi_id is
     * 1 for every seeded user, and joinStates clears it for user 1 to reach the refused join.
     */
    private static String user(int id, String name) {
        return "{\"id\":" + id + ",\"realname\":\"" + name + "\",\"certi_id\":1,\"job_title\":\"主任医师\","
                + "\"hospital_title\":\"协和医院\",\"hospital_department_title\":\"骨科\"}";
    }

    /**
     * Builds one studio_member row; as the tests use them, level 1 is the studio's expert, 2 a
     * manager and 3 an ordinary member, and isAgreed 0 with apply 1 is a pending application, as
     * users 5 and 6 have in studio 2.
     */
    private static String member(int room, int user, int level, int agreed, int apply) {
        return "{\"room_id\":" + room + ",\"user_id\":" + user + ",\"level\":" + level + ",\"isAgreed\":" + agreed
                + ",\"apply\":" + apply + "}";
    }

    /**
     * need_review 0 admits a joining user at once (studio 1), while 1 leaves the application
     * waiting (studio 3); the description is the room name plus a fixed suffix, which the info
     * screen shows.
     */
    private static String studio(int id, String name, int expert, String expertName, int review) {
        return "{\"id\":" + id + ",\"room_name\":\"" + name + "\",\"expert_id\":" + expert + ",\"expert_name\":\""
                + expertName + "\",\"hospital\":\"协和医院\",\"department\":\"骨科\",\"room_description\":\"" + name
                + "简介\",\"big_img\":\"\",\"small_img\":\"\",\"expert_img\":\"\",\"need_review\":" + review + "}";
    }

    // User 1 (signed in) owns studio 2; studio 1 admits directly, studio 3 after a review.
    private static final String SEED = "{"
            + "\"user\":[" + user(1, "张医生") + "," + user(2, "李医生") + "," + user(3, "王医生") + ","
            + user(4, "赵医生") + "," + user(5, "钱医生") + "," + user(6, "孙医生") + "],"
            + "\"expert_studio\":[" + studio(1, "骨科专家工作室", 2, "李医生", 0) + ","
            + studio(2, "关节外科工作室", 1, "张医生", 1) + "," + studio(3, "脊柱工作室", 4, "赵医生", 1) + "],"
            + "\"studio_member\":[" + member(1, 2, 1, 1, 0) + "," + member(1, 3, 2, 1, 0) + "," + member(1, 4, 3, 1, 0) + ","
            + member(2, 1, 1, 1, 0) + "," + member(2, 3, 2, 1, 0) + "," + member(2, 4, 3, 1, 0) + ","
            + member(2, 5, 3, 0, 1) + "," + member(2, 6, 3, 0, 1) + "," + member(3, 4, 1, 1, 0) + "],"
            + "\"post\":[{\"id\":1,\"room_id\":1,\"type_id\":0,\"title\":\"膝关节镜术后康复\",\"content\":\"康复\",\"img\":[]},"
            + "{\"id\":2,\"room_id\":2,\"type_id\":1,\"title\":\"免费会诊：髋关节疼痛\",\"content\":\"疼痛\",\"img\":[]}],"
            + "\"technology\":[{\"id\":1,\"room_id\":2,\"title\":\"关节镜技术研修班\"}],"
            + "\"meeting\":[{\"id\":1,\"room_id\":2,\"name\":\"关节外科年会\",\"start_time\":\"2024-05-01\",\"address\":\"北京\"}]}";

    /**
     * Built in setUp from SEED and stopped in tearDown, so every test starts from the same data.
     */
    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        // Set before the host is built, so the screens it starts see user 1 signed in; user 1 is
        // the expert of studio 2.
        CommonField.user = new Gson().fromJson("{\"user_id\":1,\"realname\":\"张医生\",\"certi_id\":1}", ModelUser.class);
        mHost = new AppHost(SEED);
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
        // The studio screens write these statics (the tests read UserIsEsMember after joining), so
        // they go back to non-member, non-manager and expert id -1.
        CommonField.UserIsEsMember = 0;
        CommonField.UserIsEsManager = false;
        CommonField.CurrentExpertStudioExpertId = -1;
    }

    private void waitGone(final Activity activity, final String text) {
        // Fails if the text is still on screen after 5000 ms of polling.
        assertTrue("still shown: " + text, mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !AppHost.visibleTexts(activity).contains(text);
            }
        }, 5000));
    }

    private void waitToast(final String text) {
        // Only the latest toast is compared, so a later toast hides an earlier match; the message
        // shows the last toast to help when a wait fails.
        assertTrue("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(), mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
    }

    /** Taps the view that shows the text (inside root), or its nearest clickable parent. */
    private void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no view shows " + text, view != null);
        // The text usually sits in a TextView inside a row or button whose click listener is on a
        // parent, so the loop climbs until it reaches a view that has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Lets the work posted by the click run before the test goes on.
        mHost.idle();
    }

    private void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search in child order, returning the first exact match; isShown() skips views in
     * hidden sections that carry the same text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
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

    /** The list row that shows the text. */
    private static View row(Activity activity, int listId, String text) {
        // Only laid-out children of the RecyclerView are searched, which is why the class runs on
        // a tall screen; the whole row is returned so that taps stay inside it.
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private void confirm() {
        // Assumes the latest dialog is a support AlertDialog with a positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.idle();
    }

    /**
     * The room name extra is left empty; the screen is expected to load the studio by room_id from
     * the host.
     */
    private Activity openStudio(int roomId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityExpertStudioInfo.class)
                .putExtra("room_name", "").putExtra("room_id", roomId);
        return mHost.start(intent);
    }

    /** The centre from the home menu, search, a studio's screen and joining it. */
    @Test
    public void centreSearchOpenAndJoin() throws Exception {
        Activity main = mHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Opens the centre the way the home menu does, through the jump type.
        CommonMethod.doJump(main, ModelJump.TYPE_Expert_Studio);
        final Activity centre = mHost.next();
        assertTrue(centre instanceof ActivityExpertStudioCenter);
        mHost.waitForTexts(centre, "骨科专家工作室", "关节外科工作室", "脊柱工作室", "我的工作室", "已加入");
        // Only studio 2 has user 1 as a member, so the list of the user's own studios holds
        // exactly one item.
        assertEquals(1, ((RecyclerView) centre.findViewById(R.id.rv_my_expert_studio)).getAdapter().getItemCount());

        tap(centre, "搜索专家工作室");
        Activity search = mHost.next();
        ((EditText) search.findViewById(R.id.et_search)).setText("脊柱");
        tap(search, "搜索");
        mHost.waitForTexts(search, "脊柱工作室");
        assertFalse(AppHost.visibleTexts(search).contains("骨科专家工作室"));

        // The search screen was the last one started; pointing current back at the centre lets
        // next() pick the screen that the centre starts.
        mHost.current = centre;
        tap(centre, "骨科专家工作室");
        Activity info = mHost.next();
        assertTrue(info instanceof ActivityExpertStudioInfo);
        mHost.waitForTexts(info, "骨科专家工作室", "李医生", "协和医院 骨科", "骨科专家工作室简介", "膝关节镜术后康复", "申请加入");
        // User 1 is not a member of studio 1, so the manager-only apply-list entry stays hidden.
        assertFalse(AppHost.visibleTexts(info).contains("申请列表")); // not a manager

        // Studio 1 has need_review 0, so after confirming, the user joins at once, the apply
        // button goes away and UserIsEsMember becomes 1.
        tap(info, "申请加入");
        confirm();
        waitToast("提交申请成功，已加入工作室");
        waitGone(info, "申请加入");
        assertEquals(1, CommonField.UserIsEsMember);
    }

    /**
     * The join states: a studio that reviews keeps the application waiting (申请中, state 2, the
     * row no longer clickable); without the physician authentication the server refuses (1004).
     */
    @Test
    public void joinStates() throws Exception {
        Activity centre = mHost.start(new Intent(RuntimeEnvironment.getApplication(), ActivityExpertStudioCenter.class));
        mHost.waitForTexts(centre, "脊柱工作室", "加入TA");
        // Taps only inside the studio 3 row, because every studio the user has not joined shows
        // the same join label.
        View row = row(centre, R.id.refresh_rv, "脊柱工作室");
        tap(row, "加入TA");
        confirm();
        waitToast("申请已提交，请等待审核");
        mHost.waitForTexts(centre, "申请中");
        // The row is fetched again after the refresh, because the earlier view may since have been
        // rebound.
        assertFalse(find(row(centre, R.id.refresh_rv, "脊柱工作室"), "申请中").hasOnClickListeners());

        // Opening the studio shows the pending state too and sets UserIsEsMember to 2.
        Activity info = openStudio(3);
        mHost.waitForTexts(info, "申请中");
        assertEquals(2, CommonField.UserIsEsMember);
        tap(info, "聊天室"); // members only: asks to join instead
        assertEquals("您还未加入专家工作室，加入后即可参与讨论，是否申请加入?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Clearing certi_id for user 1 in the store makes the server refuse the next join, and the
        // member flag goes back to 0.
        JsonObject uncertified = new JsonParser().parse("{\"certi_id\":0}").getAsJsonObject();
        mHost.api.store().update("user", 1, uncertified);
        Activity other = openStudio(1);
        mHost.waitForTexts(other, "申请加入");
        tap(other, "申请加入");
        confirm();
        waitToast("通过医师认证后才可加入工作室");
        assertEquals(0, CommonField.UserIsEsMember);
    }

    /** As the owner, the apply list, members (list, search, info, admin, remove) and permissions. */
    @Test
    public void ownerManagesMembers() throws Exception {
        // As the expert of studio 2, user 1 sees post management and the apply list.
        Activity info = openStudio(2);
        mHost.waitForTexts(info, "关节外科工作室", "帖子管理", "申请列表");

        tap(info, "申请列表");
        Activity apply = mHost.next();
        mHost.waitForTexts(apply, "钱医生", "孙医生");
        // Agrees to user 5 and refuses user 6; each choice is confirmed in a dialog and changes
        // that row's label.
        tap(row(apply, R.id.refresh_rv, "钱医生"), "同意");
        confirm();
        mHost.waitForTexts(apply, "已同意");
        tap(row(apply, R.id.refresh_rv, "孙医生"), "拒绝");
        confirm();
        mHost.waitForTexts(apply, "已同意", "已拒绝");

        ActivityMemberList.startActivityMemberList(info, 2, 1); // as the chat room's info sends it
        // The member list was started from info, so current must point there for next() to find
        // it.
        mHost.current = info;
        Activity members = mHost.next();
        // User 5, just agreed, is listed; user 6, refused, is not.
        mHost.waitForTexts(members, "张医生", "王医生", "赵医生", "钱医生");
        assertFalse(AppHost.visibleTexts(members).contains("孙医生"));
        // manager-only: only ordinary members swipe open to be removed
        assertFalse(((SwipeLayout) row(members, R.id.rv_member, "王医生")).isSwipeEnabled());
        // User 4 is an ordinary member in studio 2, so the row can swipe open to show the remove
        // action.
        SwipeLayout zhao = (SwipeLayout) row(members, R.id.rv_member, "赵医生");
        assertTrue(zhao.isSwipeEnabled());
        zhao.open(false);
        tap(zhao, "移出");
        confirm();
        waitGone(members, "赵医生");

        tap(members, "搜索成员");
        Activity search = mHost.next();
        ((EditText) search.findViewById(R.id.et_search_member)).setText("钱");
        mHost.waitForTexts(search, "钱医生");
        tap(search, "钱医生");
        Activity member = mHost.next();
        assertTrue(member instanceof ActivityMemberInfo);
        mHost.waitForTexts(member, "钱医生", "普通成员", "设置为管理员", "移出工作室");
        // Promoting user 5 turns the button into its cancel form once the server answers.
        tap(member, "设置为管理员");
        waitToast("设置管理员成功");
        mHost.waitForTexts(member, "取消管理员");

        ActivityPropertyManagement.startActivityPropertyManagement(info, 2);
        mHost.current = info;
        Activity property = mHost.next();
        // The permission screen lists the expert and the managers: user 1, user 3 and user 5, who
        // was just promoted.
        mHost.waitForTexts(property, "张医生", "王医生", "钱医生");
        SwipeLayout wang = (SwipeLayout) row(property, R.id.rv_manager, "王医生");
        wang.open(false);
        tap(wang, "取消管理员权限");
        confirm();
        waitGone(property, "王医生");
        // Row id 5 is the fifth seeded membership, user 3 in studio 2, which should drop to
        // ordinary level 3 once the manager right is taken away.
        assertEquals("3", mHost.api.store().find("studio_member", "id", "5").get("level").getAsString());
    }

    /** Manager-only actions: a manager may remove ordinary members only; a plain member sees profiles. */
    @Test
    public void memberScreensFollowRights() throws Exception {
        // Makes user 1 a manager (level 2) of studio 1; the generated id is kept so that the same
        // row can be demoted later.
        JsonObject manager = new JsonParser().parse("{\"room_id\":1,\"user_id\":1,\"level\":2,\"isAgreed\":1}").getAsJsonObject();
        long managerId = mHost.api.store().add("studio_member", manager).get("id").getAsLong();
        Activity info = openStudio(1);
        mHost.waitForTexts(info, "帖子管理", "申请列表");

        // User 3 is also a manager, so a manager gets no actions on that profile.
        ActivityMemberInfo.startActivityMemberInfo(info, 3); // another manager: no actions
        mHost.current = info;
        Activity other = mHost.next();
        mHost.waitForTexts(other, "王医生", "管理员");
        assertFalse(AppHost.visibleTexts(other).contains("移出工作室"));
        assertFalse(AppHost.visibleTexts(other).contains("设置为管理员"));

        mHost.current = info;
        ActivityMemberInfo.startActivityMemberInfo(info, 4); // an ordinary member: move out only
        Activity ordinary = mHost.next();
        mHost.waitForTexts(ordinary, "赵医生", "普通成员", "移出工作室");
        assertFalse(AppHost.visibleTexts(ordinary).contains("设置为管理员"));

        // Demoting user 1 to level 3 and reopening the studio must hide the apply list.
        JsonObject plain = new JsonParser().parse("{\"level\":3}").getAsJsonObject();
        mHost.api.store().update("studio_member", managerId, plain);
        Activity again = openStudio(1);
        waitGone(again, "申请列表");
        // As a plain member, rows cannot swipe open and tapping a member opens the general user
        // profile instead of member info.
        ActivityMemberList.startActivityMemberList(again, 1, 1);
        mHost.current = again;
        Activity members = mHost.next();
        mHost.waitForTexts(members, "赵医生");
        assertFalse(((SwipeLayout) row(members, R.id.rv_member, "赵医生")).isSwipeEnabled());
        tap(members, "赵医生");
        assertTrue(mHost.next() instanceof ActivityUserInfo);
    }

    /** The studio's free consultations and technology learning list what the server holds. */
    @Test
    public void freeConsultationsAndLearning() throws Exception {
        // Studio 2 holds the post with type_id 1, which the free consultation list shows.
        Activity info = openStudio(2);
        mHost.waitForTexts(info, "免费会诊");
        tap(info, "免费会诊");
        Activity free = mHost.next();
        assertTrue(free instanceof ActivityFreeConsultationList);
        mHost.waitForTexts(free, "免费会诊：髋关节疼痛");

        mHost.current = info;
        tap(info, "技术学习");
        Activity learn = mHost.next();
        // Technology and meeting rows of room 2 show under their section titles, the meeting with
        // its start time after a fixed prefix.
        mHost.waitForTexts(learn, "技术帮", "关节镜技术研修班", "学术会议", "关节外科年会", "时间:2024-05-01");
        assertFalse(AppHost.visibleTexts(learn).contains("公开课")); // none: the section stays hidden
    }
}
