/*
 * One record type serves both the withdrawal list and the income list, so each instance has only
 * the fields its list sends, and the rest stay null or 0.
 */
package com.mivator.jiujiugk.bean;

/**
 * 提现记录（withdraw/withdrawlist：money、time、status）与收入明细（withdraw/managelist：created_at、
 * money_type、content、money、is_plus，is_plus 为 0 时是支出）
 */
public class ModelDrawCashRecord {
    private String money;
    private String time;
    private String status;
    private String created_at;
    private String money_type;
    private String content;
    /**
     * Left at 0 when the key is absent, which reads as an expense.
     */
    private int is_plus;

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getMoney_type() {
        return money_type;
    }

    public String getContent() {
        return content;
    }

    public int getIs_plus() {
        return is_plus;
    }
}
