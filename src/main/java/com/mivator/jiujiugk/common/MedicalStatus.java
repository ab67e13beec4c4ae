/*
 * Names four status codes and decides from one of them whether submission is allowed.
 */
package com.mivator.jiujiugk.common;

public class MedicalStatus {

    public static final int Default=0;

    public static final int Pending=1;

    public static final int Approved=2;

    public static final int Fail=3;

    /**
     * 能否提交医师资质
     */
    public static boolean canSubmit(int statu){
        // Returns true for 0 and 2 only.
        return statu==Approved||statu==Default;
    }
}
