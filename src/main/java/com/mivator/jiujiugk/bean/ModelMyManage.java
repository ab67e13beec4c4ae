/*
 * A read-only pair set only by deserialization; type_id and id identify a record only when used
 * together.
 */
package com.mivator.jiujiugk.bean;

/**
 * 用户可管理（可扫码签到）的项目（newmy/project）：type_id 为类型，id 为该类型下的记录
 */
public class ModelMyManage {
    private int type_id;
    private int id;

    public int getType_id() {
        return type_id;
    }

    public int getId() {
        return id;
    }
}
