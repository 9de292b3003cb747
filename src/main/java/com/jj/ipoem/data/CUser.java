/*
 * Holds the signed-in account as one process-wide object backed by the private SharedPreferences
 * file "selfUserInfo". getInstance builds the object on first use from whatever is stored. SetData
 * fills it from a server JSON object, Save writes the fields back, and logout drops both the
 * object and the stored data. Being logged in just means the account name is non-empty.
 */
package com.jj.ipoem.data;

import android.content.SharedPreferences;

import com.jj.base.common.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class CUser {
	public String un; // 账号
	public String pw; // 密码
	public String pw_md5; // 加密后的密码
	public String uk;
	public String createat; // 创建的日期
	public String updateat; // 更新日期
	public String email; // 邮件
	public String nickname; // 昵称
	public String headurl; //头像
	public String platform; // 登录账号的类型

	/**
	 * Shared instance; set back to null by logout.
	 */
	private static CUser single;

	

	public static CUser getInstance() {
		if (single == null) {
			single = new CUser();
		}
		return single;
	}

	/**
	 * Changes only memory; call Save to keep the data across restarts.
	 */
	public void SetData(JSONObject jo) throws JSONException {
		this.un = jo.getString("un");
		this.pw = jo.getString("pw");
		this.pw_md5 = jo.getString("pw_md5");
		this.uk = jo.getString("uk");
		this.createat = jo.getString("usercreateat");
		this.updateat = jo.getString("userupdateat");
		this.email = jo.optString("email");
		this.nickname = jo.optString("nickname");
		this.headurl = jo.optString("headurl");
		this.platform = jo.optString("platform");
	}

	/**
	 * Any key not stored reads as an empty string, so a fresh install gives an empty un and
	 * isLogIn returns false.
	 */
	private CUser() {
		SharedPreferences pref = BaseApplication.getContext().getSharedPreferences("selfUserInfo",
				BaseApplication.getContext().MODE_PRIVATE);
		String defValue = "";
		this.un = pref.getString("un", defValue);

		this.pw = pref.getString("pw", defValue);
		this.pw_md5 = pref.getString("pw_md5", defValue);
		this.uk = pref.getString("uk", defValue);
		this.createat = pref.getString("createat", defValue);
		this.updateat = pref.getString("updateat", defValue);
		this.email = pref.getString("email", defValue);
		this.nickname = pref.getString("nickname", defValue);
		this.headurl = pref.getString("headurl", defValue);
		this.platform = pref.getString("platform", defValue);
	}

	/**
	 * Every field except pw is written, so after a restart pw is read back as empty.
	 */
	public void Save() {
		SharedPreferences pref = BaseApplication.getContext().getSharedPreferences("selfUserInfo",
				BaseApplication.getContext().MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("un", this.un);
		edit.putString("pw_md5", this.pw_md5);
		edit.putString("uk", this.uk);
		edit.putString("createat", this.createat);
		edit.putString("updateat", this.updateat);
		edit.putString("email", this.email);
		edit.putString("nickname", this.nickname);
		edit.putString("headurl", this.headurl);
		edit.putString("platform", this.platform);
		// commit writes synchronously before returning.
		edit.commit();
	}

	public void logout() {
		// The next getInstance rebuilds from the cleared file, but references held elsewhere still
		// point to the old object and its data.
		single = null;
		SharedPreferences pref = BaseApplication.getContext().getSharedPreferences("selfUserInfo",
				BaseApplication.getContext().MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		edit.commit();
	}

	public boolean isLogIn() {
		return un.length() > 0;
	}


	/**
	 * getNick 如果可以找到nickname，返回nickname；否则返回un  
	 * @return
	 */
	public String getNick() {
		// Empty, null or "null" fall back to the account name.
		if (this.nickname == null || this.nickname.isEmpty() || this.nickname.equals("null")) return this.un;
		return this.nickname;
	}
	
}
