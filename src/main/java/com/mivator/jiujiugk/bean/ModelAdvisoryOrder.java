/*
 * Carries one advisory order between Android components as a Parcelable. writeToParcel flattens
 * every field into a Parcel in a fixed sequence, and CREATOR rebuilds the object by handing that
 * Parcel to the protected constructor, which reads the fields back in the same sequence. A Parcel
 * stores values without names, so that shared sequence is the whole contract: adding, removing or
 * reordering a field means editing both methods the same way. The only constructor takes a Parcel,
 * and the getters and setters are plain field access with no range or null checks.
 */
package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 医生订单对象
 */
public class ModelAdvisoryOrder implements Parcelable {
    /**
     * id : 1
     * type_id : 1
     * patient_name : 病人姓名
     * patient_height : 身高
     * patient_age : 年龄
     * patient_sex : 性别
     * patient_weight : 体重
     * check : 主要检查
     * diagnose : 主要诊断
     * doctor_hospital_id : 就诊医院
     * expert_hospital_id : 专家所在医院
     * note : 补充信息
     * medical_history : 病史简介
     * doctor_id:医生 id
     * agreed:是否同意 1.同意 0.不同意
     * is_over : 咨询是否结束
     * pay_status : 1未付款2支付成功3已退款
     * imgs:[]//图片数组
     * doctor_hospital_department:医生所属科室
     * expert_hospital_department: 专家所属科室
     * reason :驳回原因
     * to_view:是否阅读
     * order_status: "1待回复   2 等待支付   3等待确认 4结束 5取消"
     *name:专家姓名
     * avatar :专家头像
     */

    private int id;
    /**
     * Numeric type code. As an int it reads as 0 if it was never set, and nothing here limits its
     * range.
     */
    private int type_id;
    private String patient_name;
    /**
     * Height, age and weight are Strings, so they hold whatever text was set, and no numeric range
     * or parsing applies in this class.
     */
    private String patient_height;
    private String patient_age;
    /**
     * Sex is kept as an int code, unlike the text fields around it, and any int value is accepted.
     */
    private int patient_sex;
    private String patient_weight;
    private String check;
    private String diagnose;
    /**
     * name and avatar are stored beside expert_name, doctor_name, expert_avatar and doctor_avatar.
     * Each is parcelled and set on its own, and nothing keeps them in step.
     */
    private String name;
    private String expert_name;
    private String doctor_name;
    private String expert_avatar;
    private String doctor_avatar;
    /**
     * doctor_id and expert_id are ints while the hospital ids are Strings, so the two kinds of id
     * need conversion before they can be compared.
     */
    private int doctor_id;
    private String doctor_hospital_id;
    private String doctor_hospital_department;
    private String note;
    /**
     * An int flag. The setter stores any value, not only the codes listed in the comment above.
     */
    private int agreed;
    private String medical_history;
    private String avatar;
    private int expert_id;
    private String expert_hospital_id;
    private String expert_hospital_department;
    /**
     * May be null. writeStringList and createStringArrayList carry a null list through the Parcel
     * as null, not as an empty list, so readers should check before iterating.
     */
    private ArrayList<String> imgs;
    private int is_over;
    private int pay_status;
    private String reason;
    private int to_view;
    /**
     * Stored as a bare int, and no code here restricts it to the five listed codes.
     */
    private int order_status;//"1待回复   2 等待支付   3等待确认 4结束 5取消"
    private String final_suggestion;//最终结果
    /**
     * The amount is text, so it is parcelled and returned exactly as set and never converted to a
     * number here.
     */
    private String order_amount;
    private String surgery_hospital;//日程手术医院
    private String surgery_updated;//日程最后一次修改时间
    private String order_sn;//订单号
    private String created_at;//最近一条会话的时间
    private String state_message; //最近一次订单状态改变时间
    private int conversation_num;//会话总条数

    /**
     * Reads fields in exactly the order writeToParcel writes them. From order_sn to state_message
     * that order differs from the field declarations, so edits must follow writeToParcel, not the
     * field list. A mismatch shifts every later value into the wrong field or mixes ints and
     * strings.
     */
    protected ModelAdvisoryOrder(Parcel in) {
        id = in.readInt();
        type_id = in.readInt();
        patient_name = in.readString();
        patient_height = in.readString();
        patient_age = in.readString();
        patient_sex = in.readInt();
        patient_weight = in.readString();
        check = in.readString();
        diagnose = in.readString();
        name = in.readString();
        expert_name = in.readString();
        doctor_name = in.readString();
        expert_avatar = in.readString();
        doctor_avatar = in.readString();
        doctor_id = in.readInt();
        doctor_hospital_id = in.readString();
        doctor_hospital_department = in.readString();
        note = in.readString();
        agreed = in.readInt();
        medical_history = in.readString();
        avatar = in.readString();
        expert_id = in.readInt();
        expert_hospital_id = in.readString();
        expert_hospital_department = in.readString();
        // Pairs with writeStringList at the same position. It builds a new ArrayList, so the
        // rebuilt order does not share its list with the one that was written.
        imgs = in.createStringArrayList();
        is_over = in.readInt();
        pay_status = in.readInt();
        reason = in.readString();
        to_view = in.readInt();
        order_status = in.readInt();
        // order_sn is read before surgery_hospital, matching the write sequence rather than the
        // declaration sequence.
        order_sn = in.readString();
        surgery_hospital = in.readString();
        surgery_updated = in.readString();
        order_amount = in.readString();
        final_suggestion = in.readString();
        created_at = in.readString();
        state_message = in.readString();

        // Last value in the stream, matching the final writeInt; anything added after it must also
        // be written last.
        conversation_num = in.readInt();
    }

    public String getExpert_name() {
        return expert_name;
    }

    public void setExpert_name(String expert_name) {
        this.expert_name = expert_name;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getExpert_avatar() {
        return expert_avatar;
    }

    public void setExpert_avatar(String expert_avatar) {
        this.expert_avatar = expert_avatar;
    }

    public String getDoctor_avatar() {
        return doctor_avatar;
    }

    public void setDoctor_avatar(String doctor_avatar) {
        this.doctor_avatar = doctor_avatar;
    }

    public String getState_message() {
        return state_message;
    }

    public void setState_message(String state_message) {
        this.state_message = state_message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getExpert_id() {
        return expert_id;
    }

    public void setExpert_id(int expert_id) {
        this.expert_id = expert_id;
    }

    public String getFinal_suggestion() {
        return final_suggestion;
    }

    public void setFinal_suggestion(String final_suggestion) {
        this.final_suggestion = final_suggestion;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getSurgery_hospital() {
        return surgery_hospital;
    }

    public void setSurgery_hospital(String surgery_hospital) {
        this.surgery_hospital = surgery_hospital;
    }

    public String getSurgery_updated() {
        return surgery_updated;
    }

    public void setSurgery_updated(String surgery_updated) {
        this.surgery_updated = surgery_updated;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this order
     * too.
     */
    public ArrayList<String> getImgs() {
        return imgs;
    }

    /**
     * Keeps the caller's list object, so later changes the caller makes to that list show up here.
     */
    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getPatient_height() {
        return patient_height;
    }

    public void setPatient_height(String patient_height) {
        this.patient_height = patient_height;
    }

    public String getPatient_age() {
        return patient_age;
    }

    public void setPatient_age(String patient_age) {
        this.patient_age = patient_age;
    }

    public int getPatient_sex() {
        return patient_sex;
    }

    public void setPatient_sex(int patient_sex) {
        this.patient_sex = patient_sex;
    }

    public String getPatient_weight() {
        return patient_weight;
    }

    public void setPatient_weight(String patient_weight) {
        this.patient_weight = patient_weight;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public String getDoctor_hospital_id() {
        return doctor_hospital_id;
    }

    public void setDoctor_hospital_id(String doctor_hospital_id) {
        this.doctor_hospital_id = doctor_hospital_id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getAgreed() {
        return agreed;
    }

    public void setAgreed(int agreed) {
        this.agreed = agreed;
    }

    public String getExpert_hospital_id() {
        return expert_hospital_id;
    }

    public void setExpert_hospital_id(String expert_hospital_id) {
        this.expert_hospital_id = expert_hospital_id;
    }

    public String getMedical_history() {
        return medical_history;
    }

    public void setMedical_history(String medical_history) {
        this.medical_history = medical_history;
    }

    public int getIs_over() {
        return is_over;
    }

    public void setIs_over(int is_over) {
        this.is_over = is_over;
    }

    public int getPay_status() {
        return pay_status;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public String getDoctor_hospital_department() {
        return doctor_hospital_department;
    }

    public void setDoctor_hospital_department(String doctor_hospital_department) {
        this.doctor_hospital_department = doctor_hospital_department;
    }

    public String getExpert_hospital_department() {
        return expert_hospital_department;
    }

    public void setExpert_hospital_department(String expert_hospital_department) {
        this.expert_hospital_department = expert_hospital_department;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getTo_view() {
        return to_view;
    }

    public void setTo_view(int to_view) {
        this.to_view = to_view;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getConversation_num() {
        return conversation_num;
    }

    public void setConversation_num(int conversation_num) {
        this.conversation_num = conversation_num;
    }

    /**
     * Android finds this public static field by its name CREATOR when unparcelling;
     * createFromParcel leaves all reading to the constructor.
     */
    public static final Creator<ModelAdvisoryOrder> CREATOR = new Creator<ModelAdvisoryOrder>() {
        @Override
        public ModelAdvisoryOrder createFromParcel(Parcel in) {
            return new ModelAdvisoryOrder(in);
        }

        // Returns an array of the requested size whose slots are all null, for the caller to fill.
        @Override
        public ModelAdvisoryOrder[] newArray(int size) {
            return new ModelAdvisoryOrder[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor, so the Parcel needs no special handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not read, and every field is written on each call, nulls included, since
     * writeString and writeStringList encode null. Example: an order with reason and imgs null and
     * order_status 3 reads back with reason and imgs null and order_status 3.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type_id);
        dest.writeString(patient_name);
        dest.writeString(patient_height);
        dest.writeString(patient_age);
        dest.writeInt(patient_sex);
        dest.writeString(patient_weight);
        dest.writeString(check);
        dest.writeString(diagnose);
        dest.writeString(name);
        dest.writeString(expert_name);
        dest.writeString(doctor_name);
        dest.writeString(expert_avatar);
        dest.writeString(doctor_avatar);
        dest.writeInt(doctor_id);
        dest.writeString(doctor_hospital_id);
        dest.writeString(doctor_hospital_department);
        dest.writeString(note);
        dest.writeInt(agreed);
        dest.writeString(medical_history);
        dest.writeString(avatar);
        dest.writeInt(expert_id);
        dest.writeString(expert_hospital_id);
        dest.writeString(expert_hospital_department);
        // Sits between expert_hospital_department and is_over, the same slot where the constructor
        // calls createStringArrayList.
        dest.writeStringList(imgs);
        dest.writeInt(is_over);
        dest.writeInt(pay_status);
        dest.writeString(reason);
        dest.writeInt(to_view);
        dest.writeInt(order_status);
        // From here to state_message the sequence differs from the field declarations and must
        // stay identical to the constructor's reads.
        dest.writeString(order_sn);
        dest.writeString(surgery_hospital);
        dest.writeString(surgery_updated);
        dest.writeString(order_amount);
        dest.writeString(final_suggestion);
        dest.writeString(created_at);
        dest.writeString(state_message);
        dest.writeInt(conversation_num);
    }
}
