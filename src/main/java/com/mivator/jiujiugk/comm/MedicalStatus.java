/*
 * Lists four approval status codes (0 to 3); canSubmit allows submission only from Default or
 * Approved.
 */
package com.mivator.jiujiugk.comm;

/**
 * 认证的4种状态（默认，待审核，审核成功，审核失败）
 *
 */
public class MedicalStatus {
    public static final int Default = 0, Pending = 1, Approved = 2, Fail = 3;

    public static boolean canSubmit(int statu) {
        return (statu == MedicalStatus.Approved || statu == MedicalStatus.Default);
    }
}
