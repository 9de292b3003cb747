/*
 * Builds one notification about a poem: someone liked it, disliked it, shared it or commented on
 * it. The JSON type field decides which keys hold the id and the two accounts. Comment
 * notifications reuse the comment id as the primary key. getSentense turns the record into display
 * text: it picks an action word from string resources by type and fills a resource template with
 * the sender's name and the poem title.
 */
package com.jj.ipoem.data;

import com.jj.base.common.BaseApplication;
import com.jj.base.data.EntityBase;
import com.jj.ipoem.R;
import com.lidroid.xutils.db.annotation.Id;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 *
 */
public class CMessage extends EntityBase {
	/**
	 * message 的 主键
	 */
	@Id
	public String strMessageId; 			// 1: message 的 主键
	public String strMessageType;			// 2: message 的类型
	public String strSupportUn; 			// 3: 支持者的账号：good或bad的账号，或share或comment的账号
	public String strSupportNick;   		// 4: 支持者的昵称：根据类型 good bad share comment 取按钮点击的那个人的昵称，有可能没有（此时显示un）
	public String strSupportHeadurl;		// 5: 支持者的头像：根据类型 good bad share comment 取按钮点击的那个人的头像，有可能没有
	public String strPoemId;				// 6: 被评论的诗id
	public Integer strUpdateat;				// 7: 评论的时间
	public String strAuthorUn;				// 8: 收件人的账号：被评论的诗的作者的账号
	public String strTitle;   				// 9: 被评论的诗的标题
	
	/**
	 * 构造函数 
	 * @param jo
	 * @throws JSONException
	 */
	public CMessage(JSONObject jo) throws JSONException {
		 
		 // The type must be read first, because it selects which keys the branches below require.
		 this.strMessageType = jo.getString("type");
		 
		 
		 //如果是评论消息,用commentid作主键
		 if(strMessageType.equals("commentcount")){
			 
			 //将messageid改为commentid
			 this.strMessageId = jo.getString("commentid");
			 // In comment payloads the commenter is under author and the poem owner under un, not
			 // support_un and author_un.
			 this.strSupportUn = jo.getString("author");
			 this.strAuthorUn  =jo.getString("un");
		 }
		 //其他消息类型获取messageid
		 else {
			 this.strMessageId  = jo.getString("messageid");
			 
			 this.strSupportUn  = jo.getString("support_un");
			 this.strAuthorUn  = jo.getString("author_un");
		 }
		
		  this.strPoemId     = jo.getString("poemid");     
		  // The time comes as a string, so a non-numeric value throws NumberFormatException.
		  this.strUpdateat   = Integer.valueOf(jo.getString("updateat"));
		  
		 // 可能没有 
		  this.strSupportHeadurl=jo.optString("headurl"); 
		  this.strSupportNick  = jo.optString("nickname"); 
		 
		  
		  this.strTitle = jo.getString("poem_title");
		  // optString returns an empty string for a missing key, so these fields are never null
		  // here. Only the text "null" is turned into a real null.
		  if (this.strSupportNick.equals("null")) {
			  this.strSupportNick = null;
		  }
		  if (this.strSupportHeadurl.equals("null")) {
			  this.strSupportHeadurl= null;
		  }
	}
	
	public CMessage() {

	}
	/**
	 * getSupportNick 如果可以找到nickname，返回nickname；否则返回un  
	 * @return
	 */
	public String getSupportNick() {
		// Empty, null or "null" all fall back to the sender's account, so a record built with the
		// no-argument constructor returns strSupportUn, which may itself be null.
		if (this.strSupportNick == null || this.strSupportNick.isEmpty() || this.strSupportNick.equals("null")){ 
			return this.strSupportUn;
		} else {
			return this.strSupportNick;
		}
		
	}
	
	
	/**
	 * 根据消息的类别 返回语句
	 */
	public String getSentense(){
		// Types other than the four handled below leave the action empty, and the sentence is
		// still built.
		String action ="";
		if(strMessageType.equals("goodcount")){
			action  = BaseApplication.getContext().getResources().getString(R.string.action_good);
		}else if(strMessageType.equals("badcount")){
			action  = BaseApplication.getContext().getResources().getString(R.string.action_bad);
		}else if(strMessageType.equals("sharecount")){
			action  = BaseApplication.getContext().getResources().getString(R.string.action_share);
		}else if(strMessageType.equals("commentcount")){
			action  = BaseApplication.getContext().getResources().getString(R.string.action_comment);
		}
		
		
		//你的文艺"风姿"被"大米"夸奖
		String sentense = BaseApplication.getContext().getResources().getString(R.string.message_sentense);
		// The message_sentense template is filled in this order: sender name, action word, poem
		// title. A template with its placeholders in another order would show them mixed up.
		String output  = String.format(sentense, this.getSupportNick(),action,this.strTitle );
		return output;
		
	}
	
	
	
}
