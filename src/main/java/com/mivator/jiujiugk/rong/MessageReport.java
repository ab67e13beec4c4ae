/*
 * Custom RongIM message content for a report, carrying patient, doctor and medical-history ids, an
 * order number and display text. encode and the byte-array constructor convert it to and from a
 * JSON object with the same five keys. writeToParcel and the private Parcel constructor move it
 * through CREATOR. BroadcastReceiverMessage reads its content and patient id when one arrives.
 */
package com.mivator.jiujiugk.rong;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivator.jiujiugk.common.MyLog;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云自定义报告消息
 */
@MessageTag(value = "XY:RptMsg", flag = 3)
public class MessageReport extends MessageContent {

    /**
     * 消息内容
     */
    private String content;

    private int patient_id;
    private int medical_history_id;
    private int doctor_id;
    private String order_sn;

    /**
     * The argument order puts doctor_id before medical_history_id, unlike the field order, so
     * callers must pass them that way.
     */
    public MessageReport(String content, int patient_id, int doctor_id, int medical_history_id, String order_sn) {
        this.content = content;
        this.patient_id = patient_id;
        this.medical_history_id = medical_history_id;
        this.doctor_id = doctor_id;
        this.order_sn = order_sn;
    }

    public String getContent() {
        return content;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public int getMedical_history_id() {
        return medical_history_id;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        //将要发出的消息存入 Json 对象。
        try {
            json.put("patient_id",patient_id);
            json.put("doctor_id",doctor_id);
            json.put("medical_history_id",medical_history_id);
            json.put("order_sn",order_sn);
            json.put("content",content);
        } catch (JSONException e) {
            MyLog.e(e.toString(),e);
        }

        // The keys must match those the byte-array constructor reads. A JSONException while
        // filling is only logged, and whatever was put before it is still sent.
        return json.toString().getBytes();
    }

    public MessageReport(byte[] data) {

        JSONObject jsonObj = null;

        try {
            // Absent keys decode to 0 for the ids and "" for the strings through optInt and
            // optString. If the bytes are not valid JSON, the exception is printed and every field
            // keeps its default of 0 or null.
            jsonObj = new JSONObject(new String(data, "UTF-8"));
            if (jsonObj != null) {
                patient_id = jsonObj.optInt("patient_id");
                doctor_id = jsonObj.optInt("doctor_id");
                medical_history_id = jsonObj.optInt("medical_history_id");
                order_sn = jsonObj.optString("order_sn");
                content = jsonObj.optString("content");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * CREATOR 是 Android 中的一个接口，如果将该属性提供给 AIDL ，那么在传递对象的数据时候，会通过该属性将其实例化。
     * <p>
     * 这个接口本身要求实现 Paracelable 接口。
     */
    public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator() {

        @Override
        public MessageReport createFromParcel(Parcel source) {
            // Rebuilds a report through the private Parcel constructor, which reads fields in
            // writeToParcel's order.
            return new MessageReport(source);
        }

        @Override
        public MessageReport[] newArray(int size) {
            return new MessageReport[size];
        }
    };

    /**
     * 描述了包含在 Parcelable 对象排列信息中的特殊对象的类型。
     *
     * @return 一个标志位，表明Parcelable对象特殊对象类型集合的排列。
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * 将类的数据写入外部提供的 Parcel 中。
     *
     * @param dest  对象被写入的 Parcel。
     * @param flags 对象如何被写入的附加标志。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of patient, doctor, medical history, order number and content must match
        // the Parcel constructor exactly; a change on one side must be mirrored on the other.
        dest.writeInt(patient_id);
        dest.writeInt(doctor_id);
        dest.writeInt(medical_history_id);
        dest.writeString(order_sn);
        dest.writeString(content);
    }

    private MessageReport(Parcel in) {
        patient_id = in.readInt();
        doctor_id = in.readInt();
        medical_history_id = in.readInt();
        order_sn = in.readString();
        content = in.readString();
    }

    @Override
    public String toString() {
        // Tab-separated, starting with the medical-history id, which differs from the parcel and
        // JSON order.
        return medical_history_id + "\t" + doctor_id + "\t" + patient_id + "\t" + content + "\t" + order_sn;
    }
}
