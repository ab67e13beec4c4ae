/*
 * Stand-in for the UCS/YZX IM SDK's UserData, which no registry serves: who is signed in, with
 * which token. loginFlag is set while a session is open.
 */
package com.welrato.data;

public class UserData {

    public static volatile boolean loginFlag;
    private static volatile String sLoginToken;
    private static volatile String sUserId;

    public static String getLoginToken() {
        return sLoginToken;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static void signIn(String token, String userId) {
        sLoginToken = token;
        sUserId = userId;
        loginFlag = true;
    }

    public static void signOut() {
        loginFlag = false;
        sLoginToken = null;
        sUserId = null;
    }
}
