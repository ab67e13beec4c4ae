/*
 * Robolectric tests that drive the doctor's consultation, patient list and settings screens on an
 * AppHost seeded from SEED, checking both what each screen shows and the rows in the host's store.
 * Each test brings up a first screen with mHost.start and follows each screen it opens, through
 * nextScreen or the shadow's started-for-result intent. Results are handed back by hand with
 * receiveResult, as finishedWithResult does, because the shadowed activities never return them on
 * their own. The mHost.current field is the screen nextScreen reads from, so tests point it back
 * at an earlier screen before tapping there again. setUp and tearDown set and clear the static
 * user, the unread count and the listener singleton, because static fields outlive each test
 * instance.
 */
package com.mivator.jiujiugk.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.rong.MessageReport;
import com.mivator.jiujiugk.rong.MyReceiveMessageListener;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.consultation.ActivityConsultationInfo;
import com.mivator.jiujiugk.ui.consultation.ActivityFinalSuggestion;
import com.mivator.jiujiugk.ui.home.MainActivity;
import com.mivator.jiujiugk.ui.patient.ActivityPatientConsultationList;
import com.mivator.jiujiugk.ui.user.ActivityAddQuickReply;
import com.mivator.jiujiugk.ui.user.ActivityHistoryConsultation;
import com.mivator.jiujiugk.ui.user.ActivityQuickReply;
import com.mivator.jiujiugk.ui.user.ActivitySetUserBaseInfo;
import com.mivator.jiujiugk.ui.user.ActivitySetUserSystemSet;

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
import java.util.Collections;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The consultation info screen opened from a consultation task (its patient chat, a report
 * message in it, ending it), the consultation list and history from the patients tab, quick
 * replies added, edited and deleted, and from the base info a hospital added and a signature
 * drawn. The signed-in user 7 is a doctor; patient 3 consults him (order SN5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ConsultationsAndSettingsTest {

    /**
     * Tables keyed by name, each an array of rows. The four tasks all belong to patient 3 and
     * order SN5, and only task 2 has is_consultation 1. The visit row's title and patient name are
     * the texts the history screen is checked for.
     */
    private static final String SEED = "{"
            + "\"user\":[{\"id\":7,\"realname\":\"张医生\",\"mobile\":\"13800000007\"}],"
            + "\"patient\":[{\"id\":3,\"patient_id\":3,\"realname\":\"王患者\",\"sex\":1,\"age\":45,\"mobile\":\"13900000003\","
            + "\"is_consultation\":0,\"doctor_id\":7,\"expert_id\":0,\"order_sn\":\"SN5\"}],"
            + "\"task\":[" + task(1, "术后复查", 0) + "," + task(2, "膝关节会诊", 1) + "," + task(3, "复诊咨询", 0) + ","
            + task(4, "髋关节咨询", 0) + "],"
            + "\"medical_history\":[{\"id\":4,\"patient_id\":3,\"doctor_id\":7,\"title\":\"右膝骨关节炎\",\"complaint\":\"右膝疼痛三年\"}],"
            + "\"function_switch\":[{\"id\":1,\"type_id\":\"4\",\"switch\":0}],"
            + "\"visit\":[{\"id\":1,\"user_id\":7,\"type_id\":\"1\",\"title\":\"髋关节会诊\",\"patient_name\":\"王患者\"}]}";

    /**
     * A new host is built for each test in setUp and stopped in tearDown.
     */
    private AppHost mHost;

    /**
     * Builds one task row. The id also fills the day in created_at, so task 4 is the newest. The
     * string appends a single digit, which only gives a proper day for ids 1 to 9. Every task has
     * one new message.
     */
    private static String task(int id, String intro, int consultation) {
        return "{\"id\":" + id + ",\"patient_id\":3,\"patient_name\":\"王患者\",\"is_consultation\":" + consultation
                + ",\"doctor_id\":7,\"new_message_count\":1,\"intro\":\"" + intro + "\",\"order_sn\":\"SN5\",\"created_at\":\"2024-05-0" + id + "\"}";
    }

    @Before
    public void setUp() throws Exception {
        // The user_id 7 matches the seeded doctor, and the IM token is issued for the same id "7".
        CommonField.user = new Gson().fromJson("{\"user_id\":7,\"realname\":\"张医生\",\"avatar\":\"\",\"im_token\":\""
                + RongIMClient.issueToken("7") + "\"}", ModelUser.class);
        mHost = new AppHost(SEED);
        // The receive listener is a process-wide singleton holding the first context it was given.
        java.lang.reflect.Field instance = MyReceiveMessageListener.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target is how reflection sets a static field, so this clears the listener left
        // over from an earlier test and its context.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // These are static, so they are reset here; otherwise the user and the unread count would
        // carry into the next test.
        mHost.stop();
        CommonField.user = null;
        CommonField.UnreadMsgCountPatient = 0;
    }

    /**
     * Every wait in this class goes through this helper with the same limit of 10000. It reports a
     * miss by returning false, so callers wrap it in assertTrue.
     */
    private boolean waitFor(AppHost.Condition condition) {
        return mHost.waitFor(condition, 10000);
    }

    /** Waits for the activity that the current one starts, and brings it up. */
    private Activity nextScreen() throws Exception {
        // This is read before the wait, so a caller whose starting screen is not the last one
        // brought up must set mHost.current first, as openTask does.
        final Activity from = mHost.current;
        final Intent[] started = new Intent[1];
        assertTrue(from + " started nothing", waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                // getNextStartedActivity removes the intent it returns from the shadow's queue.
                // The poll therefore keeps the first intent started since the last read.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        }));
        return mHost.start(started[0]);
    }

    /**
     * Searches depth first in child order for a TextView whose whole text equals the argument. It
     * returns the first match, or null when none matches.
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

    /** Taps the row or button that shows the text. */
    private void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        // In list rows the label itself often has no click listener, so the loop climbs to the
        // nearest ancestor that has one. If no such ancestor exists, the climb runs off the top of
        // the hierarchy and fails with an exception rather than an assertion.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Lets the work posted by the click run before the caller checks anything.
        mHost.idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.idle();
    }

    private MainActivity patientsTab() throws Exception {
        // Checking the patient radio button switches the main screen to the patients tab.
        MainActivity main = (MainActivity) mHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((RadioButton) main.findViewById(R.id.rb_patient)).setChecked(true);
        // The tab shows the three newest tasks.
        mHost.waitForTexts(main, "髋关节咨询", "复诊咨询", "查看更多");
        return main;
    }

    /**
     * A consultation task opens the consultation info on its patient chat; a text goes to the
     * patient; the patient tab shows the patient; ending the chat writes the final suggestion and
     * closes the screen. Opened again, a report message from the patient shows, ends the order (the
     * end button goes) and opens the medical history page.
     */
    @Test
    public void consultationInfoChatsEndsAndShowsTheReport() throws Exception {
        // The app in front: arriving messages go to the open chat rather than a notification.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setTasks replaces the shadow's task list with this single entry.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        MainActivity main = patientsTab();
        Activity info = openTask(main);
        // No expert: the patient chat with its end button, no expert tab.
        mHost.waitForTexts(info, "王患者", "患者资料", "患者咨询", "结束对话");
        // The seeded patient's expert_id is 0.
        assertFalse(AppHost.visibleTexts(info).contains("专家会诊"));

        // Counts the messages in the private conversation with patient "3" before sending, so the
        // wait below looks for exactly one more.
        final int sentBefore = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "3").size();
        // The search is limited to fragmentLayout1, the chat panel. The text box is taken to be
        // the first child of the send button's parent.
        View send = find(info.findViewById(R.id.fragmentLayout1), "发送");
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("请拍片复查");
        send.performClick();
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, "3").size() == sentBefore + 1;
            }
        }));

        tap(info.getWindow().getDecorView(), "患者资料");
        // "45岁" comes from the seeded age 45, and the number is the seeded mobile. On this tab the
        // end button is hidden.
        mHost.waitForTexts(info, "王患者", "45岁", "13900000003");
        assertFalse(AppHost.visibleTexts(info).contains("结束对话"));
        // Switching back to the chat tab brings the end button back for the step below.
        tap(info.getWindow().getDecorView(), "患者咨询");

        // Ending: the final suggestion on the patient's medical history closes the consultation.
        View end = info.findViewById(R.id.textView1);
        // The end view receives a down touch before the click, as a real tap would deliver one.
        end.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        end.performClick();
        // The intent is kept so the suggestion's result can be passed back to info through
        // receiveResult.
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ActivityFinalSuggestion.class.getName(), request.getComponent().getClassName());
        final Activity suggestion = mHost.start(request);
        mHost.settle(); // the medical history it reports on has loaded
        ((EditText) suggestion.findViewById(R.id.et_sugg_suggestion)).setText("三个月后复查");
        suggestion.findViewById(R.id.btn_sugg_submit).performClick();
        // Accepts the confirmation dialog that the submit button opens.
        confirm();
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return suggestion.isFinishing();
            }
        }));
        // Medical history row 4 is the seeded one for patient 3 and doctor 7; its report field now
        // holds the typed suggestion.
        assertEquals("三个月后复查", mHost.api.store().find("medical_history", "id", "4").get("report").getAsString());
        // Only the result code is passed, with null data, and that alone is enough to finish info.
        shadowOf(info).receiveResult(request, shadowOf(suggestion).getResultCode(), null);
        assertTrue(info.isFinishing());

        // The patient's report arrives in the chat opened again.
        final Activity again = openTask(main);
        mHost.waitForTexts(again, "结束对话");
        // The numbers equal the seeded patient id 3, doctor id 7, history id 4 and the order SN5.
        MessageReport content = new MessageReport("术后三月复查报告", 3, 7, 4, "SN5");
        // written to a parcel, as between processes, it comes back with each field in place
        Parcel parcel = Parcel.obtain();
        content.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, createFromParcel would begin reading
        // after the last written byte.
        parcel.setDataPosition(0);
        Parcelable.Creator<?> creator = MessageReport.CREATOR;
        // Equality is judged by toString, so it only covers the fields that toString prints.
        assertEquals(content.toString(), creator.createFromParcel(parcel).toString());
        // Addressed to "7" with sender "3", so it arrives as a message from the patient to the
        // doctor.
        Message report = Message.obtain("7", Conversation.ConversationType.PRIVATE, content);
        report.setSenderUserId("3");
        RongIMClient.deliver(report);
        mHost.waitForTexts(again, "术后三月复查报告");
        // After the report arrives the end button goes away, and this wait checks for that.
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !AppHost.visibleTexts(again).contains("结束对话");
            }
        }));
        tap(again.findViewById(R.id.fragmentLayout1), "术后三月复查报告");
        // The tap already idled, so the web view intent is read without waiting.
        Intent page = shadowOf(again).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), page.getComponent().getClassName());
        // The page is fetched from the URL extra. It must show the history title and the
        // suggestion written earlier in this test.
        String html = AppHost.fetchText(page.getStringExtra(ActivityWebView.ExtraUrl));
        assertTrue(html, html.contains("右膝骨关节炎") && html.contains("三个月后复查"));
    }

    /** Taps the newest task in the patients tab: its consultation info. */
    private Activity openTask(MainActivity main) throws Exception {
        // After the first info screen was opened, current points elsewhere, so it is set back so
        // that nextScreen reads main's started intents.
        mHost.current = main;
        tap(main.findViewById(R.id.rv_patient_chat), "髋关节咨询");
        Activity info = nextScreen();
        assertTrue(info instanceof ActivityConsultationInfo);
        return info;
    }

    /** The consultation list behind the tab's "more", its counts, and the history. */
    @Test
    public void consultationListCountsAndOpensTheHistory() throws Exception {
        MainActivity main = patientsTab();
        tap(main.getWindow().getDecorView(), "查看更多");
        Activity list = nextScreen();
        assertTrue(list instanceof ActivityPatientConsultationList);
        mHost.waitForTexts(list, "术后复查", "膝关节会诊", "复诊咨询", "髋关节咨询");
        // Worked from SEED: tasks 1, 3 and 4 have is_consultation 0, giving the ask count 3, and
        // task 2 alone has 1, giving the consultation count 1.
        mHost.settle();
        assertEquals("3", ((TextView) list.findViewById(R.id.tv_ask_count)).getText().toString());
        assertEquals("1", ((TextView) list.findViewById(R.id.tv_con_count)).getText().toString());

        // The consultation count's row opens the history, which is checked for the seeded visit's
        // title and patient name.
        list.findViewById(R.id.ll_con).performClick();
        Activity history = nextScreen();
        assertTrue(history instanceof ActivityHistoryConsultation);
        mHost.waitForTexts(history, "髋关节会诊", "王患者");
    }

    /** Quick replies from the settings, added, edited and deleted. */
    @Test
    public void quickRepliesAreAddedEditedAndDeleted() throws Exception {
        Activity settings = mHost.start(new Intent(RuntimeEnvironment.getApplication(), ActivitySetUserSystemSet.class));
        settings.findViewById(R.id.ll_quick_reply).performClick();
        Activity replies = nextScreen();
        assertTrue(replies instanceof ActivityQuickReply);

        // The title bar's right icon opens the add form for a result.
        replies.findViewById(R.id.iv_title_right0).performClick();
        Intent addRequest = shadowOf(replies).getNextStartedActivityForResult().intent;
        Activity add = mHost.start(addRequest);
        assertTrue(add instanceof ActivityAddQuickReply);
        ((EditText) add.findViewById(R.id.editText1)).setText("请按时复查");
        // textView1 is the form's submit control, both here and in the edit form below.
        add.findViewById(R.id.textView1).performClick();
        finishedWithResult(add, replies, addRequest);
        mHost.waitForTexts(replies, "请按时复查");

        ListView list = (ListView) replies.findViewById(R.id.listView1);
        // textView2 in the first row opens the edit form, prefilled with that reply's text.
        list.getChildAt(0).findViewById(R.id.textView2).performClick();
        Intent editRequest = shadowOf(replies).getNextStartedActivityForResult().intent;
        Activity edit = mHost.start(editRequest);
        assertEquals("请按时复查", ((EditText) edit.findViewById(R.id.editText1)).getText().toString());
        ((EditText) edit.findViewById(R.id.editText1)).setText("请一周后复查");
        edit.findViewById(R.id.textView1).performClick();
        finishedWithResult(edit, replies, editRequest);
        mHost.waitForTexts(replies, "请一周后复查");
        assertFalse(AppHost.visibleTexts(replies).contains("请按时复查"));
        // After the edit the store still holds one reply, so editing replaced the row rather than
        // adding a second one.
        assertEquals(1, mHost.api.store().all("quick_reply").size());

        // textView3 in the first row deletes the reply. The test waits first for the store to
        // empty, then for the list on the current screen to show no rows.
        list.getChildAt(0).findViewById(R.id.textView3).performClick();
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.api.store().all("quick_reply").isEmpty();
            }
        }));
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return ((ListView) mHost.current.findViewById(R.id.listView1)).getAdapter().getCount() == 0;
            }
        }));
        // list was taken before the edit and is the same ListView, so the old text must be gone
        // from it.
        assertNull(find(list, "请一周后复查"));
    }

    /** From the base info, a hospital added from the chooser, and a signature drawn and uploaded. */
    @Test
    public void addAHospitalAndDrawTheSignature() throws Exception {
        Activity base = mHost.start(new Intent(RuntimeEnvironment.getApplication(), ActivitySetUserBaseInfo.class));
        // linearLayout5 opens the hospital chooser, and the chooser's add link opens the form.
        base.findViewById(R.id.linearLayout5).performClick();
        Activity choose = nextScreen();
        choose.findViewById(R.id.tv_set_hospital_add).performClick();
        Activity add = nextScreen();
        add.findViewById(R.id.btn_invite_submit).performClick();
        // An empty name is refused with a toast and the form stays open.
        assertEquals("请输入医院名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_inviteCode)).setText("县人民医院");
        add.findViewById(R.id.btn_invite_submit).performClick();
        // The request is read from the chooser, which started the form for a result.
        finishedWithResult(add, choose, shadowOf(choose).getNextStartedActivityForResult().intent);
        assertEquals("县人民医院", mHost.api.store().find("hospital_apply", "id", "1").get("code_hospital").getAsString());

        // nextScreen last read from the chooser's chain, so current is pointed back at the base
        // info.
        mHost.current = base;
        base.findViewById(R.id.linearLayout10).performClick();
        final Activity sign = nextScreen();
        // Before signing, linearLayout2 is shown; after a successful upload it is gone and
        // linearLayout1 is shown.
        assertEquals(View.VISIBLE, sign.findViewById(R.id.linearLayout2).getVisibility());
        View pad = sign.findViewById(R.id.gestureOverlay);
        float[][] stroke = {{20, 20}, {80, 60}, {140, 100}, {200, 140}, {260, 160}};
        long now = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < stroke.length; i++) {
            // The first point is a down, the last an up and the rest moves, 20 apart in event
            // time. For example, point 0 is a down at now and point 4 an up at now + 80.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, stroke[i][0], stroke[i][1], 0));
        }
        // The upload control is checked enabled right after the stroke, before it is clicked.
        assertTrue(sign.findViewById(R.id.textView3).isEnabled());
        sign.findViewById(R.id.textView3).performClick();
        assertTrue(waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return sign.findViewById(R.id.linearLayout1).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(View.GONE, sign.findViewById(R.id.linearLayout2).getVisibility());
        // The stored signature must be non-empty and equal to the one on CommonField.user, so the
        // upload updates both the server row and the static user.
        String stored = mHost.api.store().find("user", "id", "7").get("signature").getAsString();
        assertFalse(stored.isEmpty());
        assertEquals(stored, CommonField.user.getSignature());
    }

    /** Waits for the form to finish and hands its result to the screen that asked for it. */
    private void finishedWithResult(final Activity form, Activity to, Intent request) {
        // The failure message carries the last toast, which shows why a form refused to finish.
        assertTrue("last toast: " + ShadowToast.getTextOfLatestToast(), waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return form.isFinishing();
            }
        }));
        // Passes both the form's result code and its result intent to the screen that asked.
        shadowOf(to).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Later nextScreen calls and list checks then read from the screen that got the result.
        mHost.current = to;
    }
}
