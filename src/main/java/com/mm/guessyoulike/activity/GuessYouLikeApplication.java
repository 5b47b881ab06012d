/*
 * Keeps app-wide session values in a synchronized in-memory map, seeded in onCreate from the
 * "data" SharedPreferences file. Each persisted key is written with a default the first time it is
 * missing, then read back into the map; viewHistoryList lives only in memory. Other code reads and
 * writes through get and put. Changes reach disk only through sync, which writes all persisted
 * keys, or saveFirstOpen, which writes firstOpen alone.
 */
package com.mm.guessyoulike.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mm.guessyoulike.model.Good;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 采用Application来实现activity之间的通信
public class GuessYouLikeApplication extends Application {
	private static final String TAG = GuessYouLikeApplication.class.getSimpleName();
	/**
	 * Null until onCreate runs, so get and put must not be called before it.
	 */
	private Map<String, Object> map = null;

	@Override
	public void onCreate() {
		super.onCreate();

		map = new HashMap<String, Object>();
		// The wrapper makes each single get or put atomic across threads.
		map = Collections.synchronizedMap(map);
		SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		// The defaults are firstOpen true, active false, login false, and "" for every string key.
		if (!preferences.contains("firstOpen")) {
			SharedPreferences.Editor editor = preferences.edit();

			editor.putBoolean("firstOpen", true);
			editor.commit();
		}
		Boolean firstOpen = preferences.getBoolean("firstOpen", true);
		map.put("firstOpen", firstOpen);

		if (!preferences.contains("active")) {
			SharedPreferences.Editor editor = preferences.edit();

			editor.putBoolean("active", false);
			editor.commit();
		}
		Boolean active = preferences.getBoolean("active", false); // 判断是否激活了用户
		map.put("active", active);

		if (!preferences.contains("login")) {
			SharedPreferences.Editor editor = preferences.edit();

			editor.putBoolean("login", false);
			editor.commit();
		}
		Boolean login = preferences.getBoolean("login", false); // 判断用户是否登录
		map.put("login", login);

		if (!preferences.contains("userId")) {
			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("userId", "");
			editor.commit();
		}
		String userId = preferences.getString("userId", "");
		map.put("userId", userId);

		if (!preferences.contains("name")) {
			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("name", "");
			editor.commit();
		}
		String name = preferences.getString("name", "");
		map.put("name", name);
		
		if (!preferences.contains("password")) {
			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("password", "");
			editor.commit();
		}
		String password = preferences.getString("password", "");
		map.put("password", password);
		
		if (!preferences.contains("tel")) {
			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("tel", "");
			editor.commit();
		}
		String tel = preferences.getString("tel", "");
		map.put("tel", tel);
		
		if (!preferences.contains("score")) {
			SharedPreferences.Editor editor = preferences.edit();

			editor.putString("score", "");
			editor.commit();
		}
		String score = preferences.getString("score", "");
		map.put("score", score);
		
		List<Good> list = new ArrayList<Good>();
		// A fresh empty list on each process start; sync never writes it.
		map.put("viewHistoryList", list);
	}

	/**
	 * The stored value must keep the type that sync casts it to, Boolean for the flags and String
	 * for the rest, or sync throws ClassCastException.
	 */
	public void put(String key, Object value) {
		map.put(key, value);
	}

	public Object get(String key) {
		return map.get(key);
	}

	public void saveFirstOpen() {
		SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		// Writes only firstOpen and leaves other keys as they are on disk.
		editor.putBoolean("firstOpen", (Boolean) map.get("firstOpen"));
		editor.commit();
	}

	// 将map中的内容写入SharedPreferences
	public void sync() {
		Log.d(TAG, "saving data to the persistent layer");
		SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("firstOpen", (Boolean) map.get("firstOpen"));
		editor.putBoolean("active", (Boolean) map.get("active"));
		editor.putBoolean("login", (Boolean) map.get("login"));
		editor.putString("userId", (String) map.get("userId"));
		editor.putString("name", (String) map.get("name"));
		editor.putString("password", (String) map.get("password"));
		editor.putString("tel", (String) map.get("tel"));
		editor.putString("score", (String) map.get("score"));
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}

}
