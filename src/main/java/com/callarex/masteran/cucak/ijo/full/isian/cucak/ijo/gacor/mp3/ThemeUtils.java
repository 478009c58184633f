package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Reads resources and colours from themes.
 */
public final class ThemeUtils
{
    private ThemeUtils()
    {
    }

    /**
     * Returns the resource (a style, say) that an attribute of the context's theme names, or 0
     * where the theme does not set it.
     */
    public static int getThemeAttributeId(Context context, int attr)
    {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references, so resourceId is the final resource. False means
        // the theme does not define the attribute.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /**
     * Returns a new theme with only the given style applied.
     */
    public static Resources.Theme getStyledTheme(Context context, int themeResId)
    {
        Resources.Theme theme = context.getResources().newTheme();
        // force true lets the style override values already in the theme; a theme new from
        // newTheme has none.
        theme.applyStyle(themeResId, true);
        return theme;
    }

    /**
     * The colour things are painted with while they play: the theme's colorPrimary (0 where it
     * has none).
     */
    public static int getPlayingColor(Resources.Theme theme)
    {
        // A fallback of 0 is the colour int for fully transparent.
        return getColor(theme, R.attr.colorPrimary, 0);
    }

    /**
     * The theme's colorAccent, or fallback where it has none.
     */
    public static int getAccentColor(Resources.Theme theme, int fallback)
    {
        return getColor(theme, R.attr.colorAccent, fallback);
    }

    /**
     * The colour an attribute of the context's theme gives (0 where it has none).
     */
    public static int getColor(Context context, int attr)
    {
        return getColor(context.getTheme(), attr, 0);
    }

    private static int getColor(Resources.Theme theme, int attr, int fallback)
    {
        // A single attribute is requested, so it sits at index 0.
        TypedArray values = theme.obtainStyledAttributes(new int[] { attr });
        try {
            return values.getColor(0, fallback);
        } finally {
            // TypedArrays are pooled and must be recycled once; finally does this even when
            // getColor throws.
            values.recycle();
        }
    }
}
