/*
 * Global mutable state shared across the app through public static fields. It holds the logged-in
 * user, version info, expert studio membership flags, menu IDs and publish titles, the API domain,
 * per-screen unread message counters, and two patient group lists.
 */
package com.mivator.jiujiugk.common;

import com.mivator.jiujiugk.bean.ModelPatientGroup;
import com.mivator.jiujiugk.bean.ModelUser;

import java.util.ArrayList;
import java.util.List;

public class CommonField {
    /**
     * This stays null until it is assigned elsewhere, so readers must check it before use.
     */
    public static ModelUser user = null;

    /**
     * The version name starts empty and VersionCode starts at zero until they are set.
     */
    public static String VersionName = "";
    public static int VersionCode;

    /**
     * 是否专家工作室成员
     */
    public static int UserIsEsMember = 0;
    public static boolean UserIsEsManager = false;
    public static boolean EsChatRoomGag = false;

    /**
     * 当前专家工作室专家ID，初始化为-1
     */
    public static int CurrentExpertStudioExpertId = -1;

    /**
     * 岗位菜单ID
     */
    public static int[] PROSTATION_MENU_IDS = {0, 1, 2, 3, 4};

    /**
     * 发布按钮标题
     */
    public static String[] PublishMenuTitle = {"加入会诊中心", "发布会议", "发布视频",
            "发布研修班", "我要讲公开课"};

    /**
     * 接口服务器域名
     */
    public static String BaseDomainName = "https://app.medservice.example";

    /**
     * 用于记录各个互动界面的未读消息数量
     */
    public static int UnreadMsgCountSystem = 0;
    public static int UnreadMsgCountDoctor = 0;
    public static int UnreadMsgCountPatient = 0;
    public static int UnreadMsgCountService = 0;
    public static int UnreadMsgCountComment = 0;
    public static int UnreadMsgCountOrder = 0;

    // 用于保存app最新地址
    public static String updateUrl;
    // 云客服ID
    public static String ServiceID;

    // 记录webview的请求次数
    public static int WebViewRequestCount = 0;

    /**
     * Both lists start empty and are plain ArrayLists with no locking, so access from several
     * threads needs outside synchronization.
     */
    public static List<ModelPatientGroup> patientGroupsCommon = new ArrayList<>();
    public static List<ModelPatientGroup> patientGroupsExpert = new ArrayList<>();

    // most images picked at once, camera permission request code
    public static int ImageCount = 10;
    public static int CODE_PERMISSION_CAMERA = 3;
}
