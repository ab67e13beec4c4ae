/*
 * Carries one patient record: deserialization fills the fields, and writeToParcel together with
 * the Parcel constructor copies all twenty fields across an Intent. A Parcel stores no field
 * names, so both methods must handle the fields in the same order and with the same types. A new
 * field has to be added to both at the same position. After creation only the note, the group id
 * and title, and the report can be changed.
 */
package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A patient as "patient/info" and the patient lists return it; is_consultation is 0 for a
 * doctor's own patient and 1 for an expert consultation. Travels between screens as "patient".
 */
public class ModelPatient implements Parcelable {
    private int id;
    private int patient_id;
    private String realname;
    private String avatar;
    private int sex;
    private int age;
    private String mobile;
    private String note;
    private String complaint;
    private String past_history;
    private int patient_group_id;
    private String patient_group_title;
    private int doctor_id;
    private String doctor_name;
    private int expert_id;
    private String expert_name;
    private int is_consultation;
    private String order_sn;
    private String last_message_time;
    private String report;

    /**
     * Reads each value in the exact order writeToParcel wrote it. Swapping two reads of the same
     * type would quietly put values into the wrong fields, and a type mismatch would misread every
     * value after it.
     */
    protected ModelPatient(Parcel in) {
        id = in.readInt();
        patient_id = in.readInt();
        realname = in.readString();
        avatar = in.readString();
        sex = in.readInt();
        age = in.readInt();
        mobile = in.readString();
        note = in.readString();
        complaint = in.readString();
        past_history = in.readString();
        patient_group_id = in.readInt();
        patient_group_title = in.readString();
        doctor_id = in.readInt();
        doctor_name = in.readString();
        expert_id = in.readInt();
        expert_name = in.readString();
        is_consultation = in.readInt();
        order_sn = in.readString();
        last_message_time = in.readString();
        report = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild a patient from an Intent or Bundle;
     * newArray lets the framework allocate typed arrays for lists of patients.
     */
    public static final Creator<ModelPatient> CREATOR = new Creator<ModelPatient>() {
        @Override
        public ModelPatient createFromParcel(Parcel in) {
            return new ModelPatient(in);
        }

        @Override
        public ModelPatient[] newArray(int size) {
            return new ModelPatient[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the read order in the Parcel constructor; a null string written here reads
        // back as null, so absent text survives the round trip.
        dest.writeInt(id);
        dest.writeInt(patient_id);
        dest.writeString(realname);
        dest.writeString(avatar);
        dest.writeInt(sex);
        dest.writeInt(age);
        dest.writeString(mobile);
        dest.writeString(note);
        dest.writeString(complaint);
        dest.writeString(past_history);
        dest.writeInt(patient_group_id);
        dest.writeString(patient_group_title);
        dest.writeInt(doctor_id);
        dest.writeString(doctor_name);
        dest.writeInt(expert_id);
        dest.writeString(expert_name);
        dest.writeInt(is_consultation);
        dest.writeString(order_sn);
        dest.writeString(last_message_time);
        dest.writeString(report);
    }

    public int getId() {
        return id;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public String getRealname() {
        return realname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNote() {
        return note;
    }

    /**
     * Changes only this object; a patient received through a parcel is a separate copy, so the
     * sender's object keeps its old note.
     */
    public void setNote(String note) {
        this.note = note;
    }

    public String getComplaint() {
        return complaint;
    }

    public String getPast_history() {
        return past_history;
    }

    public int getPatient_group_id() {
        return patient_group_id;
    }

    /**
     * Call together with setPatient_group_title so that the id and the title shown stay consistent
     * after the patient moves to another group.
     */
    public void setPatient_group_id(int patient_group_id) {
        this.patient_group_id = patient_group_id;
    }

    public String getPatient_group_title() {
        return patient_group_title;
    }

    public void setPatient_group_title(String patient_group_title) {
        this.patient_group_title = patient_group_title;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public int getExpert_id() {
        return expert_id;
    }

    public String getExpert_name() {
        return expert_name;
    }

    public int getIs_consultation() {
        return is_consultation;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getLast_message_time() {
        return last_message_time;
    }

    public void setReport(String report) {
        this.report = report;
    }
}
