/*
 * Models one first-level comment with its author, text, images, newest reply and praise state, and
 * moves it between Android components as a Parcel. The Parcel constructor and writeToParcel are a
 * matched pair that read and write the same fourteen fields in one fixed order. CREATOR is what
 * the framework calls to rebuild an instance from a Parcel. Setters let code change an existing
 * instance in place, such as its praise or reply counts.
 */
package com.mivator.jiujiugk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A first-level comment on a post, passed between screens as a Parcelable. img and big_img are
 * the small and big images paired by index; issuer_two/content_two show the latest reply.
 */
public class ModelComment implements Parcelable {
    private int id;
    private int user_id;
    private int certi_id;
    private String issuer;
    private String issuer_img;
    private String time;
    private String content;
    private ArrayList<String> img;
    private ArrayList<String> big_img;
    private String issuer_two;
    private String content_two;
    private int reply_count;
    private int praise;
    private int is_praise;

    /**
     * Builds an empty comment whose fields are then filled through the setters; ints start at 0
     * and references at null.
     */
    public ModelComment() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ModelComment(Parcel in) {
        id = in.readInt();
        user_id = in.readInt();
        certi_id = in.readInt();
        issuer = in.readString();
        issuer_img = in.readString();
        time = in.readString();
        content = in.readString();
        // createStringArrayList pairs with writeStringList: a null list is written as length -1
        // and read back as null, so img and big_img keep their null-or-list state across the trip.
        img = in.createStringArrayList();
        big_img = in.createStringArrayList();
        issuer_two = in.readString();
        content_two = in.readString();
        reply_count = in.readInt();
        praise = in.readInt();
        is_praise = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(user_id);
        dest.writeInt(certi_id);
        dest.writeString(issuer);
        dest.writeString(issuer_img);
        dest.writeString(time);
        dest.writeString(content);
        dest.writeStringList(img);
        dest.writeStringList(big_img);
        dest.writeString(issuer_two);
        dest.writeString(content_two);
        dest.writeInt(reply_count);
        dest.writeInt(praise);
        dest.writeInt(is_praise);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * The framework finds this public static field by the name CREATOR when unparceling; newArray
     * only sizes an array of nulls.
     */
    public static final Creator<ModelComment> CREATOR = new Creator<ModelComment>() {
        @Override
        public ModelComment createFromParcel(Parcel in) {
            return new ModelComment(in);
        }

        @Override
        public ModelComment[] newArray(int size) {
            return new ModelComment[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getCerti_id() {
        return certi_id;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getIssuer_img() {
        return issuer_img;
    }

    public void setIssuer_img(String issuer_img) {
        this.issuer_img = issuer_img;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getImg() {
        return img;
    }

    public void setImg(ArrayList<String> img) {
        this.img = img;
    }

    public ArrayList<String> getBig_img() {
        return big_img;
    }

    public void setBig_img(ArrayList<String> big_img) {
        this.big_img = big_img;
    }

    public String getIssuer_two() {
        return issuer_two;
    }

    public void setIssuer_two(String issuer_two) {
        this.issuer_two = issuer_two;
    }

    public String getContent_two() {
        return content_two;
    }

    public void setContent_two(String content_two) {
        this.content_two = content_two;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getIs_praise() {
        return is_praise;
    }

    public void setIs_praise(int is_praise) {
        this.is_praise = is_praise;
    }
}
