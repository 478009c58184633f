package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import java.util.Locale;

/**
 * Formats a track time for the time labels.
 */
public class TimeFormat
{
	/**
	 * Returns millis as "m:ss", or as "h:mm:ss" from one hour on.
	 */
	public static String format(int millis)
	{
		// Integer division truncates: 3,725,999 ms is 3725 s, giving "1:02:05", and 59,999 ms
		// gives "0:59".
		int totalSeconds = millis / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds / 60) % 60;
		int seconds = totalSeconds % 60;

		if (hours > 0)
		{
			// Locale.US keeps ASCII digits whatever the device locale.
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}
