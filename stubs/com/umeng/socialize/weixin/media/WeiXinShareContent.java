// Stand-in written for this project: replaces the Umeng social SDK's WeChat share content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/** Share content for a WeChat chat. */
public class WeiXinShareContent extends BaseShareContent {
}
