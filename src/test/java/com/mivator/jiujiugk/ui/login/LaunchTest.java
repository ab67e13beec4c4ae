/*
 * Starts the app from its launcher intent twice, first with nobody signed in so a login by SMS
 * code can run, then signed in. On the second start it checks the boot image named by the seed and
 * the countdown that leads to the main screen. The seed's bootpage entry points at a small PNG
 * written to a temporary file, so the image loads from disk. mHost is created inside
 * startSignedIn, so each test has to call it before it touches the host.
 */
package com.mivator.jiujiugk.ui.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.ui.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the splash with nobody signed in, then again once signed in, with the boot image
 * that bootpage/return names and its countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static final String MOBILE = "13800002222";

    private AppHost mHost;

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
    }

    private void startSignedIn() throws Exception {
        File image = File.createTempFile("boot", ".png");
        image.deleteOnExit();
        FileOutputStream out = new FileOutputStream(image);
        // The 4 by 4 PNG is fully written and the stream closed before the seed names the file, so
        // the splash never reads a partial image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        CommonField.user = null;
        // toURI gives img_url a file URI for the temporary image; src_url is left empty.
        mHost = new AppHost("{\"bootpage\":[{\"id\":1,\"img_url\":\"" + image.toURI() + "\",\"src_url\":\"\"}]}");

        Activity splash = mHost.start(AppHost.launcherIntent());
        // With no user signed in, the splash finishes at once and hands over to the login screen.
        assertTrue(splash.isFinishing());
        Activity login = mHost.next();
        assertTrue(login instanceof ActivityLogin);
        ((EditText) login.findViewById(R.id.et_phone)).setText(MOBILE);
        login.findViewById(R.id.tv_get_code).performClick();
        mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mHost.codeFor(MOBILE) != null;
            }
        }, 5000);
        ((EditText) login.findViewById(R.id.et_vercode)).setText(mHost.codeFor(MOBILE));
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as done once CommonField.user is set; the guide page it opens is left
        // alone, and the next launch starts from the signed-in state.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return CommonField.user != null;
            }
        }, 5000));
    }

    /**
     * tv_time_left becomes visible only once the boot image is showing, so its visibility is what
     * is waited on; the view is returned for reading or clicking.
     */
    private TextView waitForCountdown(final Activity splash) {
        final TextView timeLeft = (TextView) splash.findViewById(R.id.tv_time_left);
        assertTrue("no boot image", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return timeLeft.getVisibility() == View.VISIBLE;
            }
        }, 5000));
        return timeLeft;
    }

    @Test
    public void signedInStartShowsBootImageAndCountsDownToMainScreen() throws Exception {
        startSignedIn();
        final Activity splash = mHost.start(AppHost.launcherIntent());
        TextView timeLeft = waitForCountdown(splash);
        // The 8000 limit leaves room for the whole countdown, longer than the 5000 used by the
        // other waits.
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return splash.isFinishing();
            }
        }, 8000));
        // The last text shown before the splash finishes is the countdown's final step, with two
        // spaces before the skip label.
        assertEquals("1  跳过", timeLeft.getText().toString());
        Activity main = mHost.next();
        assertTrue(main instanceof MainActivity);
        assertTrue(AppHost.visibleTexts(main).containsAll(Arrays.asList("首页", "患者", "工作站", "我的")));
    }

    @Test
    public void skipLeavesTheBootImageAtOnce() throws Exception {
        startSignedIn();
        Activity splash = mHost.start(AppHost.launcherIntent());
        // Clicking the countdown view skips it: the splash is already finishing when the click
        // returns, with no wait.
        waitForCountdown(splash).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(mHost.next() instanceof MainActivity);
    }
}
