/*
 * Checks the player screen's own behaviour apart from any single track action. This covers how
 * launch styles the toolbar and controls, what the share item sends, the refresh item's progress
 * view, what survives recreating the activity, and the fallback values of ThemeUtils. Each test
 * launches through Host and reads the results through Robolectric shadows of started intents,
 * toasts, dialogs and views.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player screen's base: toolbar and tint, share, go to current track, refresh, rotation. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest
{
    /**
     * This consumes the next started intent, so each share must be read exactly once, and it fails
     * if that intent is not a send.
     */
    private static String sharedText(Audio262426 activity)
    {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void opensWithTitleAndControlsTintedFromTheToolbarTheme()
    {
        Audio262426 activity = Host.launch().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.Audio262426_activity_title), toolbar.getTitle().toString());
        // colorPrimary is read from the toolbar style; 1 is only the value getColor returns if the
        // style lacks the attribute.
        TypedArray toolbarTheme = activity.getTheme().obtainStyledAttributes(R.style.ToolbarTheme, new int[] { R.attr.colorPrimary });
        int playingColor = toolbarTheme.getColor(0, 1);
        toolbarTheme.recycle();
        assertEquals(playingColor, ((TextView) activity.findViewById(R.id.track_title)).getCurrentTextColor());
        // SRC_IN makes the play icon's shape take the colour fully.
        assertEquals(new PorterDuffColorFilter(playingColor, PorterDuff.Mode.SRC_IN), ((ImageButton) activity.findViewById(R.id.play)).getColorFilter());
        // the controls take the toolbar's colour as their background; no Up without a parent screen
        assertEquals(((ColorDrawable) toolbar.getBackground()).getColor(), ((ColorDrawable) activity.findViewById(R.id.music_controls).getBackground()).getColor());
        assertEquals(0, activity.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void sharesTheAppWhenNothingPlaysAndARowsTrack()
    {
        Audio262426 activity = Host.launch().get();

        // With nothing playing, the shared text names the app itself.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        assertEquals(activity.getString(R.string.listening_to, activity.getString(R.string.app_name)), sharedText(activity));

        // Item 4 on row 1 shares that row's track, whose title is entry 1 of the track titles
        // array.
        assertTrue(Host.pickContextItem(activity, 1, 4));
        assertEquals(activity.getString(R.string.listening_to, activity.getResources().getStringArray(R.array.Audio262426_track_titles)[1]), sharedText(activity));
    }

    @Test
    public void goToCurrentTrackShowsItsToast()
    {
        Audio262426 activity = Host.launch().get();

        // Nothing has been played yet, so there is no current track to go to and the screen says
        // so in a toast.
        shadowOf(activity).clickMenuItem(R.id.goto_current_track);
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshShowsProgressUntilThePlaylistIsExpandedAndSaved()
    {
        Audio262426 activity = Host.launch().get();
        // The saved playlist is deleted first, so its reappearance proves that refresh wrote it
        // again.
        File saved = new File(activity.getFilesDir(), "Audio262426_playlist.json");
        assertTrue(saved.delete());
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);

        // Right after the click the item carries a progress action view, which is removed only
        // once the background work runs during settle.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertNotNull(refresh.getActionView());
        Host.settle();

        assertNull(refresh.getActionView());
        assertTrue(saved.exists());
    }

    @Test
    public void rotationKeepsTheStatusTextAndTheTrackInfo()
    {
        // Asset file descriptors are mapped to "asset@" plus their offset, the same key
        // TrackInfoTest uses, so playing an asset gives the media shadows a data source key.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ActivityController<Audio262426> controller = Host.launch();
        ((RecyclerView) controller.get().findViewById(R.id.recycler)).getChildAt(1).performClick();
        Host.settle();
        // Item 6 on row 0 opens that row's track info, and the dialog must be showing before the
        // rotation.
        assertTrue(Host.pickContextItem(controller.get(), 0, 6));
        Host.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // recreate destroys the activity and builds it again, as a configuration change does, so
        // controller.get() then returns the new instance.
        controller.recreate();
        Host.settle();
        Audio262426 activity = controller.get();

        assertEquals("Cucak Ijo Ngeplong", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
        // Android shows its managed dialogs again after a rotation; Robolectric's showDialog keeps
        // none, so the test takes that step
        activity.showDialog(Audio262426.DIALOG_SHOW_TRACK_INFO);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The reshown dialog still holds row 0's info rather than that of the playing track.
        assertEquals("Cucak Ijo Gacor", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void themeLookupsFallBackWhereTheThemeHasNothing()
    {
        Audio262426 activity = Host.launch().get();

        // An attribute the theme defines resolves to its resource id, while one it lacks yields 0.
        assertEquals(R.style.ToolbarTheme, ThemeUtils.getThemeAttributeId(activity, R.attr.toolbar_theme));
        assertEquals(0, ThemeUtils.getThemeAttributeId(activity, android.R.attr.windowSplashScreenAnimatedIcon));
        Resources.Theme plain = ThemeUtils.getStyledTheme(activity, android.R.style.TextAppearance);
        // A theme built from a text appearance style has no accent, so the given default comes
        // back unchanged and the playing colour falls back to 0.
        assertEquals(0x12345678, ThemeUtils.getAccentColor(plain, 0x12345678));
        assertEquals(0, ThemeUtils.getPlayingColor(plain));
    }
}
