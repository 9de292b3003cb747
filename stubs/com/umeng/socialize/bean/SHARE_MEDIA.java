// Stand-in written for this project: replaces the Umeng social SDK's platform enum.
package com.umeng.socialize.bean;

/** The platforms a share or a sign-in can go to. */
public enum SHARE_MEDIA {
    /**
     * Only four of the Umeng enum's platforms.
     */
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
