package com.mivator.jiujiugk.bean;

/**
 * 积分商城轮播图：type_id 为 1 时打开幸运抽奖，否则 rec_id 为商品 id（-1 或 0 为无商品）
 */
public class ModelMallRecommend {
    private String img_url;
    private int type_id;
    private int rec_id;

    public String getImg_url() {
        return img_url;
    }

    public int getType_id() {
        return type_id;
    }

    public int getRec_id() {
        return rec_id;
    }
}
