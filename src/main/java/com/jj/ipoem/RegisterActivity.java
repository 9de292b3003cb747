/*
 * Registers a new account. A tap on the register button reads the username and both password
 * fields and checks them in order, stopping with a toast at the first failure. It then posts "un"
 * and "pw" to "usersregister" under the tag "post_register". A reply with Error false and exactly
 * one Datas entry becomes the current CUser, is saved, and triggers a login-success broadcast, a
 * toast, removal of the login screen and finish. A reply with Error true shows its Message, and a
 * parse or network failure shows a fixed toast.
 */
package com.jj.ipoem;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jj.base.activity.BaseActivity;
import com.jj.base.common.ActivityTaskManager;
import com.jj.base.common.BaseApplication;
import com.jj.base.common.CThemeManager;
import com.jj.ipoem.data.CUser;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_register);
		
		this.loadSettingDataDynamic();
		
		titleManager.setTitle(R.string.text_register);
		titleManager.showBackwardView(CThemeManager.backImg, true);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void loadSettingDataDynamic(){
		findViewById(R.id.registerButton).setOnClickListener(new OnSettingListener());
	}
	
	private void onRegisterBtn(){
		//获取
		String username = ((EditText)findViewById(R.id.userNameEditText)).getText().toString();
		String password1 = ((EditText)findViewById(R.id.passwordEditText)).getText().toString();
		String password2 = ((EditText)findViewById(R.id.passwordEditText2)).getText().toString();
		
		//数据检查。
		if(username.length() < JJConst.getInstance().minUsername || username.length() > JJConst.getInstance().maxUsername){
			Toast.makeText(this, R.string.login_invalid_username, Toast.LENGTH_LONG).show();
			return;
		}
		if(password1.length() < JJConst.getInstance().minPassword || password1.length() > JJConst.getInstance().maxPassword){
			Toast.makeText(this, R.string.login_invalid_password, Toast.LENGTH_LONG).show();
			return;
		}
		if(!password1.equals(password2)){
			Toast.makeText(this, R.string.register_difference_pw, Toast.LENGTH_LONG).show();
			return;
		}
		
		//提交
		registerNow(username, password1);
	}
	
	private void registerNow(String un, String pw){
		String path = "usersregister";
		Map<String, String> query = new HashMap<String, String>();
		query.put("un", un);
		query.put("pw", pw);
		
		super.postWebServiceJson("post_register", path, query);
	}
	
	private class OnSettingListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.registerButton) {
				onRegisterBtn();
			} 
		}
		
	}


	@Override
	protected void parseSuccess(String tag, JSONObject jsonObject)
			throws JSONException, DbException {

		// The tag is not checked, since this screen only sends post_register. optBoolean gives
		// false when "Error" is absent, so such a reply counts as success.
		boolean error = jsonObject.optBoolean("Error");
		String message = jsonObject.optString("Message");
		
		if(!error){
			JSONArray jsonArrays = jsonObject.optJSONArray("Datas");
			
			// Any Datas count other than one, including an empty array, does nothing: no toast,
			// and the screen stays open.
			if(jsonArrays.length() == 1){
				JSONObject obj = (JSONObject)jsonArrays.get(0);
				
				CUser.getInstance().SetData(obj);
				// The user is saved before the broadcast, so the data is already stored when any
				// receiver reacts.
				CUser.getInstance().Save();
		
		        Intent intent = new Intent();
		        intent.setAction(JJConst.getInstance().broadcastLoginSuccessAction);
		        BaseApplication.getBroadcastManager().sendBroadcast(intent);
		        
		        Toast.makeText(RegisterActivity.this, R.string.register_success, Toast.LENGTH_LONG).show();
		        // Removes the entry keyed by the login layout id, then finishes this screen.
		        ActivityTaskManager.getInstance().removeActivity(R.layout.activity_login);
		        finish();
			}
		}else
			Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void parseFail(String tag) {
		Toast.makeText(RegisterActivity.this, R.string.register_fail, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void httpFail(String tag, HttpException exception, String e) {
		Toast.makeText(RegisterActivity.this, R.string.text_network_fail, Toast.LENGTH_LONG).show();
	}
}
