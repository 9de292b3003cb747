// Stand-in written for this project: replaces the Umeng social SDK's platform handler base.
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

/** A platform's handler; addToSocialSDK makes the platform available for shares. */
public abstract class UMSsoHandler {

    protected UMSsoHandler(Context context, String appId, String appKey) {
    }

    /** The platform this handler serves. */
    public abstract SHARE_MEDIA getPlatform();

    public void addToSocialSDK() {
        UMServiceFactory.registerPlatform(getPlatform());
    }
}
