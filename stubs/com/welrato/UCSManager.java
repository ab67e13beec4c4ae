/*
 * Stand-in for the UCS/YZX IM SDK's UCSManager, which no registry serves. There is no network:
 * the "server" is this process. It keeps the tokens that it issued and the user who holds each,
 * signs in the holder of a token, and starts the core service (YzxIMCoreService) that keeps the
 * connection.
 * Stand-in-only members, for runs and tests:
 * - issueToken(userId): a new random token for that user, to connect with;
 * - setServerUp(up): whether the server takes connections (TcpConnectionHelper.connect), true at
 *   first;
 * - reportSdkStatus(reason, msg): the server reports an SDK status (300102: signed in elsewhere,
 *   forced offline; 300103: token timeout) to the ISdkStatusListener set on IMManager.
 */
package com.welrato;

import android.content.Context;

import com.welrato.core.TcpConnectionHelper;
import com.welrato.data.UcsReason;
import com.welrato.data.UserData;
import com.welrato.listener.ILoginListener;
import com.welrato.listener.ListenerDispatcher;
import com.welrato.service.YzxIMCoreService;
import com.welrato.tools.StringUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UCSManager {

    private static final Map<String, String> sTokenUsers = new ConcurrentHashMap<>();
    private static volatile boolean sServerUp = true;

    public static void init(Context context) {
        YzxIMCoreService.startCurrentService(context);
    }

    /**
     * Signs in the holder of the token. The listener hears, on the main thread, reason 0 when it
     * did, and 300103 for a token that this server did not issue.
     */
    public static void connect(String token, final ILoginListener listener) {
        final UcsReason reason = signIn(token) ? new UcsReason().setReason(0).setMsg("登录成功")
                : new UcsReason().setReason(300103).setMsg("token无效");
        ListenerDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                listener.onLogin(reason);
            }
        });
    }

    /**
     * Signs in userId when all four are given; the stand-in keeps no developer accounts to check
     * the others against.
     */
    public static void connect(String account, String accountPassword, String userId,
            String userPassword, ILoginListener listener) {
        boolean given = !StringUtils.isEmpty(account) && !StringUtils.isEmpty(accountPassword)
                && !StringUtils.isEmpty(userId) && !StringUtils.isEmpty(userPassword);
        connect(given ? issueToken(userId) : null, listener);
    }

    public static void disconnect() {
        UserData.signOut();
        TcpConnectionHelper.disconnect();
    }

    /** Signs in the holder of the token; false (and nobody signed in) for an unknown token. */
    public static boolean signIn(String token) {
        String userId = token == null ? null : sTokenUsers.get(token);
        if (userId != null) {
            UserData.signIn(token, userId);
        }
        return userId != null;
    }

    public static String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        sTokenUsers.put(token, userId);
        return token;
    }

    public static void setServerUp(boolean up) {
        sServerUp = up;
    }

    public static boolean isServerUp() {
        return sServerUp;
    }

    public static void reportSdkStatus(int reason, String msg) {
        ListenerDispatcher.getInstance().notifyConnectionStatus(new UcsReason().setReason(reason).setMsg(msg));
    }
}
