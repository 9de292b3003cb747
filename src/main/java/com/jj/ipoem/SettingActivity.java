/*
 * Builds the settings screen from fixed rows, each with a left and a right text view, and sends
 * every row click through one listener to a per-row handler. onCreate sets labels, backgrounds and
 * listeners once. onResume refreshes the login label, nickname, message badge, logout row and the
 * "New" badge on the background row; logout, speaker choice and a successful nickname change
 * refresh the dynamic part again. A nickname change goes out through the base class's web call,
 * and parseSuccess, parseFail or httpFail reports the result and clears the pending nickname. A
 * local receiver listens for background-change, logout and message-load actions.
 */
package com.jj.ipoem;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jauker.widget.BadgeView;
import com.jj.base.activity.BaseActivity;
import com.jj.base.activity.BaseWebActivity;
import com.jj.base.common.BaseApplication;
import com.jj.base.common.CThemeManager;
import com.jj.base.common.Util;
import com.jj.ipoem.data.CUser;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements ISimpleDialogListener{

	/**
	 * Nickname sent in the pending request, kept until the reply so parseSuccess can save it;
	 * every reply handler sets it back to null.
	 */
	private String nickNameToChange;
	/**
	 * Unread-message count taken from the "badage" intent extra (default 0) and shown on the
	 * my_message badge; logout and the logout or message-load broadcasts reset it to 0.
	 */
	private int badage;
	
	/**
	 * Parallel to mSpeakerTitles: dialog position i selects the id at position i, and both hold
	 * twelve entries.
	 */
	private List<String> mSpeakersId = null;
	private String[] mSpeakerTitles = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState, R.layout.activity_setting);
        // Read before any refresh, because refreshSettingDataDynamic in onResume shows it on the
        // badge.
        this.badage = this.getIntent().getIntExtra("badage", 0);
        
        loadTitleView();
        loadSpeakerText();
        loadSettingCellBgs();
        loadSettingDataStaic();
        loadSettingDataListener();
        // Registers with the application's local broadcast manager; onDestroy unregisters it.
        loadBroadcastReceiver();
        
        // The speaker row gets a label, background and listener but is hidden here.
        findViewById(R.id.speaker).setVisibility(View.GONE);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getBroadcastManager().unregisterReceiver(localReceiver);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every return to this screen, so changes made in the login, message or theme
		// screens show up.
		refreshSettingCell();
		refreshSettingDataDynamic();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.publish, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void loadTitleView(){
		titleManager.setTitle(R.string.text_setting);
		titleManager.showBackwardView(CThemeManager.backImg, true);
	}	
	
	private void loadBroadcastReceiver(){
		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction(JJConst.getInstance().broadcastBgChangedAction);
    	intentFilter.addAction(JJConst.getInstance().broadcastLogoutAction);
    	intentFilter.addAction(JJConst.getInstance().broadcastMessageActionLoad);
    	
    	// Only these three actions reach LocalReceiver.
    	BaseApplication.getBroadcastManager().registerReceiver(localReceiver, intentFilter);
	}
	
	private void loadSpeakerText(){
		int speaker[] = new int[] {
			R.string.speaker_xiaoqi,
			R.string.speaker_xiaofeng,
			R.string.speaker_xiaomei,
			R.string.speaker_xiaoli,
			R.string.speaker_xiaorong,
			R.string.speaker_xiaoyun,
			R.string.speaker_xiaokun,
			R.string.speaker_xiaoqiang,
			R.string.speaker_xiaoying,
			R.string.speaker_xiaoxin,
			R.string.speaker_nannan,
			R.string.speaker_laosun
		};
		// Titles are resolved in array order, and that order must match mSpeakersId.
		mSpeakerTitles = new String[speaker.length];
		for(int i = 0 ; i < speaker.length; i++){
			mSpeakerTitles[i] = this.getResources().getString(speaker[i]);
		}
		
		// Position for position with the titles above: the second title, speaker_xiaofeng, maps to
		// "vixf".
		mSpeakersId = Arrays.asList("xiaoqi","vixf","xiaomei","xiaolin","xiaorong","xiaoqian","xiaokun","xiaoqiang","vixying","xiaoxin","nannan","vils");
	}
	
	private void loadSettingCellBgs(){
		// Within each block of rows set here, the last row gets setting_single and the others get
		// setting_top.
		findViewById(R.id.my_acount).setBackgroundResource(R.drawable.setting_top);
		findViewById(R.id.my_message).setBackgroundResource(R.drawable.setting_top);
		findViewById(R.id.my_nickname).setBackgroundResource(R.drawable.setting_top);
		findViewById(R.id.my_poem).setBackgroundResource(R.drawable.setting_top);
		findViewById(R.id.my_share).setBackgroundResource(R.drawable.setting_single);
    	
		findViewById(R.id.most_good).setBackgroundResource(R.drawable.setting_top);
		findViewById(R.id.most_bad).setBackgroundResource(R.drawable.setting_top);
		findViewById(R.id.most_share).setBackgroundResource(R.drawable.setting_single);
		
		findViewById(R.id.bg_setting).setBackgroundResource(R.drawable.setting_top);
		findViewById(R.id.speaker).setBackgroundResource(R.drawable.setting_top);
		findViewById(R.id.qq_groud).setBackgroundResource(R.drawable.setting_top);
		findViewById(R.id.about).setBackgroundResource(R.drawable.setting_single);
		
		findViewById(R.id.logout).setBackgroundResource(R.drawable.setting_single);
	}
	
	private void loadSettingDataStaic(){
		((TextView)findViewById(R.id.my_acount).findViewById(R.id.textViewLeft)).setText(R.string.setting_mycount);
		((TextView)findViewById(R.id.my_message).findViewById(R.id.textViewLeft)).setText(R.string.setting_mymessage);
		((TextView)findViewById(R.id.my_nickname).findViewById(R.id.textViewLeft)).setText(R.string.setting_mynick);
		((TextView)findViewById(R.id.my_poem).findViewById(R.id.textViewLeft)).setText(R.string.setting_mypoem);
		((TextView)findViewById(R.id.my_share).findViewById(R.id.textViewLeft)).setText(R.string.setting_myshare);
		
		((TextView)findViewById(R.id.most_good).findViewById(R.id.textViewLeft)).setText(R.string.setting_mostgood);
		((TextView)findViewById(R.id.most_bad).findViewById(R.id.textViewLeft)).setText(R.string.setting_mostbad);
		((TextView)findViewById(R.id.most_share).findViewById(R.id.textViewLeft)).setText(R.string.setting_mostshare);
		
		((TextView)findViewById(R.id.bg_setting).findViewById(R.id.textViewLeft)).setText(R.string.setting_bg);
		((TextView)findViewById(R.id.qq_groud).findViewById(R.id.textViewLeft)).setText(R.string.setting_qqgroup);
		((TextView)findViewById(R.id.qq_groud).findViewById(R.id.textViewRight)).setText(R.string.setting_qq_group_number);
		((TextView)findViewById(R.id.speaker).findViewById(R.id.textViewLeft)).setText(R.string.setting_speaker);
		((TextView)findViewById(R.id.speaker).findViewById(R.id.textViewRight)).setText(R.string.setting_speaker);
		((TextView)findViewById(R.id.about).findViewById(R.id.textViewLeft)).setText(R.string.setting_about);
		
		((TextView)findViewById(R.id.logout).findViewById(R.id.textViewLeft)).setText(R.string.setting_logout);
	}
	
	private void refreshSettingCell(){
		// The three thumbnails always show these three named themes, whichever theme is current.
		findViewById(R.id.bg_setting).findViewById(R.id.bgcell_image0).setBackgroundDrawable(CThemeManager.getIcon("bg_tiny.png", "blueorange"));
		findViewById(R.id.bg_setting).findViewById(R.id.bgcell_image1).setBackgroundDrawable(CThemeManager.getIcon("bg_tiny.png", "pink"));
		findViewById(R.id.bg_setting).findViewById(R.id.bgcell_image2).setBackgroundDrawable(CThemeManager.getIcon("bg_tiny.png", "house"));
	    
		try{
			// Defaults to an empty string until SelectionActivity has stored a version, which
			// makes the badge show "New".
			String lastopen = this.getBaseContext().getSharedPreferences("settingLastopen", Context.MODE_PRIVATE).getString("settingLastopen", "");
			String version = Util.getVersionName(this.getBaseContext());
			
		    BadgeView badge = (BadgeView)findViewById(R.id.bg_setting).findViewById(R.id.bgcell_badge);
		    // The badge shows "New" when nothing is stored or the stored version name differs from
		    // the installed one, and is hidden when they match.
		    if (lastopen.length() == 0 || !lastopen.equals(version)){
			    badge.setBackground(5, Color.parseColor("#ff0000"));
			    badge.setText("New", TextView.BufferType.NORMAL);
		    }
		    else{
		    	badge.setVisibility(View.GONE);
		    }
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Created on the first refresh and then reused, so repeated refreshes do not attach more
	 * badges to the same text view.
	 */
	private BadgeView badge;
	private void refreshSettingDataDynamic(){
		
		//首先刷新用户状态
		CUser user = CUser.getInstance();
		// Platform-specific labels are tested before the generic logged-in label. Calling equals
		// on the literal also handles a null platform.
		if(user.isLogIn() && "wichat".equals(user.platform) ){
			((TextView)findViewById(R.id.my_acount).findViewById(R.id.textViewRight)).setText(R.string.setting_login_wichat);
		}
		else if(user.isLogIn() && "qq".equals(user.platform) ){
			((TextView)findViewById(R.id.my_acount).findViewById(R.id.textViewRight)).setText(R.string.setting_login_qq);
		}
		else if(user.isLogIn()){
			((TextView)findViewById(R.id.my_acount).findViewById(R.id.textViewRight)).setText(R.string.setting_login_yes);
		}
		else{
			((TextView)findViewById(R.id.my_acount).findViewById(R.id.textViewRight)).setText(R.string.setting_login_no);
		}
		
		if (badge == null){
			badge = new BadgeView(this);
		    badge.setTargetView(((TextView)findViewById(R.id.my_message).findViewById(R.id.textViewRight)));
		    badge.setBadgeGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		    badge.setBadgeMargin(0,0,8,0);
		    badge.setBackground(12, Color.parseColor("#ff0000")); 
		}
		
		// Redrawn on every refresh, so a count zeroed by logout or a broadcast shows once this
		// method runs again.
		badge.setBadgeCount(this.badage);
	    
	    ((TextView)findViewById(R.id.my_nickname).findViewById(R.id.textViewRight)).setText(user.getNick());
	    // The logout row is shown only to a logged-in user.
	    if (user.isLogIn()){
	    	findViewById(R.id.logout).setVisibility(View.VISIBLE);
	    }
	    else{
	    	findViewById(R.id.logout).setVisibility(View.GONE);
	    }
	}
	
	private void loadSettingDataListener(){
		// All rows share the id-based dispatch in OnSettingListener.
		findViewById(R.id.my_acount).setOnClickListener(new OnSettingListener());
		findViewById(R.id.my_message).setOnClickListener(new OnSettingListener());
		findViewById(R.id.my_nickname).setOnClickListener(new OnSettingListener());
		findViewById(R.id.my_poem).setOnClickListener(new OnSettingListener());
		findViewById(R.id.my_share).setOnClickListener(new OnSettingListener());
    	
		findViewById(R.id.most_good).setOnClickListener(new OnSettingListener());
		findViewById(R.id.most_bad).setOnClickListener(new OnSettingListener());
		findViewById(R.id.most_share).setOnClickListener(new OnSettingListener());
		
		findViewById(R.id.bg_setting).setOnClickListener(new OnSettingListener());
		findViewById(R.id.qq_groud).setOnClickListener(new OnSettingListener());
		findViewById(R.id.speaker).setOnClickListener(new OnSettingListener());
		findViewById(R.id.about).setOnClickListener(new OnSettingListener());
		
		findViewById(R.id.logout).setOnClickListener(new OnSettingListener());
	}

	@Override
	public void leftBtnClicked() {
		this.finish();
	}
	
	private class OnSettingListener implements View.OnClickListener{
		@Override
    	public void onClick(View v)
    	{
    		// Dispatches on the clicked view's id; qq_groud has no branch, so clicking it does
    		// nothing.
    		if(v.getId() == R.id.my_acount){
    			SettingActivity.this.onMyAcount();
    		}
    		else if(v.getId() == R.id.my_nickname){
    			SettingActivity.this.onMyNick();
    		}
    		else if(v.getId() == R.id.my_message){
    			SettingActivity.this.onMyMessage();
    		}
    		else if(v.getId() == R.id.my_poem){
    			SettingActivity.this.onMyPoem();
    		}
    		else if(v.getId() == R.id.my_share){
    			SettingActivity.this.onMyShare();
    		}
    		else if(v.getId() == R.id.most_good){
    			SettingActivity.this.onMostGood();
    		}
    		else if(v.getId() == R.id.most_bad){
    			SettingActivity.this.onMostBad();
    		}
    		else if(v.getId() == R.id.most_share){
    			SettingActivity.this.onMostShare();
    		}
    		else if(v.getId() == R.id.bg_setting){
    			SettingActivity.this.onBgSetting();
    		}
    		else if(v.getId() == R.id.speaker){
    			SettingActivity.this.onSpeaker();
    		}
    		else if(v.getId() == R.id.about ){
    			SettingActivity.this.onAbout();
    		}
    		else if(v.getId() == R.id.logout ){
    			SettingActivity.this.onLogout();
    		}
    	}
    }
	
	/**
	 * Opens login only when logged out; for a logged-in user the click does nothing.
	 */
	private void onMyAcount(){
		if (!CUser.getInstance().isLogIn()){
			Intent it = new Intent(this, LoginActivity.class);
			this.startActivity(it);
		}
	}
	
	private void onMyNick(){
		if (!CUser.getInstance().isLogIn()){
			Intent it = new Intent(this, LoginActivity.class);
			this.startActivity(it);
		} 
		else{
			// Cancel has no listener and only closes the dialog. Confirm sends the typed text as
			// it is, even when empty.
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.setting_resetnick)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(view);
			builder.setNegativeButton(R.string.text_cancle, null);
	        builder.setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
	        	@Override
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	String text = ((EditText)view.findViewById(R.id.edittext)).getText().toString();
	            	
	            	SettingActivity.this.resetNickNow(text); 
	            }  
	        });
	        builder.show();
		}
	}
	
	private void onMyMessage(){
		if (!CUser.getInstance().isLogIn()){
			Intent it = new Intent(this, LoginActivity.class);
			this.startActivity(it);
		}
		else{
			Intent it = new Intent(this, MessageActivity.class);
			this.startActivity(it);
		}
	}
	
	private void onMyPoem(){
		Intent it = new Intent(this, MainActivity.class);
		it.putExtra("un", CUser.getInstance().un);
		this.startActivity(it);
	}
	
	private void onMyShare(){
		Intent it = new Intent(this, MainActivity.class);
		it.putExtra("type", "myshare");
		this.startActivity(it);
	}
	
	private void onMostGood(){
		Intent it = new Intent(this, MainActivity.class);
		it.putExtra("type", "mostgood");
		this.startActivity(it);
	}
	
	private void onMostBad(){
		Intent it = new Intent(this, MainActivity.class);
		it.putExtra("type", "mostbad");
		this.startActivity(it);
	}

	private void onMostShare(){
		Intent it = new Intent(this, MainActivity.class);
		it.putExtra("type", "mostshare");
		this.startActivity(it);
	}
	
	private void onBgSetting(){
		Intent it = new Intent(this, SelectionActivity.class);
		this.startActivity(it);
	}
	
	private void onSpeaker(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.speaker_title)
		       .setItems(mSpeakerTitles, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int item) {
		        	   // item is the tapped position in mSpeakerTitles, and it indexes mSpeakersId
		        	   // the same way.
		        	   String speakerId= mSpeakersId.get(item);
		        	   
		        	   // Stores the chosen id under "lastopen" in the "guidemark" preferences.
		        	   SharedPreferences shares = getBaseContext().getSharedPreferences("guidemark", Context.MODE_PRIVATE);
					   SharedPreferences.Editor editor =  shares.edit();
					   editor.putString("lastopen", speakerId);
					   editor.commit();
					   
					   SettingActivity.this.refreshSettingDataDynamic();
		           }
		    });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	private void onAbout(){
		Intent it = new Intent(this, BaseWebActivity.class);
		this.startActivity(it);
	}
	
	@Override
	public void onPositiveButtonClicked(int requestCode) {  	
		doLogout();	  
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {  	
		
	}
	
	private void onLogout(){
		this.setTheme(R.style.DefaultLightTheme);
		FragmentManager fragmentManager = this.getSupportFragmentManager();
	    SimpleDialogFragment.createBuilder(this, fragmentManager, this)
	    		.setTitle("")
	    		.setMessage(R.string.setting_logout_title)
	    		.setPositiveButtonText(R.string.text_confirm)
	    		.setRequestCode(42)
	    		.setNegativeButtonText(R.string.text_cancle)
	    		.setTag("custom-tag")
	    		.show();
	}
	
	private void doLogout(){
		// The count is zeroed before the refresh, so the badge drops to 0 at once.
		badage = 0;
		CUser.getInstance().logout();	
		
		refreshSettingDataDynamic();
		
		Intent intent = new Intent();
		intent.setAction(JJConst.getInstance().broadcastLogoutAction);
		// This activity's own receiver also gets this action and sets badage to 0 again.
		BaseApplication.getBroadcastManager().sendBroadcast(intent);
	}
	
	private void resetNickNow(String nickname){

		// Path passed to the base class web call together with the user's un, uk and the new
		// nickname.
		String path = "users/";
		
		CUser user = CUser.getInstance();
        
        Map<String, String> params = new HashMap<String, String>();
		params.put("un", user.un);
		params.put("uk", user.uk);
		params.put("nickname", nickname);
		
        // The reply comes back through parseSuccess, parseFail or httpFail. None of them checks
        // the "post_resetNick" tag.
        super.putWebServiceJson("post_resetNick", path, params);     
        this.nickNameToChange = nickname;
	}
	
	@Override
	protected void parseSuccess(String tag, JSONObject jo) throws JSONException, DbException {
		// optBoolean returns false when "Error" is missing, so a reply without the flag counts as
		// success.
		boolean error = jo.optBoolean("Error");
		String message = jo.optString("Message");
		
		if(!error){
			CUser user = CUser.getInstance();
			// The nickname is saved locally only after the server accepts it, and the refresh then
			// shows it in the nickname row.
			user.nickname = this.nickNameToChange;
			user.Save();

			this.nickNameToChange = null;
			this.refreshSettingDataDynamic();
			Toast.makeText(this,R.string.setting_resetnick_success,Toast.LENGTH_LONG).show();
		}
		else{
			this.nickNameToChange = null;
			Toast.makeText(this,message,Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void parseFail(String tag) {
		// Parse and network failures both drop the pending nickname and show different messages.
		this.nickNameToChange = null;
		Toast.makeText(this,R.string.setting_resetnick_fail,Toast.LENGTH_LONG).show();
	}

	@Override
	protected void httpFail(String tag, HttpException error, String msg) {
		this.nickNameToChange = null;
		Toast.makeText(this,R.string.text_network_fail,Toast.LENGTH_LONG).show();
	}
	
	public class LocalReceiver extends BroadcastReceiver {   
        @Override  
        public void onReceive(Context context, Intent intent) {
        	// Matches the action against the three actions registered in loadBroadcastReceiver.
        	if (intent.getAction().equals(JJConst.getInstance().broadcastBgChangedAction)){
        		// Reapplies the title and the back icon from CThemeManager.backImg after a
        		// background change.
        		SettingActivity.this.loadTitleView();
        	}
        	else if (intent.getAction().equals(JJConst.getInstance().broadcastMessageActionLoad)){
        		SettingActivity.this.badage = 0;
        	}
        	else if (intent.getAction().equals(JJConst.getInstance().broadcastLogoutAction)){
        		SettingActivity.this.badage = 0;
        	}
        }  
    } 
	/**
	 * A single instance is created with the activity, so onCreate registers and onDestroy
	 * unregisters the same object.
	 */
	private LocalReceiver localReceiver = new LocalReceiver();  
}
