package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which cannot be had here: no ad is ever loaded, the ad area
 * stays empty and hidden.
 */
public final class AdManager
{
    private AdManager()
    {
    }

    /**
     * Leaves the ad area empty and hides it.
     */
    public static void loadContentAd(Activity activity, LinearLayout adLayout)
    {
        // A null layout is skipped. Otherwise the views are removed and the area is set to GONE,
        // so it takes no space in the layout.
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the shown ads; there are none.
     */
    public static void refresh()
    {
    }
}
