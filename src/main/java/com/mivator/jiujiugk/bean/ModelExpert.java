/*
 * Holds one expert's profile, mixing text fields such as name, contact, experience and titles with
 * int fields such as an id, two prices, a level and a type id, and passes it between Android
 * components as a Parcelable. writeToParcel writes thirteen strings, then five ints, then two more
 * strings, and the Parcel constructor reads them back in that same sequence. CREATOR exposes that
 * constructor to the framework. Parcel data carries no field names, so the write and read
 * sequences must always change together.
 */
package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelExpert implements Parcelable {

    private String realname;
    private String mobile;
    private String work_experience;
    private String content;
    private String speciality;
    private String job_title;
    private String group_title;
    private String hospital_department;
    private String job;
    /**
     * extra and extra2 come last in the parcel, after the ints, so they must also stay last in the
     * read sequence.
     */
    private String extra;
    private String extra2;

    private int expert_id;
    /**
     * The prices and level are plain ints that default to 0 when never set; this class enforces no
     * unit or range on them.
     */
    private int surgery_price;
    private int face_price;
    private int level;


    private int type_id;

    /**
     * hospitalDepartment is a separate field from hospital_department above. Each has its own
     * getter, setter and parcel slot, so setting one leaves the other unchanged.
     */
    private String hospital;
    private String hospitalDepartment;
    private String avatar;
    private String url;



    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getSurgery_price() {
        return surgery_price;
    }

    public void setSurgery_price(int surgery_price) {
        this.surgery_price = surgery_price;
    }

    public int getFace_price() {
        return face_price;
    }

    public void setFace_price(int face_price) {
        this.face_price = face_price;
    }

    public String getHospital_department() {
        return hospital_department;
    }

    public void setHospital_department(String hospital_department) {
        this.hospital_department = hospital_department;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public String getGroup_title() {
        return group_title;
    }

    public void setGroup_title(String group_title) {
        this.group_title = group_title;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWork_experience() {
        return work_experience;
    }

    public void setWork_experience(String work_experience) {
        this.work_experience = work_experience;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public int getExpert_id() {
        return expert_id;
    }

    public void setExpert_id(int expert_id) {
        this.expert_id = expert_id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getHospitalDepartment() {
        return hospitalDepartment;
    }

    public void setHospitalDepartment(String hospitalDepartment) {
        this.hospitalDepartment = hospitalDepartment;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns 0 because no field is a file descriptor; all twenty values are strings or ints.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirteen strings from realname to job, then expert_id, surgery_price, face_price,
     * level and type_id, then extra and extra2. flags is ignored. A null string field is written
     * as a null marker and reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.realname);
        dest.writeString(this.hospital);
        dest.writeString(this.hospitalDepartment);
        dest.writeString(this.avatar);
        dest.writeString(this.url);
        dest.writeString(this.mobile);
        dest.writeString(this.speciality);
        dest.writeString(this.work_experience);
        dest.writeString(this.content);
        dest.writeString(this.job_title);
        dest.writeString(this.group_title);
        dest.writeString(this.hospital_department);
        dest.writeString(this.job);
        dest.writeInt(this.expert_id);
        dest.writeInt(this.surgery_price);
        dest.writeInt(this.face_price);
        dest.writeInt(this.level);
        dest.writeInt(this.type_id);
        dest.writeString(this.extra);
        dest.writeString(this.extra2);
    }

    /**
     * Rebuilds an instance by reading in exactly the sequence writeToParcel used. Reading an int
     * where a string was written would shift every later field. The constructor is protected, so
     * code outside the package and subclasses gets instances through CREATOR.
     */
    protected ModelExpert(Parcel in) {
        this.realname = in.readString();
        this.hospital = in.readString();
        this.hospitalDepartment = in.readString();
        this.avatar = in.readString();
        this.url = in.readString();
        this.mobile = in.readString();
        this.speciality = in.readString();
        this.work_experience = in.readString();
        this.content = in.readString();
        this.job_title = in.readString();
        this.group_title = in.readString();
        this.hospital_department = in.readString();
        this.job = in.readString();
        this.expert_id = in.readInt();
        this.surgery_price = in.readInt();
        this.face_price = in.readInt();
        this.level = in.readInt();
        this.type_id = in.readInt();
        this.extra = in.readString();
        this.extra2 = in.readString();
    }

    /**
     * The Android framework looks up this factory by its exact name to recreate instances, for
     * example when a ModelExpert is read back from an Intent extra or a Bundle.
     */
    public static final Creator<ModelExpert> CREATOR = new Creator<ModelExpert>() {
        @Override
        public ModelExpert createFromParcel(Parcel source) {
            return new ModelExpert(source);
        }

        // Only allocates an array of the requested length filled with nulls; the caller fills in
        // the elements.
        @Override
        public ModelExpert[] newArray(int size) {
            return new ModelExpert[size];
        }
    };
}
