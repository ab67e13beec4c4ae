/*
 * Walks the meeting, course, open-class and video screens end to end against mHost.api. Its store
 * is seeded from SEED and read back after each form to check what was saved. Screens are opened
 * through jump, which fires CommonMethod.doJump from a bare activity and starts whatever it
 * launched; later screens come from mHost.next(), and mHost.current is set by hand whenever a test
 * goes back to an earlier screen. Lists are checked by laying RecyclerViews out and collecting
 * their texts, and web screens by fetching the URL they were given. Child screens' results are
 * delivered back with returnResult, and every test runs with a signed-in CommonField.user whose
 * user_id is 7.
 */
package com.mivator.jiujiugk.ui.meeting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJump;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.AdapterFragmentViewPager;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.jpush.PushTest;
import com.mivator.jiujiugk.ui.common.ActivityOrderInfo;
import com.mivator.jiujiugk.ui.common.ActivityTicket;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.common.FragmentWebView;
import com.mivator.jiujiugk.ui.meeting.view.ActivityMeetingCenter;
import com.mivator.jiujiugk.ui.meeting.view.ActivityPublishMeeting;
import com.mivator.jiujiugk.ui.open_class.ActivityOpenClassCenter;
import com.mivator.jiujiugk.ui.open_class.ActivityPublishOpenClass;
import com.mivator.jiujiugk.ui.technology.view.ActivityTechnologyCenter;
import com.mivator.jiujiugk.ui.video.ActivityPolyvInfo;
import com.mivator.jiujiugk.ui.video.ActivityPublishVideo;
import com.mivator.jiujiugk.ui.video.ActivityVideoCenter;
import com.mivator.jiujiugk.widget.TagGroup;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Meetings, courses, open classes and videos, each reached the way the home menu reaches it
 * (CommonMethod.doJump with the menu's jump type), against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Each key names a store collection and holds its rows. Meeting 2 has is_check 0, which the
     * listing test expects to stay hidden. Room types are later picked by position, so index 1
     * means the second meeting_norms entry. The video rows from videos() close the JSON at its
     * end.
     */
    private static final String SEED = "{"
            + "\"user\":[{\"id\":7,\"realname\":\"张医生\",\"mobile\":\"13800001111\"}],"
            + "\"meeting\":[{\"id\":1,\"name\":\"关节外科年会\",\"img\":\"file:///m1.jpg\",\"dahuizhuxi\":\"王主任\","
            + "\"address\":\"北京\",\"start_time\":\"2024-05-01 09:00\",\"is_check\":1,\"money_amount\":0,\"label_id\":\"3\","
            + "\"remarks\":\"<b>年度学术交流</b>\",\"user_id\":\"9\",\"zhuban\":\"骨科学会\"},"
            + "{\"id\":2,\"name\":\"待审会议\",\"start_time\":\"2024-06-01 09:00\",\"is_check\":0,\"user_id\":\"9\"}],"
            + "\"meeting_label\":[{\"id\":3,\"label_name\":\"关节\"}],"
            + "\"meeting_poster\":[{\"id\":1,\"img\":\"file:///posters/1.jpg\"}],"
            + "\"technology\":[{\"id\":5,\"title\":\"脊柱研修班\",\"small_img\":\"file:///t5.jpg\",\"is_check\":1,\"is_pay\":0,"
            + "\"note\":\"<p>三天实操课程</p>\",\"doctor_name\":\"赵医生\"},"
            + "{\"id\":6,\"title\":\"关节镜研修班\",\"is_check\":1,\"is_pay\":1,\"money_amount\":200,\"doctor_name\":\"钱医生\","
            + "\"address\":\"上海\",\"start_time\":\"2024-07-01\"}],"
            + "\"meeting_norms\":[{\"norms\":\"标准间\"},{\"norms\":\"大床房\"}],"
            + "\"agreement\":[{\"id\":3,\"title\":\"玖玖骨科报名协议\",\"content\":\"<p>报名须知</p>\"}],"
            + "\"polyv_video\":[{\"vid\":\"a1b2c3d4_e\",\"title\":\"骨科手术入路\",\"author\":\"吴医生\",\"authororg\":\"积水潭医院\","
            + "\"content\":\"<p>入路讲解</p>\"},{\"vid\":\"f5g6h7i8_j\",\"title\":\"关节镜基础\",\"author\":\"郑医生\"}],"
            + "\"open_class\":[{\"id\":8,\"title\":\"膝关节镜\",\"litpic\":\"file:///o8.jpg\",\"zhuanjia\":\"钱医生\",\"click\":30,"
            + "\"notice\":\"下周开讲\"},{\"id\":9,\"title\":\"髋关节置换\",\"litpic\":\"file:///o9.jpg\",\"zhuanjia\":\"孙医生\",\"click\":10}],"
            + "\"label\":[{\"id\":1,\"label_name\":\"关节\"}],"
            + "\"tech_type\":[{\"id\":1,\"title\":\"免费研修班\",\"is_pay\":0,\"details\":\"免费\"}],"
            + "\"function_switch\":[{\"type_id\":\"10\",\"switch\":1},{\"type_id\":\"8\",\"switch\":1}],"
            + "\"video\":[" + videos() + "]}";

    private AppHost mHost;

    /** Twelve academic videos (type 1), the newest with a banner image. */
    private static String videos() {
        StringBuilder s = new StringBuilder();
        // Builds rows for ids 1 to 12 with a comma before every row but the first; only id 12 gets
        // videost. For example, i=1 gives {"id":1,"name":"视频1",...}, while i=12 ends with its
        // videost field.
        for (int i = 1; i <= 12; i++) {
            s.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"视频").append(i)
                    .append("\",\"type_id\":\"1\",\"author\":\"周医生\",\"hospital\":\"协和医院\"")
                    .append(i == 12 ? ",\"videost\":\"file:///v12.jpg\"" : "").append("}");
        }
        return s.toString();
    }

    @Before
    public void setUp() throws Exception {
        // user_id 7 matches the seeded user's id and is the "7" asserted on stored applies;
        // realname, hospital and department are what the video publish form is expected to show.
        CommonField.user = new Gson().fromJson("{\"user_id\":7,\"realname\":\"张医生\",\"mobile\":\"13800001111\","
                + "\"hospital_title\":\"协和医院\",\"hospital_department_title\":\"骨科\"}", ModelUser.class);
        mHost = new AppHost(SEED);
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
    }

    /** What a home menu item of this jump type opens. */
    private Activity jump(int type) throws Exception {
        // A bare Activity is enough because doJump only has to start something, and Robolectric
        // records the intent instead of launching it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CommonMethod.doJump(home, type);
        // getNextStartedActivity takes the recorded intent, and the host starts it as the screen
        // under test.
        return mHost.start(shadowOf(home).getNextStartedActivity());
    }

    /** The list (by id) of page i of the centre's pager. */
    private RecyclerView page(Activity centre, int pagerId, int i, int listId) {
        ViewPager pager = (ViewPager) centre.findViewById(pagerId);
        // getItem returns the pager adapter's fragment at i, and its view is searched for the
        // list; the page must already have created its view, or getView returns null.
        View view = ((AdapterFragmentViewPager) pager.getAdapter()).getItem(i).getView();
        return (RecyclerView) view.findViewById(listId);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Walks depth first, parent before children, and keeps only non-empty texts; visibility is
        // not checked, so hidden text views count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lays the list out (tall enough for a page of rows) until it shows the text. */
    private void waitText(final RecyclerView list, final String text) {
        assertTrue("no " + text + " in " + texts(list), mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // RecyclerView binds rows only for the space it is laid out in, so each poll
                // measures it at exactly 480 by 8000 and lays it out again before reading; this
                // also picks up rows bound since the last poll.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 8000);
                // contains compares whole strings, so text has to be the full text of one
                // TextView, not part of it.
                return texts(list).contains(text);
            }
        }, 5000));
    }

    /** The row (a child of the list) that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only rows currently attached as children are searched, so the list must have been laid
        // out first, as waitText does; the first matching row wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private void waitShows(final Activity activity, final String... texts) {
        // The failure message lists what was visible at the last check.
        assertTrue(AppHost.visibleTexts(activity).toString(), mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return AppHost.visibleTexts(activity).containsAll(Arrays.asList(texts));
            }
        }, 5000));
    }

    private void waitFinish(final Activity activity) {
        assertTrue(activity.getClass().getSimpleName() + " not finished", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        }, 5000));
    }

    /** The web screen's page (from the stand-in) must hold the text; its link with the id is followed. */
    private String followPageLink(Activity web, String text, String linkId) throws Exception {
        // The web screen receives its page URL as ActivityWebView.ExtraUrl; the page is fetched
        // here directly instead of being rendered.
        String html = AppHost.fetchText(web.getIntent().getStringExtra(ActivityWebView.ExtraUrl));
        assertTrue(html, html.contains(text));
        // The link must have id before href with exactly one space between them; group 1 captures
        // the href value.
        Matcher link = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        WebView webView = ((FragmentWebView) ((FragmentActivity) web).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_web_view)).getWebView();
        // Passing the URL to the WebView's client, as a tapped link would, is what opens the next
        // screen, which mHost.next() then returns.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1));
        return html;
    }

    private int stored(String collection) {
        // Counts the rows the server's store holds in the collection.
        return mHost.api.store().all(collection).size();
    }

    private void returnResult(Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(from);
        // getNextStartedActivityForResult takes the receiver's next pending request, so requests
        // are answered one at a time in order; the code and intent are whatever from set before
        // finishing.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        // The host's current screen is moved back to the receiver, so later steps continue from
        // it.
        mHost.current = to;
    }

    @Test
    public void meetingCentreOpensSignsUpAndCollects() throws Exception {
        final Activity centre = jump(ModelJump.TYPE_MEETING);
        assertTrue(centre instanceof ActivityMeetingCenter);
        // Page 0 of vp_bottom is the full meeting list; pages 1 and 2 hold this meeting only after
        // it has been collected and signed up for.
        RecyclerView all = page(centre, R.id.vp_bottom, 0, R.id.rv_meeting);
        waitText(all, "关节外科年会");
        // Meeting 2's is_check of 0 keeps it off the list.
        assertFalse(texts(all).contains("待审会议"));
        // SEED holds a single meeting_poster, and the header banner's pager must have exactly one
        // page.
        assertEquals(1, ((com.youth.banner.Banner) centre.findViewById(R.id.banner_header)).getViewPager().getAdapter().getCount());

        row(all, "关节外科年会").findViewById(R.id.ll_meeting).performClick();
        Activity web = mHost.next();
        // The meeting's web page is built from its remarks, and its signup link leads to the
        // sign-up form.
        followPageLink(web, "<b>年度学术交流</b>", "signup");
        final Activity signUp = mHost.next();
        ((EditText) signUp.findViewById(R.id.et_meeting_sign_name)).setText("");
        mHost.tap(signUp.findViewById(R.id.tv_meeting_sign_up));
        // The empty name is refused before any request, so the toast is read at once.
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) signUp.findViewById(R.id.et_meeting_sign_name)).setText("张医生");
        signUp.findViewById(R.id.tv_agreement).performClick();
        // The agreement opens a web screen whose page must contain the seeded agreement's title.
        assertTrue(AppHost.fetchText(mHost.next().getIntent().getStringExtra(ActivityWebView.ExtraUrl)).contains("玖玖骨科报名协议"));
        // The agreement screen was pushed over the form, so current is set back to the form for
        // the steps that follow.
        mHost.current = signUp;
        ((CheckBox) signUp.findViewById(R.id.cb_agreed)).setChecked(true);
        // a stay takes a room type of the stand-in's
        mHost.tap(signUp.findViewById(R.id.ll_need_accommodation));
        signUp.findViewById(R.id.et_meeting_sign_roomtype).performClick();
        // Index 1 is the second meeting_norms entry, 大床房, which the stored room_size must equal.
        pick(1);
        ((EditText) signUp.findViewById(R.id.et_meeting_sign_roomnum)).setText("1");
        mHost.tap(signUp.findViewById(R.id.tv_meeting_sign_up));
        waitFinish(signUp);
        // The store starts with no meeting_apply rows, so row 0 is this sign-up.
        JsonObject apply = mHost.api.store().all("meeting_apply").get(0);
        assertEquals("1", apply.get("meeting_id").getAsString());
        assertEquals("7", apply.get("user_id").getAsString());
        assertEquals("大床房", apply.get("room_size").getAsString());
        // the free meeting's ticket
        Activity ticket = mHost.next();
        assertTrue(ticket instanceof ActivityTicket);
        // The ticket must show the verify_id the server stored with the apply, along with the
        // meeting, the user, the organiser and the status text.
        waitShows(ticket, "关节外科年会", apply.get("verify_id").getAsString(), "张医生", "骨科学会", "待参与");
        // a system message with an empty extra changes nothing; the ticket's change marks it used
        PushTest.receive(ticket, "");
        // Idling between the two messages lets the empty one be handled before the one that
        // changes the ticket.
        mHost.idle();
        PushTest.receive(ticket, "{\"type\":10,\"state\":1}");
        waitShows(ticket, "已使用");

        // The centre stays beneath the screens opened from it; current is pointed back at it
        // before its rows are clicked.
        mHost.current = centre;
        row(all, "关节外科年会").findViewById(R.id.btn_meeting_collect).performClick();
        // The collect request is checked in the store, waiting until exactly one collect row
        // exists.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return stored("collect") == 1;
            }
        }, 5000));
        // the reconnect refreshes every tab: collected and signed-up lists now hold the meeting
        centre.sendBroadcast(new Intent("com.mivator.jiujiugk.network_connect"));
        waitText(page(centre, R.id.vp_bottom, 1, R.id.rv_meeting), "关节外科年会");
        waitText(page(centre, R.id.vp_bottom, 2, R.id.rv_meeting), "关节外科年会");

        // The filter: May 2024's label 关节, then June, whose meeting carries another label.
        mHost.api.store().add("meeting", new Gson().fromJson("{\"name\":\"创伤骨科论坛\",\"start_time\":\"2024-06-10 09:00\","
                + "\"is_check\":1,\"label_id\":\"4\",\"user_id\":\"9\"}", JsonObject.class));
        // The store gives this label the next id after the seeded 3, which is the label_id 4 the
        // new meeting already names.
        mHost.api.store().add("meeting_label", new Gson().fromJson("{\"label_name\":\"创伤\"}", JsonObject.class)); // id 4
        mHost.settle();
        // The filter views sit in page 0's fragment, the same page the list all was taken from.
        View filter = ((AdapterFragmentViewPager) ((ViewPager) centre.findViewById(R.id.vp_bottom)).getAdapter()).getItem(0).getView();
        ((Spinner) filter.findViewById(R.id.sp_meeting_year)).setSelection(1); // 2024
        mHost.settle();
        RadioGroup months = (RadioGroup) filter.findViewById(R.id.rg_meeting_month);
        // Month buttons are RadioGroup children picked by position: 4 here and 5 below.
        mHost.tap(months.getChildAt(4));
        mHost.settle();
        TagGroup labels = (TagGroup) filter.findViewById(R.id.tg_meeting_label);
        // The first tag must be 关节, label 3, which is the label meeting 1 carries.
        assertEquals("关节", labels.getTagAt(0).getText().toString());
        labels.getTagAt(0).performClick();
        mHost.settle();
        // With year, month and label all set, meeting 1 is still listed, since it matches all
        // three.
        waitText(all, "关节外科年会");
        // June lists its meeting: the May label is no longer a filter
        mHost.tap(months.getChildAt(5));
        waitText(all, "创伤骨科论坛");
    }

    @Test
    public void publishMeetingWithFormItemsListsUnderTheUser() throws Exception {
        Activity centre = jump(ModelJump.TYPE_MEETING);
        // The publish action is a menu item, clicked through Robolectric's activity shadow.
        shadowOf(centre).clickMenuItem(R.id.menu_publish);
        final Activity publish = mHost.next();
        assertTrue(publish instanceof ActivityPublishMeeting);
        RecyclerView items = (RecyclerView) publish.findViewById(R.id.rv_publish_meeting_other);
        // Each pass opens a new item screen, saves it and returns its result to the publish form
        // before the next pass, so returnResult answers one request at a time.
        for (String title : new String[]{"住宿", "交通"}) {
            publish.findViewById(R.id.tv_publish_meeting_add_other).performClick();
            Activity other = mHost.next();
            ((EditText) other.findViewById(R.id.et_other_title)).setText(title);
            ((EditText) other.findViewById(R.id.et_other_content)).setText(title + "自理");
            other.findViewById(R.id.tv_title_right).performClick();
            returnResult(other, publish);
        }
        waitText(items, "交通自理");
        // A row is found by its title text with a trailing colon; clicking it opens that item for
        // editing with its saved content.
        row(items, "住宿:").performClick(); // edit the first item
        Activity edit = mHost.next();
        assertEquals("住宿自理", ((EditText) edit.findViewById(R.id.et_other_content)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_other_content)).setText("会务组安排");
        edit.findViewById(R.id.tv_title_right).performClick();
        returnResult(edit, publish);
        waitText(items, "会务组安排");
        row(items, "交通:").findViewById(R.id.iv_delete).performClick();
        // Waiting for the remaining 住宿: row makes sure the list was laid out again after the
        // delete, before 交通: is checked as gone.
        waitText(items, "住宿:");
        assertFalse(texts(items).contains("交通:"));

        // ids[i] receives values[i], so the two arrays are parallel and must keep the same length
        // and order.
        int[] ids = {R.id.et_publish_meeting_name, R.id.et_publish_meeting_sponsor, R.id.et_publish_meeting_organizer,
                R.id.et_publish_meeting_chairman, R.id.et_publish_meeting_address, R.id.et_publish_meeting_start_time,
                R.id.et_publish_meeting_end_time, R.id.et_publish_meeting_remarks, R.id.et_publish_meeting_contact,
                R.id.et_publish_meeting_contact_phone};
        String[] values = {"创伤骨科论坛", "骨科学会", "协和医院", "王主任", "上海", "2024-09-01 09:00",
                "2024-09-02 18:00", "论坛", "李秘书", "13800002222"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) publish.findViewById(ids[i])).setText(values[i]);
        }
        ((CheckBox) publish.findViewById(R.id.cb_agreed)).setChecked(true);
        publish.findViewById(R.id.iv_publish_meeting_poster).performClick();
        Activity poster = mHost.next();
        RecyclerView posters = (RecyclerView) poster.findViewById(R.id.refresh_rv);
        // The poster list must lay out at least one row before its first child is clicked; that
        // click chooses the poster returned to the form.
        waitChildren(posters, 1);
        posters.getChildAt(0).performClick();
        returnResult(poster, publish);
        publish.findViewById(R.id.tv_publish_meeting_submit).performClick();
        waitFinish(publish);
        // The stored other_form keeps the edited first item and not the deleted second one.
        JsonObject added = mHost.api.store().find("meeting", "name", "创伤骨科论坛");
        assertTrue(added.get("other_form").getAsString().contains("住宿"));
        assertFalse(added.get("other_form").getAsString().contains("交通"));

        // After publishing, the user's own screen opens and must list the new meeting; the whole
        // window's texts are searched.
        Activity mine = mHost.next();
        assertTrue(mine instanceof ActivityUserInfo);
        final View root = mine.getWindow().getDecorView();
        assertTrue(texts(root).toString(), mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return texts(root).contains("创伤骨科论坛");
            }
        }, 5000));
    }

    private void waitChildren(final RecyclerView list, final int count) {
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // measure(0, 0) passes MeasureSpec 0, which is unspecified with no size, before a
                // fixed 480 by 800 layout; count is a minimum, not an exact number.
                list.measure(0, 0);
                list.layout(0, 0, 480, 800);
                return list.getChildCount() >= count;
            }
        }, 5000));
    }

    @Test
    public void technologyCentreOpensACourseAndSignsUp() throws Exception {
        Activity centre = jump(ModelJump.TYPE_TECH);
        assertTrue(centre instanceof ActivityTechnologyCenter);
        // On this centre, page 0's list is wrv instead of rv_meeting.
        RecyclerView all = page(centre, R.id.vp_bottom, 0, R.id.wrv);
        waitText(all, "脊柱研修班");
        assertEquals(1, ((com.youth.banner.Banner) centre.findViewById(R.id.banner_header)).getViewPager().getAdapter().getCount());
        row(all, "脊柱研修班").findViewById(R.id.ll_tech_item).performClick();
        followPageLink(mHost.next(), "<p>三天实操课程</p>", "signup");
        Activity signUp = mHost.next();
        ((EditText) signUp.findViewById(R.id.et_tech_sign_name1)).setText("张医生");
        ((EditText) signUp.findViewById(R.id.et_tech_sign_hos1)).setText("协和医院");
        ((EditText) signUp.findViewById(R.id.et_tech_sign_phone1)).setText("13800001111");
        setAgreed(signUp);
        // Course 5 has is_pay 0, and its form's views end in 1; the paid course below uses
        // tv_tech_sign_up without the suffix.
        mHost.tap(signUp.findViewById(R.id.tv_tech_sign_up1));
        waitFinish(signUp);
        assertEquals("申请已提交到后台，请保持通话畅通", ShadowToast.getTextOfLatestToast());
        // gkjsb_id holds the course's id, 5.
        assertEquals("5", mHost.api.store().all("tech_apply").get(0).get("gkjsb_id").getAsString());
        // the signed-up tab lists it after a refresh
        centre.sendBroadcast(new Intent("com.mivator.jiujiugk.network_connect"));
        waitText(page(centre, R.id.vp_bottom, 2, R.id.wrv), "脊柱研修班");

        // publish a course with rich text
        mHost.current = centre;
        shadowOf(centre).clickMenuItem(R.id.menu_publish);
        final Activity publish = mHost.next();
        ((EditText) publish.findViewById(R.id.et_publish_tech_title)).setText("足踝研修班");
        ((EditText) publish.findViewById(R.id.et_publish_tech_expert)).setText("张医生");
        ((EditText) publish.findViewById(R.id.et_publish_tech_contact)).setText("李秘书");
        ((EditText) publish.findViewById(R.id.et_publish_tech_contact_phone)).setText("13800002222");
        publish.findViewById(R.id.et_publish_tech_type).performClick();
        // pick(0) takes the first tech_type option shown.
        pick(0);
        // The mask view over the description field opens the rich-text editor.
        publish.findViewById(R.id.v_publish_tech_class_dec_mask).performClick();
        Activity editor = mHost.next();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ankle.png");
        // A small file in the cache directory gives the img tag a local path for the form to
        // upload.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ((RichEditor) editor.findViewById(R.id.rich_editor)).setHtml("<h3>课程</h3><p>足踝镜</p><img src=\"file://" + photo.getPath() + "\">");
        editor.findViewById(R.id.tv_title_right).performClick();
        returnResult(editor, publish);
        setAgreed(publish);
        publish.findViewById(R.id.tv_publish_tech_submit).performClick();
        waitFinish(publish);
        JsonObject course = mHost.api.store().find("technology", "title", "足踝研修班");
        // the image is uploaded and the introduction points at it
        assertTrue(course.get("note").getAsString().matches("<h3>课程</h3><p>足踝镜</p><img src=\""
                + Pattern.quote(mHost.api.getBaseUrl()) + "/uploads/\\d+/[^\"]+\">"));
    }

    /** Picks the option at the position in the select dialog that comes up. */
    private void pick(int position) {
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The latest dialog must both be showing and hold lv_select_options, since a
                // different dialog may be the latest one.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_options) != null;
            }
        }, 5000));
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_options);
        // performItemClick needs a row view, so a fresh one is built from the adapter with nothing
        // to recycle; position is also passed as the item id.
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
    }

    @Test
    public void paidCourseSignsUpToAnUnpaidOrderThatCancels() throws Exception {
        Activity signUp = openPaidCourseSignUp();
        // The no-invoice choice is tapped before agreeing and submitting.
        mHost.tap(signUp.findViewById(R.id.ll_unneed_invoice));
        setAgreed(signUp);
        mHost.tap(signUp.findViewById(R.id.tv_tech_sign_up));
        waitFinish(signUp);
        // The stored apply's order_status is compared as the string 未缴费.
        assertEquals("未缴费", mHost.api.store().all("tech_apply").get(0).get("order_status").getAsString());
        // the unpaid order's page, which cancels it
        Activity order = mHost.next();
        assertTrue(order instanceof ActivityOrderInfo);
        // The order page must show the name with the mobile, the course, the teacher, the fee
        // label and the price 200 shown as ￥200.0.
        waitShows(order, "张医生(13800001111)", "关节镜研修班", "授课人: 钱医生", "课程学习费", "￥200.0");
        // paying by Alipay is refused here: the app says so and the order stays unpaid
        mHost.tap(order.findViewById(R.id.ll_pay_type_ali));
        mHost.tap(order.findViewById(R.id.tv_pay));
        // The payment attempt ends with a toast, and the stored order keeps its status.
        mHost.waitForToast("支付服务未开通，订单未支付");
        assertEquals("未缴费", mHost.api.store().all("tech_apply").get(0).get("order_status").getAsString());
        mHost.tap(order.findViewById(R.id.tv_cancel_order));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFinish(order);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // Cancelling removes the apply from the store entirely.
        assertEquals(0, stored("tech_apply"));
    }

    @Test
    public void paidCourseOfNoCostSignsUpWithoutAnInvoice() throws Exception {
        JsonObject free = new JsonObject();
        free.addProperty("money_amount", 0);
        // Course 6's price is set to 0 in the store before its form opens, so the form reads the
        // changed row.
        mHost.api.store().update("technology", 6, free);
        Activity signUp = openPaidCourseSignUp();
        // the invoice choice is hidden, so no invoice is asked for
        assertEquals(View.GONE, signUp.findViewById(R.id.ll_is_need_invoice).getVisibility());
        setAgreed(signUp);
        mHost.tap(signUp.findViewById(R.id.tv_tech_sign_up));
        waitFinish(signUp);
        // Without an invoice choice, the sign-up still stores exactly one apply.
        assertEquals(1, stored("tech_apply"));
    }

    /** The paid course's sign-up form, opened from the course centre through its page's link. */
    private Activity openPaidCourseSignUp() throws Exception {
        Activity centre = jump(ModelJump.TYPE_TECH);
        RecyclerView all = page(centre, R.id.vp_bottom, 0, R.id.wrv);
        waitText(all, "关节镜研修班");
        row(all, "关节镜研修班").findViewById(R.id.ll_tech_item).performClick();
        // Course 6's page must name its teacher, 钱医生, before its signup link is followed.
        followPageLink(mHost.next(), "钱医生", "signup");
        return mHost.next();
    }

    /** Ticks every agreement box of the form. */
    private static void setAgreed(Activity activity) {
        List<View> boxes = new ArrayList<>();
        findBoxes(activity.getWindow().getDecorView(), boxes);
        // Every CheckBox in the window is ticked, agreement or not; the cast holds because
        // findBoxes collects only CheckBoxes.
        for (View box : boxes) {
            ((CheckBox) box).setChecked(true);
        }
    }

    private static void findBoxes(View view, List<View> boxes) {
        // Searches depth first over the whole tree below the view it is given.
        if (view instanceof CheckBox) {
            boxes.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findBoxes(((ViewGroup) view).getChildAt(i), boxes);
            }
        }
    }

    @Test
    public void openClassCentreShowsGridAndPreviewsAndTakesATeacher() throws Exception {
        Activity centre = jump(ModelJump.TYPE_CLASS);
        assertTrue(centre instanceof ActivityOpenClassCenter);
        RecyclerView grid = (RecyclerView) centre.findViewById(R.id.rv_oclass_all);
        waitText(grid, "髋关节置换");
        // 30观看 is class 8's click count of 30 followed by the label text.
        assertTrue(texts(grid).contains("30观看"));
        RecyclerView previews = (RecyclerView) centre.findViewById(R.id.rv_oclass_preview);
        waitText(previews, "膝关节镜");
        // Only class 8 has a notice in the seed, and the previews list holds it but not class 9.
        assertFalse(texts(previews).contains("髋关节置换"));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_oclass_preview).getVisibility());
        row(grid, "髋关节置换").performClick();
        // Class 9's web page must name its expert, 孙医生.
        String html = AppHost.fetchText(mHost.next().getIntent().getStringExtra(ActivityWebView.ExtraUrl));
        assertTrue(html.contains("孙医生"));

        // current is set back to the centre, since the web screen was opened over it.
        mHost.current = centre;
        centre.findViewById(R.id.iv_title_right0).performClick();
        Activity publish = mHost.next();
        assertTrue(publish instanceof ActivityPublishOpenClass);
        int[] ids = {R.id.et_class_name, R.id.et_class_author, R.id.et_class_hospital, R.id.et_class_department,
                R.id.et_class_zhicheng, R.id.et_class_phone};
        String[] values = {"肩关节镜入门", "张医生", "协和医院", "骨科", "主任医师", "13800001111"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) publish.findViewById(ids[i])).setText(values[i]);
        }
        publish.findViewById(R.id.et_class_label).performClick();
        mHost.idle();
        // The label picker is a fragment tagged select_label; it is waited for through current's
        // fragment manager and then read from publish's.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return ((FragmentActivity) mHost.current).getSupportFragmentManager().findFragmentByTag("select_label") != null;
            }
        }, 5000));
        android.support.v4.app.Fragment labels = ((FragmentActivity) publish).getSupportFragmentManager().findFragmentByTag("select_label");
        ((TagGroup) labels.getView().findViewById(R.id.tg_select_label)).getTagAt(0).performClick();
        labels.getView().findViewById(R.id.tv_select_label_ok).performClick();
        setAgreed(publish);
        publish.findViewById(R.id.tv_submit).performClick();
        waitFinish(publish);
        JsonObject apply = mHost.api.store().all("open_class_apply").get(0);
        assertEquals("肩关节镜入门", apply.get("title").getAsString());
        assertEquals("1", apply.get("labels").getAsString());
    }

    /** The video centre's pager, once the centre knows its tabs. */
    private ViewPager videoPager(Activity centre) {
        final ViewPager pager = (ViewPager) centre.findViewById(R.id.vp_video_center);
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The pager has no adapter until the centre has set up its tabs, so the adapter's
                // presence is what is waited on.
                return pager.getAdapter() != null;
            }
        }, 5000));
        return pager;
    }

    @Test
    public void videoCentrePagesPlaysAndPublishes() throws Exception {
        Activity centre = jump(ModelJump.TYPE_VIDEO);
        assertTrue(centre instanceof ActivityVideoCenter);
        ViewPager pager = videoPager(centre);
        assertEquals(3, pager.getAdapter().getCount()); // switch 10 is 1: no "其他视频"
        mHost.idle();
        // Page 1 is the academic list, and all twelve seeded videos have type_id 1.
        final RecyclerView academic = page(centre, R.id.vp_video_center, 1, R.id.refresh_rv);
        waitText(academic, "视频3");
        // With twelve videos, newest first and ten to a page, page one runs from 视频12 down to 视频3,
        // and 视频2 and 视频1 only arrive with page two.
        assertFalse(texts(academic).contains("视频2")); // newest first, ten a page
        academic.scrollBy(0, 100); // the footer is in view: the next page loads
        waitText(academic, "视频1");
        academic.scrollBy(0, 100);
        // Once the second page is loaded, the footer shows its end-of-list text.
        waitText(academic, "没有更多了");

        row(academic, "视频1").performClick();
        String html = AppHost.fetchText(mHost.next().getIntent().getStringExtra(ActivityWebView.ExtraUrl));
        // The video's web page names both the video and its author.
        assertTrue(html.contains("视频1") && html.contains("周医生"));

        mHost.current = centre;
        centre.findViewById(R.id.iv_title_right0).performClick();
        final Activity publish = mHost.next();
        assertTrue(publish instanceof ActivityPublishVideo);
        // The form is prefilled from the CommonField.user set in setUp: realname, hospital_title
        // and hospital_department_title.
        assertEquals("张医生", ((EditText) publish.findViewById(R.id.et_send_video_name)).getText().toString());
        assertEquals("协和医院", ((EditText) publish.findViewById(R.id.et_send_video_hospital)).getText().toString());
        assertEquals("骨科", ((EditText) publish.findViewById(R.id.et_send_video_keshi)).getText().toString());
        ((EditText) publish.findViewById(R.id.et_send_video_title)).setText("踝关节镜手术");
        ((EditText) publish.findViewById(R.id.et_send_video_note)).setText("手术演示");
        publish.findViewById(R.id.btn_video_send).performClick();
        waitFinish(publish);
        // video_release stores the title under shipin_name.
        assertEquals("踝关节镜手术", mHost.api.store().all("video_release").get(0).get("shipin_name").getAsString());
    }

    @Test
    public void otherVideosTabListsTheStandInsVideosAndOnePlays() throws Exception {
        JsonObject shown = new JsonObject();
        shown.addProperty("switch", 0); // switch 10 is 0: the "其他视频" tab shows
        // The function_switch row with type_id 10 is looked up for its store id and updated in
        // place.
        mHost.api.store().update("function_switch", mHost.api.store().find("function_switch", "type_id", "10").get("id").getAsLong(), shown);
        Activity centre = jump(ModelJump.TYPE_VIDEO);
        ViewPager pager = videoPager(centre);
        // With the extra tab shown there are four pages, and page 3 is that tab.
        assertEquals(4, pager.getAdapter().getCount());
        RecyclerView other = page(centre, R.id.vp_video_center, 3, R.id.refresh_rv);
        waitText(other, "关节镜基础");
        row(other, "骨科手术入路").performClick();
        Activity info = mHost.next();
        assertTrue(info instanceof ActivityPolyvInfo);
        assertTrue(texts(info.getWindow().getDecorView()).contains("积水潭医院"));
        // The description shows the video's content as plain text, without its tags, after
        // trimming.
        assertEquals("入路讲解", ((TextView) info.findViewById(R.id.tv_polyvInfo_desc)).getText().toString().trim());
        info.findViewById(R.id.iv_polyvInfo_start).performClick();
        mHost.idle();
        // Starting playback shows the player, hides the image and the play icon, and leaves the
        // IjkVideoView playing.
        assertEquals(View.VISIBLE, info.findViewById(R.id.rl_polyvInfo_player).getVisibility());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.rl_polyvInfo_img).getVisibility());
        assertTrue(((com.easefun.polyvsdk.ijk.IjkVideoView) info.findViewById(R.id.ivv_polyvInfo_player)).isPlaying());
        assertEquals(View.GONE, info.findViewById(R.id.iv_polyvInfo_play).getVisibility());
    }

    @Test
    public void listsAnswerNothingAndFailures() throws Exception {
        // the signed-up tabs start empty (2001: nothing), while the public lists show
        Activity meetings = jump(ModelJump.TYPE_MEETING);
        // Both tabs that depend on the user's own sign-ups and collections show the empty-list
        // text, while page 0 of the courses still lists the seeded course.
        waitText(page(meetings, R.id.vp_bottom, 2, R.id.rv_meeting), "暂无数据");
        waitText(page(meetings, R.id.vp_bottom, 1, R.id.rv_meeting), "暂无数据");
        Activity courses = jump(ModelJump.TYPE_TECH);
        waitText(page(courses, R.id.vp_bottom, 1, R.id.wrv), "暂无数据");
        waitText(page(courses, R.id.vp_bottom, 0, R.id.wrv), "脊柱研修班");
        // with the server gone, a refresh reports the failure
        mHost.api.stop();
        // The one broadcast sent from the courses centre also reaches the meeting centre, since
        // both page-0 lists then show the failure text.
        courses.sendBroadcast(new Intent("com.mivator.jiujiugk.network_connect"));
        waitText(page(courses, R.id.vp_bottom, 0, R.id.wrv), "加载失败");
        waitText(page(meetings, R.id.vp_bottom, 0, R.id.rv_meeting), "加载失败");
    }
}
