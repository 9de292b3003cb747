/*
 * Shows the user's messages from a local cache, then asks the web service for newer ones. onCreate
 * reads the stored "messageUpTo" cutoff, binds dataArray to a MessageAdapter, fills it from the
 * database, sends the "tag_message" request and sets up the title bar. A successful reply stores
 * the "Notifys" and "Comments" entries, reloads the list, saves the reply's "nowTime" as the next
 * cutoff and sends a broadcast. originMessageUpTo keeps its onCreate value, so rows newer than the
 * cutoff seen on opening stay bold.
 */
package com.jj.ipoem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jj.base.activity.BaseListActivity;
import com.jj.base.common.BaseApplication;
import com.jj.base.common.CThemeManager;
import com.jj.ipoem.data.CMessage;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseListActivity{
	
	private MessageAdapter adapter;
	
	/**
	 * The adapter keeps this same list, so clearing and refilling it changes the rows on screen.
	 */
	public List<CMessage> dataArray = new ArrayList<CMessage>();
	
	public Integer originMessageUpTo = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_message);
		
		String messageUpTo = getBaseContext().getSharedPreferences("message", getBaseContext().MODE_PRIVATE).getString("messageUpTo", "");
		// An empty preference leaves the cutoff at 0. A stored value must parse as an integer;
		// "1500" makes messages updated after 1500 show bold.
		if(messageUpTo.length() > 0)
			originMessageUpTo = Integer.valueOf(messageUpTo);
		
		// The adapter must exist before loadMessageListFromDb, which calls notifyDataSetChanged on
		// it.
		loadListView();
		loadMessageListFromDb();
		getMessageList();
		loadTitleManager();
	}
	
	private void loadListView(){
		adapter = new MessageAdapter(MessageActivity.this, R.layout.message_item_cell, dataArray);
		adapter.notifyDataSetChanged();
		
		this.getListView().setAdapter(adapter);
	}
	
	private void loadTitleManager(){
		titleManager.setTitle(R.string.setting_mymessage);
		
		titleManager.showForwardView(null, false);
		titleManager.showBackwardView(CThemeManager.backImg, true);
	}
	
	private void loadMessageListFromDb(){
		try {
			List<CMessage> dataArrayDb = this.getDb().findAll(Selector.from(CMessage.class).orderBy("strUpdateat", true));
			
			dataArray.clear();
			if(dataArrayDb != null)
				dataArray.addAll(dataArrayDb);
			adapter.notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	private void getMessageList(){
		super.getWebServiceJson("tag_message", JJConst.getInstance().getMessageUrl(this.originMessageUpTo));
	}

	@Override
	protected void parseSuccess(String tag, JSONObject jsonObject)
			throws JSONException, DbException {
		if(tag == "tag_message"){
			// optBoolean gives false when "Error" is absent, so such a reply is handled as a
			// success.
			boolean error = jsonObject.optBoolean("Error");
			
			if(!error){
				List<CMessage> messageList = new ArrayList<CMessage>();
				
				JSONArray notifyArrays = jsonObject.optJSONArray("Notifys");
				for(int i = 0; i < notifyArrays.length(); i++){
					JSONObject obj = (JSONObject)notifyArrays.get(i);
					CMessage message = new CMessage(obj);
					messageList.add(message);
				}
				
				JSONArray commentsArrays = jsonObject.optJSONArray("Comments");
				for(int i = 0; i < commentsArrays.length(); i++){
					JSONObject obj = (JSONObject)commentsArrays.get(i);
					CMessage message = new CMessage(obj);
					messageList.add(message);
				}
				
				// Saving before rereading makes the list come back in the database's strUpdateat
				// order rather than reply order. If "nowTime" is missing, getString throws after
				// this save, so the cutoff and broadcast are left unchanged.
				this.getDb().saveOrUpdateAll(messageList);
				this.loadMessageListFromDb();
				
				String nowTime = jsonObject.getString("nowTime");
				SharedPreferences.Editor mSharePrefs = BaseApplication.getContext().getSharedPreferences("message", BaseApplication.getContext().MODE_PRIVATE).edit();
				mSharePrefs.putString("messageUpTo", nowTime);
				mSharePrefs.commit();

		        Intent intent = new Intent();
		        intent.setAction(JJConst.getInstance().broadcastMessageActionLoad);
		        BaseApplication.getBroadcastManager().sendBroadcast(intent);
			}
		}
	}

	@Override
	protected void parseFail(String tag) {
		// On failure only the cached rows remain, and the stored cutoff is unchanged, so the next
		// request starts from the same point.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void httpFail(String tag, HttpException exception, String e) {
		adapter.notifyDataSetChanged();
	}
}
