/*
 * Robolectric tests drive the home tab of MainActivity through an AppHost that is seeded with JSON
 * sections, starting screens, waiting on conditions and idling the main looper between actions.
 * One test goes from entering a verification code on the login screen to the home screen, then
 * checks each section's texts, the unread badge, pull to refresh and three jumps. Another checks
 * that sections whose load fails are hidden, and records what HomePresenter passes to an
 * IFragmentHome. The last checks the activity dialog against the small advert. The host and the
 * static CommonField.user are cleared after each test.
 */
package com.mivator.jiujiugk.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelExpertStudio;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.bean.ModelMeeting;
import com.mivator.jiujiugk.bean.ModelOpenClass;
import com.mivator.jiujiugk.bean.ModelTechnology;
import com.mivator.jiujiugk.bean.ModelTicket;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.bean.ModelVideo;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.ui.home.presenter.HomePresenter;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab: its sections from the stand-in after login, pull to refresh, its jumps, the
 * presenter's failure path, and the activity dialog with the small advert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeTest {

    /**
     * The number typed into the login screen and the key under which the host's issued code is
     * looked up; USER embeds it so the seeded user and the login match.
     */
    private static final String MOBILE = "13800001111";
    private static final String USER = "{\"id\":1,\"user_id\":1,\"mobile\":\"" + MOBILE + "\",\"realname\":\"张医生\"}";
    /**
     * A JSON fragment without braces, so it can be joined after the user array into one seed
     * object; the test later adds to the "meeting" key through the host's store. The two
     * technology entries are expected on one banner page, and the post content carries an img tag
     * that the home screen is expected to show as a text marker.
     */
    private static final String SECTIONS = "\"home_banner\":[{\"id\":1,\"img_url\":\"\",\"type_id\":5,\"rec_id\":0,\"src_url\":\"\"}],"
            + "\"meeting\":[{\"id\":1,\"name\":\"全国骨科年会\",\"title\":\"全国骨科年会\",\"dahuizhuxi\":\"孙主席\",\"address\":\"北京\",\"start_time\":\"2024-09-01\"}],"
            + "\"meeting_apply\":[{\"id\":1,\"user_id\":1,\"meeting_id\":1,\"order_sn\":\"M001\",\"order_status\":\"已缴费\"}],"
            + "\"post\":[{\"id\":1,\"title\":\"膝关节置换术后感染一例\",\"user_id\":9,\"user_name\":\"李主任\",\"content\":\"术后两周<img src=x>\",\"type_id\":0,\"room_id\":2,\"reading\":\"5\"}],"
            + "\"video\":[{\"id\":1,\"title\":\"髋关节翻修技巧\",\"name\":\"髋关节翻修技巧\",\"author\":\"王教授\",\"hospital\":\"协和医院\",\"type_title\":\"学术\"}],"
            + "\"open_class\":[{\"id\":1,\"title\":\"骨质疏松公开课\",\"litpic\":\"\",\"zhuanjia\":\"赵专家\",\"click\":12}],"
            + "\"technology\":[{\"id\":1,\"title\":\"关节镜技术帮\",\"doctor_name\":\"钱医生\",\"hospital\":\"人民医院\",\"small_img\":\"\"},"
            + "{\"id\":2,\"title\":\"脊柱微创技术帮\",\"doctor_name\":\"周医生\",\"hospital\":\"人民医院\",\"small_img\":\"\"}]";

    /**
     * Created either directly in a test or lazily in startMain, and kept across a second startMain
     * so both screens read the same seeded store.
     */
    private AppHost mHost;

    @After
    public void tearDown() {
        // Only a test that created a host has one to stop; CommonField.user is static and set by
        // startMain, so it is cleared to keep it from leaking into the next test.
        if (mHost != null) {
            mHost.stop();
        }
        CommonField.user = null;
    }

    /**
     * Depth-first walk that answers the first shown TextView whose whole text equals the argument,
     * or null; views that are not shown are skipped, so a label inside a hidden section never
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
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

    /** Taps the row or button that shows the text; answers the class of the screen it opened. */
    private String tapOpens(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text, view);
        // The matched label is often a child of a clickable row, so parents are climbed until one
        // has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the posted work so the started intent is recorded before opened reads it.
        mHost.idle();
        return opened(activity);
    }

    private static String opened(Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call answers
        // only what was started since the last read, and null when nothing was.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Sends down, two moves and up at x 100, from y 10 downward in two halves 50 ms apart; with a
     * distance of 600 the finger moves to y 310, then ends at y 610.
     */
    private void pull(View layout, float distance) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + distance / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
        // Idling lets the refresh that the release triggers start its loads.
        mHost.idle();
    }

    private MainActivity startMain(String seed) throws Exception {
        // The user is set before the screen starts so the home loads as that user; the seed only
        // applies when the host is first made, so a later call with null reuses the first seed and
        // store.
        CommonField.user = new Gson().fromJson(USER, ModelUser.class);
        if (mHost == null) {
            mHost = new AppHost(seed);
        }
        return (MainActivity) mHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void loginLandsOnHomeWithEverySectionRefreshAndJumps() throws Exception {
        // Starts logged out, so the screen after the launcher is the login.
        CommonField.user = null;
        mHost = new AppHost("{\"user\":[" + USER + "]," + SECTIONS + "}");
        mHost.start(AppHost.launcherIntent());
        final Activity login = mHost.next();
        ((TextView) login.findViewById(R.id.et_phone)).setText(MOBILE);
        login.findViewById(R.id.tv_get_code).performClick();
        // Waits up to 5000 ms for the host to have issued a code for the number after get code was
        // tapped; that code is then typed in as a user would.
        mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.codeFor(MOBILE) != null;
            }
        }, 5000);
        ((TextView) login.findViewById(R.id.et_vercode)).setText(mHost.codeFor(MOBILE));
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing is the sign that the login reply arrived and the next screen
        // was started.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return login.isFinishing();
            }
        }, 5000));
        Activity next = mHost.next();
        if (!(next instanceof MainActivity)) { // the guide pages on a first start
            next.findViewById(R.id.btn_skip).performClick();
            next = mHost.next();
        }
        final MainActivity main = (MainActivity) next;

        // menus, reminders (the paid sign-up), posts, videos, open classes, meetings
        mHost.waitForTexts(main, "专家工作室", "技术帮", "学术会议", "会诊", "公开课", "视频", "病例研讨", "活动中心",
                "近期提醒", "膝关节置换术后感染一例", "李主任", "髋关节翻修技巧", "王教授", "骨质疏松公开课", "赵专家",
                "12人观看", "全国骨科年会", "地址:北京", "时间:2024-09-01");
        // Checked on all visible texts because the post body's img tag is shown replaced by a
        // marker.
        assertTrue(AppHost.visibleTexts(main).contains("术后两周[图片]"));
        // the courses' banner: two images on one page; the home banner: one image
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_recommend_tech).getVisibility());
        // The two technology entries share one banner page, so the adapter counts 1, not 2.
        assertEquals(1, ((Banner) main.findViewById(R.id.banner_home_tech)).getViewPager().getAdapter().getCount());
        Banner banner = (Banner) main.findViewById(R.id.banner_home);
        assertEquals(1, banner.getViewPager().getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.pb_bottom).getVisibility());
        // the menus' unread badge follows the counts when the main screen comes back
        assertEquals(View.GONE, main.findViewById(R.id.tv_system_msg_count).getVisibility());
        CommonField.UnreadMsgCountSystem = 2;
        // Calling onResume directly makes the screen reread the static count; it is then put back
        // to 0 so other tests see no badge.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_system_msg_count).getVisibility());
        CommonField.UnreadMsgCountSystem = 0;

        // pull to refresh shows what was added since
        mHost.api.store().add("meeting", JsonParser.parseString("{\"name\":\"关节外科论坛\",\"address\":\"上海\"}").getAsJsonObject());
        pull(main.findViewById(R.id.pull_rl_home), 600);
        mHost.waitForTexts(main, "关节外科论坛", "全国骨科年会");

        // the banner (type 5, no id: the meeting centre), a menu item and a section item jump
        banner.getViewPager().getChildAt(0).performClick();
        assertEquals("com.mivator.jiujiugk.ui.meeting.view.ActivityMeetingCenter", opened(main));
        assertEquals("com.mivator.jiujiugk.ui.video.ActivityVideoCenter", tapOpens(main, "视频"));
        assertEquals("com.mivator.jiujiugk.ui.expert_studio.ActivityPostDiscussInfo", tapOpens(main, "膝关节置换术后感染一例"));
        // the reminder comes first in the page, then the meeting of the same name
        assertEquals("com.mivator.jiujiugk.ui.common.ActivityTicket", tapOpens(main, "全国骨科年会"));
    }

    /** Records what the presenter hands to the screen. */
    private static class Recorder implements IFragmentHome {
        /**
         * Every callback is kept in order as text, with a null list written as "null", so one list
         * comparison checks order, sizes and totals together.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void setListExpertStudio(ArrayList<ModelExpertStudio> studios, int total) {
            calls.add("studios " + (studios == null ? null : studios.size()) + " " + total);
        }

        @Override
        public void setListClass(ArrayList<ModelOpenClass> classes, int total) {
            calls.add("classes " + (classes == null ? null : classes.size()) + " " + total);
        }

        @Override
        public void setListRemind(ArrayList<ModelTicket> tickets, int total) {
            calls.add("remind " + (tickets == null ? null : tickets.size()) + " " + total);
        }

        @Override
        public void setListTech(ArrayList<ModelTechnology> techs, int total) {
            calls.add("tech " + (techs == null ? null : techs.size()) + " " + total);
        }

        @Override
        public void setListPost(ArrayList<ModelMedicalDiscuss> discusses, int total) {
            calls.add("post " + (discusses == null ? null : discusses.size()) + " " + total);
        }

        @Override
        public void setListVideo(ArrayList<ModelVideo> videos, int total) {
            calls.add("video " + (videos == null ? null : videos.size()) + " " + total);
        }

        @Override
        public void setListMeeting(ArrayList<ModelMeeting> meetings, int total) {
            calls.add("meeting " + (meetings == null ? null : meetings.size()) + " " + total);
        }

        @Override
        public void onLoadExpertStudioFail(int oper) {
            // oper is the failure code the presenter passes: 2001 for an error reply, 0 for none.
            calls.add("studios failed " + oper);
        }
    }

    @Test
    public void failedSectionsHideWhileTheChainGoesOn() throws Exception {
        // only videos and meetings: the other sections fail (2001) and are hidden, the chain goes on
        // (a failed video load is the one that ends it: the presenter does not call the screen then)
        MainActivity main = startMain("{\"meeting\":[{\"id\":1,\"name\":\"全国骨科年会\"}],"
                + "\"video\":[{\"id\":1,\"title\":\"髋关节翻修技巧\"}]}");
        mHost.waitForTexts(main, "髋关节翻修技巧", "全国骨科年会");
        for (int id : new int[]{R.id.ll_remind, R.id.ll_recommend_post, R.id.ll_recommend_class, R.id.ll_recommend_tech}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, main.findViewById(R.id.pb_bottom).getVisibility());

        // the presenter: an error reply passes its code, no reply passes 0; a failed video load
        // leaves the screen uncalled, other sections get null and 0
        Recorder recorder = new Recorder();
        // The presenter is driven without a screen, settling after each load so replies land in
        // call order. Trace: no studios seeded gives "studios failed 2001", one meeting gives
        // "meeting 1 1".
        HomePresenter presenter = new HomePresenter(recorder);
        presenter.loadExpertStudio(1);
        mHost.settle();
        presenter.loadMeeting();
        mHost.settle();
        // With the api stopped no reply comes, so the studio load reports 0, the video load
        // records nothing and the reminders get null and 0.
        mHost.api.stop();
        presenter.loadExpertStudio(1);
        mHost.settle();
        presenter.loadVideoData();
        mHost.settle();
        presenter.loadRemind();
        mHost.settle();
        assertEquals(Arrays.asList("studios failed 2001", "meeting 1 1", "studios failed 0", "remind null 0"), recorder.calls);
    }

    @Test
    public void activityDialogShowsOncePerImageHidesTheSmallAdvertAndJumps() throws Exception {
        // A real 40 by 20 PNG on disk gives the dialog an image path it can load; the path is
        // seeded as the popup's img_url.
        File image = File.createTempFile("popup", ".png");
        image.deleteOnExit();
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final MainActivity main = startMain("{\"popup_window\":[{\"id\":1,\"img_url\":\"" + image.getPath()
                + "\",\"type_id\":5,\"rec_id\":0,\"src_url\":\"\"}]}");
        // Waits for the fragment tagged "activity" to exist with its view created, not just to be
        // added.
        assertTrue("no activity dialog", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return dialog(main) != null && dialog(main).getView() != null;
            }
        }, 5000));
        // the popup is fetched twice at start: the small advert stays hidden once both replies are in
        mHost.settle();
        // INVISIBLE, not GONE: the advert keeps its place while the dialog shows.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_adv).getVisibility());
        // its image opens the jump (the meeting centre) and closes it; the small advert is back
        dialog(main).getView().findViewById(R.id.iv_activity).performClick();
        mHost.idle();
        assertNull(dialog(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_adv).getVisibility());
        assertEquals("com.mivator.jiujiugk.ui.meeting.view.ActivityMeetingCenter", opened(main));

        // the same image does not open by itself again; the small advert reopens it, and it closes
        final MainActivity again = startMain(null);
        mHost.settle();
        assertNull(dialog(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_adv).getVisibility());
        again.findViewById(R.id.iv_adv).performClick();
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return dialog(again) != null && dialog(again).getView() != null;
            }
        }, 5000));
        dialog(again).getView().findViewById(R.id.iv_close).performClick();
        mHost.idle();
        assertNull(dialog(again));
        // Closing through iv_close starts nothing; the earlier meeting-centre intent was already
        // taken off the queue by opened.
        assertNull(opened(again));
    }

    /**
     * Finds the dialog by its tag; answers null once it has been dismissed.
     */
    private static Fragment dialog(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("activity");
    }
}
