/*
 * Data manager for poems that only passes the context to DataManagerBase.
 */
package com.jj.ipoem.data;

import android.content.Context;

import com.jj.base.data.DataManagerBase;

public class DataManager_CPoemItem extends DataManagerBase {

	DataManager_CPoemItem(Context appContext) {
		super(appContext);
	}
}
