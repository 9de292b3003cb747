/*
 * Stand-in for the android-plist-parser library, written for this project from its callers:
 * a <dict> of keys and values.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {

    private static final long serialVersionUID = 1L;

    private final Map<String, PListObject> configMap = new LinkedHashMap<String, PListObject>();

    public void putConfig(String key, PListObject value) {
        configMap.put(key, value);
    }

    /** The text value under key, or null when the key is missing. */
    public PListString getConfiguration(String key) {
        return (PListString) configMap.get(key);
    }

    /** The text under key, or defaultValue when the key is missing. */
    public String getConfigurationString(String key, String defaultValue) {
        PListString value = getConfiguration(key);
        return value == null ? defaultValue : value.getValue();
    }
}
