/*
 * Stand-in for the android-plist-parser library, written for this project from its callers:
 * one value of a property list.
 */
package com.longevitysoft.android.xml.plist.domain;

import java.io.Serializable;

public abstract class PListObject implements Serializable {

    private static final long serialVersionUID = 1L;
}
