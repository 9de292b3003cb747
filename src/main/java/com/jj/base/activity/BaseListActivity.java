/*
 * List-screen counterpart of the base activity, built on FragmentActivity. It binds a layout,
 * registers with the task manager, themes the screen, wires the title bar and sends JSON web
 * requests whose outcomes reach subclass hooks through the myfunc tag. It also registers itself as
 * click listener for all four title buttons and adds DELETE requests. It parses the response
 * inside the HTTP callback itself. The layout id passed to onCreate doubles as the task-manager
 * key that onDestroy removes.
 */
package com.jj.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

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

public class BaseListActivity extends FragmentActivity implements BaseTitleLisener,View.OnClickListener  {
	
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
	 * Static, so one lazily created DbUtils handle is shared by every BaseListActivity; this is a
	 * separate field from the one in BaseActivity.
	 */
	private static DbUtils db;

	public DbUtils getDb() {
        if (db == null) {
            db = DbUtils.create(getApplicationContext());
        }
        return db;
    }

	/**
	 * setContentView has to come before the theme, title and listener steps, because they look
	 * views up in the loaded layout. setupClickListener needs all four title buttons to be present
	 * in that layout.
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
		titleManager.setupClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the task-manager entry and the broadcast receiver.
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
	
	/**
	 * Looks up the platform list id in the current layout on every call, and returns null if the
	 * layout has no such view.
	 */
	public ListView getListView() {
		return (ListView)findViewById(android.R.id.list);
	}
		
	private void loadBroadcastReceiverBase() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BgChangedAction");
		BaseApplication.getBroadcastManager().registerReceiver(localReceiverBase,
				filter);
	}
	
	private void updateTheme() {
		CThemeManager.refreshBg(findViewById(R.id.layout_content));
		CThemeManager.refreshNavi(findViewById(R.id.layout_titlebar));
	}
	
	/**
	 * The GET URL is the base URL, then url, then "?", then the encoded params; the "?" is added
	 * even for an empty map.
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
	 * As with POST and PUT, the map entries are sent as body parameters, so params must be
	 * non-null.
	 */
	protected void deleteWebServiceJson(String myfunc, String url, Map<String, String> params) {
		String fullUrl = JJConst.getInstance().getBaseUrl();
		fullUrl += url;
		RequestParams rp = new RequestParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			rp.addBodyParameter(entry.getKey(), entry.getValue());
		}
		simpleWebServiceJson(myfunc, HttpRequest.HttpMethod.DELETE, fullUrl, rp);
	}
	
	/**
	 * Creates one HttpUtils per call, with the cache expiry taken from JJConst. An empty myfunc
	 * silences both outcomes, and a null myfunc would throw inside the callback.
	 */
	private void simpleWebServiceJson(final String myfunc,
			HttpRequest.HttpMethod mdType, String fullUrl, RequestParams rp) {
		
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(JJConst.getInstance().httpCache);
		http.send(mdType, fullUrl, rp,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A null body goes to parseFail. Unparsable JSON, or any exception from
				// parseSuccess, is reported through httpFail with the exception text as msg.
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
			
			@Override
			public void onFailure(HttpException error, String msg) {

				if (myfunc.length() > 0) {
					httpFail(myfunc, new HttpException(error),msg);
				}
			}
		});

	}
	
	/**
	 * Empty hook for subclasses to override, chosen by the request's myfunc tag.
	 */
	protected void parseSuccess(String myfunc, JSONObject json)
			throws JSONException, DbException {
		
	}

	protected void parseFail(String myfunc) {

	}

	protected void httpFail(String myfunc, HttpException error, String msg) {
		
	}
	
	/**
	 * By default the back action finishes the activity, and the forward action does nothing until
	 * overridden.
	 */
	public void leftBtnClicked() {
		finish();
	}

	public void rightBtnClicked() {
		
	}

	
	/**
	 * Receives clicks from the four title buttons registered in onCreate. The text and image
	 * variants of each side map to the same handler, and other view ids are ignored.
	 */
	@Override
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
