/*
 * Holds another user's public profile and passes it between components as a Parcelable: ids, name,
 * image, job and hospital titles, a relationship value, fan fields, several activity counts, a
 * signature and a background. Three plain constructors give an empty instance, one with only
 * user_id set, and one that sets user_id, certi_id, name, image and job title; every other field
 * keeps its default of 0 or null. writeToParcel and the Parcel constructor move seventeen values
 * in one shared sequence, and CREATOR exposes that constructor to the framework.
 */
package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelOtherUser implements Parcelable {
    int user_id;
    int certi_id;
    String user_name;
    String user_img;
    String job_title;
    String hospital_title;
    String hospital_department_title;
    /**
     * relationship, fans and fans_type are plain ints whose values this class does not check; each
     * defaults to 0.
     */
    int relationship;
    int fans;
    int fans_type;
    int discuss_count;
    int post_count;
    int collect_count;
    int tech_count;
    int meet_count;
    String signature_gx;
    String background;

    public ModelOtherUser() {

    }

    /**
     * Sets only user_id. For example, new ModelOtherUser(42) has user_id 42, certi_id 0 and
     * user_name null, so code that reads other fields must expect these defaults.
     */
    public ModelOtherUser(int user_id) {
        this.user_id = user_id;
    }

    /**
     * The rezheng argument is stored in certi_id. The hospital fields, counts, signature and
     * background stay unset.
     */
    public ModelOtherUser(int user_id, int rezheng, String user_name, String user_img, String job_title) {
        this.user_id = user_id;
        this.certi_id = rezheng;
        this.user_name = user_name;
        this.user_img = user_img;
        this.job_title = job_title;
    }

    /**
     * Reads values in the exact write sequence: two ints, five strings, eight ints, then two
     * strings. A field added to the class must go in at the same position here and in
     * writeToParcel, or every later value is read from the wrong slot.
     */
    protected ModelOtherUser(Parcel in) {
        user_id = in.readInt();
        certi_id = in.readInt();
        user_name = in.readString();
        user_img = in.readString();
        job_title = in.readString();
        hospital_title = in.readString();
        hospital_department_title = in.readString();
        relationship = in.readInt();
        fans = in.readInt();
        fans_type = in.readInt();
        discuss_count = in.readInt();
        post_count = in.readInt();
        collect_count = in.readInt();
        tech_count = in.readInt();
        meet_count = in.readInt();
        signature_gx = in.readString();
        background = in.readString();
    }

    /**
     * Android recreates instances through this field by its name. createFromParcel delegates to
     * the Parcel constructor, and newArray returns an array of nulls of the given length.
     */
    public static final Creator<ModelOtherUser> CREATOR = new Creator<ModelOtherUser>() {
        @Override
        public ModelOtherUser createFromParcel(Parcel in) {
            return new ModelOtherUser(in);
        }

        @Override
        public ModelOtherUser[] newArray(int size) {
            return new ModelOtherUser[size];
        }
    };

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getCerti_id() {
        return certi_id;
    }

    public void setCerti_id(int certi_id) {
        this.certi_id = certi_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public String getJob_title() {
        return job_title;
    }

    public void setJob_title(String job_title) {
        this.job_title = job_title;
    }

    public String getHospital_title() {
        return hospital_title;
    }

    public void setHospital_title(String hospital_title) {
        this.hospital_title = hospital_title;
    }

    public String getHospital_department_title() {
        return hospital_department_title;
    }

    public void setHospital_department_title(String hospital_department_title) {
        this.hospital_department_title = hospital_department_title;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getFans_type() {
        return fans_type;
    }

    public void setFans_type(int fans_type) {
        this.fans_type = fans_type;
    }

    public int getDiscuss_count() {
        return discuss_count;
    }

    public void setDiscuss_count(int discuss_count) {
        this.discuss_count = discuss_count;
    }

    public int getPost_count() {
        return post_count;
    }

    public void setPost_count(int post_count) {
        this.post_count = post_count;
    }

    public int getCollect_count() {
        return collect_count;
    }

    public void setCollect_count(int collect_count) {
        this.collect_count = collect_count;
    }

    public String getSignature_gx() {
        return signature_gx;
    }

    public void setSignature_gx(String signature_gx) {
        this.signature_gx = signature_gx;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getTech_count() {
        return tech_count;
    }

    public void setTech_count(int tech_count) {
        this.tech_count = tech_count;
    }

    public int getMeet_count() {
        return meet_count;
    }

    public void setMeet_count(int meet_count) {
        this.meet_count = meet_count;
    }

    /**
     * Returns 0 because the parcel holds only ints and strings, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used. Each value is written with the call type the constructor reads it with,
     * writeInt paired with readInt and writeString with readString, so a null string comes back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(user_id);
        dest.writeInt(certi_id);
        dest.writeString(user_name);
        dest.writeString(user_img);
        dest.writeString(job_title);
        dest.writeString(hospital_title);
        dest.writeString(hospital_department_title);
        dest.writeInt(relationship);
        dest.writeInt(fans);
        dest.writeInt(fans_type);
        dest.writeInt(discuss_count);
        dest.writeInt(post_count);
        dest.writeInt(collect_count);
        dest.writeInt(tech_count);
        dest.writeInt(meet_count);
        dest.writeString(signature_gx);
        dest.writeString(background);
    }
}
