/*
 * Describes one expert studio room for data-bound list items: the room's id and name, the expert's
 * name and image, counts of members, posts and concerns, and several int fields about the current
 * user. The class extends BaseObservable, but no getter is @Bindable and no setter calls
 * notifyPropertyChanged, so changing a field after binding does not by itself refresh the view.
 * The static showAvatar adapter loads a circular image into any ImageView bound with
 * show_circle_img. onItemClick opens the studio info screen for this room.
 */
package com.mivator.jiujiugk.bean;

import android.databinding.BaseObservable;
import android.databinding.BindingAdapter;
import android.view.View;
import android.widget.ImageView;

import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.expert_studio.ActivityExpertStudioInfo;

public class ModelExpertStudio extends BaseObservable {
    /**
     * The fields are package-private, so other classes in this package can read and write them
     * without going through the accessors below.
     */
    int banned;
    int is_up;
    String expert_img;
    int expert_id;
    String hot_post;
    int room_id;
    int user_is_manage;
    String expert_name;
    String room_name;
    String room_description;
    int member_count;
    String small_img;
    String big_img;
    int user_is_member;
    String hospital;
    String department;
    /**
     * The counts are plain ints that default to 0; nothing in this class keeps them non-negative.
     */
    int post_num;
    int concern_num;
    String last_post;

    public int getBanned() {
        return banned;
    }

    public void setBanned(int banned) {
        this.banned = banned;
    }

    public int getIs_up() {
        return is_up;
    }

    public void setIs_up(int is_up) {
        this.is_up = is_up;
    }

    public String getExpert_img() {
        return expert_img;
    }

    public void setExpert_img(String expert_img) {
        this.expert_img = expert_img;
    }

    public String getHot_post() {
        return hot_post;
    }

    public void setHot_post(String hot_post) {
        this.hot_post = hot_post;
    }

    public int getExpert_id() {
        return expert_id;
    }

    public void setExpert_id(int expert_id) {
        this.expert_id = expert_id;
    }

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public int getUser_is_manage() {
        return user_is_manage;
    }

    public void setUser_is_manage(int user_is_manage) {
        this.user_is_manage = user_is_manage;
    }

    public String getExpert_name() {
        return expert_name;
    }

    public void setExpert_name(String expert_name) {
        this.expert_name = expert_name;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getRoom_description() {
        return room_description;
    }

    public void setRoom_description(String room_description) {
        this.room_description = room_description;
    }

    public int getMember_count() {
        return member_count;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }

    public String getSmall_img() {
        return small_img;
    }

    public void setSmall_img(String small_img) {
        this.small_img = small_img;
    }

    public String getBig_img() {
        return big_img;
    }

    public void setBig_img(String big_img) {
        this.big_img = big_img;
    }

    public int getUser_is_member() {
        return user_is_member;
    }

    public void setUser_is_member(int user_is_member) {
        this.user_is_member = user_is_member;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public int getPost_num() {
        return post_num;
    }

    public void setPost_num(int post_num) {
        this.post_num = post_num;
    }

    public int getConcern_num() {
        return concern_num;
    }

    public void setConcern_num(int concern_num) {
        this.concern_num = concern_num;
    }

    public String getLast_post() {
        return last_post;
    }

    public void setLast_post(String last_post) {
        this.last_post = last_post;
    }

    /**
     * The adapter is static because data binding calls it with the target view and the bound
     * value, not on a model instance. This method does no null check before passing imgUrl to
     * GlideImageLoader.
     */
    @BindingAdapter(value = {"show_circle_img"})
    public static void showAvatar(ImageView imageView, String imgUrl) {
        GlideImageLoader.getInstance().displayCircleImage(imageView.getContext(), imgUrl, imageView);
    }

    /**
     * Meant to be bound as a click handler. It reads room_name and room_id at click time, so
     * values set after binding still take effect here.
     */
    public void onItemClick(View view) {
        ActivityExpertStudioInfo.startActivityExpertStudioInfo(view.getContext(), room_name, room_id);
    }
}
