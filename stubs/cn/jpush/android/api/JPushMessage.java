/*
 * Stand-in for the JPush Android SDK, which no registry serves: the result of a tag or alias
 * operation that the receiver hands to the app.
 */
package cn.jpush.android.api;

public class JPushMessage {

    private final int mErrorCode;

    public JPushMessage(int errorCode) {
        mErrorCode = errorCode;
    }

    /** @return 0 when the operation succeeded, else the push service's error code */
    public int getErrorCode() {
        return mErrorCode;
    }
}
