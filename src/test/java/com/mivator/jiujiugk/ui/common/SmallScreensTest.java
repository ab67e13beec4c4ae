/*
 * Drives the app's small shared screens under Robolectric against an AppHost built from the SEED
 * tables, and checks views, toasts, activity results and the host's API log. Each test signs in
 * user 1 by putting a ModelUser into the static CommonField.user and builds a fresh host in setUp;
 * tearDown stops the host and clears the user, so no sign-in carries from one test to the next.
 * Screens are started with mHost.start, and the screens they open are reached with mHost.next.
 * Asynchronous loads are polled with mHost.waitFor under a five-second limit. The find helper
 * reaches widgets by class rather than by id.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelHospital;
import com.mivator.jiujiugk.bean.ModelJump;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.user.ActivityAddQuickReply;
import com.mivator.jiujiugk.ui.video.ActivityPublishVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The small shared screens against the API stand-in: the image list and viewers, the hospital
 * picker, the numeric sign-in code, the free call, the update-text forms and customer service.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    /**
     * Tables the host serves, keyed by table name. The two image rows let the viewer test expect a
     * count of 2 and open page 1. The one province, city, district and hospital chain leaves the
     * picker exactly one hospital. meeting_apply row 1 carries verify_id 8866, the code the
     * sign-in test submits. customer_service gives the service id 100 that the chat test waits
     * for. There is one medtool row under one menu.
     */
    private static final String SEED = "{"
            + "\"user\": [{\"id\": 1, \"realname\": \"张医生\"}, {\"id\": 2, \"realname\": \"李患者\"}],"
            + "\"onload_img\": [{\"id\": 1, \"little\": \"file:///a_s.jpg\", \"bigger\": \"file:///a.jpg\"},"
            + " {\"id\": 2, \"little\": \"file:///b_s.jpg\", \"bigger\": \"file:///b.jpg\"}],"
            + "\"province\": [{\"id\": 1, \"title\": \"广东省\"}],"
            + "\"city\": [{\"id\": 11, \"province_id\": 1, \"title\": \"广州市\"}],"
            + "\"district\": [{\"id\": 111, \"city_id\": 11, \"title\": \"天河区\"}],"
            + "\"hospital\": [{\"id\": 5, \"district_id\": 111, \"title\": \"中山医院\"}],"
            + "\"meeting_apply\": [{\"id\": 1, \"meeting_id\": 3, \"verify_id\": \"8866\", \"is_come\": \"未签到\"}],"
            + "\"customer_service\": [{\"id\": 1, \"service_id\": \"100\"}],"
            + "\"medtool\": [{\"id\": 1, \"name\": \"Harris评分\", \"src_url\": \"file:///harris.html\", \"menu\": \"髋关节\"}]"
            + "}";

    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        // The IM token comes from RongIMClient.issueToken for id 1, matching user_id, so any
        // screen that connects to IM connects as user 1.
        CommonField.user = new Gson().fromJson("{\"user_id\":1,\"realname\":\"张医生\",\"im_token\":\""
                + RongIMClient.issueToken("1") + "\"}", ModelUser.class);
        // ServiceID is static, and the customer-service test waits for it to become 100; clearing
        // it first stops a value left by an earlier test from satisfying that wait at once.
        CommonField.ServiceID = null;
        // Each test gets its own host built from SEED, so log assertions see only that test's
        // requests.
        mHost = new AppHost(SEED);
    }

    @After
    public void tearDown() {
        // user is a static field; leaving it set would sign in whatever test runs next.
        mHost.stop();
        CommonField.user = null;
    }

    /**
     * Explicit intent for a screen class, built on the Robolectric application context.
     */
    private Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void imageListShowsTheImagesAndOpensTheViewer() throws Exception {
        Activity list = mHost.start(intent(ActivityImageList.class));
        final RecyclerView grid = (RecyclerView) list.findViewById(R.id.rv_imgs);
        // The grid fills asynchronously. The wait needs both the adapter count of 2 and two
        // laid-out children, because getChildAt(1) below only exists once the second row is laid
        // out.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2;
            }
        }, 5000));
        // Clicking the second image, at index 1, must open the viewer on page 1 of the 2 images.
        grid.getChildAt(1).findViewById(R.id.iv_img).performClick();

        Activity viewer = mHost.next();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_img_bottom).getVisibility());
    }

    @Test
    public void pictureShowsALocalImageAndHandsBackTheOneToDelete() throws Exception {
        // ActivityNumberCode only serves as the caller that startActivityPicture starts from.
        Activity caller = mHost.start(intent(ActivityNumberCode.class));
        // A local path with the flag true: the local image view shows, the URL view is gone, and
        // the title's right action finishes with RESULT_OK and hands the same path back under
        // imgPath.
        ActivityPicture.startActivityPicture(caller, "/sdcard/x.jpg", true);
        Activity picture = mHost.next();
        assertEquals(View.VISIBLE, picture.findViewById(R.id.tiv_picture).getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.tiv_url).getVisibility());

        picture.findViewById(R.id.tv_title_right).performClick();
        assertTrue(picture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picture).getResultCode());
        assertEquals("/sdcard/x.jpg", shadowOf(picture).getResultIntent().getStringExtra("imgPath"));
    }

    @Test
    public void selectHospitalWalksTheAreasAndHandsBackThePick() throws Exception {
        Activity publish = mHost.start(intent(ActivityPublishVideo.class));
        // The hospital field of the publish screen opens the picker for a result.
        publish.findViewById(R.id.et_send_video_hospital).performClick();
        final Activity select = mHost.next();
        final Spinner hospitals = (Spinner) select.findViewById(R.id.spinner4);
        // The picker's spinners load in turn; the wait holds once the hospital spinner has the
        // single seeded hospital.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return hospitals.getAdapter() != null && hospitals.getAdapter().getCount() == 1;
            }
        }, 5000));
        // textView1 confirms the pick, which comes back as a serializable ModelHospital under the
        // key hospital.
        select.findViewById(R.id.textView1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("中山医院", ((ModelHospital) result.getSerializableExtra("hospital")).getTitle());
        // Robolectric does not pass results between activities, so the picker's result intent is
        // fed by hand to the publish screen, for the request it recorded.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, result);
        assertEquals("中山医院", ((TextView) publish.findViewById(R.id.et_send_video_hospital)).getText().toString());
    }

    @Test
    public void numberCodeSignsInTheSignUpItNames() throws Exception {
        Activity code = mHost.start(intent(ActivityNumberCode.class));
        // With nothing typed, the code is refused locally with a toast, so no wait is needed.
        code.findViewById(R.id.tv_submit).performClick();
        assertEquals("数字码不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) code.findViewById(R.id.et_number_code)).setText("1234");
        code.findViewById(R.id.tv_submit).performClick();
        // An unknown code is only refused after the request returns, hence the wait for the toast.
        mHost.waitForToast("数字码无效");

        ((EditText) code.findViewById(R.id.et_number_code)).setText(" 8866 ");
        code.findViewById(R.id.tv_submit).performClick();
        // The spaced " 8866 " still signs in meeting_apply row 1, whose verify_id is 8866.
        mHost.waitForToast("提交数据成功");
        assertTrue(mHost.api.log().contains("signed in: meeting_apply 1"));
    }

    @Test
    public void callPhoneCallsTheUserItWasGiven() throws Exception {
        // With no TOUSERID extra, the call button toasts that the callee's details are missing.
        Activity noOne = mHost.start(intent(ActivityCallPhone.class));
        // Window focus is delivered by hand in both runs before the button is used.
        noOne.onWindowFocusChanged(true);
        noOne.findViewById(R.id.btn_call_phone).performClick();
        assertEquals("获取接听方信息失败，请返回重试", ShadowToast.getTextOfLatestToast());

        // With user 2 and a name, the name is shown and the host logs a call from the signed-in
        // user 1 to 2.
        Activity call = mHost.start(intent(ActivityCallPhone.class)
                .putExtra(ActivityCallPhone.TOUSERID, 2).putExtra(ActivityCallPhone.TOUSERNAME, "李患者"));
        call.onWindowFocusChanged(true);
        assertEquals("李患者", ((TextView) call.findViewById(R.id.tv_patient_name)).getText().toString());
        call.findViewById(R.id.btn_call_phone).performClick();
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.api.log().contains("call from 1 to 2");
            }
        }, 5000));
    }

    @Test
    public void updateTextFormsHandBackTheirText() throws Exception {
        final Activity add = mHost.start(intent(ActivityAddQuickReply.class));
        TextView submit = (TextView) add.findViewById(R.id.textView1);
        // Submit stays disabled until text is typed into the form.
        assertFalse(submit.isEnabled());
        ((EditText) add.findViewById(R.id.editText1)).setText("请按时复诊");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return add.isFinishing();
            }
        }, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        boolean stored = false;
        // The loop scans every log line for an add to quick_reply whose JSON carries the typed
        // content; |= keeps the flag true once any line matches.
        for (String line : mHost.api.log()) {
            stored |= line.startsWith("added to quick_reply") && line.contains("\"content\":\"请按时复诊\"");
        }
        assertTrue(stored);

        // the multi-line form refuses an empty text and hands a typed one to submit()
        MultiEdit multi = Robolectric.buildActivity(MultiEdit.class).setup().get();
        multi.textView1.performClick();
        assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());
        // A null value means submit never ran for the empty text.
        assertEquals(null, multi.submitted);
        multi.editText1.setText("二十年关节外科经验");
        multi.textView1.performClick();
        assertEquals("二十年关节外科经验", multi.submitted);
    }

    /**
     * Must be public and static so Robolectric can create it as an activity. It overrides only
     * submit, so the base class's empty-text check and click handling run unchanged.
     */
    public static class MultiEdit extends ActivityCommonUpdateMultiEdit {
        String submitted;

        @Override
        protected void submit() {
            submitted = editText1.getText().toString();
        }
    }

    @Test
    public void medToolsListTheToolsCollectOneAndOpenIt() throws Exception {
        Activity caller = mHost.start(intent(ActivityNumberCode.class));
        // doJump with TYPE_MED_TOOL opens the medical tools screen from the caller.
        CommonMethod.doJump(caller, ModelJump.TYPE_MED_TOOL);
        Activity tools = mHost.next();
        final RecyclerView menus = (RecyclerView) tools.findViewById(R.id.rv_med_menu);
        final RecyclerView list = (RecyclerView) tools.findViewById(R.id.rv_med_tool);
        // The menu and tool lists load separately; the wait needs two menu rows and the one seeded
        // tool row.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return menus.getChildCount() == 2 && list.getChildCount() == 1;
            }
        }, 5000));
        // The my-collect block stays hidden until a tool has been collected.
        assertEquals(View.GONE, tools.findViewById(R.id.ll_my_collect).getVisibility());

        // Collecting goes through the API, so the block's visibility is polled rather than checked
        // at once.
        list.getChildAt(0).findViewById(R.id.iv_tool_collect).performClick();
        final View collected = tools.findViewById(R.id.ll_my_collect);
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return collected.getVisibility() == View.VISIBLE;
            }
        }, 5000));

        // Clicking the row itself, rather than its collect icon, opens a web screen titled with
        // the tool's name.
        list.getChildAt(0).performClick();
        Activity web = mHost.next();
        assertEquals("Harris评分", ((TextView) web.findViewById(R.id.tv_title_center)).getText().toString());
    }

    @Test
    public void customerServiceChatsWithTheServiceAccount() throws Exception {
        Activity service = mHost.start(intent(ActivityContactCustomerService.class));
        // The screen stores the fetched service account id in the static CommonField.ServiceID and
        // connects to IM; both must hold before a message can be sent.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return "100".equals(CommonField.ServiceID) && RongIMClient.getInstance().getCurrentUserId() != null;
            }
        }, 5000));
        // The chat widgets are found by class under fl_contact_cus: the first EditText is taken as
        // the input and the last Button as send.
        EditText input = find(service.findViewById(R.id.fl_contact_cus), EditText.class).get(0);
        input.setText("你好，请问怎么认证？");
        java.util.List<Button> buttons = find(service.findViewById(R.id.fl_contact_cus), Button.class);
        buttons.get(buttons.size() - 1).performClick();
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The sent message lands in the private conversation whose target id is the
                // service id 100.
                return !RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "100").isEmpty();
            }
        }, 5000));
        Message sent = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "100").get(0);
        assertEquals("你好，请问怎么认证？", ((TextMessage) sent.getContent()).getContent());
        // The message's extra is JSON whose type field must be 2.
        assertEquals(2, new Gson().fromJson(((TextMessage) sent.getContent()).getExtra(), JsonObject.class).get("type").getAsInt());
    }

    /**
     * Walks depth first in pre-order: the view itself, then its children in index order. get(0) is
     * therefore the first match in tree order and the last element the last match. Returns an
     * empty list when nothing matches.
     */
    private static <T extends View> java.util.List<T> find(View view, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
