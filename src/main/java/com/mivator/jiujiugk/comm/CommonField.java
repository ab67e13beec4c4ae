/*
 * Holds process-wide static state: the home menu labels, the logged-in user (null until set), the
 * two patient-group lists that the patient pager shows and refreshes, the client version name, the
 * window size, an image count and permission request codes.
 */
package com.mivator.jiujiugk.comm;

import com.mivator.jiujiugk.model.ModelPatientGroup;
import com.mivator.jiujiugk.model.ModelUser;

import java.util.ArrayList;
import java.util.List;

public class CommonField {

    public static final String HOME_MENU_TEXT_00 = "预约专家手术";
    public static final String HOME_MENU_TEXT_01 = "患者咨询会诊";
    public static final String HOME_MENU_TEXT_02 = "人工关节登记";
    public static final String HOME_MENU_TEXT_03 = "视频秀工场";
    public static final String HOME_MENU_TEXT_04 = "大咖技术邦";
    public static final String HOME_MENU_TEXT_05 = "会议架构师";
    public static final String HOME_MENU_TEXT_06 = "骨科小工具";
    public static final String HOME_MENU_TEXT_07 = "分享二维码";
    public static final String HOME_MENU_TEXT_08 = "公开课";

    /**
     * 当前登陆用户
     */
    public static ModelUser user = null;

    /**
     * 往会话显示列表中的数据
     */
    public static List<ModelPatientGroup> patientGroupsCommon = new ArrayList<>();
    /**
     * Expert-side groups, shown on the second page of PagerAdaperPatient.
     */
    public static List<ModelPatientGroup> patientGroupsExpert = new ArrayList<>();

    /**
     * 保存此客户端的版本号
     */
    public static String VersionName = "";

    /**
     * Zero until code elsewhere stores the measured window size.
     */
    public static int windowHeight = 0;
    public static int windowWidth = 0;

    public static int ImageCount = 10;

    /**
     * Each code is distinct (0, 1, 3, 4), so a permission result can be matched back to its
     * request.
     */
    public static int CODE_PERMISSION_READ_PHONE_STATE = 0;
    public static int CODE_PERMISSION_READ_EXTERNAL_STORAGE = 1;
    public static int CODE_PERMISSION_CAMERA = 3;
    public static int CODE_PERMISSION_WRITE_SETTINGS = 4;
}
