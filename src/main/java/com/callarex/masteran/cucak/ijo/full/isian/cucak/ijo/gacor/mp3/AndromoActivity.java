package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toolbar;

/**
 * Base of the app's screens: sets the content view, makes the layout's toolbar the action bar
 * (with Up where a parent screen is reachable), hands the toolbar colour to the screen and keeps
 * the hooks the screens override.
 */
public abstract class AndromoActivity extends Activity
{
    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    /**
     * True where the layout's R.id.toolbar is to be the action bar.
     */
    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * True where Up leads to a parent screen of the app.
     */
    protected abstract boolean isParentReachable();

    /**
     * The class names of the screens that can be this screen's parent.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    /**
     * Sets the screen's layout.
     */
    protected abstract void setContentView();

    /**
     * Called once the content is complete with the toolbar's background colour (-1 where it has
     * none) and the base color for the controls (-1: take it from the theme).
     */
    protected abstract void onToolbarSwatchReady(int swatchColor, int baseColor);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs first, and the content view must be set before findViewById can
        // reach R.id.toolbar.
        super.onCreate(savedInstanceState);

        setContentView();

        // If the toolbar is disabled or absent from the layout, the activity keeps the action bar
        // its theme gives.
        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setActionBar(toolbar);
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    // Up is shown only where a parent screen can be reached; otherwise the home
                    // button shows no Up arrow.
                    actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
                }
            }
        }
    }

    /**
     * Hands the toolbar colour on once the screen's onCreate has built all of its views.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // -1 means no colour. A toolbar whose background is not a plain ColorDrawable also gives
        // -1, and so does an opaque white one (0xFFFFFFFF).
        int swatchColor = -1;
        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                Drawable background = toolbar.getBackground();
                if (background instanceof ColorDrawable) {
                    swatchColor = ((ColorDrawable) background).getColor();
                }
            }
        }
        // The base colour is always -1 here, so the screen takes it from the theme.
        onToolbarSwatchReady(swatchColor, -1);
    }

    protected void setToolbarTitle(int titleResId)
    {
        // the action bar (the toolbar) follows the activity title
        setTitle(titleResId);
    }

    /**
     * Called when the ad view is to load; the screen loads its own ad.
     */
    public void onDelayedAdLoad()
    {
    }

    /**
     * Lets a screen keep an object across a configuration change.
     */
    public Object onRetainCustomNonConfigurationInstance()
    {
        return null;
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // The framework keeps whatever this returns across a configuration change. Screens
        // override the custom hook, which returns null by default, so nothing is kept.
        return onRetainCustomNonConfigurationInstance();
    }

    /**
     * Ends the options menu a screen has inflated. There are no common items to add.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addCommonItems)
    {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Finds whether a screen's parent is part of the app.
     */
    public static class ParentHelper
    {
        /**
         * True where one of the classes the activity names as its parents exists.
         *
         * @param activity An AndromoActivity.
         * @param variant  The theme variant of the screens (one set of screens here).
         */
        public boolean canReachParent(Activity activity, String variant)
        {
            // The cast throws ClassCastException for an activity that is not an AndromoActivity.
            String[] names = ((AndromoActivity) activity).getParentClassNamesArray();
            if (names != null) {
                for (String name : names) {
                    try {
                        // The search stops at the first class that loads, and Class.forName also
                        // initialises that class.
                        Class.forName(name);
                        return true;
                    } catch (ClassNotFoundException e) {
                        // not in this app
                    }
                }
            }
            // Reached for a null array, an empty array, or when none of the named classes exists.
            return false;
        }
    }
}
