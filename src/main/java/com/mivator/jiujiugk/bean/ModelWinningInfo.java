package com.mivator.jiujiugk.bean;

/**
 * 中奖名单的一条（抽奖页的中奖名单回调解析用，界面尚未读取其字段）
 */
public class ModelWinningInfo {
}
