/*
 * Robolectric tests for follow-up records and their plans, adverse events, the points mall with
 * delivery addresses and the region picker, and the lucky draw, each building its own AppHost from
 * SEED or from an edited copy of it. Screens are reached as the home menus reach them, through
 * CommonMethod.doJump on a fresh MainActivity. next() waits until a given activity has started
 * another and then brings that one up, and returnResult hands a finishing screen's result back to
 * its starter by hand. Waits poll for up to eight seconds (twenty for the draw wheel), and each
 * test checks both the visible texts and the rows the host stores.
 */
package com.mivator.jiujiugk.ui.follow_up;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJump;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.home.MainActivity;
import com.mivator.jiujiugk.ui.integral_mall.ActivityAddAddress;
import com.mivator.jiujiugk.ui.integral_mall.ActivityDeliveryAddress;
import com.mivator.jiujiugk.ui.integral_mall.ActivityGoodInfo;
import com.mivator.jiujiugk.ui.integral_mall.ActivityIntegralMall;
import com.mivator.jiujiugk.ui.integral_mall.ActivityLuckDraw;
import com.mivator.jiujiugk.ui.integral_mall.ActivityLuckDrawRecord;
import com.mivator.jiujiugk.ui.integral_mall.ActivityScoreExchangeRecord;
import com.mivator.jiujiugk.ui.integral_mall.ActivitySelectRegion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Follow-up (records, adding one, its plan, adverse events), the points mall (goods, exchange,
 * delivery addresses with the region picker, records) and the lucky draw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FollowUpAndMallTest {

    /**
     * Read once when the class loads, so record 1's second survey always falls on the day the
     * tests run and the count of surveys due today is 1.
     */
    private static final String TODAY = LocalDate.now().toString();

    /**
     * Record 3 belongs to user 2 and must never be listed for user 1; only prize 1 has a non-zero
     * probability, so every draw is expected to land on it; the fifteen provinces overflow the
     * short screen used in the address test.
     */
    private static final String SEED = "{"
            + "\"user\":[{\"id\":1,\"user_id\":1,\"realname\":\"张医生\",\"integral\":100}],"
            + "\"wc_treatment\":[{\"id\":1,\"title\":\"全膝关节置换\",\"diagnoses\":[{\"id\":1,\"title\":\"骨关节炎\"},{\"id\":2,\"title\":\"其他\"}],"
            + "\"periods\":[{\"title\":\"术后1个月\",\"month\":1},{\"title\":\"术后3个月\",\"month\":3}]}],"
            + "\"wc_user\":["
            + "{\"id\":1,\"user_id\":1,\"record_id\":\"A001\",\"patient_name\":\"王大爷\",\"mobile\":\"13900000001\",\"sex\":1,\"age\":66,"
            + "\"type_id\":1,\"zl_title\":\"全膝关节置换\",\"created_at\":\"2024-01-01\",\"datas\":["
            + "{\"wc_survey_id\":101,\"wc_user_id\":1,\"title\":\"术后1个月\",\"month\":1,\"the_over\":1,\"survey_at\":\"2024-02-01\"},"
            + "{\"wc_survey_id\":102,\"wc_user_id\":1,\"title\":\"术后3个月\",\"month\":3,\"the_over\":0,\"survey_at\":\"" + TODAY + "\"}]},"
            + "{\"id\":2,\"user_id\":1,\"record_id\":\"A002\",\"patient_name\":\"李阿姨\",\"mobile\":\"13900000002\",\"sex\":0,\"age\":58,\"datas\":[]},"
            + "{\"id\":3,\"user_id\":2,\"record_id\":\"B001\",\"patient_name\":\"别人的病人\",\"datas\":[]}],"
            + "\"jf_goods\":[{\"id\":1,\"goods_name\":\"保温杯\",\"pic\":\"\",\"price\":50,\"details\":\"<p>不锈钢</p>\",\"category_id\":1},"
            + "{\"id\":2,\"goods_name\":\"血压计\",\"pic\":\"\",\"price\":500,\"details\":\"<p>电子</p>\",\"category_id\":1}],"
            + "\"jf_spec\":[{\"id\":1,\"goods_id\":1,\"spec1\":\"白色\",\"spec2\":\"500ml\",\"stock\":3,\"price\":\"50\",\"price_rmb\":\"99\"},"
            + "{\"id\":2,\"goods_id\":2,\"spec1\":\"\",\"spec2\":\"\",\"stock\":1,\"price\":\"500\",\"price_rmb\":\"300\"}],"
            + "\"function_switch\":[{\"id\":1,\"type_id\":3,\"switch\":0,\"img_url\":\"\"}],"
            + "\"province\":[{\"id\":1,\"title\":\"北京市\"},{\"id\":2,\"title\":\"广东省\"},{\"id\":3,\"title\":\"安徽省\"},"
            + "{\"id\":4,\"title\":\"浙江省\"},{\"id\":5,\"title\":\"湖南省\"},{\"id\":6,\"title\":\"江苏省\"},{\"id\":7,\"title\":\"辽宁省\"},"
            + "{\"id\":8,\"title\":\"四川省\"},{\"id\":9,\"title\":\"天津市\"},{\"id\":10,\"title\":\"新疆\"},{\"id\":11,\"title\":\"云南省\"},"
            + "{\"id\":12,\"title\":\"福建省\"},{\"id\":13,\"title\":\"海南省\"},{\"id\":14,\"title\":\"河北省\"},{\"id\":15,\"title\":\"山东省\"}],"
            + "\"city\":[{\"id\":21,\"title\":\"广州市\",\"province_id\":2},{\"id\":22,\"title\":\"深圳市\",\"province_id\":2}],"
            + "\"district\":[{\"id\":31,\"title\":\"天河区\",\"city_id\":21}],"
            + "\"prize_rule\":[{\"id\":1,\"jishu\":10000,\"spend\":20,\"free_times\":1,\"text\":\"每天免费一次\"}],"
            + "\"prize\":[{\"id\":1,\"goods_id\":7,\"name\":\"保温杯\",\"img\":\"\",\"probability\":1},"
            + "{\"id\":2,\"goods_id\":0,\"name\":\"谢谢参与\",\"img\":\"\",\"probability\":0},"
            + "{\"id\":3,\"goods_id\":8,\"name\":\"雨伞\",\"img\":\"\",\"probability\":0},"
            + "{\"id\":4,\"goods_id\":9,\"name\":\"毛巾\",\"img\":\"\",\"probability\":0},"
            + "{\"id\":5,\"goods_id\":10,\"name\":\"笔记本\",\"img\":\"\",\"probability\":0},"
            + "{\"id\":6,\"goods_id\":11,\"name\":\"水杯\",\"img\":\"\",\"probability\":0}]}";

    /**
     * Begins with a comma and ends with the closing brace, so it is appended to SEED after SEED's
     * own last brace is cut off, adding one saved address for user 1.
     */
    private static final String ADDRESS = ",\"jf_address\":[{\"id\":1,\"user_id\":1,\"name\":\"张医生\",\"iphone\":\"13800001111\","
            + "\"province_id\":2,\"city_id\":21,\"district_id\":31,\"text\":\"天河路1号\"}]}";

    private AppHost mHost;

    @Before
    public void setUp() {
        CommonField.user = new Gson().fromJson("{\"user_id\":1,\"realname\":\"张医生\",\"mobile\":\"13800001111\","
                + "\"hospital_title\":\"人民医院\",\"certi_id\":1}", ModelUser.class);
    }

    private void host(String seed) throws Exception {
        mHost = new AppHost(seed);
    }

    @After
    public void tearDown() {
        // A test can fail before it builds its host, so the host may still be null.
        if (mHost != null) {
            mHost.stop();
        }
        CommonField.user = null;
    }

    /** Waits until the activity has started another, then brings that one up. */
    private Activity next(final Activity from) throws Exception {
        // Polls the shadow's pending started intent for up to 8000 ms, then points current at the
        // starter so that mHost.next() brings up the activity this one started.
        assertTrue(from.getClass().getSimpleName() + " started nothing", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        }, 8000));
        mHost.current = from;
        return mHost.next();
    }

    /** Hands the finished activity's result back to the one that started it. */
    private void returnResult(final Activity from, Activity to) {
        // The result is only complete once the screen is finishing, so the wait comes first; the
        // finished screen's intent, result code and data are then delivered to the starter, and
        // idle runs its result handling.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return from.isFinishing();
            }
        }, 8000));
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        mHost.idle();
    }

    /** Taps the view, or its nearest clickable parent, that shows the text. */
    private void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no " + text, view != null);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        mHost.idle();
    }

    private void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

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

    /** Picks an option of the select dialog on screen. */
    private void pick(int position) {
        // The row view is built through the adapter so that performItemClick has a view, and the
        // position doubles as the id; the latest dialog must hold the option list.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_options);
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
        mHost.idle();
    }

    /** Picks an item of the row menu (edit, delete) that the menu button opened. */
    private void menuItem(int position) {
        // The latest popup's content must be the ListView of row actions; position 0 edits and
        // position 1 deletes.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        mHost.idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.idle();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A screen as the home screen's menus open it (CommonMethod.doJump of the menu's jump type). */
    private Activity jump(int type, int recId) throws Exception {
        // Starts a new MainActivity on each call, so a test can open several screens straight from
        // the home menu.
        Activity main = mHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        CommonMethod.doJump(main, type, recId, null);
        return next(main);
    }

    @Test
    public void followUpCountsListsAndAddsRecordWithItsPlan() throws Exception {
        host(SEED);
        Activity home = jump(ModelJump.TYPE_FOLLOW_UP, 0);
        assertTrue(home instanceof ActivityFollowUpMain);
        // All of the doctor's records, one due today; not another doctor's.
        mHost.waitForTexts(home, "王大爷", "李阿姨", "治疗方式: 全膝关节置换", "治疗方式: 未选择");
        // User 1 owns records 1 and 2; only record 1 has a survey due today.
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_all)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_today)).getText().toString());
        assertFalse(AppHost.visibleTexts(home).contains("别人的病人"));

        // The today entry lists only the record with a survey due today.
        home.findViewById(R.id.ll_follow_up_today).performClick();
        Activity today = next(home);
        assertTrue(today instanceof ActivityFollowUpList);
        mHost.waitForTexts(today, "王大爷");
        assertFalse(AppHost.visibleTexts(today).contains("李阿姨"));

        home.findViewById(R.id.btn_add_follow).performClick();
        Activity add = next(home);
        assertTrue(add instanceof ActivityAddMedical);
        type(add, R.id.et_name, "陈先生");
        // Submitting with only a name fills in is refused, first for the empty record number.
        add.findViewById(R.id.btn_submit).performClick();
        mHost.waitForToast("病历号不能为空");
        type(add, R.id.et_recordId, "A003");
        type(add, R.id.et_phone, "13900000003");
        // The operation date is typed without zero padding; the plan below is expected to work
        // from it.
        type(add, R.id.et_oper_date, "2024-1-15");
        // An 18-digit ID number gives sex (17th digit odd: male) and age.
        type(add, R.id.et_idnum, "110101195001011234");
        // Worked: in the number typed, the 17th digit is 3, which is odd, so the sex field fills
        // with male.
        assertEquals("男", ((EditText) add.findViewById(R.id.et_sex)).getText().toString());
        add.findViewById(R.id.btn_submit).performClick();

        // New record: its prosthesis and treatment next.
        Activity patient = next(add);
        assertTrue(patient instanceof ActivityPatientInfo);
        mHost.waitForTexts(patient, "陈先生", "男");
        // The treatment options come from the server, so the test waits until the select dialog
        // with its list is showing before picking.
        patient.findViewById(R.id.et_treatment).performClick();
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_options) != null;
            }
        }, 8000));
        pick(0);
        patient.findViewById(R.id.et_diagnose).performClick();
        pick(0);
        assertEquals("骨关节炎", ((EditText) patient.findViewById(R.id.et_diagnose)).getText().toString());
        patient.findViewById(R.id.btn_submit).performClick();

        // Its plan: one period per treatment period, from the operation date.
        Activity plan = next(patient);
        assertTrue(plan instanceof ActivityFollowUpInfo);
        mHost.waitForTexts(plan, "陈先生", "治疗方式: 全膝关节置换", "术后1个月", "术后3个月", "未调查");
        JsonObject stored = mHost.api.store().find("wc_user", "record_id", "A003");
        // The first period is one month, so its survey date is the operation date one month on,
        // stored zero-padded; male is stored as sex 1.
        assertEquals("2024-02-15", stored.getAsJsonArray("datas").get(0).getAsJsonObject().get("survey_at").getAsString());
        assertEquals("1", stored.get("sex").getAsString());
    }

    @Test
    public void listFilterTakesANewTreatmentWithoutTheOldPeriod() throws Exception {
        // A second treatment, whose one record has none of the first treatment's periods.
        host(SEED.replace("\"wc_treatment\":[", "\"wc_treatment\":[{\"id\":2,\"title\":\"全髋关节置换\","
                + "\"periods\":[{\"title\":\"术后6个月\",\"month\":6}]},")
                .replace("\"wc_user\":[", "\"wc_user\":[{\"id\":4,\"user_id\":1,\"record_id\":\"A004\",\"patient_name\":\"赵先生\","
                        + "\"type_id\":2,\"zl_title\":\"全髋关节置换\",\"datas\":[{\"wc_survey_id\":103,\"wc_user_id\":4,"
                        + "\"title\":\"术后6个月\",\"month\":6,\"the_over\":0,\"survey_at\":\"2024-07-01\"}]},"));
        Activity home = jump(ModelJump.TYPE_FOLLOW_UP, 0);
        mHost.waitForTexts(home, "王大爷");
        home.findViewById(R.id.ll_follow_up_all).performClick();
        final Activity list = next(home);
        mHost.waitForTexts(list, "王大爷", "李阿姨", "赵先生");
        // The filter bar must be shown before its pickers can be tapped.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return list.findViewById(R.id.ll_filter).isShown();
            }
        }, 8000));

        // 全膝关节置换 at 术后1个月, then 全髋关节置换: the period goes, and its record shows.
        mHost.tap(list.findViewById(R.id.tv_treatment));
        // Worked: pick(1) chooses the first treatment, and pick(0) its first period, so only
        // record 1 remains listed.
        pick(1);
        mHost.tap(list.findViewById(R.id.tv_follow_up_period));
        pick(0);
        mHost.waitForText(list, R.id.tv_follow_up_period, "术后1个月");
        mHost.waitForTexts(list, "王大爷");
        waitFor(list, "赵先生", false);
        mHost.tap(list.findViewById(R.id.tv_treatment));
        // pick(0) now chooses treatment 2; the chosen period does not belong to it, so the period
        // filter is cleared to empty and only record 4 remains.
        pick(0);
        mHost.waitForText(list, R.id.tv_treatment, "全髋关节置换");
        mHost.waitForText(list, R.id.tv_follow_up_period, "");
        mHost.waitForTexts(list, "赵先生");
        waitFor(list, "王大爷", false);
    }

    @Test
    public void adverseEventsAddListEditAndDelete() throws Exception {
        host(SEED);
        Activity home = jump(ModelJump.TYPE_FOLLOW_UP, 0);
        mHost.waitForTexts(home, "王大爷");
        tap(home, "王大爷");
        Activity plan = next(home);
        assertTrue(plan instanceof ActivityFollowUpInfo);
        mHost.waitForTexts(plan, "术后1个月", "术后3个月");

        // The title bar's right icon on the plan opens the adverse event list.
        plan.findViewById(R.id.iv_title_right0).performClick();
        Activity events = next(plan);
        assertTrue(events instanceof ActivityAdverseEventList);
        events.findViewById(R.id.tv_title_right).performClick();
        Activity add = next(events);
        assertTrue(add instanceof ActivityAddAdverseEvent);
        add.findViewById(R.id.btn_submit).performClick();
        // Submitting an empty form is refused, first for the missing follow-up period.
        mHost.waitForToast("请选择随访阶段");
        // Only the completed period is offered.
        add.findViewById(R.id.et_period).performClick();
        // Record 1 has one completed period (the_over 1) and one open one, so the period dialog
        // offers a single option.
        assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_options)).getAdapter().getCount());
        pick(0);
        type(add, R.id.et_dec, "伤口红肿");
        add.findViewById(R.id.et_level).performClick();
        // The level at index 1 shows as the middle degree in the list row.
        pick(1);
        add.findViewById(R.id.btn_submit).performClick();
        // The event screen finishes with a result, which the list needs in order to reload.
        returnResult(add, events);
        mHost.waitForTexts(events, "术后1个月", "未转归", "程度: 中", "描述: 伤口红肿");
        // left unanswered, it is not recorded as serious, nor as having measures
        JsonObject event = mHost.api.store().all("wc_adverse").get(0);
        assertEquals("0", event.get("is_serious").getAsString());
        assertEquals("0", event.get("is_measure").getAsString());

        // Edit from the row menu.
        events.findViewById(R.id.iv_menu).performClick();
        menuItem(0);
        Activity edit = next(events);
        mHost.waitForText(edit, R.id.et_dec, "伤口红肿");
        type(edit, R.id.et_dec, "伤口红肿好转");
        edit.findViewById(R.id.btn_modify).performClick();
        returnResult(edit, events);
        mHost.waitForTexts(events, "描述: 伤口红肿好转");
        // Still one stored event, so editing updates the row in place instead of adding a new one.
        assertEquals(1, mHost.api.store().all("wc_adverse").size());

        // Delete from the row menu.
        events.findViewById(R.id.iv_menu).performClick();
        menuItem(1);
        confirm();
        // Deleting waits for the store to empty and then for the row to leave the screen.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.api.store().all("wc_adverse").isEmpty();
            }
        }, 8000));
        waitFor(events, "描述: 伤口红肿好转", false);
    }

    private void waitFor(final Activity activity, final String text, final boolean shown) {
        // Polls until the text's presence on screen equals shown, failing after 8000 ms.
        assertTrue(text + (shown ? " not shown" : " still shown"), mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return AppHost.visibleTexts(activity).contains(text) == shown;
            }
        }, 8000));
    }

    @Test
    public void exchangeGoodToAddressAndTooFewPoints() throws Exception {
        // Worked: cutting the last character drops SEED's closing brace, and ADDRESS adds the
        // address table along with a new closing brace.
        host(SEED.substring(0, SEED.length() - 1) + ADDRESS);
        Activity mall = jump(ModelJump.TYPE_INTEGRAL_MALL, 0);
        assertTrue(mall instanceof ActivityIntegralMall);
        // 100 is user 1's seeded points balance.
        mHost.waitForTexts(mall, "100", "保温杯", "50积分", "血压计", "500积分");

        tap(mall, "保温杯");
        Activity good = next(mall);
        assertTrue(good instanceof ActivityGoodInfo);
        // Good 1's one spec shows its two spec parts joined by a space, its price 50 and its stock
        // 3.
        mHost.waitForTexts(good, "保温杯", "白色 500ml", "50", "3");
        good.findViewById(R.id.btn_good_exchange).performClick();
        // Exchanging is refused until an address is chosen.
        mHost.waitForToast("请选择收货地址");

        good.findViewById(R.id.tv_good_address).performClick();
        Activity addresses = next(good);
        assertTrue(addresses instanceof ActivityDeliveryAddress);
        mHost.waitForTexts(addresses, "张医生", "广东省 广州市 天河区 天河路1号");
        // Tapping an address row finishes the list and returns that address to the good screen.
        tap(addresses, "张医生");
        returnResult(addresses, good);
        mHost.waitForTexts(good, "广东省 广州市 天河区 天河路1号");

        good.findViewById(R.id.btn_good_exchange).performClick();
        confirm();
        // Worked: the user had 100 points and spends 50, leaving 50, and the spec's stock goes
        // from 3 to 2; the exchange records screen opens next.
        mHost.waitForToast("兑换成功");
        Activity records = next(good);
        assertTrue(records instanceof ActivityScoreExchangeRecord);
        mHost.waitForTexts(records, "保温杯 白色 500ml", "等待发货", "50");
        assertEquals("50", mHost.api.store().find("user", "id", "1").get("integral").getAsString());
        assertEquals("2", mHost.api.store().find("jf_spec", "id", "1").get("stock").getAsString());

        // 500 points with 50 left: refused as the server says, nothing ordered.
        Activity meter = jump(ModelJump.TYPE_COMMODITY_INFO, 2);
        mHost.waitForTexts(meter, "血压计");
        meter.findViewById(R.id.tv_good_address).performClick();
        Activity meterAddresses = next(meter);
        mHost.waitForTexts(meterAddresses, "张医生");
        tap(meterAddresses, "张医生");
        returnResult(meterAddresses, meter);
        meter.findViewById(R.id.btn_good_exchange).performClick();
        confirm();
        mHost.waitForToast("积分不足");
        assertEquals(1, mHost.api.store().all("jf_order").size());
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp") // a screen shorter than the province list
    public void addressWithRegionPickerThenEditAndDelete() throws Exception {
        // The plain SEED has no address, so the good screen shows the prompt to set one.
        host(SEED);
        Activity good = jump(ModelJump.TYPE_COMMODITY_INFO, 1);
        mHost.waitForTexts(good, "保温杯", "您还没有设置收货地址, 立即点击设置");
        good.findViewById(R.id.tv_good_address).performClick();
        Activity addresses = next(good);
        addresses.findViewById(R.id.btn_add_address).performClick();
        Activity add = next(addresses);
        assertTrue(add instanceof ActivityAddAddress);
        add.findViewById(R.id.btn_address_save).performClick();
        // Saving an empty address is refused, first for the recipient.
        mHost.waitForToast("收件人 不能为空");

        add.findViewById(R.id.et_address_region).performClick();
        Activity region = next(add);
        assertTrue(region instanceof ActivitySelectRegion);
        // Provinces under their pinyin letters, letters in order.
        mHost.waitForTexts(region, "A", "安徽省", "B", "北京市", "F", "福建省", "G", "广东省");
        List<String> texts = AppHost.visibleTexts(region);
        assertTrue(texts.toString(), texts.indexOf("A") < texts.indexOf("安徽省") && texts.indexOf("安徽省") < texts.indexOf("B")
                && texts.indexOf("B") < texts.indexOf("北京市") && texts.indexOf("北京市") < texts.indexOf("F")
                && texts.indexOf("F") < texts.indexOf("福建省") && texts.indexOf("G") < texts.indexOf("广东省"));
        // On the short screen the list does not reach the last letter's province, until the letter
        // bar scrolls there.
        assertFalse(texts.contains("浙江省"));
        // The letter bar jumps to the letter's first row.
        View bar = region.findViewById(R.id.slb);
        // Worked: the seeded provinces give these 12 letters, and the touch lands in the middle of
        // the 12th slot; for a bar 1200 px high that is y 1150, inside the band from 1100 to 1200.
        float letterZ = bar.getHeight() * (11 + 0.5f) / 12; // A B F G H J L S T X Y Z
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, letterZ, 0));
        mHost.idle();
        // While pressed, the bar shows the touched letter in the letter dialog, and the list
        // scrolls so the row for that letter comes on screen.
        assertEquals("Z", ((TextView) region.findViewById(R.id.text_dialog)).getText().toString());
        RecyclerView provinces = (RecyclerView) region.findViewById(R.id.rv_province);
        mHost.waitForTexts(region, "Z", "浙江省");
        // Lifting the finger ends the touch that the down event began.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, letterZ, 0));

        // Province, then city, then district.
        provinces.scrollToPosition(0);
        mHost.idle();
        tap(region, "广东省");
        mHost.waitForTexts(region, "广州市", "深圳市");
        // Each tap is limited to its own column, the cities and then the districts, once the one
        // above it has been chosen.
        tap(region.findViewById(R.id.ll_city), "广州市");
        mHost.waitForTexts(region, "天河区");
        tap(region.findViewById(R.id.ll_district), "天河区");
        returnResult(region, add);
        // The picker returns province, city and district joined without spaces, while the address
        // list shows them with spaces and the street.
        assertEquals("广东省广州市天河区", ((EditText) add.findViewById(R.id.et_address_region)).getText().toString());

        type(add, R.id.et_address_recipient, "张医生");
        type(add, R.id.et_address_phone, "13800001111");
        type(add, R.id.et_address_detail, "天河路1号");
        add.findViewById(R.id.btn_address_save).performClick();
        returnResult(add, addresses);
        mHost.waitForTexts(addresses, "张医生", "广东省 广州市 天河区 天河路1号");

        // Editing opens the form filled in with the saved region; saving updates the same row, and
        // the list shows the new street.
        tap(addresses, "编辑");
        Activity edit = next(addresses);
        assertEquals("广东省广州市天河区", ((EditText) edit.findViewById(R.id.et_address_region)).getText().toString());
        type(edit, R.id.et_address_detail, "天河路2号");
        edit.findViewById(R.id.btn_address_save).performClick();
        returnResult(edit, addresses);
        mHost.waitForTexts(addresses, "广东省 广州市 天河区 天河路2号");

        tap(addresses, "删除");
        confirm();
        waitFor(addresses, "张医生", false);
        // After confirming the delete, the store holds no address at all.
        assertTrue(mHost.api.store().all("jf_address").isEmpty());
    }

    @Test
    public void luckyDrawSpinsToTheDrawnPrizeAndRecordsIt() throws Exception {
        host(SEED);
        Activity mall = jump(ModelJump.TYPE_INTEGRAL_MALL, 0);
        mHost.waitForTexts(mall, "幸运抽奖");
        mall.findViewById(R.id.ll_luckdraw).performClick();
        final Activity draw = next(mall);
        assertTrue(draw instanceof ActivityLuckDraw);
        // The first draw of the day is free, the balance is 100, and one free draw remains under
        // the rule's text.
        mHost.waitForTexts(draw, "开 始 抽 奖(免费)", "100", "1", "每天免费一次");

        // The free draw, then one for points: the wheel (drawn on the host's surface) stops on the
        // prize that the stand-in's odds make the drawn one, and the draw is recorded.
        for (final int drawn : new int[]{1, 2}) {
            draw.findViewById(R.id.btn_start).performClick();
            // Waits up to 20000 ms for the wheel to stop and the win panel to show.
            assertTrue("the wheel did not stop", mHost.waitFor(new AppHost.Condition() {
                @Override
                public boolean holds() {
                    return draw.findViewById(R.id.ll_win).getVisibility() == View.VISIBLE;
                }
            }, 20000));
            assertEquals("保温杯", ((TextView) draw.findViewById(R.id.tv_prize_name)).getText().toString());
            assertTrue(mHost.waitFor(new AppHost.Condition() {
                @Override
                public boolean holds() {
                    return mHost.api.store().all("prize_record").size() == drawn;
                }
            }, 8000));
            // With no free draw left, the button shows the rule's cost of 20 points.
            mHost.waitForTexts(draw, "开 始 抽 奖(-20积分)");
        }
        // The free draw is stored with free 1 and the paid one with free 0.
        assertEquals(1, mHost.api.store().all("prize_record").get(0).get("free").getAsInt()); // prize/free
        assertEquals(0, mHost.api.store().all("prize_record").get(1).get("free").getAsInt()); // prize/spend
        mHost.waitForTexts(draw, "80");
        // Worked: 100 points less one paid draw of 20 leaves 80, both on screen and in the store.
        assertEquals(80, mHost.api.store().find("user", "id", "1").get("integral").getAsInt());

        draw.findViewById(R.id.tv_title_right).performClick();
        Activity records = next(draw);
        assertTrue(records instanceof ActivityLuckDrawRecord);
        mHost.waitForTexts(records, "保温杯", "未发放");
        // Both draws won the same prize, so the records screen lists it twice, each one not yet
        // handed out.
        assertEquals(2, java.util.Collections.frequency(AppHost.visibleTexts(records), "保温杯"));
    }
}
