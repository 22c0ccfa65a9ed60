package com.obdelix.habits.network.core;

/**
 * api返回的错误代码
 */
public class ErrorCode {
	/**
	 * 请求超时
	 */
	public static final String LOAD_TIMEOUT = "2-3";
	/**
	 * 主动退出账号 | 强制退出账号
	 */
	public static final String LOAD_EXIT = "2-10";
}
