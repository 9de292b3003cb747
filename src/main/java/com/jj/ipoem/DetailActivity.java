/*
 * Shows one poem's detail screen with its comments, lets a logged-in user post comments, and gives
 * the demo_admin account a delete action. onCreate resolves the poem from the intent, first as a
 * serialized item and otherwise by id through the local database, then builds the send bar, list
 * adapter and title bar and requests the detail from the web service. Each request carries a tag
 * string, and parseSuccess, parseFail and httpFail branch on that tag to update the shared lists,
 * the adapter or show a toast. A local broadcast on login success re-runs updateSendBar so the
 * comment box becomes editable.
 */
package com.jj.ipoem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jj.base.activity.BaseListActivity;
import com.jj.base.common.BaseApplication;
import com.jj.base.common.CThemeManager;
import com.jj.base.common.ShareManager;
import com.jj.ipoem.data.CComment;
import com.jj.ipoem.data.CMessage;
import com.jj.ipoem.data.CPoemItem;
import com.jj.ipoem.data.CUser;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseListActivity implements View.OnClickListener,ISimpleDialogListener {

	/**
	 * Replaced with the server's version when the detail reply holds at least one poem.
	 */
	public CPoemItem poemItem = null;

	/**
	 * The three notification lists stay null until the first successful detail reply fills them.
	 */
	public List<CMessage> goodArray = null;
	public List<CMessage> badArray = null;
	public List<CMessage> shareArray = null;
	public List<CComment> commentArray = new ArrayList<CComment>();
	
	private DetailAdapter adapter;

	private LocalReceiver localReceiver = new LocalReceiver();

	/**
	 * Copy of the text sent with the last comment request, read back when its success reply
	 * arrives.
	 */
	private String commentToSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_detail);

		poemItem = (CPoemItem) getIntent().getSerializableExtra("poemitem");

		// Fallback: find the poem by id in the local table; if no row matches, a CPoemItem
		// carrying only the id is made so the detail request can still be sent. If the query
		// throws, poemItem keeps its null value.
		if (poemItem == null) {
			String poemid = (String) getIntent().getSerializableExtra("poemid");
			try {
				CPoemItem item = this.getDb().findFirst(
						Selector.from(CPoemItem.class).where(
								WhereBuilder.b("strPoemId", "=", poemid)));
				poemItem = (item == null) ? (new CPoemItem(poemid)) : item;

			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		loadSendBar();

		updateSendBar();

		// The adapter is created before getPoemDetail, so the reply's notifyDataSetChanged has an
		// adapter to refresh.
		loadListView();

		getPoemDetail();

		// Runs after poemItem is resolved because it reads the poem title.
		loadTitleManager();
		
		loadBroadcastReceiver();
	}

	private void loadSendBar() {
		EditText input = (EditText) findViewById(R.id.input_sms);
		input.setOnClickListener(this);

		Button send = (Button) findViewById(R.id.send_sms);
		send.setOnClickListener(this);

	}

	/**
	 * Without login the box can't take focus, so a tap only reaches onClick, which opens
	 * LoginActivity instead of the keyboard.
	 */
	private void updateSendBar() {
		EditText input = (EditText) findViewById(R.id.input_sms);
		input.setFocusableInTouchMode(CUser.getInstance().isLogIn());
		input.setFocusable(CUser.getInstance().isLogIn());
	}

	private void loadListView() {
		adapter = new DetailAdapter(this);
		adapter.notifyDataSetChanged();
		getListView().setAdapter(adapter);
	}

	private void loadTitleManager() {
		titleManager.setTitle(poemItem.getStrTitle());
		// The forward view is first set to the settings icon but hidden; for demo_admin it is then
		// shown with the delete text instead.
		titleManager.showForwardView(
				CThemeManager.getIcon("setting.png"), false);
		titleManager.showBackwardView(CThemeManager.backImg, true);
		
		// only the admin account gets the delete button
		if(CUser.getInstance().un.equals("demo_admin"))
		{
			titleManager.showForwardView(R.string.detail_delete, true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in loadBroadcastReceiver so the receiver does not outlive the
		// activity.
		BaseApplication.getBroadcastManager().unregisterReceiver(localReceiver);
	}

	private void loadBroadcastReceiver() {
		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(JJConst.getInstance().broadcastLoginSuccessAction);

		BaseApplication.getBroadcastManager().registerReceiver(localReceiver,
				intentFilter);
	}

	private void getPoemDetail() {
		Map<String, String> query = new HashMap<String, String>();
		query.put("poemid", poemItem.getStrPoemId());

		// The tag "tag_poemdetail" routes the reply to the detail branch of parseSuccess.
		super.getWebServiceJson("tag_poemdetail", "poemdetail", query);
	}

	public void putAttitude(String poemId, String type) {
		Map<String, String> query = new HashMap<String, String>();
		query.put("type", type);
		query.put("poemid", poemId);

		// parseSuccess and parseFail have no branch for "tag_post_good_bad", so a reply changes
		// nothing here; a network failure shows the generic toast from httpFail.
		super.putWebServiceJson("tag_post_good_bad", "poems", query);
	}
	
	private void deletePoem(){
		
		Map<String, String> query = new HashMap<String, String>();
		query.put("un", CUser.getInstance().un);
		query.put("uk", CUser.getInstance().uk);
		query.put("poemid", poemItem.getStrPoemId());

		super.deleteWebServiceJson("tag_delete_poem", "poems", query);
	}

	@Override
	protected void parseSuccess(String tag, JSONObject jsonObject)
			throws JSONException, DbException {

		// optBoolean yields false when "Error" is absent, so such a reply is handled as a success.
		boolean error = jsonObject.optBoolean("Error");
		if (!error) {

			if (tag.equals("tag_delete_poem")) {
				
				Toast.makeText(this, R.string.detail_delete_success, Toast.LENGTH_LONG).show();
				
			} else if (tag.equals("tag_poemdetail")) {
				
				JSONArray poemsArrays = jsonObject.optJSONArray("Poems");
				// Only the first poem in the array is used; an empty array leaves the current item
				// in place.
				if (poemsArrays.length() > 0) {
					this.poemItem = new CPoemItem((JSONObject) poemsArrays.get(0));
				}

				JSONArray commentsArrays = jsonObject.optJSONArray("Comments");
				ArrayList<CComment> commentList = new ArrayList<CComment>();
				for (int i = 0; i < commentsArrays.length(); i++) {
					JSONObject obj = (JSONObject) commentsArrays.get(i);

					CComment comment = new CComment(obj);

					commentList.add(comment);
				}
				// The whole list is replaced, including any comments added locally by earlier
				// post_comment replies.
				commentArray = commentList;


				JSONArray notifyArrays = jsonObject.optJSONArray("Notifys");
				ArrayList<CMessage> notifyListGood = new ArrayList<CMessage>();
				ArrayList<CMessage> notifyListBad = new ArrayList<CMessage>();
				ArrayList<CMessage> notifyListShare = new ArrayList<CMessage>();

				for (int i = 0; i < notifyArrays.length(); i++) {
					JSONObject obj = (JSONObject) notifyArrays.get(i);

					CMessage messageItem = new CMessage(obj);

					// Notifications of any other type are not kept in any list.
					if (messageItem.strMessageType.equals("goodcount")) {
						notifyListGood.add(messageItem);
					} else if (messageItem.strMessageType.equals("badcount")) {
						notifyListBad.add(messageItem);
					} else if (messageItem.strMessageType.equals("sharecount")) {
						notifyListShare.add(messageItem);
					}
				}
				
				goodArray = notifyListGood;
				badArray = notifyListBad;
				shareArray = notifyListShare;

				adapter.notifyDataSetChanged();
			}
			else if(tag.equals("post_comment"))
			{
				// Seconds rather than milliseconds, cast to int: 1700000000123 ms becomes
				// 1700000000.
				long curTime = System.currentTimeMillis()/1000;
				
				EditText input = (EditText) findViewById(R.id.input_sms);
				
				String commentid = jsonObject.getString("commentid");
				CComment comment = new CComment(commentid);
				
				comment.updateat = (int)curTime;
				comment.createat = (int)curTime;
				comment.author = CUser.getInstance().un;
				// The text that was sent, not what the input holds now.
				comment.content = commentToSend;
				comment.poemid = poemItem.getStrPoemId();
				comment.headurl = CUser.getInstance().headurl;
				comment.nickname = CUser.getInstance().nickname;
				// New comments go at the top of the list; the detail reply replaces the whole list.
				commentArray.add(0,comment);
				adapter.notifyDataSetChanged();
				
				// The box is cleared only here, so a failed send keeps the typed text.
				input.setText("");
				
				Toast.makeText(this, R.string.comment_success,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void parseFail(String tag) {
		// A failed detail request shows no message; only delete and comment failures do.
		if (tag.equals("tag_delete_poem")) {

			Toast.makeText(this, R.string.detail_delete_fail, Toast.LENGTH_LONG).show();

		} else if (tag.equals("post_comment")) {
			Toast.makeText(this, R.string.comment_fail, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void httpFail(String tag, HttpException exception, String e) {
		// Delete failures get their own message; every other tag gets the generic network failure
		// toast.
		if (tag.equals("tag_delete_poem")) {

			Toast.makeText(this, R.string.detail_delete_fail, Toast.LENGTH_LONG).show();

		} else {
			Toast.makeText(this, R.string.text_network_fail, Toast.LENGTH_LONG)
					.show();
		}
	}

	public void loadShareView(View shotView, Integer position) {
		ShareManager.getInstance().loadShareView(this, shotView, position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_backward:
		case R.id.imagebutton_backward:
		case R.id.button_forward:
		case R.id.imagebutton_forward:
			super.onClick(v);
			break;
		case R.id.input_sms:
			if (!CUser.getInstance().isLogIn()) {
				Intent it = new Intent(this, LoginActivity.class);
				startActivity(it);
			}

			break;
		case R.id.send_sms:
			// The break inside the block stops here, so no comment is sent while logged out.
			if (!CUser.getInstance().isLogIn()) {
				Intent it = new Intent(this, LoginActivity.class);
				startActivity(it);
				break;
			}

			EditText input = (EditText) findViewById(R.id.input_sms);
			// The keyboard is hidden before the empty check, so it closes even when nothing is
			// sent.
			input.clearFocus();
			
	        InputMethodManager imm = (InputMethodManager)    
	                        getSystemService(Context.INPUT_METHOD_SERVICE);    
	        imm.hideSoftInputFromWindow(input.getWindowToken(), 0); 
			
			// Only a zero length is rejected; text of spaces alone is still sent.
			if (input.getText().toString().length() == 0) {
				Toast.makeText(this, R.string.comment_empty, Toast.LENGTH_LONG)
						.show();
				break;
			}

			Map<String, String> query = new HashMap<String, String>();
			query.put("uk", CUser.getInstance().uk);
			query.put("author", CUser.getInstance().un);
			query.put("poemid", poemItem.getStrPoemId());
			// Stored before posting so parseSuccess shows the text that was sent even if the box
			// is edited meanwhile.
			commentToSend = input.getText().toString();
			query.put("content", commentToSend);
			super.postWebServiceJson("post_comment", "comments", query);
			
			break;
		default:
			break;
		}
	}

	private void onDelete()
	{
		// Switches the theme before the confirmation dialog is built.
		setTheme(R.style.DefaultLightTheme);
		
		FragmentManager maneger = getSupportFragmentManager();
		SimpleDialogFragment.createBuilder(this, maneger,this)
			.setTitle("")
			.setMessage(R.string.detail_delete_tip)
			.setPositiveButtonText(R.string.text_confirm)
			.setRequestCode(42)
			.setNegativeButtonText(R.string.text_cancle)
			.setTag("custom-tag")
			.show();
	}
	
	@Override
	public void rightBtnClicked() {
		
		onDelete();
	}
	
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		
		// requestCode is not checked, so a positive click in any dialog with this listener starts
		// the delete.
		deletePoem();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}
	
	/**
	 * Registered only for the login-success action, and onReceive checks that action again before
	 * refreshing the send bar.
	 */
	public class LocalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(JJConst.getInstance().broadcastLoginSuccessAction)) {
				
				updateSendBar();

			} 
		}

	}
}
