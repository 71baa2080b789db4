/*
 * Stores int values in the app's private preferences file named SharedPref, so they survive after
 * the app closes.
 */
package com.belvelix.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2d.nodes.CCDirector;

/**
 * Values kept in the app's SharedPreferences, so they outlive the app.
 */
public class SharedPref
{
	static SharedPreferences pref;

	/**
	 * Must run once the director holds its activity; until then pref is null and both accessors
	 * fail.
	 */
	public static void initialize() {
		pref = CCDirector.sharedDirector().getActivity().getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
	}

	public static void putValue(String key, int value) {
		pref.edit().putInt(key, value).apply();
	}

	public static int getIntValue(String key, int defValue) {
		return pref.getInt(key, defValue);
	}
}
