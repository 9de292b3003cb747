/*
 * Stand-in for the android-plist-parser library, written for this project from its callers:
 * a text value (<string>, and the other scalar elements as their text).
 */
package com.longevitysoft.android.xml.plist.domain;

public class PListString extends PListObject {

    private static final long serialVersionUID = 1L;

    private final String value;

    public PListString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
