/*
 * Drives the player screen through clicks, menu items, seek bar events and the main looper's
 * clock, then checks AudioService's state and the views it updates. Host launches the screen with
 * its services bound and a shadow media player that reports the same duration for every data
 * source. Each interaction is followed by Host.settle, so service commands and UI updates finish
 * before the assertions run. The tests cover play, the pause blink, resume and stop, prev and
 * next, seeking, repeat and shuffle preferences and their effect at track end, autoplay from a
 * launch extra, and time formatting.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
	/**
	 * Set by launch, which every screen test calls before touching them.
	 */
	private Activity activity;
	private AudioService service;

	/**
	 * A null intent launches the screen as the launcher would; any other intent is passed through
	 * to Host.
	 */
	private void launch(Intent intent)
	{
		activity = (intent == null ? Host.launch() : Host.launch(intent)).get();
		service = Host.service(AudioService.class);
	}

	private void click(int id)
	{
		activity.findViewById(id).performClick();
		Host.settle();
	}

	/**
	 * Taps a row by its child position in the list and settles.
	 */
	private void tapRow(int row)
	{
		((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(row).performClick();
		Host.settle();
	}

	private String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id)
	{
		return activity.findViewById(id).getVisibility();
	}

	/** Lets the clock run to the end of the playing track. */
	private void playToEnd()
	{
		// Advances the clock by the remaining time plus 1 ms, so the end is passed and not just
		// reached; at duration 3000 and position 0 that is 3001 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(service.getDuration() - service.getPosition() + 1));
		Host.settle();
	}

	/**
	 * Checks the service's playing flag, the playlist index and the title view together.
	 */
	private void assertPlaying(int index, String title)
	{
		assertTrue(service.isPlaying());
		assertEquals(index, service.getPlaylist().currentIndex());
		assertEquals(title, text(R.id.track_title));
	}

	@Test
	public void tapPlaysThenPauseBlinksPlayResumesAndMenuStops()
	{
		launch(null);
		tapRow(1);

		assertPlaying(1, "Cucak Ijo Ngeplong");
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		assertEquals(View.GONE, visibility(R.id.play));
		int duration = service.getDuration();
		assertTrue(duration > 0);
		assertEquals(duration, ((SeekBar) activity.findViewById(R.id.seekbar)).getMax());
		assertEquals(TimeFormat.format(duration), text(R.id.time_total));
		assertEquals("0:00", text(R.id.time_current));

		click(R.id.pause);
		assertTrue(service.isPaused());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		// While paused, the current time blinks: it is hidden after 500 ms and shown again 500 ms
		// later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, visibility(R.id.time_current));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, visibility(R.id.time_current));

		click(R.id.play);
		assertPlaying(1, "Cucak Ijo Ngeplong");
		assertEquals(View.VISIBLE, visibility(R.id.time_current));

		// Stop from the options menu leaves the track loaded but clears the title and shows play
		// again.
		shadowOf(activity).clickMenuItem(R.id.stop);
		Host.settle();
		assertTrue(service.isLoaded());
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals("", text(R.id.track_title));
	}

	@Test
	public void prevAndNextGoThroughTheServiceAndSeekBarDragSeeks()
	{
		launch(null);
		tapRow(0);

		click(R.id.next);
		assertPlaying(1, "Cucak Ijo Ngeplong");
		click(R.id.prev);
		assertPlaying(0, "Cucak Ijo Gacor");

		SeekBar seekBar = activity.findViewById(R.id.seekbar);
		// Calls the listener as a user drag would, with fromUser true; 1500 ms then shows as 0:01.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		Host.settle();
		assertEquals(1500, service.getPosition());
		assertEquals("0:01", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatCycleAreSavedAndFollowedAtTrackEnd()
	{
		launch(null);
		ImageView repeat = activity.findViewById(R.id.indicator_repeat);
		SharedPreferences prefs = activity.getSharedPreferences("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioActivity", Context.MODE_PRIVATE);

		// Each repeat click steps OFF, ONE_TRACK, ALL_TRACKS and back to OFF, which the test sees
		// in the saved preference and the drawable.
		click(R.id.indicator_repeat);
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
		assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
		click(R.id.indicator_repeat);
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		assertEquals(R.drawable.ic_repeat_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
		click(R.id.indicator_shuffle);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));

		tapRow(2);
		Playlist playlist = service.getPlaylist();
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getSavedRepeatMode());
		assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getSavedShuffleMode());
		// The expected next track is the entry after track 2 in shuffle order, wrapping at the
		// end; for order [1, 2, 0], rank is 1 and the expected track is 0.
		int rank = playlist.shuffleOrder.indexOf(2);
		int expected = playlist.shuffleOrder.get((rank + 1) % playlist.size());
		playToEnd();
		assertPlaying(expected, playlist.itemAt(expected).title);

		click(R.id.indicator_repeat);
		assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
		click(R.id.indicator_shuffle);
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
	}

	@Test
	public void autoPlayTrackPlaysOnceTheServiceConnects()
	{
		// The AutoPlayTrack extra asks for index 2, which starts playing once the screen has
		// connected to the service.
		launch(new Intent(RuntimeEnvironment.getApplication(), Audio262426.class).putExtra("AutoPlayTrack", 2));
		assertPlaying(2, "Cucak Ijo Isian");
	}

	@Test
	public void trackEndFollowsRepeatMode()
	{
		launch(null);
		int[] menuIds = { R.id.repeat_mode_off, R.id.repeat_mode_single, R.id.repeat_mode_all };
		// Expected index after track 2 ends under each mode in menuIds: -1 means stopped with OFF,
		// 2 plays again under single repeat, and 0 is reached by wrapping under repeat all.
		int[] after = { -1, 2, 0 };
		for (int i = 0; i < menuIds.length; i++)
		{
			shadowOf(activity).clickMenuItem(menuIds[i]);
			tapRow(2);
			playToEnd();
			if (after[i] < 0)
			{
				assertEquals(AudioService.PlaybackState.Stopped, service.getState());
				assertEquals(activity.getString(R.string.no_track), service.getTrackTitle());
			}
			else
			{
				assertPlaying(after[i], service.getPlaylist().itemAt(after[i]).title);
			}
		}
	}

	@Test
	public void timeFormat()
	{
		// Minutes are unpadded and seconds take two digits, and hours appear only from one hour
		// up; 7384000 ms is 2 h 3 min 4 s.
		assertEquals("0:00", TimeFormat.format(0));
		assertEquals("0:59", TimeFormat.format(59999));
		assertEquals("10:05", TimeFormat.format(605000));
		assertEquals("1:00:00", TimeFormat.format(3600000));
		assertEquals("2:03:04", TimeFormat.format(7384000));
	}
}
