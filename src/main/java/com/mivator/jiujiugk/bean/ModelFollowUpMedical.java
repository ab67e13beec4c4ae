/*
 * Models one follow-up medical record: patient details, surgery and prosthesis data, list counters
 * and the follow-up stages in datas, passed between components as a Parcel. The Parcel constructor
 * and writeToParcel handle the same twenty-eight fields in one fixed order. All fields but datas
 * go through plain int and string calls, while datas travels as one serialized ArrayList. Only
 * wc_user_id has a setter, so the other values stay as they were filled or unparceled.
 */
package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 随访病历：患者基本信息（wcsystem/createuser、adminuser）、假体信息（wcsystem/createprosthesis、
 * adminprosthesis）、列表统计（overcount 已随访阶段数，noovercount 未随访阶段数）和随访阶段 datas
 */
public class ModelFollowUpMedical implements Parcelable {
    private int wc_user_id;
    private String record_id;
    private String patient_name;
    private String id_card_no;
    private String mobile;
    private String hospital;
    /**
     * 0 女，1 男，2 未填
     */
    private int sex;
    private int age;
    /**
     * Height, weight and bmi are kept as strings exactly as received; nothing here computes bmi
     * from the other two.
     */
    private String height;
    private String weight;
    private String bmi;
    private String operation_at;
    private String operation_doctor;
    private String created_at;
    private String survey_at;
    private String days;
    private String zl_title;
    private String diagnose;
    private String diagnose_other;
    private String coexist_disease;
    private String prosthetic_brand;
    private String prosthetic_system;
    private int patella_replacement;
    private int overcount;
    private int noovercount;
    private String share_title;
    private String share_img;
    /**
     * getDatas returns this very list rather than a copy, so changes made through the getter alter
     * this record.
     */
    private ArrayList<ModelFollowUp> datas;

    /**
     * Leaves every field at its default of 0 or null, including datas.
     */
    public ModelFollowUpMedical() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; reordering either side
     * without the other shifts every later value.
     */
    protected ModelFollowUpMedical(Parcel in) {
        wc_user_id = in.readInt();
        record_id = in.readString();
        patient_name = in.readString();
        id_card_no = in.readString();
        mobile = in.readString();
        hospital = in.readString();
        sex = in.readInt();
        age = in.readInt();
        height = in.readString();
        weight = in.readString();
        bmi = in.readString();
        operation_at = in.readString();
        operation_doctor = in.readString();
        created_at = in.readString();
        survey_at = in.readString();
        days = in.readString();
        zl_title = in.readString();
        diagnose = in.readString();
        diagnose_other = in.readString();
        coexist_disease = in.readString();
        prosthetic_brand = in.readString();
        prosthetic_system = in.readString();
        patella_replacement = in.readInt();
        overcount = in.readInt();
        noovercount = in.readInt();
        share_title = in.readString();
        share_img = in.readString();
        // The cast is unchecked: the runtime only checks that an ArrayList came back, so a wrong
        // element type would surface later, when an element is used. A null datas comes back as
        // null.
        datas = (ArrayList<ModelFollowUp>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(wc_user_id);
        dest.writeString(record_id);
        dest.writeString(patient_name);
        dest.writeString(id_card_no);
        dest.writeString(mobile);
        dest.writeString(hospital);
        dest.writeInt(sex);
        dest.writeInt(age);
        dest.writeString(height);
        dest.writeString(weight);
        dest.writeString(bmi);
        dest.writeString(operation_at);
        dest.writeString(operation_doctor);
        dest.writeString(created_at);
        dest.writeString(survey_at);
        dest.writeString(days);
        dest.writeString(zl_title);
        dest.writeString(diagnose);
        dest.writeString(diagnose_other);
        dest.writeString(coexist_disease);
        dest.writeString(prosthetic_brand);
        dest.writeString(prosthetic_system);
        dest.writeInt(patella_replacement);
        dest.writeInt(overcount);
        dest.writeInt(noovercount);
        dest.writeString(share_title);
        dest.writeString(share_img);
        // writeSerializable serializes the whole list, so every element of datas must be
        // Serializable or writing fails with an exception.
        dest.writeSerializable(datas);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The framework looks up this public static CREATOR field to rebuild the record from a Parcel.
     */
    public static final Creator<ModelFollowUpMedical> CREATOR = new Creator<ModelFollowUpMedical>() {
        @Override
        public ModelFollowUpMedical createFromParcel(Parcel in) {
            return new ModelFollowUpMedical(in);
        }

        @Override
        public ModelFollowUpMedical[] newArray(int size) {
            return new ModelFollowUpMedical[size];
        }
    };

    public int getWc_user_id() {
        return wc_user_id;
    }

    /**
     * The only setter, so wc_user_id is the one field code can change after the record is built.
     */
    public void setWc_user_id(int wc_user_id) {
        this.wc_user_id = wc_user_id;
    }

    public String getRecord_id() {
        return record_id;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public String getId_card_no() {
        return id_card_no;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHospital() {
        return hospital;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getBmi() {
        return bmi;
    }

    public String getOperation_at() {
        return operation_at;
    }

    public String getOperation_doctor() {
        return operation_doctor;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getSurvey_at() {
        return survey_at;
    }

    public String getDays() {
        return days;
    }

    public String getZl_title() {
        return zl_title;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public String getDiagnose_other() {
        return diagnose_other;
    }

    public String getCoexist_disease() {
        return coexist_disease;
    }

    public String getProsthetic_brand() {
        return prosthetic_brand;
    }

    public String getProsthetic_system() {
        return prosthetic_system;
    }

    public int getPatella_replacement() {
        return patella_replacement;
    }

    public int getOvercount() {
        return overcount;
    }

    public int getNoovercount() {
        return noovercount;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getShare_img() {
        return share_img;
    }

    public ArrayList<ModelFollowUp> getDatas() {
        return datas;
    }
}
