/*
 * Holds app-wide constants and server URLs in one instance created at class load and reached
 * through getInstance; the private constructor stops other code from making more. The update and
 * download addresses are built from channel metadata read through Util.getBundle(), and the
 * message address from the current CUser.
 */
package com.jj.ipoem;

import com.jj.base.common.Util;
import com.jj.ipoem.data.CUser;

public class JJConst 
{
	//是否是测试服务器
	final public boolean testServer = false;
	//是否调试模式
	final public boolean debugMode = false;
	
	private JJConst()
	{
	}
	
	//服务器url
	public String getBaseUrl()
	{
		return "https://ipoem.example:8088/api/";
	}
	
	public String getCheckUpdateUrl()
	{
		String strChannelMask = Util.getBundle().getString("UMENG_CHANNEL");
		String strNumber = String.format("%04d", Util.getBundle().getInt("UMENG_CHANNEL_ID"));
		// The channel id is zero-padded to four digits, e.g. id 7 with channel abc gives folder
		// ID_0007_abc.
		String strFolder = "ID_" + strNumber + "_" + strChannelMask;
		
		return "http://ipoem.example:7088/" + strFolder + "/version.json";
	}
	
	public String getApkUrl()
	{
		String strChannelMask = Util.getBundle().getString("UMENG_CHANNEL");
		String strNumber = String.format("%04d", Util.getBundle().getInt("UMENG_CHANNEL_ID"));
		String strFolder = "ID_" + strNumber + "_" + strChannelMask;
		// The file name keeps a literal %s, so the returned URL is itself a format pattern ending
		// like _%s_0007.apk for id 7.
		String strApkFile = "iPicpic_" + "%s_" + strNumber + ".apk";
		
		return "http://ipoem.example:7088/" + strFolder + "/" + strApkFile;
	}
	
	public String getMessageUrl(int nTime)
	{
		// lastupdate carries the given time value and un the name held by the CUser singleton.
		return getBaseUrl() + "notifylist?lastupdate=" + nTime + "&un=" + CUser.getInstance().un;
	}
	
	/**
	 * Page sizes are kept as strings.
	 */
	final public String pageSize = "10";
	final public String hotPageSize = "30";
	final public String maxPageSize = "10000"; //特殊值，无限
	
	/**
	 * Inclusive length limits that LoginActivity checks before sending credentials.
	 */
	final public Integer minUsername = 1;
	final public Integer maxUsername = 20;
	
	final public Integer minPassword = 1;
	final public Integer maxPassword = 20;
	
	//缓存时间 - 毫秒
	final public Integer httpCache = 5 * 1000;
	
	//广播
	final public String broadcastLogoutAction = "LogoutAction";
	final public String broadcastMessageActionLoad = "MessageActionLoad";
	final public String broadcastLoginSuccessAction = "LoginSuccessAction";
	final public String broadcastBgChangedAction = "BgChangedAction";
	
	/**
	 * Built when the class loads, so getInstance needs no locking.
	 */
	private static final JJConst single = new JJConst();
	
    //静态工厂方法
	public static JJConst getInstance() 
    {   
        return single;
    }
}
