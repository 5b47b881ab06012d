package com.mm.guessyoulike.util;

/**
 * Shared tuning values and the server base URL, to which request paths are appended.
 */
public class Constants {
	// 单列中商品个数
	public static final int COLUMN_COUNT = 2;
	// 每次加载图片个数
	public static final int PICTURE_COUNT_PER_LOAD = 30;
	// 最多支持显示的图片个数
	public static final int PICTURE_TOTAL_COUNT = 10000;
	// handler
	public static final int HANDLER_WHAT = 1;
	// message delay时间
	public static final int MESSAGE_DELAY = 200;
	// URL: the system property guessyoulike.server points the app at another server
	public static final String URL_BASE = System.getProperty("guessyoulike.server",
			"http://203.0.113.10:8003");

}
