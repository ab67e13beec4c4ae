/*
 * Robolectric tests for the user centre: profile and authentication, consultation charge and
 * settings, mobile change, income and withdrawal, invitations and QR code, and sign-in by scanning
 * codes, including results kept in the local SQLite database. Each screen is started directly
 * through mHost.start with a plain intent. The tests then check the shown texts and the records
 * and request log of mHost.api's store. Where one screen returns a result to another, the test
 * calls onActivityResult or receiveResult itself with the finished screen's result intent. setUp
 * loads CommonField.user from the same USER JSON as store user 1, so the signed-in user and its
 * stored record agree. It also resets toasts so each toast check sees only this test's toasts.
 */
package com.mivator.jiujiugk.ui.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelScanResult;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.common.CacheUtil;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.DatabaseHelper;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.ui.common.ActivityMyQRCode;
import com.mivator.jiujiugk.ui.login.ActivityLogin;
import com.mivator.jiujiugk.widget.MySwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user centre against the API stand-in, each screen started by the intent that the "me" tab
 * or the screen before it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * The fields drive the first readings: certi_id 0 shows "未认证", doctor_price 50 shows "50元/次",
     * and doctor_time_length 120 shows "2小时/次" (120 / 60 = 2).
     */
    private static final String USER = "{\"id\": 1, \"user_id\": 1, \"realname\": \"张医生\", \"mobile\": \"13800000001\","
            + " \"certi_id\": 0, \"group_id\": 3, \"doctor_price\": 50, \"doctor_time_length\": 120}";
    /**
     * Seed layout the tests trace through. User 2 carries the invitation code. The location chain
     * is province 1 → city 11 → district 111 → hospital 5. Picking index 1 of the two charge
     * prices gives 200. The 12 incomes of 10 each give 120. Meeting 3 belongs to user 1 and
     * meeting 4 to user 9. Of its sign-ups, A1 is user 1's paid sign-up to meeting 3 and not yet
     * signed in, A2 is already signed in, and B1 is user 1's unpaid sign-up to meeting 4. Course 6
     * has one applicant.
     */
    private static final String SEED = "{"
            + "\"user\": [" + USER + ", {\"id\": 2, \"realname\": \"赵医生\", \"invitation_code\": \"100001\"}],"
            + "\"invite_notice\": [{\"id\": 1, \"content\": \"每邀请一位医生得100积分\"}],"
            + "\"hospital_department\": [{\"id\": 1, \"hospital_department_id\": 4, \"title\": \"骨科\"}],"
            + "\"province\": [{\"id\": 1, \"title\": \"广东省\"}],"
            + "\"city\": [{\"id\": 11, \"province_id\": 1, \"title\": \"广州市\"}],"
            + "\"district\": [{\"id\": 111, \"city_id\": 11, \"title\": \"天河区\"}],"
            + "\"hospital\": [{\"id\": 5, \"district_id\": 111, \"title\": \"中山医院\", \"level\": \"三甲\"}],"
            + "\"doctor_price\": [{\"id\": 1, \"price\": 100}, {\"id\": 2, \"price\": 200}],"
            + "\"income\": [" + incomes(12) + "],"
            + "\"meeting\": [{\"id\": 3, \"user_id\": 1, \"name\": \"关节年会\", \"address\": \"广州\", \"money_amount\": \"300\"},"
            + " {\"id\": 4, \"user_id\": 9, \"name\": \"脊柱论坛\", \"address\": \"北京\", \"money_amount\": \"500\"}],"
            + "\"meeting_apply\": [{\"id\": 1, \"meeting_id\": 3, \"user_id\": 1, \"verify_id\": \"A1\", \"is_come\": \"未签到\", \"order_status\": \"已缴费\", \"name\": \"甲\"},"
            + " {\"id\": 2, \"meeting_id\": 3, \"user_id\": 7, \"verify_id\": \"A2\", \"is_come\": \"已签到\", \"order_status\": \"未缴费\", \"name\": \"乙\"},"
            + " {\"id\": 3, \"meeting_id\": 4, \"user_id\": 1, \"verify_id\": \"B1\", \"is_come\": \"未签到\", \"order_status\": \"未缴费\"}],"
            + "\"technology\": [{\"id\": 6, \"user_id\": 1, \"title\": \"关节置换研修班\"}],"
            + "\"tech_apply\": [{\"id\": 1, \"gkjsb_id\": 6, \"user_id\": 7, \"name\": \"丙\", \"is_come\": \"未签到\", \"order_status\": \"已缴费\"}],"
            + "\"visit\": [{\"id\": 1, \"user_id\": 1, \"type_id\": \"0\", \"title\": \"膝关节会诊\", \"patient_name\": \"王五\"}]"
            + "}";

    private AppHost mHost;

    /**
     * Builds n comma-separated income records for user 1, each a plus of "10" with content "收入" +
     * i; for n = 12 they sum to 120, shown as "￥ 120.00".
     */
    private static String incomes(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            s.append(i > 1 ? "," : "").append("{\"user_id\": 1, \"money\": \"10\", \"is_plus\": 1, \"money_type\": \"会诊\", \"content\": \"收入").append(i).append("\"}");
        }
        return s.toString();
    }

    @Before
    public void setUp() throws Exception {
        CommonField.user = new Gson().fromJson(USER, ModelUser.class);
        mHost = new AppHost(SEED);
        // Toasts from an earlier test would otherwise be what getTextOfLatestToast reports.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
    }

    private Activity start(Class<?> cls) throws Exception {
        return mHost.start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /**
     * Looks a record up by its "id" field, given as a string.
     */
    private JsonObject stored(String collection, String id) {
        return mHost.api.store().find(collection, "id", id);
    }

    /**
     * Waits up to 5000 for the condition and fails with the last toast, which usually tells why a
     * request was refused.
     */
    private void waitFor(final String what, AppHost.Condition condition) {
        assertTrue("waited for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")",
                mHost.waitFor(condition, 5000));
    }

    /**
     * The row at count - 1 must also have a view holder, that is, be laid out, so that clickRow
     * can click it; an item count alone is not enough.
     */
    private void waitForItems(final RecyclerView rv, final int count) {
        waitFor(count + " rows", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() >= count
                        && rv.findViewHolderForAdapterPosition(count - 1) != null;
            }
        });
    }

    /**
     * Needs the row laid out; callers call waitForItems first.
     */
    private void clickRow(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        mHost.idle();
    }

    /**
     * Waits for the latest dialog to show its option list, then clicks the option at position,
     * using a fresh view from the adapter as the clicked row.
     */
    private void pick(int position) {
        waitFor("the select dialog", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_options) != null;
            }
        });
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select_options);
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
        mHost.idle();
    }

    /** Waits until the scan results have sent this many sign-ins. */
    private void waitForSubmits(final int count) {
        waitFor("all rows tried", new AppHost.Condition() {
            @Override
            public boolean holds() {
                int tried = 0;
                for (String line : mHost.api.log()) {
                    tried += line.contains("newmeeting/affirmcome") && line.startsWith("request") ? 1 : 0;
                }
                return tried >= count;
            }
        });
    }

    /**
     * Clicks the positive button of the latest AlertDialog and idles so its action and any request
     * complete.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mHost.idle();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * A temporary file with a few bytes, used as a picked certificate image.
     */
    private File jpeg() throws Exception {
        File f = File.createTempFile("cert", ".jpg");
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        out.close();
        return f;
    }

    @Test
    public void profileIsSavedAndShownBackAndAuthenticationGoesPending() throws Exception {
        ActivitySetUserBaseInfo base = (ActivitySetUserBaseInfo) start(ActivitySetUserBaseInfo.class);
        // certi_id 0 in USER gives the unauthenticated state.
        assertEquals("未认证", ((TextView) base.findViewById(R.id.tv_auth_state)).getText().toString());

        // linearLayout2 opens the name dialog, whose et_al field takes the new name.
        base.findViewById(R.id.linearLayout2).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_al)).setText("王医生");
        confirm();
        mHost.waitForText(base, R.id.textView1, "王医生");
        // The store's user record changes along with the screen.
        assertEquals("王医生", stored("user", "1").get("realname").getAsString());

        // the hospital: province, city, district, then the district's hospitals by level
        base.findViewById(R.id.linearLayout5).performClick();
        Activity choose = mHost.next();
        RecyclerView provinces = (RecyclerView) choose.findViewById(R.id.rv_province);
        // Two items: a letter header at position 0 and the one province at 1, which is why row 1
        // is clicked.
        waitForItems(provinces, 2); // the letter header and 广东省
        clickRow(provinces, 1);
        RecyclerView cities = (RecyclerView) choose.findViewById(R.id.rv_city);
        // Each pick loads the next level: the province's one city, then the city's one district,
        // then the district's hospitals.
        waitForItems(cities, 1);
        clickRow(cities, 0);
        RecyclerView districts = (RecyclerView) choose.findViewById(R.id.rv_distrcit);
        waitForItems(districts, 1);
        clickRow(districts, 0);
        RecyclerView hospitals = (RecyclerView) choose.findViewById(R.id.rv_hospital);
        waitForItems(hospitals, 1);
        // The hospital menu holds two entries while the district has one hospital.
        assertEquals(2, ((RecyclerView) choose.findViewById(R.id.rv_hospital_menu)).getAdapter().getItemCount());
        clickRow(hospitals, 0);
        // Picking a hospital finishes the chooser, whose result is then delivered to the base
        // screen by hand.
        assertTrue(choose.isFinishing());
        base.onActivityResult(258, Activity.RESULT_OK, null);
        assertEquals("中山医院", ((TextView) base.findViewById(R.id.textView4)).getText().toString());
        // The hospital is saved by a request after the text is shown, so its stored title is
        // polled for.
        waitFor("hospital saved", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return stored("user", "1").has("hospital_title")
                        && "中山医院".equals(stored("user", "1").get("hospital_title").getAsString());
            }
        });

        base.findViewById(R.id.linearLayout8).performClick();
        Activity experience = mHost.next();
        type(experience, R.id.editText1, "关节外科十年");
        experience.findViewById(R.id.textView1).performClick();
        mHost.waitForToast("数据提交成功");
        // The experience is written both to the signed-in user object and to the stored record.
        assertEquals("关节外科十年", CommonField.user.getWork_experience());
        assertEquals("关节外科十年", stored("user", "1").get("work_experience").getAsString());

        // physician authentication: a certificate image is submitted and the state turns pending
        base.findViewById(R.id.ll_auth).performClick();
        ActivityPhysicianAuthenticate auth = (ActivityPhysicianAuthenticate) mHost.next();
        // The status starts unauthenticated because certi_id is 0.
        mHost.waitForText(auth, R.id.tv_auth_status, "未认证");
        ArrayList<String> picked = new ArrayList<>();
        picked.add(jpeg().getPath());
        auth.findViewById(R.id.tv_auth_office).performClick();
        // The first department option; the office text then shows it.
        pick(0);
        mHost.waitForText(auth, R.id.tv_auth_office, "骨科");
        // Hands over the picked image paths under "select_result", as the image picker would
        // return them.
        auth.onActivityResult(256, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        auth.findViewById(R.id.btn_submit).performClick();
        mHost.waitForToast("数据提交成功，请等待后台认证");
        assertTrue(auth.isFinishing());
        // After submitting, the stored certi_id is 3.
        assertEquals(3, stored("user", "1").get("certi_id").getAsInt());
        // A fresh authentication screen reads the stored state back, shows it as pending and
        // disables submitting again.
        Activity again = start(ActivityPhysicianAuthenticate.class);
        mHost.waitForText(again, R.id.tv_auth_status, "认证中，请耐心等待后台确认");
        assertFalse(again.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void settingsChargeConsultationUpdateAndLogOut() throws Exception {
        Activity charge = start(ActivitySetCharge.class);
        assertEquals("50元/次", ((TextView) charge.findViewById(R.id.textView1)).getText().toString());
        assertEquals("2小时/次", ((TextView) charge.findViewById(R.id.textView2)).getText().toString());
        charge.findViewById(R.id.linearLayout1).performClick();
        // Option 1 is the second seeded price, 200.
        pick(1);
        mHost.waitForText(charge, R.id.textView1, "200元/次");
        assertEquals(200, stored("user", "1").get("doctor_price").getAsInt());
        // another duration is typed in hours, as the listed ones read
        charge.findViewById(R.id.linearLayout2).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_other_options)).getChildAt(0).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_al)).setText("5");
        // The typed 5 hours is stored as 300, five times 60, matching how 120 read as 2 hours.
        confirm();
        mHost.waitForText(charge, R.id.textView2, "5小时/次");
        assertEquals(300, stored("user", "1").get("doctor_time_length").getAsInt());

        // With certi_id set to 1, the open-consultation row is shown.
        CommonField.user.setCerti_id(1);
        Activity open = start(ActivityOpenPatientComm.class);
        assertEquals(View.VISIBLE, open.findViewById(R.id.ll_open_comm).getVisibility());
        MySwitchButton sw = (MySwitchButton) open.findViewById(R.id.sw_open_patient);
        // Turning the switch on stores is_ask "1" for the user.
        sw.performClick();
        mHost.waitForToast("已开启患者咨询");
        assertEquals("1", stored("user", "1").get("is_ask").getAsString());
        // A fresh screen reads the setting back, and its switch turns on once that load returns.
        Activity reopened = start(ActivityOpenPatientComm.class);
        final MySwitchButton shown = (MySwitchButton) reopened.findViewById(R.id.sw_open_patient);
        waitFor("switch on", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return shown.isOpened();
            }
        });

        // turning message receipt off is kept, and shown so when the settings open again
        start(ActivitySetUserSystemSet.class).findViewById(R.id.imageView1).performClick();
        // The choice is kept in shared preferences under "set_receive_message", with true as the
        // default when it is absent.
        assertFalse(SPUtils.getSP(RuntimeEnvironment.getApplication()).getBoolean("set_receive_message", true));
        Activity settings = start(ActivitySetUserSystemSet.class);
        assertFalse(settings.findViewById(R.id.imageView1).isSelected());
        // With receipt off, the reopened screen shows the icon unselected and hides linearLayout1.
        assertEquals(View.GONE, settings.findViewById(R.id.linearLayout1).getVisibility());
        // The stored mobile is shown with its middle four digits masked.
        assertEquals("138****0001", ((TextView) settings.findViewById(R.id.tv_phone)).getText().toString());
        settings.findViewById(R.id.ll_force_update).performClick();
        mHost.waitForToast("已是最新版本");
        settings.findViewById(R.id.ll_quick_reply).performClick();
        // The quick-reply item opens the quick-reply screen.
        assertEquals(ActivityQuickReply.class.getName(), mHost.next().getComponentName().getClassName());
        settings.findViewById(R.id.btn_exit).performClick();
        // Logging out needs the confirm dialog; it clears the signed-in user, starts the login
        // screen and finishes settings.
        confirm();
        assertNull(CommonField.user);
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void changeMobileAsksACodeOnlyForANewNumberAndChecksIt() throws Exception {
        // The base-info screen is started first so it exists to take the mobile change's result
        // later.
        ActivitySetUserBaseInfo base = (ActivitySetUserBaseInfo) start(ActivitySetUserBaseInfo.class);
        Activity settings = start(ActivitySetUserSystemSet.class);
        settings.findViewById(R.id.ll_phone).performClick();
        // Peeked so that the change screen's result can be handed back to settings at the end.
        Intent request = shadowOf(settings).peekNextStartedActivityForResult().intent;
        Activity change = mHost.next();
        View codeRow = change.findViewById(R.id.ll_get_code);
        assertEquals("13800000001", ((EditText) change.findViewById(R.id.et_mobile)).getText().toString());
        // The code row stays hidden while the field holds the current mobile and shows as soon as
        // the number differs.
        assertEquals(View.GONE, codeRow.getVisibility());
        type(change, R.id.et_mobile, "13900000002");
        assertEquals(View.VISIBLE, codeRow.getVisibility());
        type(change, R.id.et_mobile, "13800000001");
        assertEquals(View.GONE, codeRow.getVisibility());

        type(change, R.id.et_mobile, "13900000002");
        change.findViewById(R.id.tv_get_code).performClick();
        // The code is issued for the new number only once the request reaches the host.
        waitFor("the code", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.codeFor("13900000002") != null;
            }
        });
        // the first request starts the countdown, so the button waits before another
        final View getCode = change.findViewById(R.id.tv_get_code);
        waitFor("the countdown", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return !getCode.isEnabled() && ((TextView) getCode).getText().toString().endsWith("(s)");
            }
        });
        String code = mHost.codeFor("13900000002");
        // Any six digits other than the real code; if the real code is "000000", "111111" is used
        // instead.
        type(change, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.tv_submit).performClick();
        mHost.waitForToast("验证码错误");
        // A wrong code leaves the stored mobile unchanged.
        assertEquals("13800000001", stored("user", "1").get("mobile").getAsString());

        type(change, R.id.et_code, code);
        change.findViewById(R.id.tv_submit).performClick();
        mHost.waitForToast("修改手机号成功");
        assertEquals("13900000002", stored("user", "1").get("mobile").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The base screen reloads the user on a result and shows the new number.
        base.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals("13900000002", ((TextView) base.findViewById(R.id.tv_mobile)).getText().toString());
        // Settings reads the new number back and shows it masked in the same way.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("139****0002", ((TextView) settings.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void bankCardsDrawCashRecordsAndIncome() throws Exception {
        ActivityMyIncome income = (ActivityMyIncome) start(ActivityMyIncome.class);
        // The 12 seeded incomes of 10 each give 120 available.
        mHost.waitForText(income, R.id.tv_ketixian, "￥ 120.00");
        final RecyclerView rows = (RecyclerView) income.findViewById(R.id.refresh_rv);
        waitForItems(rows, 1);
        // Scrolling to the last row triggers the next page; the condition scrolls again on every
        // poll because each page adds rows.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitFor("the second page", new AppHost.Condition() {
            @Override
            public boolean holds() {
                rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
                return rows.getAdapter().getItemCount() >= 12; // 12 rows (and the state footer)
            }
        });

        income.findViewById(R.id.ll_ketixian).performClick();
        ActivityApplyDrawCash apply = (ActivityApplyDrawCash) mHost.next();
        // With no bank card stored, the withdraw info request ends in an error entry in the log.
        waitFor("no card to draw to", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.api.log().toString().contains("error for withdraw/info");
            }
        });
        type(apply, R.id.et_cash_num, "50");
        apply.findViewById(R.id.tv_submit).performClick();
        // Submitting without a card is refused at once, before the amount is sent.
        assertEquals("请先选择银行卡", ShadowToast.getTextOfLatestToast());

        // add a card through the card list and pick it
        apply.findViewById(R.id.ll_select_card).performClick();
        ActivityBankCard cards = (ActivityBankCard) mHost.next();
        cards.findViewById(R.id.ll_add_back_card).performClick();
        Activity add = mHost.next();
        // The card number is typed with spaces.
        type(add, R.id.et_card_num, "6228 4800 1234 5678");
        type(add, R.id.et_kaihuhang, "中国农业银行");
        type(add, R.id.et_chikaren, "王医生");
        type(add, R.id.et_id_num, "440101199001011234");
        add.findViewById(R.id.tv_save).performClick();
        waitFor("the card saved", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.current.isFinishing();
            }
        });
        // The store's card record keeps only the last four digits.
        assertEquals("5678", stored("bank_card", "1").get("card_number").getAsString());
        // The add form's result makes the card list reload, and its one card then shows.
        cards.onActivityResult(0, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        RecyclerView cardRows = (RecyclerView) cards.findViewById(R.id.rv_bank_card);
        waitForItems(cardRows, 1);
        // Picking a card finishes the card list with a result, which the withdraw screen is given
        // by hand.
        clickRow(cardRows, 0);
        apply.onActivityResult(0, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
        assertEquals("中国农业银行", ((TextView) apply.findViewById(R.id.tv_bank_name)).getText().toString());
        assertEquals(View.VISIBLE, apply.findViewById(R.id.rl_bank_card).getVisibility());

        type(apply, R.id.et_cash_num, "120.5");
        apply.findViewById(R.id.tv_submit).performClick();
        // 120.5 is above the 120 available.
        assertEquals("提现金额不能超过总金额", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.et_cash_num, "0");
        apply.findViewById(R.id.tv_submit).performClick();
        // An amount of zero is refused separately.
        assertEquals("提现金额不能为0", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.et_cash_num, ".");
        apply.findViewById(R.id.tv_submit).performClick();
        // A lone "." is refused as not a valid amount.
        assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.et_cash_num, "100");
        apply.findViewById(R.id.tv_submit).performClick();
        mHost.waitForToast("提交成功，提现金额会在1-7个工作日内转到您的账户");
        // 100 is accepted and stored as the withdrawal's money.
        assertEquals("100", stored("withdraw", "1").get("money").getAsString());

        // On a result, the income screen reloads: 120 - 100 leaves 20.00.
        income.onActivityResult(0, Activity.RESULT_OK, null);
        mHost.waitForText(income, R.id.tv_ketixian, "￥ 20.00");
        income.findViewById(R.id.ll_yitixian).performClick();
        Activity records = mHost.next();
        waitFor("the record", new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The withdrawal shows in the withdrawn records as a minus amount.
                return AppHost.visibleTexts(mHost.current).contains("- ￥100");
            }
        });
    }

    @Test
    public void invitationQrCodeAndScanSignIn() throws Exception {
        Activity invitation = start(ActivityInvitation_new.class);
        // The shown code equals the invitation_code of seed user 2.
        mHost.waitForText(invitation, R.id.tv_invitation_code, "邀请码: 100001");
        mHost.waitForText(invitation, R.id.tv_activity_rule, "每邀请一位医生得100积分");
        // menu1 opens the list of invited doctors, which shows user 2.
        invitation.findViewById(R.id.menu1).performClick();
        waitFor("the invited friend", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return AppHost.visibleTexts(mHost.current).contains("赵医生");
            }
        });
        // The older invitation screen shows the code without the prefix.
        Activity old = start(ActivityInvitation.class);
        mHost.waitForText(old, R.id.tv_invitation_code, "100001");

        Activity inviteCode = start(ActivityInviteCode.class);
        type(inviteCode, R.id.et_inviteCode, "200002");
        inviteCode.findViewById(R.id.btn_invite_submit).performClick();
        mHost.waitForToast("提交成功");
        // The typed code is stored in a new invite_code record.
        assertEquals("200002", stored("invite_code", "1").get("code_id").getAsString());

        // With certi_id set to 1, the QR screen draws the code as a bitmap 400 pixels wide.
        CommonField.user.setCerti_id(1);
        final Activity qr = start(ActivityMyQRCode.class);
        waitFor("the QR image", new AppHost.Condition() {
            @Override
            public boolean holds() {
                ImageView image = (ImageView) qr.findViewById(R.id.imageView2);
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 400;
            }
        });

        // scanning: the projects the user may sign in to are cached, then a code is read
        com.mivator.jiujiugk.common.CommonMethod.getUserMangeItem(RuntimeEnvironment.getApplication());
        waitFor("the projects cached", new AppHost.Condition() {
            @Override
            public boolean holds() {
                String cached = CacheUtil.getCachedData(RuntimeEnvironment.getApplication(), "newmy/project");
                return cached != null && cached.contains("\"id\":3");
            }
        });
        // Granting the camera up front lets the scan screen open without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ActivityScanCode scan = (ActivityScanCode) start(ActivityScanCode.class);
        // A decoded result is fed straight into the scan callback; sign-up A1 is not yet signed
        // in, so it gets signed in.
        scan.mAnalyzeCallback.onAnalyzeSuccess(null, code("A1"));
        mHost.waitForToast("提交数据成功");
        assertEquals("已签到", stored("meeting_apply", "1").get("is_come").getAsString());
        // The result is also shown in a dialog fragment tagged "scanResult".
        assertTrue(((android.support.v4.app.DialogFragment) scan.getSupportFragmentManager()
                .findFragmentByTag("scanResult")).getDialog().isShowing());

        // kept on the device instead, then submitted from the local results
        ((android.widget.CheckBox) scan.findViewById(R.id.cb_save_result)).setChecked(true);
        scan.mAnalyzeCallback.onAnalyzeSuccess(null, code("A2"));
        // Scanning the same code twice keeps one local row for it.
        scan.mAnalyzeCallback.onAnalyzeSuccess(null, code("A2"));
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(1, helper.getAllScanResult().size());
        Activity local = start(ActivityLocalScanResult.class);
        // Submitting the local results sends A2, which the store already has as signed in, so the
        // request is refused with this toast.
        local.findViewById(R.id.tv_title_right).performClick();
        mHost.waitForToast("已签到，请勿重复签到");
        assertEquals(1, helper.getAllScanResult().size()); // a failed submit stays on the device
    }

    /** A sign-in QR code's text: iv + "/" + the 3DES sign-up (an iv whose cipher text holds no "/"). */
    private static String code(String orderId) {
        // Sign-up JSON for meeting 3 with the given order id; the scanner decrypts it back from
        // the code.
        String json = "{\"type_id\":2,\"id\":3,\"order_id\":\"" + orderId
                + "\",\"name\":\"甲\",\"mobile\":\"13700000000\",\"money_amount\":300,\"is_pay\":1,\"pay_type\":\"微信\"}";
        // The loop has no upper bound: it starts at the eight-digit 10000000 and stops at the
        // first iv whose cipher text holds no slash.
        for (int i = 10000000; ; i++) {
            String iv = String.valueOf(i);
            String cipher = ThreeDESUtil.des3EncodeCBC(iv, json);
            if (!cipher.contains("/")) {
                return iv + "/" + cipher;
            }
        }
    }

    @Test
    public void localScanResultsArePagedBySqlAndSubmittedOneAtATime() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Items 12 down to 1 are inserted in that order, so insertion order is the reverse of item
        // id order.
        for (int i = 12; i >= 1; i--) {
            helper.insert(2, i, "O" + i, "人" + i, "137", 10f);
        }
        assertTrue(helper.hasOrderId("O5"));
        // An order id made of quotes and an always-true condition matches no row.
        assertFalse(helper.hasOrderId("O' or '1'='1"));
        List<ModelScanResult> page1 = helper.getScanResult(1, 10);
        assertEquals(10, page1.size());
        // The first row is item 1 even though it was inserted last.
        assertEquals(1, page1.get(0).getId()); // ordered by the scanned item's id
        // Twelve rows give pages of 10, 2 and 0.
        assertEquals(2, helper.getScanResult(2, 10).size());
        assertEquals(0, helper.getScanResult(3, 10).size());
        // Marking O1 submitted (state 1) and then deleting submitted rows leaves 11.
        helper.updateState(page1.get(0).getResult_id(), 1);
        helper.deleteAllSumitedData();
        assertEquals(11, helper.getAllScanResult().size());

        // every row but O5 is a sign-up not yet signed in; O5 is an unknown code and stays on the device
        for (int i = 2; i <= 12; i++) {
            if (i != 5) {
                mHost.api.store().add("meeting_apply", new Gson().fromJson("{\"meeting_id\": 3, \"verify_id\": \"O" + i
                        + "\", \"is_come\": \"未签到\"}", JsonObject.class));
            }
        }
        final Activity local = start(ActivityLocalScanResult.class);
        final RecyclerView rows = (RecyclerView) local.findViewById(R.id.rv_scan_result);
        waitForItems(rows, 1);
        // With O1 gone, the first row shown is item 2.
        assertEquals("人2", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
        local.findViewById(R.id.tv_title_right).performClick();
        // Page 1 sends O2 to O11, of which O5 fails; the reload then holds O5 and O12. O5 is sent
        // twice, so 11 rows take 12 requests.
        waitForSubmits(12); // page 1 (10 rows), then the 2 rows left after its submitted ones went
        waitFor("the store left with the failed row", new AppHost.Condition() {
            @Override
            public boolean holds() {
                // A new helper reads the database as the screen left it.
                return new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllScanResult().size() == 1;
            }
        });
        assertEquals("O5", helper.getAllScanResult().get(0).getOrder_id());
        // O12, sent on the second page, is signed in on the store.
        assertEquals("已签到", mHost.api.store().find("meeting_apply", "verify_id", "O12").get("is_come").getAsString());
        // the list ends with the row left (noMore): only it shows
        waitFor("only the row left shown", new AppHost.Condition() {
            @Override
            public boolean holds() {
                List<String> texts = AppHost.visibleTexts(local);
                return texts.contains("人5") && !texts.contains("人2");
            }
        });

        // once that row signs in too, nothing is left: no row shows
        mHost.api.store().add("meeting_apply", new Gson().fromJson("{\"meeting_id\": 3, \"verify_id\": \"O5\", \"is_come\": \"未签到\"}", JsonObject.class));
        local.findViewById(R.id.tv_title_right).performClick();
        waitFor("the empty list", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return rows.getAdapter().getItemCount() == 0 && !AppHost.visibleTexts(local).contains("人5");
            }
        });
    }

    @Test
    public void aFullPageOfScanResultsThatAllFailEndsTheSubmitting() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Ten rows fill exactly one page and none of their codes is in the store.
        for (int i = 10; i >= 1; i--) {
            helper.insert(2, i, "X" + i, "人" + i, "137", 10f); // codes the server does not know
        }
        final Activity local = start(ActivityLocalScanResult.class);
        waitForItems((RecyclerView) local.findViewById(R.id.rv_scan_result), 1);
        local.findViewById(R.id.tv_title_right).performClick();
        waitForSubmits(10);
        // After the ten requests, settling lets the screen finish; the progress dialog is then
        // gone and every row stays on the device.
        mHost.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, helper.getAllScanResult().size());
    }

    @Test
    public void ticketsOrdersManagementFeedbackAndHistory() throws Exception {
        // a second paid meeting and a paid course: each row takes the title of its own kind
        mHost.api.store().add("meeting", new Gson().fromJson("{\"user_id\": 9, \"name\": \"创伤论坛\"}", JsonObject.class));
        // User 1's paid sign-ups: meeting 3 from the seed, plus one to meeting 5 and one to course
        // 7 added here.
        mHost.api.store().add("meeting_apply", new Gson().fromJson("{\"meeting_id\": 5, \"user_id\": 1, \"order_status\": \"已缴费\"}", JsonObject.class));
        mHost.api.store().add("technology", new Gson().fromJson("{\"user_id\": 9, \"title\": \"足踝研修班\"}", JsonObject.class));
        mHost.api.store().add("tech_apply", new Gson().fromJson("{\"gkjsb_id\": 7, \"user_id\": 1, \"order_status\": \"已缴费\"}", JsonObject.class));
        Activity tickets = start(ActivityMyTicket.class);
        waitFor("the paid meetings", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return AppHost.visibleTexts(mHost.current).containsAll(Arrays.asList("关节年会", "创伤论坛"));
            }
        });
        ((RecyclerView) tickets.findViewById(R.id.refresh_rv)).scrollToPosition(2);
        waitFor("the paid course", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return AppHost.visibleTexts(mHost.current).contains("足踝研修班");
            }
        });
        // The sign-up to meeting 4 is unpaid, so it shows only among the orders still to pay.
        assertFalse(AppHost.visibleTexts(tickets).contains("脊柱论坛"));
        start(ActivityOrderForPay.class);
        waitFor("the unpaid sign-up", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return AppHost.visibleTexts(mHost.current).contains("脊柱论坛");
            }
        });
        assertFalse(AppHost.visibleTexts(mHost.current).contains("关节年会"));

        // Meeting 3 has two sign-ups in the seed, hence the count "2".
        ActivityManageMeeting.startActivityManageMeeting(tickets, 3);
        final Activity manage = mHost.next();
        mHost.waitForText(manage, R.id.tv_apply_num, "2");
        RecyclerView menu = (RecyclerView) manage.findViewById(R.id.rv_manage_meeting);
        // The management menu has three rows; row 1 opens the applicants' names and row 2 the
        // statistics.
        waitForItems(menu, 3);
        clickRow(menu, 1);
        Activity names = mHost.next();
        assertNotNull(((ViewPager) names.findViewById(R.id.view_pager)).getAdapter());
        waitFor("the applicant's name (the sign-up's)", new AppHost.Condition() {
            @Override
            public boolean holds() {
                // The name comes from the sign-up record, not from the user.
                return AppHost.visibleTexts(mHost.current).contains("甲");
            }
        });
        clickRow(menu, 2);
        Activity statistics = mHost.next();
        assertEquals("2", ((TextView) statistics.findViewById(R.id.tv_apply_num)).getText().toString());
        // The statistics screen shows the same count and a sign-in chart.
        assertNotNull(statistics.findViewById(R.id.pc_signin));

        // Course 6 has one applicant in the seed.
        ActivityManageTechnology.startActivityManageTech(statistics, 6);
        Activity course = mHost.next();
        mHost.waitForText(course, R.id.tv_apply_num, "1");
        RecyclerView courseMenu = (RecyclerView) course.findViewById(R.id.rv_manage_tech);
        waitForItems(courseMenu, 2);
        // Row 1 of the two-row course menu opens its registrations.
        clickRow(courseMenu, 1);
        mHost.next();
        waitFor("the course's registration", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return AppHost.visibleTexts(mHost.current).contains("丙");
            }
        });

        Activity feedback = start(ActivityFeedback.class);
        feedback.findViewById(R.id.tv_feedback).performClick();
        // With the field empty, clicking sends nothing, so no feedback record exists yet.
        assertNull(mHost.api.store().find("feedback", "id", "1"));
        type(feedback, R.id.et_feedback, "希望增加夜间模式");
        feedback.findViewById(R.id.tv_feedback).performClick();
        waitFor("feedback stored", new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.api.store().find("feedback", "id", "1") != null;
            }
        });
        assertEquals("希望增加夜间模式", stored("feedback", "1").get("content").getAsString());

        Activity history = start(ActivityHistoryConsultation.class);
        waitFor("the consultation", new AppHost.Condition() {
            @Override
            public boolean holds() {
                // User 1's seeded visit shows its title and patient name.
                return AppHost.visibleTexts(mHost.current).contains("膝关节会诊");
            }
        });
        assertTrue(AppHost.visibleTexts(history).contains("王五"));
    }
}
