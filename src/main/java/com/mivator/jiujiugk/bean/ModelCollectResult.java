/*
 * Carries the single collect flag that a collect or uncollect request returns.
 */
package com.mivator.jiujiugk.bean;

/**
 * 收藏/取消收藏接口的结果：is_collect 为操作后的状态（1 已收藏，0 未收藏）
 */
public class ModelCollectResult {
    private int is_collect;

    public int getIs_collect() {
        return is_collect;
    }
}
