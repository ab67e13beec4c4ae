package com.mivator.jiujiugk.common.http;

import com.mivator.jiujiugk.AppHost;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The request helpers that every screen rests on: the URL, and how an answer is told apart as
 * plain, encrypted, an error or no answer at all.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleTextRequestTest {

    private AppHost mHost;
    /**
     * One-element arrays let the anonymous callback write results that the test methods and the
     * wait condition then read.
     */
    private final String[] mResult = new String[1];
    private final ModelJsonEncode[] mFail = new ModelJsonEncode[1];
    /**
     * Set by both branches, so a wait ends on failure as well as on success, including a failure
     * whose model is null.
     */
    private final boolean[] mDone = new boolean[1];

    private final SimpleTextRequest.RequestCallback mCallback = new SimpleTextRequest.RequestCallback() {
        @Override
        public void onResultSuccess(String result) {
            mResult[0] = result;
            mDone[0] = true;
        }

        @Override
        public void onResultFail(ModelJsonEncode result) {
            mFail[0] = result;
            mDone[0] = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        mHost = new AppHost(null);
    }

    @After
    public void tearDown() {
        mHost.stop();
    }

    /**
     * AppHost.waitFor allows at least 20 s whatever is passed, and the assertion fails only if
     * neither callback branch ran in that time.
     */
    private void waitForAnswer() {
        assertTrue("no answer", mHost.waitFor(new AppHost.Condition() {
            @Override
            public boolean holds() {
                return mDone[0];
            }
        }, 5000));
    }

    @Test
    public void getUrlJoinsParamsAndVersion() {
        // getURL builds on these two fields: with the LinkedHashMap, r and page keep their
        // insertion order before v=android_2.1. An empty map gives only the v parameter, and null
        // gives no query at all.
        CommonField.BaseDomainName = "http://127.0.0.1:9";
        CommonField.VersionName = "2.1";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("r", "account/register");
        params.put("page", "2");
        assertEquals("http://127.0.0.1:9/index.php?r=account/register&page=2&v=android_2.1", HttpUtils.getURL(params));
        assertEquals("http://127.0.0.1:9/index.php?v=android_2.1", HttpUtils.getURL(new HashMap<String, String>()));
        assertEquals("http://127.0.0.1:9/index.php", HttpUtils.getURL(null));
    }

    @Test
    public void encryptedAnswerIsDecrypted() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", "13800002222");
        // The assertion checks that onResultSuccess receives JSON that can be parsed, carrying the
        // mobile that was sent.
        new SimpleTextRequest().execute("account/getRegisterConfirmation", params, mCallback);
        waitForAnswer();
        assertEquals("13800002222", new JSONObject(mResult[0]).getString("mobile"));
    }

    @Test
    public void errorAnswerGoesToFailWithItsMessage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", "12");
        new SimpleTextRequest().post("account/getRegisterConfirmation", params, mCallback);
        waitForAnswer();
        assertNull(mResult[0]);
        assertEquals(1, mFail[0].getError());
        assertEquals("手机号码格式不正确", mFail[0].getMsg());
    }

    @Test
    public void plainAnswerIsPassedOnWhole() throws Exception {
        HttpServer server = serve("{\"error\":0,\"msg\":\"ok\",\"domain_name\":\"x\"}");
        try {
            new SimpleTextRequest().execute("three_Six_Domain/domain_name", null, mCallback);
            waitForAnswer();
            assertEquals("x", new JSONObject(mResult[0]).getString("domain_name"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void brokenOrMissingAnswerFailsWithNull() throws Exception {
        assertNull(CommonMethod.getJsonEncode("<html>502</html>"));
        assertNull(CommonMethod.getJsonEncode(""));

        // An HTML body still ends in onResultFail, but with a null model, so both result fields
        // stay null after the wait.
        HttpServer server = serve("<html>502</html>");
        try {
            new SimpleTextRequest().execute("bootpage/return", null, mCallback);
            waitForAnswer();
            assertNull(mResult[0]);
            assertNull(mFail[0]);
        } finally {
            server.stop(0);
        }

        // Without this reset, the wait would return at once on the earlier answer.
        mDone[0] = false;
        // The server was stopped above, so nothing answers at its port, and this case also fails
        // with a null model.
        CommonField.BaseDomainName = "http://127.0.0.1:" + server.getAddress().getPort();
        new SimpleTextRequest().execute("bootpage/return", null, mCallback);
        waitForAnswer();
        assertNull(mFail[0]);
    }

    /** A server on loopback that answers every request with the given body. */
    private HttpServer serve(final String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The content length is the UTF-8 byte count, not the string length, so a body
                // with non-ASCII text is sent in full.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        CommonField.BaseDomainName = "http://127.0.0.1:" + server.getAddress().getPort();
        return server;
    }
}
