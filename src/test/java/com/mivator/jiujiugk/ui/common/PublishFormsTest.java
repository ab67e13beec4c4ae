/*
 * Robolectric tests for the meeting, training class, open class and video publish forms. setUp
 * signs in user 7 with hospital details through CommonField.user and seeds two meeting posters;
 * tearDown stops the host and clears the user. The meeting test walks the whole flow: fill in the
 * fields, get refused for the missing poster, pick a poster and add an extra form item on child
 * screens, hand each result back by hand, then submit and read the stored record back from the api
 * log. The other test submits empty or inconsistent forms, checks each refusal toast, and checks
 * that nothing was stored.
 */
package com.mivator.jiujiugk.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.ui.meeting.view.ActivityPublishMeeting;
import com.mivator.jiujiugk.ui.open_class.ActivityPublishOpenClass;
import com.mivator.jiujiugk.ui.technology.view.ActivityPublishTechnology;
import com.mivator.jiujiugk.ui.video.ActivityPublishVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The publish screens that the publish menu opens (meeting, video, training class, open class):
 * a meeting is published with a poster and an own form item and stored; an incomplete form is
 * refused with the screen's message.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishFormsTest {

    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        CommonField.user = new Gson().fromJson("{\"user_id\":7,\"realname\":\"张医生\",\"mobile\":\"13800001111\","
                + "\"hospital_title\":\"协和医院\",\"hospital_department_title\":\"骨科\"}", ModelUser.class);
        mHost = new AppHost("{\"meeting_poster\":[{\"id\":1,\"img\":\"file:///posters/1.jpg\"},{\"id\":2,\"img\":\"file:///posters/2.jpg\"}]}");
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
    }

    private Activity open(Class<? extends Activity> screen) throws Exception {
        return mHost.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * A stored record shows in the api log as a line beginning "added to" plus the collection
     * name. This is true if any such line exists.
     */
    private boolean stored(String collection) {
        for (String line : mHost.api.log()) {
            if (line.startsWith("added to " + collection)) {
                return true;
            }
        }
        return false;
    }

    /** Fills the fields by id, in order. */
    private void type(Activity activity, int[] ids, String... texts) {
        // ids and texts are paired by index. Fewer texts than ids throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(texts[i]);
        }
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private void returnResult(Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(from);
        // Takes the request intent that `to` started for a result and replays the code and intent
        // of `from` into `to`. Making `to` current means later next calls follow the screens it
        // starts.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        mHost.current = to;
    }

    @Test
    public void publishMeetingWithPosterAndOwnItemStoresIt() throws Exception {
        final Activity meeting = open(ActivityPublishMeeting.class);
        // Ten fields, filled in this order. The times are typed as text in the form that the
        // start/end check compares.
        type(meeting, new int[]{R.id.et_publish_meeting_name, R.id.et_publish_meeting_sponsor,
                        R.id.et_publish_meeting_organizer, R.id.et_publish_meeting_chairman, R.id.et_publish_meeting_address,
                        R.id.et_publish_meeting_start_time, R.id.et_publish_meeting_end_time, R.id.et_publish_meeting_remarks,
                        R.id.et_publish_meeting_contact, R.id.et_publish_meeting_contact_phone},
                "关节外科年会", "骨科学会", "协和医院", "王主任", "北京", "2024-05-01 09:00", "2024-05-02 18:00",
                "年度学术交流", "李秘书", "13800002222");
        ((CheckBox) meeting.findViewById(R.id.cb_agreed)).setChecked(true);
        // Every field and the agreement are set but no poster is chosen, so the submit is refused
        // with the poster message.
        meeting.findViewById(R.id.tv_publish_meeting_submit).performClick();
        assertEquals("请选择会议海报", ShadowToast.getTextOfLatestToast());

        meeting.findViewById(R.id.iv_publish_meeting_poster).performClick();
        final Activity poster = mHost.next();
        final RecyclerView posters = (RecyclerView) poster.findViewById(R.id.refresh_rv);
        assertTrue("no posters", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // Forces a 480x800 layout on each poll so the rows exist as children. More than
                // one child means both posters are in.
                posters.measure(0, 0);
                posters.layout(0, 0, 480, 800);
                return posters.getChildCount() > 1;
            }
        }, 5000));
        posters.getChildAt(1).performClick();
        assertTrue(poster.isFinishing());
        returnResult(poster, meeting);

        // The extra item screen takes a title and content, and its right title button returns
        // them.
        meeting.findViewById(R.id.tv_publish_meeting_add_other).performClick();
        Activity other = mHost.next();
        type(other, new int[]{R.id.et_other_title, R.id.et_other_content}, "住宿", "会务组统一安排");
        other.findViewById(R.id.tv_title_right).performClick();
        returnResult(other, meeting);

        // The second submit stores the meeting and finishes the form. The screen it starts carries
        // tab_id 4.
        meeting.findViewById(R.id.tv_publish_meeting_submit).performClick();
        assertTrue("not finished", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return meeting.isFinishing();
            }
        }, 5000));
        assertEquals("发布会议成功，请等待后台审核", ShadowToast.getTextOfLatestToast());
        assertEquals(4, shadowOf(meeting).getNextStartedActivity().getIntExtra("tab_id", 0));
        JsonObject added = null;
        // Keeps the last "added to meeting" line and parses the JSON after the prefix. If there is
        // none, added stays null and the next get throws.
        for (String line : mHost.api.log()) {
            if (line.startsWith("added to meeting: ")) {
                added = JsonParser.parseString(line.substring("added to meeting: ".length())).getAsJsonObject();
            }
        }
        assertEquals("关节外科年会", added.get("name").getAsString());
        assertEquals("file:///posters/2.jpg", added.get("img").getAsString());
        assertEquals("7", added.get("user_id").getAsString());
        // other_form is a JSON string that holds an array, and item 0 is the added one. Its
        // content is stored in the two fields content_iv and content_code, and
        // ThreeDESUtil.des3DecodeCBC turns them back into the typed text.
        JsonObject item = JsonParser.parseString(added.get("other_form").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("住宿", item.get("title").getAsString());
        assertEquals("会务组统一安排", ThreeDESUtil.des3DecodeCBC(item.get("content_iv").getAsString(),
                item.get("content_code").getAsString()));
    }

    @Test
    public void incompleteFormsAreRefused() throws Exception {
        Activity meeting = open(ActivityPublishMeeting.class);
        // An empty form is refused on the name first.
        meeting.findViewById(R.id.tv_publish_meeting_submit).performClick();
        assertEquals("会议名称不能为空", ShadowToast.getTextOfLatestToast());
        // The seven required fields are filled, but the start (05-02 09:00) is later than the end
        // (05-01 18:00), so the time order check refuses it.
        type(meeting, new int[]{R.id.et_publish_meeting_name, R.id.et_publish_meeting_sponsor, R.id.et_publish_meeting_organizer,
                        R.id.et_publish_meeting_chairman, R.id.et_publish_meeting_address, R.id.et_publish_meeting_start_time,
                        R.id.et_publish_meeting_end_time}, "x", "x", "x", "x", "x", "2024-05-02 09:00", "2024-05-01 18:00");
        meeting.findViewById(R.id.tv_publish_meeting_submit).performClick();
        assertEquals("会议开始时间不能晚于会议结束时间", ShadowToast.getTextOfLatestToast());

        // Each of the other forms refuses an empty title with its own message.
        open(ActivityPublishTechnology.class).findViewById(R.id.tv_publish_tech_submit).performClick();
        assertEquals("研修班标题不能为空", ShadowToast.getTextOfLatestToast());

        open(ActivityPublishOpenClass.class).findViewById(R.id.tv_submit).performClick();
        assertEquals("课题不能为空", ShadowToast.getTextOfLatestToast());

        Activity video = open(ActivityPublishVideo.class);
        video.findViewById(R.id.btn_video_send).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());

        // Idling lets any pending request finish before checking that none of the four collections
        // got a record and that the video form stayed open.
        mHost.idle();
        assertFalse(stored("meeting") || stored("technology") || stored("open_class_apply") || stored("video_release"));
        assertFalse(video.isFinishing());
    }
}
