/*
 * Base activity that binds a layout, registers itself with the task manager, applies the theme,
 * wires the title bar and sends JSON web requests whose results come back through overridable
 * hooks. Subclasses call onCreate(Bundle, int) with their layout id, and that id is also the
 * task-manager key removed again in onDestroy. Each request carries a myfunc tag that is passed
 * unchanged to parseSuccess, parseFail or httpFail, so one subclass can tell its requests apart. A
 * local "BgChangedAction" broadcast makes the receiver re-run updateTheme while the activity is
 * alive.
 */
package com.jj.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jj.base.common.ActivityTaskManager;
import com.jj.base.common.BaseApplication;
import com.jj.base.common.CThemeManager;
import com.jj.base.common.Util;
import com.jj.ipoem.JJConst;
import com.jj.ipoem.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements BaseTitleLisener{

	/**
	 * Re-applies the theme when the background-change action is broadcast locally; it is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	public class LocalReceiverBase extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("BgChangedAction")) {
				updateTheme();
			}
		}
	}

	public int activityId;
	private LocalReceiverBase localReceiverBase = new LocalReceiverBase();
	public BaseTitleManager titleManager;
	/**
	 * Static, so one DbUtils handle is shared by every BaseActivity instance and outlives any
	 * single activity, which is why it is built from the application context.
	 */
	private static DbUtils db;

	/**
	 * Creates the shared handle lazily on the first call; later calls return the same object.
	 */
	public DbUtils getDb() {
        if (db == null) {
            db = DbUtils.create(getApplicationContext());
        }
        return db;
    }

	/**
	 * setContentView has to come before updateTheme and setupViews, because both look views up in
	 * the loaded layout and would get null views otherwise.
	 */
	protected void onCreate(Bundle savedInstanceState, int aId) {
		this.activityId = aId;
		ActivityTaskManager.getInstance().putActivity(aId, this);
		super.onCreate(savedInstanceState);
		super.setContentView(aId);
		loadBroadcastReceiverBase();
		updateTheme();
		titleManager = new BaseTitleManager(this);
		titleManager.setupViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the task-manager entry and the local broadcast receiver registered in onCreate.
		ActivityTaskManager.getInstance().simpleRemoveActivity(activityId);
		BaseApplication.getBroadcastManager().unregisterReceiver(localReceiverBase);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void loadBroadcastReceiverBase() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BgChangedAction");
		BaseApplication.getBroadcastManager().registerReceiver(localReceiverBase,
				filter);
	}
	
	protected void updateTheme() {
		CThemeManager.refreshBg(findViewById(R.id.layout_content));
		CThemeManager.refreshNavi(findViewById(R.id.layout_titlebar));
	}
	
	/**
	 * The URL is the base URL, then url, then "?", then the encoded params; the "?" is appended
	 * even when params is empty.
	 */
	protected void getWebServiceJson(String myfunc, String url, Map<String, String> params) {
		String fullUrl = JJConst.getInstance().getBaseUrl();
		fullUrl += url;
		fullUrl += "?";
		fullUrl += Util.urlEncodeUTF8(params);
		getWebServiceJson(myfunc, fullUrl);
	}
	protected void getWebServiceJson(String myfunc, String fullUrl) {
		simpleWebServiceJson(myfunc, HttpRequest.HttpMethod.GET, fullUrl,
				null);
	}
	
	/**
	 * Each map entry is sent as a body parameter, so params must not be null; an empty map sends
	 * no body fields.
	 */
	protected void postWebServiceJson(String myfunc, String url, Map<String, String> params) {
		String fullUrl = JJConst.getInstance().getBaseUrl();
		fullUrl += url;
		RequestParams rp = new RequestParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			rp.addBodyParameter(entry.getKey(), entry.getValue());
		}
		simpleWebServiceJson(myfunc, HttpRequest.HttpMethod.POST, fullUrl, rp);
	}

	protected void putWebServiceJson(String myfunc, String url, Map<String, String> params) {
		String fullUrl = JJConst.getInstance().getBaseUrl();
		fullUrl += url;
		RequestParams rp = new RequestParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			rp.addBodyParameter(entry.getKey(), entry.getValue());
		}
		simpleWebServiceJson(myfunc, HttpRequest.HttpMethod.PUT, fullUrl, rp);
	}
		
	/**
	 * A new HttpUtils is created per request, using the cache expiry from JJConst. An empty myfunc
	 * means no callback is wanted, so a failure is dropped here and a success is dropped in
	 * onWebServiceSuccess. myfunc must be non-null because length() is called on it.
	 */
	private void simpleWebServiceJson(final String myfunc,
			HttpRequest.HttpMethod mdType, String fullUrl, RequestParams rp) {
		
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(JJConst.getInstance().httpCache);
		http.send(mdType, fullUrl, rp,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				onWebServiceSuccess(responseInfo,myfunc);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if (myfunc.length() > 0) {
					httpFail(myfunc, new HttpException(error),msg);
				}
			}
		});

	}
	
	/**
	 * A null body goes to parseFail. A body that is not a JSON object, or any exception thrown by
	 * parseSuccess itself, is reported through httpFail with the exception text as msg.
	 */
	protected void onWebServiceSuccess(ResponseInfo<String> responseInfo, final String myfunc) {
		
		if (myfunc.length() > 0) {
			try {
				String result = responseInfo.result;
				if (result != null) {
					JSONObject json = new JSONObject(result);
					parseSuccess(myfunc, json);
				} else {
					parseFail(myfunc);
				}
			} catch (Exception e) {
				httpFail(myfunc, new HttpException(e), e.toString());
			}
		}
	}
	
	/**
	 * Empty hook for subclasses to override; the myfunc tag tells it which request answered.
	 */
	protected void parseSuccess(String myfunc, JSONObject json)
			throws JSONException, DbException {
		
	}

	protected void parseFail(String myfunc) {

	}

	protected void httpFail(String myfunc, HttpException error, String msg) {
		
	}
	
	/**
	 * By default the back action closes the activity, and the forward action does nothing until
	 * overridden.
	 */
	public void leftBtnClicked() {
		finish();
	}

	public void rightBtnClicked() {
		
	}

	/**
	 * The text and image variants of each side share one handler, so either button style triggers
	 * the same action.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_backward:
		case R.id.imagebutton_backward:
			leftBtnClicked();
			break;
		case R.id.button_forward:
		case R.id.imagebutton_forward:
			rightBtnClicked();
			break;
		}
    }
}
