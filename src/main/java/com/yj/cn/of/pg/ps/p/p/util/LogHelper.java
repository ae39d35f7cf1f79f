package com.yj.cn.of.pg.ps.p.p.util;

import android.util.Log;

/**
 * 
 * 日志帮助类
 *
 */
public class LogHelper {
	public static final String TAG = "ganga";
	/**
	 * While true, every message goes out at error level.
	 */
	public static boolean    debug = true;
	public static String     errorInfo = ""; // 错误信息
	
	public static void log( String msg ) {
		if ( debug ) {
			Log.e(TAG, msg);
		}
	}
	
	/**
	 * Only the message is logged, not the stack trace; a null message is logged as "null".
	 */
	public static void log( Throwable tw ) {
		if ( debug ) {
			Log.e(TAG, String.valueOf(tw.getMessage()));
		}
	}
	
	/**
	 * 设置错误信息
	 * 
	 * @param msg
	 */
	public static void setLastErrorInfo( String msg ) {
		// Keeps just the latest message; each call replaces the one before.
		errorInfo = msg;
	}
}
