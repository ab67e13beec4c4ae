/*
 * Stand-in for the UCS/YZX IM SDK's UcsReason, which no registry serves: a status code and its
 * message.
 */
package com.welrato.data;

public class UcsReason {

    private int mReason;
    private String mMsg;

    public UcsReason setReason(int reason) {
        mReason = reason;
        return this;
    }

    public UcsReason setMsg(String msg) {
        mMsg = msg;
        return this;
    }

    public int getReason() {
        return mReason;
    }

    public String getMsg() {
        return mMsg;
    }
}
