/*
 * Tests the playlist model, its JSON file format and the playlist manager service, and how the
 * screen loads, expands and saves its playlist. Helpers build playlists of asset tracks, write a
 * playlist file with a chosen age, and read the saved JSON back, so each test can set up the state
 * the screen starts from. Screen tests go through Host.launch and settle, while model tests call
 * Playlist, PlaylistFile and AudioItem directly. Those direct tests cover advancing under each
 * repeat and shuffle mode, identity by id, file round trips and load failures, and parceling.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlaylistTest
{
	private static final String P = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.";
	/**
	 * Prefix of the manager's actions and broadcasts, nested under the screen's name.
	 */
	private static final String MANAGER = P + "Audio262426.PlaylistManager.";
	/**
	 * Name of the screen's playlist file in the app's files directory.
	 */
	private static final String FILE = "Audio262426_playlist.json";
	/**
	 * One day in ms; the tests place file ages on either side of it, 12 h to keep the file and 48
	 * h to have it expanded again.
	 */
	private static final long DAY = 86400000L;

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a playlist of asset tracks named t0.mp3, t1.mp3 and so on, passing the titles array
	 * twice to addTracks; 0 tracks gives an empty playlist.
	 */
	private static Playlist playlist(String id, int tracks)
	{
		String[] files = new String[tracks], titles = new String[tracks], types = new String[tracks];
		for (int i = 0; i < tracks; i++) {
			files[i] = "t" + i + ".mp3";
			titles[i] = "T" + i;
			types[i] = "ASSET";
		}
		return new Playlist.PlaylistExpander(id, null).addTracks(files, titles, titles, types).build();
	}

	/** Saves p as the screen's playlist file, saved the given time ago. */
	private void saveFile(Playlist p, long ageMillis) throws Exception
	{
		// Writes through PlaylistFile, then overwrites the JSON's timestamp field so that the file
		// reads as saved ageMillis ago.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new Playlist.PlaylistFile(p).write(new DataOutputStream(bytes));
		JSONObject json = new JSONObject(bytes.toString("UTF-8")).put("timestamp", System.currentTimeMillis() - ageMillis);
		// Files.write replaces any existing file of that name.
		Files.write(new File(app.getFilesDir(), FILE).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject savedFile() throws Exception
	{
		return new JSONObject(new String(Files.readAllBytes(new File(app.getFilesDir(), FILE).toPath()), StandardCharsets.UTF_8));
	}

	private static PlaylistAdapter adapter(Audio262426 activity)
	{
		return (PlaylistAdapter) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter();
	}

	/**
	 * On a first start, the three tracks are expanded from resources and saved; a repeat click
	 * followed by a stop saves the file again with the new mode.
	 */
	@Test
	public void firstStartExpandsListsAndSavesThePlaylistAgainAtStop() throws Exception
	{
		ActivityController<Audio262426> controller = Host.launch();
		Audio262426 activity = controller.get();

		assertEquals(PlaylistStatus.SAVED, Audio262426_PlaylistManager.getStatus(activity));
		RecyclerView list = activity.findViewById(R.id.recycler);
		assertEquals(3, list.getChildCount());
		assertEquals("Cucak Ijo Ngeplong", ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText().toString());
		assertEquals("Long clear calls", ((TextView) list.getChildAt(1).findViewById(R.id.row_description)).getText().toString());
		JSONObject saved = savedFile();
		assertEquals("Audio262426/playlist_744099_622955_262426", saved.getString("id"));
		assertEquals("Audio262426", saved.getString("folder"));
		assertEquals(3, saved.getJSONArray("items").length());

		activity.findViewById(R.id.indicator_repeat).performClick();
		// Pause and stop trigger the second save; settling lets the manager write it before the
		// file is read back.
		controller.pause().stop();
		Host.settle();
		assertEquals("ONE_TRACK", savedFile().getString("repeatMode"));
	}

	/**
	 * A file half a day old is loaded rather than expanded, yet the modes stored in preferences
	 * override those in the file.
	 */
	@Test
	public void laterStartLoadsTheSavedPlaylistWithThePreferredModes() throws Exception
	{
		Playlist saved = playlist("Audio262426/playlist_744099_622955_262426", 2);
		saved.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		saved.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		saveFile(saved, DAY / 2);
		app.getSharedPreferences(P + "AudioActivity", Context.MODE_PRIVATE).edit().putString("REPEAT_MODE", "ONE_TRACK").putString("PLAYLIST_MODE", "SHUFFLE").commit();

		// Two shown tracks prove the saved file was used, since expansion yields three.
		Playlist shown = adapter(Host.launch().get()).playlist;

		assertEquals(2, shown.size());
		assertEquals(Playlist.RepeatMode.ONE_TRACK, shown.repeatMode);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, shown.shuffleMode);
	}

	@Test
	public void fileOlderThanADayIsExpandedAgain() throws Exception
	{
		saveFile(playlist("Audio262426/playlist_744099_622955_262426", 2), 2 * DAY);

		Audio262426 activity = Host.launch().get();

		assertEquals(3, adapter(activity).getItemCount());
		assertEquals(3, savedFile().getJSONArray("items").length());
	}

	@Test
	public void managerReportsItsErrorsAndCancel() throws Exception
	{
		Host.prepare();
		List<String> errors = new ArrayList<>();
		IntentFilter filter = new IntentFilter(MANAGER + "broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				errors.add(intent.getStringExtra(P + "PlaylistManager.extra.STATUS"));
			}
		}, filter);

		// LOAD with no FILENAME extra, in an app where no playlist file has been written yet, ends
		// in ERROR_LOADING.
		app.startService(new Intent(MANAGER + "action.LOAD", null, app, Audio262426_PlaylistManager.class));
		Host.settle();
		assertEquals(PlaylistStatus.ERROR_LOADING, Audio262426_PlaylistManager.getStatus(app));

		// Text that is not JSON also ends in ERROR_LOADING.
		Files.write(new File(app.getFilesDir(), FILE).toPath(), "not a playlist".getBytes(StandardCharsets.UTF_8));
		app.startService(new Intent(MANAGER + "action.LOAD", null, app, Audio262426_PlaylistManager.class).putExtra(P + "PlaylistManager.extra.FILENAME", FILE));
		Host.settle();
		assertEquals(PlaylistStatus.ERROR_LOADING, Audio262426_PlaylistManager.getStatus(app));

		// Saving with no current playlist ends in ERROR_SAVING.
		Audio262426_PlaylistManager.setCurrentPlaylist(null);
		app.startService(new Intent(MANAGER + "action.SAVE", null, app, Audio262426_PlaylistManager.class).putExtra(P + "PlaylistManager.extra.FILENAME", FILE));
		Host.settle();
		assertEquals(PlaylistStatus.ERROR_SAVING, Audio262426_PlaylistManager.getStatus(app));

		Audio262426_PlaylistManager.setCurrentPlaylist(playlist("Audio262426/x", 0));
		Audio262426_PlaylistManager manager = Host.service(Audio262426_PlaylistManager.class);
		// The cancel goes to the manager directly, with start id 100, ahead of the EXPAND that is
		// queued after it.
		manager.onStartCommand(new Intent(MANAGER + "action.CANCEL", null, app, Audio262426_PlaylistManager.class), 0, 100);
		app.startService(new Intent(MANAGER + "action.EXPAND", null, app, Audio262426_PlaylistManager.class)
				.putExtra(P + "PlaylistManager.extra.FILES_RES_ID", R.array.Audio262426_track_files)
				.putExtra(P + "PlaylistManager.extra.TITLES_RES_ID", R.array.Audio262426_track_titles)
				.putExtra(P + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio262426_track_descriptions)
				.putExtra(P + "PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio262426_track_types));
		Host.settle();

		// the expansion that a cancel skipped is also reported as an error after the cancel
		assertEquals(Arrays.asList("ERROR_LOADING", "ERROR_SAVING", "CANCELLED_EXPANDING"), errors.subList(0, 3));
	}

	@Test
	public void prevAndNextOnAnInactivePlaylistMoveTheMarkedRow()
	{
		Audio262426 activity = Host.launch().get();
		// A one-track playlist with a different id is put in the service, so prev and next act
		// only on the marked row of the screen's list.
		Host.service(AudioService.class).setPlaylist(playlist("other", 1));
		RecyclerView list = activity.findViewById(R.id.recycler);

		// Two nexts end on row 1, and one prev brings the mark back to row 0.
		activity.findViewById(R.id.next).performClick();
		activity.findViewById(R.id.next).performClick();
		Host.settle();
		assertTrue(list.getChildAt(1).isActivated());
		assertFalse(list.getChildAt(0).isActivated());

		activity.findViewById(R.id.prev).performClick();
		Host.settle();
		assertTrue(list.getChildAt(0).isActivated());
		assertFalse(list.getChildAt(1).isActivated());
	}

	@Test
	public void advanceAndPreviousFollowRepeatAndShuffleModes()
	{
		Playlist p = playlist("a/b", 3);
		p.repeatMode = Playlist.RepeatMode.OFF;
		// With OFF, the first manual advance lands on index 0, and previous at index 0 returns
		// false.
		assertTrue(p.advance(Playlist.AdvanceReason.MANUAL));
		assertEquals(0, p.currentIndex());
		assertFalse(p.previous());
		p.setCurrentIndex(2);
		// With OFF, the end of the last track returns false and keeps index 2.
		assertFalse(p.advance(Playlist.AdvanceReason.TRACK_ENDED));
		assertEquals(2, p.currentIndex());
		assertTrue(p.previous());
		assertEquals(1, p.currentIndex());

		p.repeatMode = Playlist.RepeatMode.ONE_TRACK;
		// ONE_TRACK replays index 1 at track end, yet a manual advance from the last index still
		// returns false.
		assertTrue(p.advance(Playlist.AdvanceReason.TRACK_ENDED));
		assertEquals(1, p.currentIndex());
		p.setCurrentIndex(2);
		assertFalse(p.advance(Playlist.AdvanceReason.MANUAL));

		p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		// ALL_TRACKS wraps both ways: from 2 to 0 at track end, and from 0 back to 2 on previous.
		assertTrue(p.advance(Playlist.AdvanceReason.TRACK_ENDED));
		assertEquals(0, p.currentIndex());
		assertTrue(p.previous());
		assertEquals(2, p.currentIndex());

		p.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		// With order [2, 0, 1], advancing from -1 goes to 2 and then 0; from 1, last in that
		// order, track end wraps to 2, and previous returns to 1.
		p.shuffleOrder = new ArrayList<>(Arrays.asList(2, 0, 1));
		p.setCurrentIndex(-1);
		assertTrue(p.advance(Playlist.AdvanceReason.MANUAL));
		assertEquals(2, p.currentIndex());
		assertTrue(p.advance(Playlist.AdvanceReason.MANUAL));
		assertEquals(0, p.currentIndex());
		p.setCurrentIndex(1);
		assertTrue(p.advance(Playlist.AdvanceReason.TRACK_ENDED));
		assertEquals(2, p.currentIndex());
		assertTrue(p.previous());
		assertEquals(1, p.currentIndex());

		Playlist empty = playlist("a/c", 0);
		// An empty playlist returns false in both directions.
		assertFalse(empty.advance(Playlist.AdvanceReason.MANUAL));
		assertFalse(empty.previous());
	}

	@Test
	public void playlistsAreTheSameByTheirId()
	{
		// Sameness follows the id alone, whatever the track count; null is not the same.
		assertTrue(playlist("a/b", 1).isSameAs(playlist("a/b", 2)));
		assertFalse(playlist("a/b", 1).isSameAs(playlist("a/c", 1)));
		assertFalse(playlist("a/b", 1).isSameAs(null));
	}

	@Test
	public void savedFileLoadsBackIntoTheSamePlaylist() throws Exception
	{
		// The saved playlist carries a shuffled order, a repeat mode, a current index and an album
		// on one item, and each must survive the round trip.
		Playlist p = playlist("Audio262426/list", 3);
		p.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		p.shuffle();
		p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		p.setCurrentIndex(1);
		p.items.get(0).album = "Album";
		Playlist.PlaylistFile saving = new Playlist.PlaylistFile(p);
		try (DataOutputStream out = new DataOutputStream(app.openFileOutput(FILE, 0))) {
			saving.write(out);
		}

		Playlist.PlaylistFile loading = new Playlist.PlaylistFile();
		loading.load(app, FILE);
		Playlist loaded = new Playlist(loading, app, (byte) 0);

		assertEquals(Playlist.PlaylistFile.FileState.SAVED, loading.state);
		// The timestamp written at save time is read back unchanged.
		assertEquals(saving.timestamp, loading.timestamp);
		assertTrue(loaded.isSameAs(p));
		assertEquals("Audio262426", loaded.folder);
		assertEquals(p.items, loaded.items);
		assertEquals(p.shuffleOrder, loaded.shuffleOrder);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
		assertEquals(1, loaded.currentIndex());

		// A JSON object holding only an empty items array loads as FAILED without throwing, while
		// a missing file throws FileNotFoundException.
		try (FileOutputStream out = app.openFileOutput(FILE, 0)) {
			out.write("{\"items\":[]}".getBytes(StandardCharsets.UTF_8));
		}
		loading.load(app, FILE);
		assertEquals(Playlist.PlaylistFile.FileState.FAILED, loading.state);
		try {
			loading.load(app, "missing.json");
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void audioItemSurvivesAParcel()
	{
		// Writes an item with artist and year set to a parcel, rewinds it and reads a copy; equals
		// and hashCode agree, and changing the year breaks equality, so year takes part in equals.
		AudioItem.Builder builder = new AudioItem.Builder();
		builder.file = "https://example.org/a.mp3";
		builder.title = "A";
		builder.trackType = AudioItem.TrackType.URL;
		AudioItem item = builder.build();
		item.artist = "Artist";
		item.year = "2020";
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);

		AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);

		assertEquals(item, copy);
		assertEquals(item.hashCode(), copy.hashCode());
		item.year = "2021";
		assertNotEquals(item, copy);
	}
}
