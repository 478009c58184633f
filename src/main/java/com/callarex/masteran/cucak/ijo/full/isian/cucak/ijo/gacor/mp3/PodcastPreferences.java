package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the player settings kept in the app's default shared preferences.
 */
public class PodcastPreferences
{
	private static final String PREF_PLAYER_TYPE = "PLAYER_TYPE";

	/**
	 * Returns the stored player type, or STREAM when none is stored.
	 */
	public static PlayerType getPlayerType(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The STREAM fallback covers only a missing key; a stored string that names no PlayerType
		// makes valueOf throw IllegalArgumentException.
		return PlayerType.valueOf(prefs.getString(PREF_PLAYER_TYPE, PlayerType.STREAM.name()));
	}
}
