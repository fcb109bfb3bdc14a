/*
 * Stores whether the app is launching for the first time in a private SharedPreferences file. One
 * editor is created up front and reused, and each write commits at once.
 */
package com.draranor.westernroad.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
	//shared pref mode
	int PRIVATE_MODE = 0;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Context _context;
	// shared pref file name
	private static final String PREF_NAME = "androidhive-welcome";
	private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
	public PrefManager(Context context) {
		_context = context;
		pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}
	public void setFirstTimeLaunch(boolean isFirstTime) {
		editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
		// commit writes synchronously on the calling thread and returns only after the value is
		// stored.
		editor.commit();
	}
	public boolean isFirstTimeLaunch() {
		// Reads true until setFirstTimeLaunch has stored a value, so a fresh install counts as a
		// first launch.
		return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
	}

}
