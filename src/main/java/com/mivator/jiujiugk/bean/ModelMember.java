package com.mivator.jiujiugk.bean;

/**
 * A member of an expert studio, or one asking to join it (the apply list). level: 1 the owner
 * (群主), 2 a manager, 3 an ordinary member. isAgreed: 0 waiting, 1 agreed, 2 refused.
 */
public class ModelMember {
    int member_id;
    String name;
    String img;
    String hospital;
    String keshi;
    String zhicheng;
    int level;
    int isAgreed;

    public int getMember_id() {
        return member_id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getHospital() {
        return hospital;
    }

    public String getKeshi() {
        return keshi;
    }

    public String getZhicheng() {
        return zhicheng;
    }

    public int getLevel() {
        return level;
    }

    public int getIsAgreed() {
        return isAgreed;
    }

    public void setIsAgreed(int isAgreed) {
        this.isAgreed = isAgreed;
    }
}
