/*
 * Tests older infrastructure under Robolectric against mHost.api. It covers the network-state
 * receiver's static isNetConnect flag and its toast, HttpUtil.get answering through onFailure
 * while offline, SimpleTextHttpResponse decrypting answers and reporting errors, and
 * ServiceCheckUserAuthenticate broadcasting its result. setUp seeds three users and clears earlier
 * toasts; tearDown stops the host and resets the statics CommonField.user and isNetConnect. Where
 * an answer comes back through a callback, a test polls for it with mHost.waitFor for up to 5000
 * ms instead of asserting straight after the call.
 */
package com.mivator.jiujiugk.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelUser;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.main.service.ServiceCheckUserAuthenticate;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older version's bases: the network-state receiver as the application registers it, the older
 * HTTP helpers (android-async-http) against the API stand-in, and the authentication-check service.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderBasesTest {

    /**
     * The service test asks about users 2 and 3: the answer for 2 broadcasts success and the
     * answer for 3 failure. User 9 is not seeded, so certi/return for that user reports an error.
     */
    private static final String SEED = "{\"user\": [{\"id\": 1, \"user_id\": 1, \"realname\": \"张医生\", \"certi_id\": 0},"
            + " {\"id\": 2, \"user_id\": 2, \"realname\": \"李医生\", \"certi_id\": 1},"
            + " {\"id\": 3, \"user_id\": 3, \"realname\": \"王医生\", \"certi_id\": 2}]}";

    private AppHost mHost;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mHost = new AppHost(SEED);
        mContext = RuntimeEnvironment.getApplication();
        // Clearing toasts lets the first test's assertNull see only toasts raised during that
        // test.
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        mHost.stop();
        CommonField.user = null;
        // The first test expects the flag to be true before any broadcast, which holds only if the
        // application's receiver sets it at startup. Resetting it here keeps a value left by an
        // earlier test from hiding that.
        BroadcastRecieverNetState.isNetConnect = false;
    }

    /** The application's receiver hears the network up from the start; when it goes down the receiver warns and HttpUtil refuses to ask. */
    @Test
    public void netStateReceiverKeepsItsFlagAndWarnsOffline() {
        assertTrue(BroadcastRecieverNetState.isNetConnect);
        assertNull(ShadowToast.getTextOfLatestToast());

        // the network goes down: Android tells the registered receivers
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        mHost.idle();
        assertFalse(BroadcastRecieverNetState.isNetConnect);
        assertEquals("网络连接不可用", ShadowToast.getTextOfLatestToast());

        // Both callbacks append to this list. Exactly one entry, status -1 with the offline
        // message, shows HttpUtil answered through onFailure rather than onSuccess.
        final List<String> failures = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("r", "certi/return");
        HttpUtil.get(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                failures.add("answered: " + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                failures.add(statusCode + " " + response);
            }
        });
        // idle lets the handler's callback run on the main looper before the list is checked.
        mHost.idle();
        assertEquals("[-1 网络连接不可用]", failures.toString());
    }

    /** The older request helper asks the stand-in through android-async-http and decrypts the answer. */
    @Test
    public void simpleTextHttpResponseDecryptsTheAnswerAndReportsErrors() {
        final List<String> results = new ArrayList<>();
        SimpleTextHttpResponse.ISimpleResponseResult callback = new SimpleTextHttpResponse.ISimpleResponseResult() {
            @Override
            public void resultSuceess(String result) {
                results.add(result);
            }

            @Override
            public void resultError(ModelJsonEncode result) {
                results.add("error " + result.getMsg());
            }
        };
        // Both requests share one callback and can answer in either order, so the checks below do
        // not rely on order.
        new SimpleTextHttpResponse().excute("certi/return", "{\"user_id\":2}", callback);
        new SimpleTextHttpResponse().excute("certi/return", "{\"user_id\":9}", callback);
        assertTrue(mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return results.size() == 2;
            }
        }, 5000));
        // User 9 is absent from the seed, so one request must end in resultError with the server's
        // message.
        assertTrue(results.toString(), results.contains("error 用户不存在"));
        for (String result : results) {
            if (!result.startsWith("error")) {
                // Any non-error entry is the decrypted JSON for user 2, whose certi field must be
                // 1.
                assertEquals(1, new Gson().fromJson(result, com.google.gson.JsonObject.class).get("certi").getAsInt());
            }
        }
    }

    /** The service asks certi/return and broadcasts success (certified) or failure (refused). */
    @Test
    public void authenticationServiceBroadcastsSuccessOrFailure() {
        final List<String> heard = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // CommonField.user is read when the broadcast arrives, so each entry pairs the
                // user set in that loop round with the action that was heard.
                heard.add(CommonField.user.getUser_id() + " " + intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter(ServiceCheckUserAuthenticate.AUTHENTIC_SUCCESS);
        filter.addAction(ServiceCheckUserAuthenticate.AUTHENTIC_FAIL);
        mContext.registerReceiver(receiver, filter);

        // A round starts only after the previous one added exactly one entry, so the two users'
        // results cannot interleave.
        for (int userId : new int[] {2, 3}) {
            CommonField.user = new Gson().fromJson("{\"user_id\": " + userId + "}", ModelUser.class);
            final int expected = heard.size() + 1;
            // Builds the service and runs create() then startCommand(flags 0, startId 1), the
            // calls the system makes when a service is started.
            Robolectric.buildService(ServiceCheckUserAuthenticate.class,
                    new Intent(mContext, ServiceCheckUserAuthenticate.class)).create().startCommand(0, 1);
            assertTrue(mHost.waitFor(new AppHost.Condition() {
                @Override
                public boolean holds() {
                    return heard.size() == expected;
                }
            }, 5000));
        }
        // The order holds because of the waits above: user 2 is certified and user 3 is refused.
        assertEquals("[2 authentic_success, 3 authentic_fail]", heard.toString());
    }
}
