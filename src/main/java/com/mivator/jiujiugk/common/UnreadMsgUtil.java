package com.mivator.jiujiugk.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivator.jiujiugk.bean.ModelMessageExtra;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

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

    /**
     * 医生发来的聊天消息（附加信息的 type 为 0 专家会诊或 1 转诊；系统与客服消息除外）计入医生未读数，
     * 打开该会话时 ConsultationUtils 再减去该会话的未读数
     */
    public static void countDoctorMessage(Context context, Message message) {
        MessageContent content = message.getContent();
        String extra = content instanceof TextMessage ? ((TextMessage) content).getExtra()
                : content instanceof ImageMessage ? ((ImageMessage) content).getExtra()
                : content instanceof VoiceMessage ? ((VoiceMessage) content).getExtra() : null;
        String sender = message.getSenderUserId();
        if (extra == null || "玖玖骨科".equals(sender) || sender.equals(CommonField.ServiceID)) {
            return;
        }
        try {
            ModelMessageExtra messageExtra = new Gson().fromJson(extra, ModelMessageExtra.class);
            if (messageExtra != null && (messageExtra.getType() == 0 || messageExtra.getType() == 1)) {
                setUnreadNumDoctor(context, CommonField.UnreadMsgCountDoctor + 1);
            }
        } catch (JsonSyntaxException e) {
            MyLog.e(e.toString(), e);
        }
    }
}
