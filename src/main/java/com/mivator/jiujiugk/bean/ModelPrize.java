/*
 * One read-only prize slot on the wheel, filled by deserialization.
 */
package com.mivator.jiujiugk.bean;

/**
 * 转盘上的奖项：goods_id 为 0 时是不中奖（如"谢谢参与"），probability 为中奖概率（0 到 1）
 */
public class ModelPrize {
    private int goods_id;
    private String name;
    private String img;
    /**
     * A fraction, not a percentage: for example, 0.25 means one spin in four.
     */
    private double probability;

    public int getGoods_id() {
        return goods_id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public double getProbability() {
        return probability;
    }
}
