/*
 * Stand-in for the android-plist-parser library, written for this project from its callers:
 * an <array> of values.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;
import java.util.List;

public class Array extends PListObject {

    private static final long serialVersionUID = 1L;

    private final List<PListObject> value = new ArrayList<PListObject>();

    public List<PListObject> getValue() {
        return value;
    }
}
