/*
 * Drives the account screens through AppHost as a user would, typing into fields and clicking
 * views. After each step it polls until AppHost reports a code for the number, an activity is
 * finishing or a toast appears. Each test starts from a fresh AppHost and a null CommonField.user.
 * Once a screen finishes, mHost.next() hands over the activity it started, so a flow is followed
 * screen by screen. Toasts raised by checks made before any request are read at once from
 * ShadowToast, while those that depend on an answer go through waitForToast.
 */
package com.mivator.jiujiugk.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.ui.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The account screens against the API stand-in: SMS code login, register, password login and
 * binding a phone to a third-party account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String MOBILE = "13800001111";

    private AppHost mHost;

    @Before
    public void setUp() throws Exception {
        // CommonField.user is static and outlives a test, so it is cleared first; the login
        // assertions rely on it staying null until a login succeeds.
        CommonField.user = null;
        mHost = new AppHost(null);
    }

    @After
    public void tearDown() {
        // The host is stopped and the static user cleared again, so nothing from this test carries
        // into the next one.
        mHost.stop();
        CommonField.user = null;
    }

    private Activity startLogin() throws Exception {
        return mHost.start(new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class));
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets work posted by the click run before the next step; type
        // needs no idle because setting text posts nothing the tests wait on.
        mHost.idle();
    }

    /**
     * Polls with a 5000 limit until AppHost holds a code for the number, failing the test if none
     * comes, then reads the code again because the Condition only answers yes or no.
     */
    private String waitForCode(final String mobile) {
        assertTrue("no code was sent to " + mobile, mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.codeFor(mobile) != null;
            }
        }, 5000));
        return mHost.codeFor(mobile);
    }

    /**
     * Same polling as waitForCode, with isFinishing as the signal that the screen is done; the
     * message names the screen that stayed open.
     */
    private void waitForFinish(final Activity activity) {
        assertTrue(activity.getClass().getSimpleName() + " did not finish", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        }, 5000));
    }

    @Test
    public void smsCodeLoginOpensGuideThenMainScreen() throws Exception {
        Activity login = startLogin();
        type(login, R.id.et_phone, MOBILE);
        click(login, R.id.tv_get_code);
        // The phone is typed before tv_get_code is clicked, and the code typed is whatever AppHost
        // recorded for that number.
        type(login, R.id.et_vercode, waitForCode(MOBILE));
        click(login, R.id.btn_login);
        waitForFinish(login);
        assertEquals(MOBILE, CommonField.user.getMobile());

        // The guide page is the activity that the finished login started.
        Activity guide = mHost.next();
        assertTrue(guide instanceof ActivityGuidePage);
        click(guide, R.id.btn_skip);
        Activity main = mHost.next();
        assertTrue(main instanceof MainActivity);
        // containsAll ignores order and any other texts, so the main screen only has to show all
        // four tab labels somewhere.
        assertTrue(AppHost.visibleTexts(main).containsAll(java.util.Arrays.asList("首页", "患者", "工作站", "我的")));
    }

    @Test
    public void wrongOrEmptyCodeStaysOnLogin() throws Exception {
        Activity login = startLogin();
        type(login, R.id.et_phone, MOBILE);
        click(login, R.id.btn_login);
        // Read at once with no wait: the empty-code check gives its toast before any request is
        // made.
        assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());

        click(login, R.id.tv_get_code);
        String code = waitForCode(MOBILE);
        // Picks a code sure to differ from the one sent: a sent "000000" gets "111111" typed, and
        // anything else, such as "482913", gets "000000".
        type(login, R.id.et_vercode, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_login);
        // This rejection comes from the answer to the login request, so the toast is waited for
        // rather than read straight away.
        mHost.waitForToast("验证码错误");
        assertFalse(login.isFinishing());
        // A failed login must leave no signed-in user behind.
        assertEquals(null, CommonField.user);
    }

    @Test
    public void registerThenPasswordLogin() throws Exception {
        Activity login = startLogin();
        click(login, R.id.tv_register);
        Activity register = mHost.next();
        type(register, R.id.et_phone, MOBILE);
        click(register, R.id.tv_vercode);
        type(register, R.id.et_verification, waitForCode(MOBILE));
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_re_password, "abc123");
        click(register, R.id.btn_register);
        mHost.waitForToast("注册成功，请登录");
        // Registering finishes only its own screen, and the login activity below it stays usable
        // for the clicks that follow.
        assertTrue(register.isFinishing());

        click(login, R.id.tv_login_type);
        // tv_login_type switches to the account-and-password panel, which must be visible before
        // it is filled in.
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_zhanghao_login).getVisibility());
        type(login, R.id.et_zhanghao, MOBILE);
        // A wrong password comes first, so the failure toast is seen before the right password
        // signs in.
        type(login, R.id.et_password, "abc999");
        click(login, R.id.btn_zhanghao_login);
        mHost.waitForToast("账号或密码错误");
        type(login, R.id.et_password, "abc123");
        click(login, R.id.btn_zhanghao_login);
        waitForFinish(login);
        assertTrue(mHost.next() instanceof ActivityGuidePage);
    }

    @Test
    public void registerRejectsAPasswordWithoutDigits() throws Exception {
        Activity register = mHost.start(new Intent(RuntimeEnvironment.getApplication(), ActivityRegister.class));
        type(register, R.id.et_phone, MOBILE);
        // The code is typed without ever being requested; the letters-only password is refused
        // first, so its toast is read at once.
        type(register, R.id.et_verification, "123456");
        type(register, R.id.et_password, "abcdefg");
        type(register, R.id.et_re_password, "abcdefg");
        click(register, R.id.btn_register);
        assertEquals("密码必须包含字母和数字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindPhoneToThirdPartyAccount() throws Exception {
        // The bind screen is started directly, carrying an int extra named id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBindingPhone.class)
                .putExtra("id", 77);
        Activity bind = mHost.start(intent);
        type(bind, R.id.et_phone, MOBILE);
        click(bind, R.id.tv_get_code);
        type(bind, R.id.et_vercode, waitForCode(MOBILE));
        click(bind, R.id.tv_submit);
        waitForFinish(bind);
        // Submitting the bind form also signs the number in: a user with that mobile exists
        // afterwards.
        assertNotNull(CommonField.user);
        assertEquals(MOBILE, CommonField.user.getMobile());
        assertTrue(mHost.next() instanceof ActivityGuidePage);
    }

    @Test
    public void thirdPartyLoginReportsNotInstalled() throws Exception {
        Activity login = startLogin();
        click(login, R.id.tv_wx_login);
        // Under Robolectric the third-party apps are not installed, so each click's toast appears
        // at once and is read without waiting.
        assertEquals("请确认是否已安装微信", ShadowToast.getTextOfLatestToast());
        click(login, R.id.tv_qq_login);
        assertEquals("请确认是否已安装QQ", ShadowToast.getTextOfLatestToast());
    }
}
