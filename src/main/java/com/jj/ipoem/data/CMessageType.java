/*
 * Type strings for messages, matching the type values CMessage compares against.
 */
package com.jj.ipoem.data;

public class CMessageType {

	// 支持者的点击：同消息类别一致
	public static String type_good = "goodcount";
	public static String type_bad = "badcount";
	public static String type_share = "sharecount";
	public static String type_comment = "commentcount";

}
