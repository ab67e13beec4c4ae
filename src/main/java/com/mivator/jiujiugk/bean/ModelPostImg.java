package com.mivator.jiujiugk.bean;

/**
 * One image of a post or comment: its server id (0 while it is only a local file), the small and
 * big image addresses, and the post section it belongs to (type 1 before, 2 now, 3 after).
 */
public class ModelPostImg {
    private int id;
    private String small_img;
    private String big_img;
    private int type;

    public ModelPostImg() {
    }

    public ModelPostImg(int id, String small_img, String big_img, int type) {
        this.id = id;
        this.small_img = small_img;
        this.big_img = big_img;
        this.type = type;
    }

    public int getId() {
        return id;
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

    public int getType() {
        return type;
    }
}
