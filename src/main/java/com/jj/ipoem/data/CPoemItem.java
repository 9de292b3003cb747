/*
 * Serializable poem record, keyed by strPoemId for the xUtils database. It has two main ways to be
 * filled. The JSON constructor requires every field except sharedate and parses each count from
 * its string form. The String constructor builds a placeholder for a poem known only by id. It
 * takes its title and content from string resources and sets -1 in every count and date, so code
 * that reads it can tell it apart from a loaded poem.
 */
package com.jj.ipoem.data;

import com.jj.base.common.BaseApplication;
import com.jj.base.data.EntityBase;
import com.jj.ipoem.R;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CPoemItem extends EntityBase implements Serializable {
	
	/**
	 * Keep this value fixed while the field layout stays compatible, or serialized instances will
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 4632744971369614683L;
    /**
     * poem 的 主键 
     */
	@Id 
	private String strPoemId; 		//1:poem 的 主键 
	
	private String strTitle; 		//2:标题 
	private String strContent; 		//3:内容 
	private String strAuthor; 		//4:作者 
	private String strNickname; 	//5:作者的昵称 
	private String strChannel; 		//6:频道 
	private Integer strCreate; 		//7:创建日期 
	private Integer strUpdate; 		//8:修改日期 
	private Integer strGoodCount; 	//9:按"顶" 的 人数 
	private Integer strBadCount; 	//10:按"拍砖" 的 人数 
	private Integer strCommentCount;//11:评论的数量 
	private Integer strShareCount; 	//12:分享的数量 
	private String strHeadUrl; 		//13:头像url 
	/**
	 * Holds -1 when the JSON had no sharedate, and stays null in a placeholder item.
	 */
	private Integer strShareDate; 	//14:分享的日子
	
	public CPoemItem() {
	}

	public String getStrPoemId() {
		return strPoemId;
	}

	public void setStrPoemId(String strPoemId) {
		this.strPoemId = strPoemId;
	}

	public String getStrTitle() {
		return strTitle;
	}

	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public String getStrContent() {
		return strContent;
	}

	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}

	public String getStrAuthor() {
		return strAuthor;
	}

	public void setStrAuthor(String strAuthor) {
		this.strAuthor = strAuthor;
	}

	public String getStrNickname() {
		return strNickname;
	}

	public void setStrNickname(String strNickname) {
		this.strNickname = strNickname;
	}

	public Integer getStrCreate() {
		return strCreate;
	}

	public void setStrCreate(Integer strCreate) {
		this.strCreate = strCreate;
	}

	public Integer getStrUpdate() {
		return strUpdate;
	}

	public void setStrUpdate(Integer strUpdate) {
		this.strUpdate = strUpdate;
	}

	public Integer getStrGoodCount() {
		return strGoodCount;
	}

	public void setStrGoodCount(Integer strGoodCount) {
		this.strGoodCount = strGoodCount;
	}

	public String getStrChannel() {
		return strChannel;
	}

	public void setStrChannel(String strChannel) {
		this.strChannel = strChannel;
	}
	public Integer getStrBadCount() {
		return strBadCount;
	}

	public void setStrBadCount(Integer strBadCount) {
		this.strBadCount = strBadCount;
	}
	public Integer getStrCommentCount() {
		return strCommentCount;
	}

	public void setStrCommentCount(Integer strCommentCount) {
		this.strCommentCount = strCommentCount;
	}
	public String getStrHeadUrl() {
		return strHeadUrl;
	}

	public void setStrHeadUrl(String strHeadUrl) {
		this.strHeadUrl = strHeadUrl;
	}
	public Integer getStrShareCount() {
		return strShareCount;
	}

	public void setStrShareCount(Integer strShareCount) {
		this.strShareCount = strShareCount;
	}

	public Integer getStrShareDate() {
		return strShareDate;
	}

	public void setStrShareDate(Integer strShareDate) {
		this.strShareDate = strShareDate;
	}
	/**
	 * 构造函数 
	 * @param jo
	 * @throws JSONException
	 */

	public CPoemItem(JSONObject jo) throws JSONException {
		// getString throws JSONException on any missing required key, so one absent field rejects
		// the whole poem.
		setStrPoemId(jo.getString("poemid"));
		setStrTitle(jo.getString("title"));
		setStrContent(jo.getString("content"));
		setStrAuthor(jo.getString("author"));
		// Unlike CComment, nickname is required here.
		setStrNickname(jo.getString("nickname"));
		// Each count and date is sent as a string and parsed, so a non-numeric value throws
		// NumberFormatException.
		setStrCreate(Integer.valueOf(jo.getString("createat")));
		setStrUpdate(Integer.valueOf(jo.getString("updateat")));
		setStrGoodCount(Integer.valueOf(jo.getString("goodcount")));
		setStrBadCount(Integer.valueOf(jo.getString("badcount")));
		setStrChannel(jo.getString("channel"));
		setStrCommentCount(Integer.valueOf(jo.getString("commentcount")));
		setStrShareCount(Integer.valueOf(jo.getString("sharecount")));
		setStrHeadUrl(jo.getString("headurl"));
		// Only sharedate may be absent; -1 marks it as unknown.
		if (jo.has("sharedate")) {
			setStrShareDate(Integer.valueOf(jo.getString("sharedate")));
		} else {
			setStrShareDate(-1); // no share date
		}
		
	}

	/**
	 * Placeholder constructor: -1 marks every count and date as not loaded, while strHeadUrl and
	 * strShareDate stay null.
	 */
	public CPoemItem(String pId) {
		setStrPoemId(pId);
		setStrTitle(BaseApplication.getContext().getResources().getString(R.string.detail_placeholder_title));
		setStrContent(BaseApplication.getContext().getResources().getString(R.string.detail_placeholder_content));
		setStrAuthor("?");
		setStrNickname("?");
		setStrChannel("?");
		setStrCreate(-1);
		setStrUpdate(-1);
		setStrGoodCount(-1);
		setStrBadCount(-1);
		setStrCommentCount(-1);
		setStrShareCount(-1);
	}



	

}
