// Stand-in written for this project: replaces the Umeng social SDK's QQ / QZone share content.
package com.umeng.socialize.media;

/** Share content for QQ (the app also uses it for QZone). */
public class QQShareContent extends BaseShareContent {
}
