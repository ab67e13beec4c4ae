/*
 * Stand-in for the umeng share SDK, which no registry serves: the platforms that the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
