// Stand-in written for this project: replaces the Umeng social SDK's listener interfaces.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/** Callbacks of the social service; all of them are called on the caller's thread. */
public final class SocializeListeners {
    private SocializeListeners() {
    }

    /** Result of a share; status code 200 means the post went out. */
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int statusCode, SocializeEntity entity);
    }

    /** Result of a sign-in; the bundle holds the account entries as strings (e.g. "openid"). */
    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);
    }

    /** Result of a profile look-up; status 200 with the account map, otherwise null. */
    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }
}
