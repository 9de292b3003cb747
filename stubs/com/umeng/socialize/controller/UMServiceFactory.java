// Stand-in written for this project: replaces the Umeng social SDK's service factory.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Hands out one service per descriptor and keeps the state the services share: the registered
 * platforms and the platform accounts sign-ins answer with. Nothing goes to the network.
 */
public final class UMServiceFactory {
    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();
    private static final Set<SHARE_MEDIA> platforms = EnumSet.noneOf(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, Map<String, Object>> accounts =
            new EnumMap<SHARE_MEDIA, Map<String, Object>>(SHARE_MEDIA.class);

    private UMServiceFactory() {
    }

    /** The service for this descriptor; the same one on every call. */
    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            service = new UMSocialService(descriptor);
            services.put(descriptor, service);
        }
        return service;
    }

    /** Makes the platform available for shares (called by the handlers' addToSocialSDK). */
    public static synchronized void registerPlatform(SHARE_MEDIA platform) {
        platforms.add(platform);
    }

    public static synchronized boolean isPlatformRegistered(SHARE_MEDIA platform) {
        return platforms.contains(platform);
    }

    /** Sets the account a sign-in on this platform answers with; null removes it. */
    public static synchronized void setPlatformAccount(SHARE_MEDIA platform, Map<String, Object> account) {
        if (account == null) {
            accounts.remove(platform);
        } else {
            accounts.put(platform, new LinkedHashMap<String, Object>(account));
        }
    }

    /** A copy of the account set for this platform, or null. */
    public static synchronized Map<String, Object> getPlatformAccount(SHARE_MEDIA platform) {
        Map<String, Object> account = accounts.get(platform);
        return account == null ? null : new LinkedHashMap<String, Object>(account);
    }

    /** For tests: forgets platforms and accounts, and clears every service's content, media and posts. */
    public static synchronized void reset() {
        platforms.clear();
        accounts.clear();
        for (UMSocialService service : services.values()) {
            service.clear();
        }
    }
}
