// Stand-in written for this project: replaces the Umeng social SDK's share and sign-in service.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps the share text and media, and records posts instead of sending them. Shares succeed
 * (status 200) only on platforms registered through a handler's addToSocialSDK; sign-ins answer
 * with the account set through UMServiceFactory.setPlatformAccount. Listeners are called
 * synchronously on the caller's thread.
 */
public class UMSocialService {
    public static final int STATUS_OK = 200;
    public static final int STATUS_FAILED = 40000;

    /** One recorded share: the platform and the media set on the service at that moment. */
    public static final class Post {
        private final SHARE_MEDIA platform;
        private final UMediaObject media;

        Post(SHARE_MEDIA platform, UMediaObject media) {
            this.platform = platform;
            this.media = media;
        }

        public SHARE_MEDIA getPlatform() {
            return platform;
        }

        public UMediaObject getMedia() {
            return media;
        }
    }

    private final SocializeEntity entity;
    private final List<Post> posts = new ArrayList<Post>();
    private String shareContent;
    private UMediaObject shareMedia;

    /**
     * The descriptor is ignored, so every service from this stub reads the same static platform
     * accounts and registrations, while the Umeng SDK keys each service's entity by its
     * descriptor.
     */
    UMSocialService(String descriptor) {
        entity = new SocializeEntity();
    }

    public synchronized void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public synchronized String getShareContent() {
        return shareContent;
    }

    public synchronized void setShareMedia(UMediaObject shareMedia) {
        this.shareMedia = shareMedia;
    }

    public synchronized UMediaObject getShareMedia() {
        return shareMedia;
    }

    /** The posts made so far, oldest first. */
    public synchronized List<Post> getPosts() {
        return Collections.unmodifiableList(new ArrayList<Post>(posts));
    }

    public void directShare(Activity activity, SHARE_MEDIA platform,
                            SocializeListeners.SnsPostListener listener) {
        share(platform, listener);
    }

    public void postShare(Context context, SHARE_MEDIA platform,
                          SocializeListeners.SnsPostListener listener) {
        share(platform, listener);
    }

    /**
     * This stub never calls onCancel and answers at once from the stored account, while the Umeng
     * SDK opens the platform's sign-in and reports onCancel when the user backs out.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform,
                              SocializeListeners.UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        Map<String, Object> account = UMServiceFactory.getPlatformAccount(platform);
        if (account == null) {
            listener.onError(new SocializeException("no account set for " + platform), platform);
            return;
        }
        Bundle value = new Bundle();
        for (Map.Entry<String, Object> entry : account.entrySet()) {
            Object v = entry.getValue();
            value.putString(entry.getKey(), v == null ? null : v.toString());
        }
        listener.onComplete(value, platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform,
                                SocializeListeners.UMDataListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart();
        Map<String, Object> account = UMServiceFactory.getPlatformAccount(platform);
        if (account == null) {
            listener.onComplete(STATUS_FAILED, null);
        } else {
            listener.onComplete(STATUS_OK, account);
        }
    }

    synchronized void clear() {
        posts.clear();
        shareContent = null;
        shareMedia = null;
    }

    private void share(SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        int status = STATUS_FAILED;
        if (UMServiceFactory.isPlatformRegistered(platform)) {
            synchronized (this) {
                posts.add(new Post(platform, shareMedia));
            }
            status = STATUS_OK;
        }
        if (listener != null) {
            listener.onComplete(platform, status, entity);
        }
    }
}
