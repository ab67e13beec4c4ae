package com.mivator.jiujiugk.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.IMUtils;
import com.mivator.jiujiugk.main.activity.ActivityVideoPlayer;
import com.mivator.jiujiugk.polyv.Activity_PolyvPlayer;
import com.mivator.jiujiugk.ui.patient.ActivityMedicalHistory;
import com.mivator.jiujiugk.widget.touchgallery.GalleryWidget.GalleryViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older version's patient pages (communication history, hospital record and imaging
 * galleries), its 1.x consultation screen and the two players, each started by the intent its
 * caller sends, against the API stand-in. User 1 is the doctor, user 9 the expert.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderPatientScreensTest {

    private static final String SEED = "{"
            + "\"task\":[{\"id\":1,\"patient_id\":1,\"doctor_id\":1,\"title\":\"在线咨询\",\"intro\":\"术后复查\",\"created_at\":\"2016-05-01\"},"
            + "{\"id\":2,\"patient_id\":1,\"doctor_id\":5,\"title\":\"别的医生\",\"intro\":\"不显示\",\"created_at\":\"2016-05-02\"}],"
            + "\"hospital_image\":[{\"id\":1,\"patient_id\":\"1\",\"date\":\"2016-04-01\",\"note\":\"入院记录\",\"img_url\":\"\"},"
            + "{\"id\":2,\"patient_id\":\"1\",\"date\":\"2016-04-03\",\"note\":\"手术记录\",\"img_url\":\"\"}],"
            + "\"medical_image\":[{\"id\":1,\"patient_id\":\"1\",\"date\":\"2016-03-01\",\"note\":\"X光\",\"img_url\":\"\"}]}";

    private static final String PATIENT = "{\"patient_id\":3,\"realname\":\"王小明\",\"sex\":1,\"age\":40,"
            + "\"mobile\":\"13900000001\",\"doctor_id\":1,\"expert_id\":9,\"expert_name\":\"李主任\",\"order_sn\":\"SN1\"}";

    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        CommonField.user = new Gson().fromJson("{\"user_id\":1,\"realname\":\"张医生\",\"im_token\":\""
                + RongIMClient.issueToken("1") + "\"}", ModelUser.class);
        mHost = new AppHost(SEED);
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
        BroadcastRecieverNetState.isNetConnect = false;
    }

    private static Intent to(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The history lists the doctor's consultations with the patient; the galleries page the patient's images with their dates and notes. */
    @Test
    public void historyAndGalleriesListWhatTheStandInHolds() throws Exception {
        Activity history = mHost.start(to(ActivityHistoryCommunication.class).putExtra("patient_id", 1));
        mHost.waitForTexts(history, "历史沟通记录", "在线咨询", "术后复查", "2016-05-01");
        assertFalse(AppHost.visibleTexts(history).contains("别的医生"));

        Activity records = mHost.start(to(ActivityHospitalMedicalHistoryImage.class).putExtra("patient_id", 1));
        mHost.waitForTexts(records, "医院病历", "2016-04-01", "入院记录");
        assertEquals(2, ((GalleryViewPager) records.findViewById(R.id.gallery1)).getAdapter().getCount());

        Activity photos = mHost.start(to(ActivityPatientPhotos.class).putExtra("patient_id", 1));
        mHost.waitForTexts(photos, "影像资料", "2016-03-01", "X光");
        assertEquals(1, ((GalleryViewPager) photos.findViewById(R.id.gallery1)).getAdapter().getCount());
    }

    /** With nothing stored (error 1006) the history stays empty quietly; a gallery shows the server's message. */
    @Test
    public void aPatientWithNothingStoredShowsNothing() throws Exception {
        Activity history = mHost.start(to(ActivityHistoryCommunication.class).putExtra("patient_id", 2));
        mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.api.log().toString().contains("medicalRecord");
            }
        }, 5000);
        Activity photos = mHost.start(to(ActivityPatientPhotos.class).putExtra("patient_id", 2));
        mHost.waitForToast("暂无图片");
        assertEquals(0, ((android.widget.ListView) history.findViewById(R.id.listView1)).getCount());
        assertNull(photos.findViewById(R.id.gallery1));
    }

    private Activity consultation(String patientJson) throws Exception {
        IMUtils.initRongIM(RuntimeEnvironment.getApplication());
        ModelPatient patient = new Gson().fromJson(patientJson, ModelPatient.class);
        return mHost.start(to(ActivityCommunionCommon3.class).putExtra("patient", patient));
    }

    /** The 1.x consultation opens on the chat with the patient, switches to the patient panel and to the expert, and the chat sends. */
    @Test
    public void consultationShowsItsThreeTabsAndTheChatSends() throws Exception {
        final Activity chat = consultation(PATIENT);
        mHost.waitForTexts(chat, "王小明", "发送");

        chat.findViewById(R.id.textView1).performClick();
        mHost.waitForTexts(chat, "患者资料", "患者:王小明", "男 40岁", "13900000001");
        // The panel's rows lead on with the patient.
        chat.findViewById(R.id.linearLayout6).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(ActivityMedicalHistory.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("patient_id", -1));

        chat.findViewById(R.id.textView3).performClick();
        mHost.waitForTexts(chat, "李主任", "发送");
        View send = withText(chat.findViewById(R.id.fragmentLayout1), "发送");
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("请会诊");
        send.performClick();
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "9").size() == 1;
            }
        }, 5000));
        // Messages to the expert carry the consultation's parties.
        Message sent = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "9").get(0);
        assertTrue(sent.getExtra(), sent.getExtra().contains("\"patient_name\":\"王小明\"")
                && sent.getExtra().contains("\"doctor_name\":\"张医生\""));
    }

    /** Without an expert the expert tab has no chat, only its title. */
    @Test
    public void withoutAnExpertTheExpertTabIsEmpty() throws Exception {
        Activity chat = consultation(PATIENT.replace("\"expert_id\":9", "\"expert_id\":0"));
        chat.findViewById(R.id.textView3).performClick();
        mHost.waitForTexts(chat, "专家会诊");
        View send = withText(chat.findViewById(R.id.fragmentLayout1), "发送");
        assertNull(send);
    }

    /** The Polyv player loads the vid, reports prepared and plays in landscape; back twice leaves it. */
    @Test
    public void polyvPlayerPlaysTheVidAndLeavesOnASecondBack() throws Exception {
        Activity player = mHost.start(to(Activity_PolyvPlayer.class).putExtra("vid", "a1b2c3_a"));
        final com.easefun.polyvsdk.ijk.IjkVideoView video =
                (com.easefun.polyvsdk.ijk.IjkVideoView) player.findViewById(R.id.ivv_polyv_player);
        assertTrue(video.isPlaying());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.onBackPressed();
        assertEquals("再按一次退出播放", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    /** The ExoPlayer screen prepares the URL it is given; a file that is not there ends in the replay button. */
    @Test
    public void exoPlayerPreparesTheUrlOrOffersReplay() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        clip.deleteOnExit();
        Activity player = mHost.start(to(ActivityVideoPlayer.class).putExtra("videoUrl", "file://" + clip.getPath()));
        // prepared and asked to play on its surface: it waits for a first frame (no decoder here)
        assertEquals(View.VISIBLE, player.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.ib_replay).getVisibility());

        Activity missing = mHost.start(to(ActivityVideoPlayer.class).putExtra("videoUrl", "file:///no/such/clip.mp4"));
        assertEquals("发生错误, 请检验网络或者文件是否可用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.ib_replay).getVisibility());

        // with no URL there is nothing to play, and the screen closes
        assertTrue(mHost.start(to(ActivityVideoPlayer.class)).isFinishing());
    }
}
