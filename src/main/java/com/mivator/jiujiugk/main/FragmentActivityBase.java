package com.mivator.jiujiugk.main;

import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity基类：ActivityBase 的父类，旧版界面由此得到 support 的 Fragment 管理
 */
public abstract class FragmentActivityBase extends FragmentActivity {
}
