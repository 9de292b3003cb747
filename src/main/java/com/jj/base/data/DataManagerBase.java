/*
 * Holds the application context and creates an xUtils DbUtils database handle from it at
 * construction, which subclasses or callers read through getDb.
 */
package com.jj.base.data;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

public class DataManagerBase {

	private Context mContext = null;
	private DbUtils db = null;

	public DataManagerBase(Context appContext) {
		super();
		this.mContext = appContext;
		this.setDb(DbUtils.create(mContext));
	}

	public DbUtils getDb() {
		return this.db;
	}

	public void setDb(DbUtils db) {
		this.db = db;
	}

}
