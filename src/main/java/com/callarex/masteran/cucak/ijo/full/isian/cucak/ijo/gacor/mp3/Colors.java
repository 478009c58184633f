package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.content.Context;

/**
 * The app's colour set and its name.
 */
public final class Colors
{
    private Colors()
    {
    }

    /**
     * The index of the app's colour set. The app has one.
     */
    public static int getColorIndex(Context context)
    {
        // Always 0, so anything indexed by colour set uses its first entry.
        return 0;
    }

    /**
     * The app's name (its label), for the given colour set.
     */
    public static String getAppName(Context context, int colorIndex)
    {
        // The colour index is not used; every set gets the same label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
