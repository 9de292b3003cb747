// Stand-in written for this project: replaces the Umeng social SDK's platform handler base.
package com.umeng.socialize.sso;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

/** Holds a platform's app credentials; addToSocialSDK makes the platform available for shares. */
public abstract class UMSsoHandler {
    private final Context context;
    private final String appId;
    private final String appKey;

    protected UMSsoHandler(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    /** The platform this handler serves. */
    public abstract SHARE_MEDIA getPlatform();

    public void addToSocialSDK() {
        UMServiceFactory.registerPlatform(getPlatform());
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
