/*
 * Thin wrappers over android.util.Log that write every message, at the chosen level, under one
 * fixed tag, so the app's output can be filtered in logcat by that tag alone. The overloads that
 * take a Throwable pass it on, so Log prints its stack trace.
 */
package com.obdelix.habits.utils;

import android.util.Log;

public class LogUtils {
    public static final boolean DEBUG = true;
	private static final String WXF = "wxf";

	public static void v(String msg) {
		Log.v(WXF, msg);
	}
	public static void v(String msg, Throwable e) {
		Log.v(WXF, msg, e);
	}
	
	public static void d(String msg) {
		Log.d(WXF, msg);
	}
	
	public static void d(String msg, Throwable e) {
		Log.d(WXF, msg, e);
	}
	
	public static void i(String msg) {
		Log.i(WXF, msg);
	}
	
	public static void i(String msg, Throwable e) {
		Log.i(WXF, msg, e);
	}
	
	public static void w(String msg) {
		Log.w(WXF, msg);
	}
	
	public static void w(String msg, Throwable e) {
		Log.w(WXF, msg, e);
	}
	
	public static void w(Throwable e) {
		Log.w(WXF, e);
	}
	
	public static void e(String msg) {
		Log.e(WXF, msg);
	}
	
	public static void e(String msg, Throwable e) {
		Log.e(WXF, msg, e);
	}
}
