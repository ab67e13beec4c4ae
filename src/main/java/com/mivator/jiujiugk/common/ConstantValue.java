package com.mivator.jiujiugk.common;

import com.mivator.jiujiugk.R;

/**
 * 常量
 */
public interface ConstantValue {

    /**
     * 职业站菜单的图标与标题，与 CommonField.PROSTATION_MENU_IDS 按下标一一对应（下标 i 即菜单 id i）
     */
    int[] PROSTATION_MENU_IMGS = {R.mipmap.ic_pro_med_tool, R.mipmap.ic_pro_joint,
            R.mipmap.ic_pro_follow_up, R.mipmap.ic_pro_class, R.mipmap.ic_pro_video};
    String[] PROSTATION_MENU_TITLES = {"医学工具", "关节登记", "随访", "公开课", "视频"};
}
