/*
 * Plain record of one comment on a poem, keyed by commentid for the xUtils database through the
 * @Id annotation. It is either parsed whole from a server JSON object or created with only an id
 * when a new comment is added. getNick picks the name to show, falling back to the author account
 * when no usable nickname exists.
 */
package com.jj.ipoem.data;

import com.jj.base.data.EntityBase;
import com.lidroid.xutils.db.annotation.Id;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class CComment extends EntityBase {
	/**
	 * 评论Id 
	 */
	@Id
	 public String commentid;
	/**
	 * 更新日期 
	 */
	public Integer updateat;
	/**
	 * 创建日期 
	 */
	public Integer createat;
	/**
	 * 作者 
	 */
	public String author;
	/**
	 * 评论内容 
	 */
	public String content;
	/**
	 * 诗ID 
	 */
	public String poemid;
	/**
	 * 头像URL 
	 */
	public String headurl;
	/**
	 * 作者昵称 
	 */
	public String nickname;
	
	/**
	 * 构造函数 
	 * @param jo
	 * @throws JSONException
	 */
	public CComment(JSONObject jo) throws JSONException {
		 this.commentid = jo.getString("commentid");
		 // Times arrive as JSON strings and are parsed here, so a non-numeric value throws
		 // NumberFormatException rather than JSONException.
		 this.updateat  = Integer.valueOf(jo.getString("updateat"));
		 this.createat  = Integer.valueOf(jo.getString("createat"));
		 this.author    = jo.getString("author");
		 this.content   = jo.getString("content");
		 this.poemid    = jo.getString("poemid");
		 this.headurl   = jo.getString("headurl");
		 // Only nickname is optional; a missing key yields an empty string instead of an
		 // exception.
		 this.nickname  = jo.optString("nickname");
	}
	/**
	 * 添加评论时，用新ID做主键 
	 * @param commentid
	 */
	public CComment(String commentid) {
		this.commentid = commentid;
		
	}
	public String getNick() {
		// Empty, null or the literal text "null" all count as no nickname, so the account name is
		// shown instead.
		if (nickname == null || nickname.isEmpty() || nickname.equals("null")) return author;
		return nickname;
	}
}
