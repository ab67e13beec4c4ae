package com.mivator.jiujiugk.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注无参方法：网络恢复连接时由 AnnotateUtils.onNetworkConnected 重新调用（如重新加载数据）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnNetworkConnected {
}
