/*
 * Signs a user in either with a typed user name and password or through WeChat or QQ authorization
 * from the Umeng social controller. Both paths end in a request made through BaseActivity's web
 * helpers, and every reply, whatever its tag, comes back to parseSuccess, parseFail or httpFail. A
 * successful reply holding exactly one user record is stored in the CUser singleton, saved,
 * announced with the login-success broadcast and closes the screen; an error reply shows the
 * server's message.
 */
package com.jj.ipoem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jj.base.activity.BaseActivity;
import com.jj.base.common.BaseApplication;
import com.jj.base.common.CThemeManager;
import com.jj.base.common.ShareManager;
import com.jj.base.common.Util;
import com.jj.ipoem.data.CUser;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class LoginActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_login);
		
		loadSettingDataDynamic();
		
		titleManager.setTitle(R.string.text_login);
		
		titleManager.showForwardView(null, false);
		titleManager.showBackwardView(CThemeManager.backImg, true);
	}
	
	private void loadSettingDataDynamic()
	{
		// Each button gets its own OnSettingListener, and all of them dispatch on the clicked
		// view's id.
		findViewById(R.id.loginButton).setOnClickListener(new OnSettingListener());
		findViewById(R.id.registerButton).setOnClickListener(new OnSettingListener());
		
		findViewById(R.id.wichatButton).setOnClickListener(new OnSettingListener());
		findViewById(R.id.qqButton).setOnClickListener(new OnSettingListener());
	}
	
	private void onLoginBtn()
	{
		String un = ((EditText)findViewById(R.id.userNameEditText)).getText().toString();
		String pw = ((EditText)findViewById(R.id.passwordEditText)).getText().toString();
		
		// Length must lie within 1 to 20 inclusive, so an empty name or a 21-character one is
		// rejected before any request is made.
		if( !(un.length() >= JJConst.getInstance().minUsername && un.length() <= JJConst.getInstance().maxUsername) )
		{
			Toast.makeText(this, R.string.login_invalid_username, Toast.LENGTH_LONG).show();
			return;
		}
		
		// The password follows the same inclusive 1 to 20 rule.
		if( !(pw.length() >= JJConst.getInstance().minPassword && pw.length() <= JJConst.getInstance().maxPassword) )
		{
			Toast.makeText(this, R.string.login_invalid_password, Toast.LENGTH_LONG).show();
			return;
		}
		
		//登陆
		loginNow(un, pw); 
	}
	
	private void onRegisterBtn()
	{
		Intent it = new Intent(this, RegisterActivity.class);
		startActivity(it);
	}
		
	private class OnSettingListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			if( v.getId() == R.id.loginButton )
			{
				onLoginBtn();
			}
			else if( v.getId() == R.id.registerButton )
			{
				onRegisterBtn();
			}
			else if( v.getId() == R.id.wichatButton )
			{
				onWichatBtn();
			}
			else if( v.getId() == R.id.qqButton )
			{
				onQQBtn();
			}
		}
	}
	
	private void onWichatBtn()
	{
		final UMSocialService mController = ShareManager.mController; 
		final Activity activity = this;
		// Two steps: OAuth first, then on success a platform-info request for the nickname and
		// head image.
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() 
		{
			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}
			
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				Toast.makeText(activity, R.string.author_fail, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(activity, R.string.author_cancel, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(final Bundle value, SHARE_MEDIA platform) 
			{
				mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
						
					}
	                @Override
	                public void onComplete(int status, Map<String, Object> info) 
	                {
	                	// Only status 200 with a non-null map proceeds; anything else is shown as
	                	// an authorization failure.
	                	if(status == 200 && info != null)
		                {
	                		// The openid comes from the OAuth result bundle captured from the
	                		// outer callback, while the nickname and head URL come from the WeChat
	                		// profile keys nickname and headimgurl.
	                		String un = value.getString("openid");
			            	String nick = info.get("nickname").toString();
			            	String headurl = info.get("headimgurl").toString();
		                	login3rdParty(un, nick, headurl, "wichat");
		                }
		                else
		                {
		                	Toast.makeText(activity, R.string.author_fail, Toast.LENGTH_SHORT).show();
		                }
	                }
	            });
			}
		});
	}
	
	private void loginNow(String un, String pw)
	{
		// The user name goes into the path as users/<un>, and the password is sent under pw only
		// as the result of Util.stringToMD5.
		String strUrl = "users/" + un;
		Map<String, String> params = new HashMap<String, String>();
		String pwMd5 = Util.stringToMD5(pw);
		params.put("pw", pwMd5);
		super.getWebServiceJson("post_login", strUrl, params);
	}
	
	private void login3rdParty(String un, String nick, String headurl, String platform)
	{
		// Posts openid, nickname, head URL and platform under tag login_3rd; parseSuccess treats
		// the reply the same as a password login.
		String strUrl = "users";
		Map<String, String> params = new HashMap<String, String>();
		params.put("un", un);
		params.put("nickname", nick);
		params.put("headurl", headurl);
		params.put("platform", platform);
		super.postWebServiceJson("login_3rd", strUrl, params);
	}
	
	private void onQQBtn()
	{
		final UMSocialService mController = ShareManager.mController;
        final Activity activity = this;
        mController.doOauthVerify(this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) 
            {
            }
            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) 
            {
            	Toast.makeText(activity, R.string.author_fail, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancel(SHARE_MEDIA platform) 
            {
            	Toast.makeText(activity, R.string.author_cancel, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onComplete(final Bundle value, SHARE_MEDIA platform) 
            {
                mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
                	@Override
        			public void onStart() {
                		
        			}
        			@Override
        			public void onComplete(int status, Map<String, Object> info) 
        			{
        				if(status == 200 && info != null)
		                {
		                	String un = value.getString("openid");
		                	// QQ uses the keys screen_name and profile_image_url instead of
		                	// WeChat's.
		                	String nick = info.get("screen_name").toString();
		                	String headurl = info.get("profile_image_url").toString();
		                	login3rdParty(un, nick, headurl, "qq");
		                }
		                else
		                {
		                	Toast.makeText(activity, R.string.author_fail, Toast.LENGTH_SHORT).show();
		                }
        			}
        		});
            }
		});
	}
	
	@Override
	protected void parseSuccess(String tag, JSONObject jsonObject)
			throws JSONException, DbException 
	{
		// A missing Error reads as false and a missing Message as an empty string, per optBoolean
		// and optString.
		boolean bError = jsonObject.optBoolean("Error");
		String strMessage = jsonObject.optString("Message");
		if( bError == false )
		{
			JSONArray jsonArrays = jsonObject.optJSONArray("Datas");
			// Only a reply with exactly one record logs in; zero or several records without an
			// error end silently, with no toast and no finish.
			if( jsonArrays.length() == 1 )
			{
				JSONObject obj = (JSONObject) jsonArrays.get(0);
				// The user is set and saved before the broadcast, so receivers that read CUser see
				// the new login.
				CUser.getInstance().SetData(obj);
				//写入
				CUser.getInstance().Save();
				
				//发送一个广播出去
				Intent intent = new Intent();
				intent.setAction(JJConst.getInstance().broadcastLoginSuccessAction);
				BaseApplication.getBroadcastManager().sendBroadcast(intent);
				
				Toast.makeText(this, R.string.login_success, Toast.LENGTH_LONG).show();
				
				finish();
			}
		}
		else
		{
			Toast.makeText(this, strMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void parseFail(String tag)
	{
		// The tag is ignored, so password and third-party failures show the same message.
		Toast.makeText(this, R.string.login_fail, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void httpFail(String tag, HttpException exception, String strMsg)
	{
		Toast.makeText(this, R.string.text_network_fail, Toast.LENGTH_LONG).show();
	}
}
