// Stand-in written for this project: replaces the Umeng social SDK's WeChat callback activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** Target WeChat returns to; this stand-in just opens, shows nothing and stays open. */
public class WXCallbackActivity extends Activity {
}
