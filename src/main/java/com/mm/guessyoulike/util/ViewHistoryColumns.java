package com.mm.guessyoulike.util;

import android.provider.BaseColumns;

/**
 * Column names for the viewHistory table. _ID comes from BaseColumns, and _TIME is unused by
 * DBHelper.
 */
public class ViewHistoryColumns implements BaseColumns {
	// good id
	public static final String _GOOD_ID = "_good_id";
	// img url
	public static final String _IMG_URL = "_img_url";
	// price
	public static final String _PRICE = "_price";
	// sell
	public static final String _SELL = "_sell";
	// address
	public static final String _ADDRESS = "_address";
	// website
	public static final String _WEBSITE = "_website";
	// name
	public static final String _NAME = "_name";
	// view time
	public static final String _TIME = "_time";
}
