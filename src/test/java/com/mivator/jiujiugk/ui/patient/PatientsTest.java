/*
 * Robolectric tests drive the patients tab of MainActivity and the patient screens it opens,
 * against an AppHost built from the SEED JSON, then check both the shown texts and the records in
 * mHost.api's store. setUp must set CommonField.user before the host is built, and tearDown stops
 * the host and clears that static user so no test inherits another's doctor. The helpers find a
 * view by its exact text, climb to the nearest clickable ancestor, click it and idle the host so
 * posted work runs. Each newly opened screen is taken with mHost.next(), and mHost.current is set
 * back to an earlier screen before a test acts on it again. The tall-screen qualifier lets lists
 * lay out all their rows, so row lookups that walk a ListView's children can see every row.
 */
package com.mivator.jiujiugk.ui.patient;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.ui.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The patients tab (chart, groups, consultations), patient groups, search, a patient's info, note,
 * medical history and images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PatientsTest {

    /**
     * Seed rows the expected numbers come from. Patients 1 and 2 belong to doctor 1: patient 1 in
     * group 0 (the default group) and patient 2 in group 1. Patient 3 is a consultation with
     * doctor 5 and expert 1. There is one group with id 1 and one task for patient 1 with two new
     * messages. Patient 1 has two medical histories, one by doctor "1" and one by doctor "9", and
     * one image record.
     */
    private static final String SEED = "{"
            + "\"patient\":["
            + "{\"id\":1,\"patient_id\":1,\"realname\":\"王小明\",\"sex\":1,\"age\":45,\"mobile\":\"13900000001\","
            + "\"is_consultation\":0,\"patient_group_id\":0,\"doctor_id\":1,\"expert_id\":2,\"note\":\"\"},"
            + "{\"id\":2,\"patient_id\":2,\"realname\":\"李小红\",\"sex\":2,\"age\":60,\"is_consultation\":0,"
            + "\"patient_group_id\":1,\"doctor_id\":1},"
            + "{\"id\":3,\"patient_id\":3,\"realname\":\"赵大山\",\"sex\":1,\"age\":52,\"is_consultation\":1,"
            + "\"patient_group_id\":0,\"doctor_id\":5,\"expert_id\":1}],"
            + "\"patient_group\":[{\"id\":1,\"title\":\"膝关节\",\"type_id\":\"1\",\"doctor_id\":\"1\"}],"
            + "\"task\":[{\"id\":1,\"task_id\":1,\"patient_id\":1,\"patient_name\":\"王小明\",\"is_consultation\":0,"
            + "\"new_message_count\":2,\"intro\":\"术后复查\",\"created_at\":\"2024-05-01\",\"doctor_id\":1}],"
            + "\"medical_history\":["
            + "{\"id\":1,\"medical_history_id\":\"1\",\"patient_id\":1,\"doctor_id\":\"1\",\"title\":\"右膝骨关节炎\","
            + "\"complaint\":\"右膝疼痛三年\",\"doctor\":\"张医生\",\"created_at\":\"2024-04-01\"},"
            + "{\"id\":2,\"medical_history_id\":\"2\",\"patient_id\":1,\"doctor_id\":\"9\",\"title\":\"左膝半月板损伤\","
            + "\"complaint\":\"左膝交锁\",\"doctor\":\"钱医生\",\"created_at\":\"2023-01-05\"}],"
            + "\"medical_image\":[{\"id\":1,\"patient_id\":\"1\",\"date\":\"2024-03-01\",\"note\":\"X光\",\"img_url\":\"\"}]}";

    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        // user_id 1 makes this the doctor whose doctor_id matches patients 1 and 2 and the first
        // medical history, which is what the "own" lists select.
        CommonField.user = new Gson().fromJson("{\"user_id\":1,\"realname\":\"张医生\",\"mobile\":\"13800001111\"}",
                ModelUser.class);
        mHost = new AppHost(SEED);
    }

    @After
    public void tearDown() {
        // Stops the host first, then drops the static user so the next test starts without a
        // signed-in doctor.
        mHost.stop();
        CommonField.user = null;
    }

    /**
     * Depth-first search that returns the first TextView, including EditText and Button, whose
     * whole text equals the given text; partial matches do not count. It returns null when nothing
     * in the tree shows the text.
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

    /**
     * Searches the whole window, dialogs excluded, starting from the decor view.
     */
    private void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the row or button that shows the text. */
    private void tap(View root, String text) {
        // The text must be shown, since find returns null otherwise.
        View view = find(root, text);
        // Labels usually carry no listener, so this walks up to the row or button that owns the
        // click.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling after the click lets the screen's posted callbacks and started requests finish
        // before the caller asserts.
        mHost.idle();
    }

    /** The main screen with the patients tab chosen, once the groups and consultations are in. */
    private MainActivity openPatientsTab() throws Exception {
        // Starting MainActivity alone does not show the patients tab; checking rb_patient switches
        // to it.
        MainActivity main = (MainActivity) mHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((RadioButton) main.findViewById(R.id.rb_patient)).setChecked(true);
        // Waiting for group names, a patient, the consultation marker and the task's intro ensures
        // that both the group load and the consultation load have reached the UI.
        mHost.waitForTexts(main, "默认分组", "膝关节", "王小明", "(咨询)", "术后复查");
        return main;
    }

    /** The row of the groups manager's list that shows the title. */
    private View groupRow(Activity manager, String title) {
        // Only rows the ListView has laid out are its children, so this finds a row only once it
        // has been drawn.
        ListView list = (ListView) manager.findViewById(R.id.listView1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the screen's visible texts to show what was there instead.
        throw new AssertionError("no group " + title + " in " + AppHost.visibleTexts(manager));
    }

    private void waitForNoText(final Activity activity, final String text) {
        // Polls until the text is gone, with a limit of 5000, and fails with the texts still
        // shown.
        assertTrue(text + " still in " + AppHost.visibleTexts(activity), mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !AppHost.visibleTexts(activity).contains(text);
            }
        }, 5000));
    }

    /** The text typed into the update screen, then its submit. */
    private void submitText(Activity form, String text) {
        ((EditText) form.findViewById(R.id.editText1)).setText(text);
        // textView1 is this form's submit; idling lets its request and the resulting finish run.
        form.findViewById(R.id.textView1).performClick();
        mHost.idle();
    }

    @Test
    public void patientsTabShowsChartGroupsAndConsultations() throws Exception {
        MainActivity main = openPatientsTab();
        // Advances the main looper's clock two seconds so that delayed posts run before the chart
        // data is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Consultation patients (type 1): one in the default group, one in 膝关节.
        PieChart chart = (PieChart) main.findViewById(R.id.bc_patient);
        // Each slice is rendered as "title:count", with the Y value cast to int, in data-set
        // order.
        List<String> labels = new ArrayList<>();
        for (PieEntry entry : chart.getData().getDataSet().getEntries()) {
            labels.add(entry.getLabel() + ":" + (int) entry.getY());
        }
        assertEquals(Arrays.asList("默认分组:1", "膝关节:1"), labels);
        // Two of the three seeded patients belong to doctor 1, which gives the count "2".
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_patient_num)).getText().toString());
        assertTrue(AppHost.visibleTexts(main).contains("(1人)"));
        // A consultation task makes the top pager show the consultation list.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp_patient_top)).getCurrentItem());
        // A group opens its patients.
        tap(main.findViewById(R.id.vp_patient_group), "膝关节");
        // Clicking a group page opens that group's patient list as the next screen.
        Activity group = mHost.next();
        assertTrue(group instanceof ActivityPatientList);
        // Group 1 holds only patient 2, so patient 1, who is in group 0, must not appear.
        mHost.waitForTexts(group, "膝关节", "李小红");
        assertFalse(AppHost.visibleTexts(group).contains("王小明"));
    }

    @Test
    public void groupsAreAddedRenamedDeletedAndPatientsMoved() throws Exception {
        MainActivity main = openPatientsTab();
        // The manage button sits inside the group pager, so it is looked up there and not on the
        // whole screen.
        main.findViewById(R.id.vp_patient_group).findViewById(R.id.ll_manage_group).performClick();
        Activity manager = mHost.next();
        assertTrue(manager instanceof ActivityPatientGroupsManager);
        mHost.waitForTexts(manager, "咨询分组管理", "默认分组", "膝关节");

        tap(manager, "新建分组");
        // The add form is the screen started by the tap; submitting the new title finishes it.
        submitText(mHost.next(), "髋关节");
        // The add form has finished, so current is pointed back at the manager for the waits that
        // follow.
        mHost.current = manager;
        mHost.waitForTexts(manager, "髋关节");

        // In a group row, textView2 opens the rename form and textView3 deletes the group.
        groupRow(manager, "髋关节").findViewById(R.id.textView2).performClick();
        Activity rename = mHost.next();
        assertTrue(AppHost.visibleTexts(rename).contains("修改患者分组"));
        submitText(rename, "髋关节置换");
        mHost.waitForTexts(manager, "髋关节置换");
        // visibleTexts holds whole strings, so the renamed title does not count as the old,
        // shorter title; this waits until the old row itself is gone.
        waitForNoText(manager, "髋关节");
        mHost.current = manager;

        groupRow(manager, "髋关节置换").findViewById(R.id.textView3).performClick();
        // Deleting shows the toast, and the row then leaves the list.
        mHost.waitForToast("分组已删除");
        waitForNoText(manager, "髋关节置换");
        // The default group can be neither renamed nor deleted.
        groupRow(manager, "默认分组").findViewById(R.id.textView3).performClick();
        // Read right after the click with no wait, so the refusal is shown without a round trip to
        // the store.
        assertEquals("默认分组不可删除", ShadowToast.getTextOfLatestToast());

        // Moving 王小明 into 膝关节 from his info's group item.
        Intent infoIntent = new Intent(main, ActivityPatientInfo.class)
                .putExtra("patient", new Gson().fromJson(mHost.api.store().find("patient", "id", "1").toString(),
                        com.mivator.jiujiugk.bean.ModelPatient.class));
        // The patient is the store's record for id 1, turned into ModelPatient through Gson from
        // its JSON text, as the info screen expects it in the "patient" extra.
        Activity info = mHost.start(infoIntent);
        GridView grid = (GridView) info.findViewById(R.id.gv_patient);
        // Grid item 5 is the patient's group item; 2, 3 and 4 are history, images and note in the
        // later test.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        // The request is kept so that the selector's result can later be handed back to the info
        // screen.
        Intent pick = shadowOf(info).peekNextStartedActivityForResult().intent;
        final Activity select = mHost.next();
        ListView list = (ListView) select.findViewById(R.id.listView1);
        mHost.waitForTexts(select, "膝关节");
        // Position 1 is group 1's row; position 0 is the default group.
        list.performItemClick(groupRow(select, "膝关节"), 1, 1);
        // The selector finishes once the move request returns, so the store check below waits for
        // that.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return select.isFinishing();
            }
        }, 5000));
        // The patient's group id is now "1", the id of the group that was picked.
        assertEquals("1", mHost.api.store().find("patient", "id", "1").get("patient_group_id").getAsString());
        assertEquals("膝关节", shadowOf(select).getResultIntent().getStringExtra("group_name"));
        // Hands the selector's result to the info screen by hand, as the test runner does not
        // return it on its own.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // After the move, group 1 holds both of doctor 1's patients, so the main screen's count
        // turns to "(2人)".
        mHost.waitForTexts(main, "(2人)");
    }

    @Test
    public void searchOpensInfoWithNoteHistoryAndImages() throws Exception {
        MainActivity main = openPatientsTab();
        // The search field on the main screen only opens the search screen; typing happens there.
        main.findViewById(R.id.et_search).performClick();
        final Activity search = mHost.next();
        assertTrue(search instanceof ActivityPatientSearch);
        ((EditText) search.findViewById(R.id.et_search)).setText("小");
        mHost.waitForTexts(search, "王小明", "李小红");
        assertFalse(AppHost.visibleTexts(search).contains("赵大山"));
        // a name that matches nobody: the earlier rows go, the empty state shows
        ((EditText) search.findViewById(R.id.et_search)).setText("钱多多");
        mHost.waitForTexts(search, "暂无数据");
        assertFalse(AppHost.visibleTexts(search).contains("王小明"));
        ((EditText) search.findViewById(R.id.et_search)).setText("小");
        mHost.waitForTexts(search, "王小明", "李小红");
        tap(search, "王小明");
        // The tap starts the info screen through a request that finishes later, so this waits
        // until a start is recorded.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(search).peekNextStartedActivity() != null;
            }
        }, 5000));
        Activity info = mHost.next();
        assertTrue(info instanceof ActivityPatientInfo);
        // Sex 1 is shown as "男" and the age gets the "岁" suffix.
        mHost.waitForTexts(info, "王小明", "男", "45岁", "13900000001");
        GridView grid = (GridView) info.findViewById(R.id.gv_patient);

        // The note.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        // Kept so that the note form's result can be handed back below.
        Intent noteRequest = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity note = mHost.next();
        submitText(note, "术后恢复良好");
        mHost.waitForToast("备注已修改");
        // The store's note for patient 1 now holds the typed text.
        assertEquals("术后恢复良好", mHost.api.store().find("patient", "id", "1").get("note").getAsString());
        shadowOf(info).receiveResult(noteRequest, Activity.RESULT_OK, shadowOf(note).getResultIntent());

        // The medical history: all of them, and the signed-in doctor's own.
        mHost.current = info;
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Activity history = mHost.next();
        mHost.waitForTexts(history, "右膝骨关节炎", "左膝半月板损伤", "右膝疼痛三年");
        // Settling lets both history lists finish loading before texts are counted.
        mHost.settle();
        // History 1 has doctor_id "1", matching the user, so it shows in both the full list and
        // the doctor's own list (2 times); history 2, by doctor "9", shows only in the full list
        // (once).
        assertEquals(2, Collections.frequency(AppHost.visibleTexts(history), "右膝骨关节炎"));
        assertEquals(1, Collections.frequency(AppHost.visibleTexts(history), "左膝半月板损伤"));

        // The images, grouped by date; a picked image is added with its date and note.
        mHost.current = info;
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Activity images = mHost.next();
        assertTrue(images instanceof ActivityPatientImageList);
        mHost.waitForTexts(images, "影像资料", "2024-03-01");
        // The title's right icon opens a popup whose content is a ListView of upload choices.
        images.findViewById(R.id.iv_title_right0).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("本地上传", menu.getAdapter().getItem(0));
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // get (not peek) takes the gallery request off the queue so the later peek sees the add
        // screen's request.
        Intent gallery = shadowOf(images).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A temporary file holding a few bytes serves as the picked image.
        File png = File.createTempFile("xray", ".png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        // Returning the file's Uri as the picked image makes the image list start the add screen
        // with it.
        shadowOf(images).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent addRequest = shadowOf(images).peekNextStartedActivityForResult().intent;
        Activity add = mHost.next();
        assertTrue(add instanceof ActivityAddPatientImg);
        ((EditText) add.findViewById(R.id.et_add_datetime)).setText("2024-05-20");
        // With a date but no note, submitting is refused at once with this toast.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("简单描述不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_add_note)).setText("术后片");
        add.findViewById(R.id.btn_submit).performClick();
        mHost.waitForToast("图片上传成功");
        // A null result intent is enough for the list to reload.
        shadowOf(images).receiveResult(addRequest, Activity.RESULT_OK, null);
        // The added image's date and the seeded date now each head a group.
        mHost.waitForTexts(images, "2024-05-20", "2024-03-01");

        // taking a photo asks for the camera and, once it is allowed, opens it
        images.findViewById(R.id.iv_title_right0).performClick();
        menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 1 of the menu takes a photo.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        // Feeds a granted camera permission with request code 0 straight into the screen's
        // callback.
        images.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(images).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void groupRulesSendNothingForBlankNamesOrTheSameGroup() throws Exception {
        // Type 1 is the same type that the groups manager and the group load use below.
        Intent addIntent = new Intent(RuntimeEnvironment.getApplication(), ActivityPatientGroupAdd.class).putExtra("type", 1);
        Activity add = mHost.start(addIntent);
        // A title of only spaces is refused: the form stays open and the store still holds its one
        // seeded group.
        submitText(add, "   ");
        assertFalse(add.isFinishing());
        assertTrue(mHost.api.store().all("patient_group").size() == 1);

        // Choosing the patient's own group answers "cancelled" without a request. The manager
        // reads the groups from the cache that the group load writes.
        com.mivator.jiujiugk.common.CommonMethod.loadPatientGroups(1, RuntimeEnvironment.getApplication());
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return com.mivator.jiujiugk.common.CacheUtil.getCachedData(RuntimeEnvironment.getApplication(),
                        "newpatient/newlist1") != null;
            }
        }, 5000));
        // In select mode with select_group_id 0, the default group is already patient 1's group.
        Intent selectIntent = new Intent(RuntimeEnvironment.getApplication(), ActivityPatientGroupsManager.class)
                .putExtra("type", 1).putExtra("select_group_id", 0).putExtra("can_select", true).putExtra("patient_id", 1);
        final Activity select = mHost.start(selectIntent);
        // The number of API log entries before the click; no request may add to it.
        int logged = mHost.api.log().size();
        ListView list = (ListView) select.findViewById(R.id.listView1);
        // Picking the patient's current group (position 0) finishes the screen at once.
        list.performItemClick(groupRow(select, "默认分组"), 0, 0);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
        assertEquals(logged, mHost.api.log().size());
        // The result intent carries no group name for a cancelled pick.
        assertNull(shadowOf(select).getResultIntent().getStringExtra("group_name"));
    }
}
