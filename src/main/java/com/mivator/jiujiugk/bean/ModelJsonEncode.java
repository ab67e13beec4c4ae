package com.mivator.jiujiugk.bean;

/**
 * 接口返回的外层 json：error 为 0 时成功，iv 与 code 为 3DES 加密后的结果，msg 为提示信息
 */
public class ModelJsonEncode {
    private int error;
    private String msg;
    private String iv;
    private String code;

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public String getIv() {
        return iv;
    }

    public String getCode() {
        return code;
    }
}
