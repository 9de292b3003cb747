/*
 * Lists poems from the server in one activity that serves several feeds. The launch extras pick a
 * JJPoemType, which sets the title bar and the type and page size of the single poems request.
 * Replies arrive in parseSuccess by tag. A poems reply replaces the whole list and is saved to the
 * database. A message-count reply sets badage, which onResume requests only on the main feed while
 * logged in, and which rightBtnClicked passes to the settings screen. loadPoemType must run before
 * the title and the request, since both read poemType and un.
 */
package com.jj.ipoem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jj.base.activity.BaseListActivity;
import com.jj.base.common.CThemeManager;
import com.jj.base.common.ShareManager;
import com.jj.ipoem.data.CPoemItem;
import com.jj.ipoem.data.CUser;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start screen: the poem feed, or with the extras un / nick / type one of the other lists
 * (an author's poems, my poems, my shares, the most praised, panned or shared).
 */
public class MainActivity extends BaseListActivity {

	/**
	 * Stays EMain when the intent has no type and no un, as on launch.
	 */
	private JJPoemType poemType = JJPoemType.EMain;
	private String un;
	private String nick;

	private PoemListAdapter adapter;
	private List<CPoemItem> poemList = new ArrayList<CPoemItem>();

	/**
	 * Messages newer than the saved watermark; handed to the settings screen.
	 */
	private int badage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_main);

		loadPoemType();
		ShareManager.getInstance().initSocialSDK(this);

		loadTitleManager();
		// Must come before getPoems, because parseSuccess notifies the adapter created here.
		loadListView();
		getPoems();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logging out clears the count; on any list other than the main feed the last count is
		// kept.
		if (!CUser.getInstance().isLogIn()) {
			badage = 0;
		} else if (poemType == JJPoemType.EMain) {
			String messageUpTo = getSharedPreferences("message", MODE_PRIVATE).getString("messageUpTo", "");
			// An empty saved watermark asks from 0, and the reply lands in parseSuccess under
			// tag_message_count.
			super.getWebServiceJson("tag_message_count", JJConst.getInstance().getMessageUrl(
					messageUpTo.length() > 0 ? Integer.valueOf(messageUpTo) : 0));
		}
	}

	private void loadPoemType() {
		un = getIntent().getStringExtra("un");
		nick = getIntent().getStringExtra("nick");
		String type = getIntent().getStringExtra("type");

		if ("hispoem".equals(type)) {
			poemType = JJPoemType.EPoemUn;
		} else if ("myshare".equals(type)) {
			poemType = JJPoemType.EPoemMyShare;
		} else if ("mostgood".equals(type)) {
			poemType = JJPoemType.EPoemGoodMost;
		} else if ("mostbad".equals(type)) {
			poemType = JJPoemType.EPomeBadMost;
		} else if ("mostshare".equals(type)) {
			poemType = JJPoemType.EPoemShareMost;
		} else if (un != null) {
			poemType = JJPoemType.EPoemMy;
		}
		// For the typed lists an absent un falls back to the current user's, so type mostgood with
		// no un sends CUser's un.
		if (un == null) {
			un = CUser.getInstance().un;
		}
	}

	private void loadTitleManager() {
		if (poemType == JJPoemType.EMain) {
			titleManager.setTitle(R.string.app_name);
			titleManager.showForwardView(CThemeManager.getIcon("setting.png"), true);
			return;
		}

		titleManager.showBackwardView(CThemeManager.backImg, true);
		switch (poemType) {
		case EPoemUn:
			// A missing nick, or the text "null", shows the un instead.
			titleManager.setTitle(nick == null || nick.equals("null") ? un : nick);
			break;
		case EPoemMy:
			titleManager.setTitle(R.string.setting_mypoem);
			break;
		case EPoemMyShare:
			titleManager.setTitle(R.string.setting_myshare);
			break;
		case EPoemGoodMost:
			titleManager.setTitle(R.string.setting_mostgood);
			break;
		case EPomeBadMost:
			titleManager.setTitle(R.string.setting_mostbad);
			break;
		// Only EPoemShareMost reaches here, as EMain returned above.
		default:
			titleManager.setTitle(R.string.setting_mostshare);
			break;
		}
	}

	private void loadListView() {
		adapter = new PoemListAdapter(this, R.layout.poem_item_cell, poemList);
		getListView().setAdapter(adapter);
	}

	private void getPoems() {
		String type = "main";
		String pageSize = JJConst.getInstance().pageSize;
		// For example, EPoemMyShare sends type myshare with maxPageSize, and the three hot lists
		// use hotPageSize. The main feed, the author's list and the user's own list keep pageSize.
		switch (poemType) {
		case EPoemUn:
			type = "hispoem";
			break;
		case EPoemMy:
			type = "mypoem";
			break;
		case EPoemMyShare:
			type = "myshare";
			pageSize = JJConst.getInstance().maxPageSize;
			break;
		case EPoemGoodMost:
			type = "mostgood";
			pageSize = JJConst.getInstance().hotPageSize;
			break;
		case EPomeBadMost:
			type = "mostbad";
			pageSize = JJConst.getInstance().hotPageSize;
			break;
		case EPoemShareMost:
			type = "mostshare";
			pageSize = JJConst.getInstance().hotPageSize;
			break;
		default:
			break;
		}

		Map<String, String> query = new HashMap<String, String>();
		query.put("type", type);
		query.put("un", un);
		query.put("pagesize", pageSize);
		super.getWebServiceJson("tag_poems", "poems", query);
	}

	public void putAttitude(String poemId, String type) {
		Map<String, String> query = new HashMap<String, String>();
		query.put("type", type);
		query.put("poemid", poemId);

		// parseSuccess has no branch for this tag, so a reply only goes through its Error check.
		super.putWebServiceJson("tag_post_good_bad", "poems", query);
	}

	public void loadShareView(View shotView, Integer position) {
		ShareManager.getInstance().loadShareView(this, shotView, position);
	}

	public void poemItemClicked(CPoemItem item) {
		Intent it = new Intent(this, DetailActivity.class);
		it.putExtra("poemitem", item);
		startActivity(it);
	}

	@Override
	public void rightBtnClicked() {
		Intent it = new Intent(this, SettingActivity.class);
		it.putExtra("badage", badage);
		startActivity(it);
	}

	@Override
	protected void parseSuccess(String tag, JSONObject jsonObject)
			throws JSONException, DbException {
		// A server error shows a toast only for the poems request; a failed message count leaves
		// badage as it was.
		if (jsonObject.optBoolean("Error")) {
			if (tag.equals("tag_poems")) {
				Toast.makeText(this, jsonObject.optString("Message"), Toast.LENGTH_LONG).show();
			}
			return;
		}

		if (tag.equals("tag_poems")) {
			JSONArray poemsArrays = jsonObject.getJSONArray("Poems");
			List<CPoemItem> list = new ArrayList<CPoemItem>();
			for (int i = 0; i < poemsArrays.length(); i++) {
				list.add(new CPoemItem(poemsArrays.getJSONObject(i)));
			}
			// Each reply replaces the list rather than appending, so the list holds only the
			// latest reply.
			poemList.clear();
			poemList.addAll(list);
			adapter.notifyDataSetChanged();

			// Kept so that a message can open its poem's detail by id.
			getDb().saveOrUpdateAll(list);
		} else if (tag.equals("tag_message_count")) {
			// For example, one notify and one comment give a badge of 2.
			badage = jsonObject.getJSONArray("Notifys").length() + jsonObject.getJSONArray("Comments").length();
		}
	}

	@Override
	protected void httpFail(String tag, HttpException error, String msg) {
		// A failed message-count request stays silent.
		if (tag.equals("tag_poems")) {
			Toast.makeText(this, R.string.text_network_fail, Toast.LENGTH_LONG).show();
		}
	}
}
