// Stand-in written for this project: replaces the Umeng social SDK's WeChat Moments share content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/** Share content for WeChat Moments (the friend circle). */
public class CircleShareContent extends BaseShareContent {
}
