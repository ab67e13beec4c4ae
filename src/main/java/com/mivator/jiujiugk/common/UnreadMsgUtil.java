package com.mivator.jiujiugk.common;

import android.content.Context;

/**
 * 未读消息数：系统消息、评论、客服、订单、患者与医生会诊的未读数，保存在 CommonField 里，
 * 首页和消息列表的角标从那里读取。数量不会小于 0。
 */
public class UnreadMsgUtil {

    public static void setUnreadNumSystem(Context context, int num) {
        CommonField.UnreadMsgCountSystem = Math.max(0, num);
    }

    public static void setUnreadNumComment(Context context, int num) {
        CommonField.UnreadMsgCountComment = Math.max(0, num);
    }

    public static void setUnreadNumService(Context context, int num) {
        CommonField.UnreadMsgCountService = Math.max(0, num);
    }

    public static void setUnreadNumOrder(Context context, int num) {
        CommonField.UnreadMsgCountOrder = Math.max(0, num);
    }

    public static void setUnreadNumPatient(Context context, int num) {
        CommonField.UnreadMsgCountPatient = Math.max(0, num);
    }

    public static void setUnreadNumDoctor(Context context, int num) {
        CommonField.UnreadMsgCountDoctor = Math.max(0, num);
    }
}
