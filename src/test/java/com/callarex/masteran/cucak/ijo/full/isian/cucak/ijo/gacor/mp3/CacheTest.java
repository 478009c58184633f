/*
 * Drives the audio cache service through started intents against a local HTTP server, then checks
 * the files, item states and local broadcasts that result. Host supplies one instance of each
 * service and settles the app after each step. setUp starts the server on a free loopback port,
 * records the Accept header of track requests, and collects the short names of cache broadcasts
 * into a shared list. The tests cover a finished download and its deletion, a refused content
 * type, a cancelled download, saving and reloading the cache map, merging an older map file at
 * screen launch, and a download that ends after the current cache file changed.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CacheTest
{
	/**
	 * Prefix that every action, extra and broadcast name here is built on; the receiver strips it
	 * so the list holds names such as AudioCache.broadcast.DOWNLOADED.
	 */
	private static final String P = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.";
	/**
	 * Body length of the track response, 100 * 1024 = 102400 bytes; the download test compares the
	 * cached file's length with it.
	 */
	private static final int SIZE = 100 * 1024;

	private HttpServer server;
	private ExecutorService pool;
	private String base;
	/**
	 * Written on a server pool thread and read on the test thread, hence volatile; it stays null
	 * until /track.mp3 is requested.
	 */
	private volatile String acceptHeader;
	/**
	 * Released on the first 1 KB chunk of /slow.mp3, so the cancel test sends its cancel only once
	 * data is flowing.
	 */
	private final CountDownLatch slowStarted = new CountDownLatch(1);
	/**
	 * Filled by the receiver registered in setUp and read by the assertions after settling.
	 */
	private final List<String> broadcasts = new ArrayList<>();
	private Application app;

	@Before
	public void setUp() throws IOException
	{
		app = RuntimeEnvironment.getApplication();
		// Resets Host's per-application state first, so the receiver below registers with a fresh
		// LocalBroadcastManager instance and not one left over from an earlier test.
		Host.prepare();
		pool = Executors.newCachedThreadPool();
		// Port 0 lets the system pick a free port, which is read back into base after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Handlers run on the cached pool, so the slow handler can keep streaming while other
		// requests are answered.
		server.setExecutor(pool);
		server.createContext("/track.mp3", x -> {
			acceptHeader = x.getRequestHeaders().getFirst("Accept");
			x.getResponseHeaders().set("Content-Type", "audio/mpeg");
			x.sendResponseHeaders(200, SIZE);
			try (OutputStream o = x.getResponseBody()) { o.write(new byte[SIZE]); }
		});
		server.createContext("/page.mp3", x -> {
			// An HTML content type on an .mp3 path, so a refusal can only come from the type.
			x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			x.sendResponseHeaders(200, 5);
			try (OutputStream o = x.getResponseBody()) { o.write("<p/>\n".getBytes()); }
		});
		server.createContext("/slow.mp3", x -> {
			x.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// A length of 0 makes the server send a chunked body with no size known ahead.
			x.sendResponseHeaders(200, 0);
			try (OutputStream o = x.getResponseBody())
			{
				for (int n = 0; n < 250; n++)	// at most 5 s
				{
					// Each pass writes and flushes 1 KB so the client sees data at once, and the
					// first pass releases slowStarted.
					o.write(new byte[1024]);
					o.flush();
					slowStarted.countDown();
					Thread.sleep(20);
				}
			}
			catch (IOException | InterruptedException e)
			{
				// the client went away
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String a : new String[] {"DOWNLOADED", "DELETED", "ERROR", "SAVED", "LOADED"})
		{
			filter.addAction(P + "AudioCache.broadcast." + a);
		}
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Stores the action with the prefix P cut off.
				broadcasts.add(intent.getAction().substring(P.length()));
			}
		}, filter);
	}

	@After
	public void tearDown()
	{
		// The server stops with no delay, and shutdownNow then interrupts any slow handler still
		// running.
		server.stop(0);
		pool.shutdownNow();
	}

	/**
	 * Sends a service intent with one string extra, then settles, so Host delivers it to the
	 * single service instance and runs its work to the end before the caller asserts.
	 */
	private void start(String action, String extra, String value)
	{
		Intent i = new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class);
		i.putExtra(P + "extra." + extra, value);
		app.startService(i);
		Host.settle();
	}

	/**
	 * Reads a saved cache map straight from disk, apart from whatever the service holds in memory;
	 * the stream closes even when read throws.
	 */
	private static AudioCacheMap readMap(File f) throws IOException
	{
		try (DataInputStream in = new DataInputStream(new FileInputStream(f)))
		{
			return AudioCacheMap.read(in);
		}
	}

	/**
	 * After the delete, the item is still known in state READY, while isCached turns false and the
	 * file is gone.
	 */
	@Test
	public void downloadsIntoTheCacheAutoplaysAndDeletes()
	{
		AudioCacheService cache = Host.service(AudioCacheService.class);
		String uri = base + "/track.mp3";
		Intent i = new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
		i.putExtra(P + "extra.FROM_URI", uri);
		i.putExtra(P + "extra.AUTOPLAY", true);
		// An immutable broadcast of test.PLAY; finding it among the shadow app's broadcasts shows
		// that the cache fired it once the download ended.
		i.putExtra(P + "extra.AUTOPLAY_INTENT", PendingIntent.getBroadcast(app, 0, new Intent("test.PLAY"), PendingIntent.FLAG_IMMUTABLE));
		app.startService(i);
		Host.settle();

		File file = new File(cache.getItemPath(uri));
		// The cached file takes the URI's last path segment as its name, inside the cache
		// directory.
		assertEquals(new File(cache.cache.getDirectory(), "track.mp3"), file);
		assertEquals(SIZE, file.length());
		assertEquals("audio/*", acceptHeader);
		assertEquals(CacheItem.State.DOWNLOADED, cache.getItem(uri).state);
		assertTrue(cache.isCached(uri) && cache.getItem(uri).isPersistent);
		assertTrue(broadcasts.contains("AudioCache.broadcast.DOWNLOADED"));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> "test.PLAY".equals(b.getAction())));
		assertTrue(cache.download(uri));	// already in the cache: the download notification goes again
		// After the repeated download call, the shadow reports the service's foreground state as
		// stopped.
		assertTrue(shadowOf(cache).isForegroundStopped());

		start("DELETE", "FROM_URI", uri);
		assertFalse(file.exists());
		assertFalse(cache.isCached(uri));
		assertEquals(CacheItem.State.READY, cache.getItem(uri).state);
		assertTrue(broadcasts.contains("AudioCache.broadcast.DELETED"));
	}

	@Test
	public void refusedMimeTypeEndsInErrorAndCancelStopsADownload() throws Exception
	{
		AudioCacheService cache = Host.service(AudioCacheService.class);
		String page = base + "/page.mp3";
		start("DOWNLOAD", "FROM_URI", page);
		assertEquals(CacheItem.State.ERROR, cache.getItem(page).state);
		assertFalse(new File(cache.getItemPath(page)).exists());
		assertTrue(broadcasts.contains("AudioCache.broadcast.ERROR"));

		// the download runs on the downloader's worker while the cancel reaches it on the main thread
		String slow = base + "/slow.mp3";
		// download only queues a FileDownloader intent; taking it off the shadow queue and calling
		// onStartCommand directly, instead of settling, hands the work over without waiting for it
		// to finish.
		cache.download(slow);
		Intent download = shadowOf(app).getNextStartedService();
		Host.service(FileDownloader.class).onStartCommand(download, 0, 1);
		// Waits for the first written chunk so the cancel meets a running download; if 5 s pass
		// first, the assertion fails.
		assertTrue(slowStarted.await(5, TimeUnit.SECONDS));
		Intent cancel = new Intent(P + "FileDownloader.action.CANCEL", null, app, FileDownloader.class);
		cancel.putExtra(P + "extra.FROM_URI", slow);
		cancel.putExtra(P + "extra.TIMESTAMP", System.currentTimeMillis());
		app.startService(cancel);
		Host.settle();
		// A cancelled download leaves no partial file at the item path.
		assertEquals(CacheItem.State.CANCELLED, cache.getItem(slow).state);
		assertFalse(new File(cache.getItemPath(slow)).exists());
	}

	@Test
	public void savedCacheIsLoadedByANewService()
	{
		AudioCacheService cache = Host.service(AudioCacheService.class);
		String uri = base + "/a.mp3";
		// A flag, the PAUSED state and a 1500 ms position, all of which the saved file must carry
		// over to the new service.
		cache.setItemFlag(uri, true);
		cache.setItemState(uri, CacheItem.State.PAUSED);
		cache.setPlaybackPosition(uri, 1500);
		start("SAVE_CACHE", "FILENAME", "t.dat");
		assertTrue(broadcasts.contains("AudioCache.broadcast.SAVED"));
		AudioCacheService.registerCache("t.dat", null);

		// A second instance built outside Host's registry and driven only by direct onStartCommand
		// calls.
		AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
		fresh.onStartCommand(new Intent(P + "AudioCache.action.LOAD_CACHE").putExtra(P + "extra.FILENAME", "t.dat"), 0, 1);	// not the current file yet
		Host.settle();
		fresh.currentFileName = "t.dat";	// the file this service was switched to
		fresh.onStartCommand(new Intent(P + "AudioCache.action.LOAD_CACHE"), 0, 2);	// no FILENAME: the current file
		Host.settle();
		// Flag, state and position come back as they were saved.
		CacheItem item = fresh.getItem(uri);
		assertTrue(item.isPersistent);
		assertEquals(CacheItem.State.PAUSED, item.state);
		assertEquals(1500, item.position);
		assertTrue(broadcasts.contains("AudioCache.broadcast.LOADED"));
	}

	/**
	 * Writes an older map under the screen's former file name and launches the screen. Its items
	 * must move into audio_cache.dat, the old file must be deleted and its name marked as not
	 * found. A file recreated under that name must then survive a restart without being merged.
	 */
	@Test
	public void screenSwitchesToAudioCacheAndMergesTheOlderFileOnce() throws IOException
	{
		String uri = base + "/old.mp3";
		AudioCacheMap old = new AudioCacheMap(null);
		old.setFlag(uri, true);
		// The old map stores only a bare file name; after the merge the service reports the path
		// inside its cache directory.
		old.setPath(uri, "old.mp3");
		// Mode 0 is MODE_PRIVATE, which replaces any existing file of that name.
		try (DataOutputStream out = new DataOutputStream(app.openFileOutput("Audio262426_cache.dat", 0)))
		{
			old.write(out);
		}

		ActivityController<Audio262426> screen = Host.launch();
		AudioCacheService cache = Host.service(AudioCacheService.class);
		assertEquals("audio_cache.dat", cache.currentFileName);
		assertTrue(cache.getItem(uri).isPersistent);
		assertEquals(new File(cache.cache.getDirectory(), "old.mp3").getPath(), cache.getItemPath(uri));
		assertFalse(app.getFileStreamPath("Audio262426_cache.dat").exists());
		assertTrue(AudioCacheService.isMarkedNotFound(app, "Audio262426_cache.dat"));

		// a file of that name that turns up again is not merged on the next connection
		old.setFlag(base + "/again.mp3", true);
		try (DataOutputStream out = new DataOutputStream(app.openFileOutput("Audio262426_cache.dat", 0)))
		{
			old.write(out);
		}
		// Stopping and restarting the screen makes it connect again; settling lets that
		// reconnection finish before the checks.
		screen.stop().start();
		Host.settle();
		assertTrue(app.getFileStreamPath("Audio262426_cache.dat").exists());
		assertFalse(cache.hasItem(base + "/again.mp3"));
	}

	/**
	 * The download is started while other.dat is current and ends after audio_cache.dat has taken
	 * over, so its result must be written to other.dat on disk and stay out of the current map.
	 */
	@Test
	public void downloadForAnotherCacheFileIsRecordedInThatFile() throws IOException
	{
		AudioCacheService cache = Host.service(AudioCacheService.class);
		String uri = base + "/track.mp3";
		cache.switchFile("other.dat", false);
		// Settling here lets the switch finish before the download is started under it.
		Host.settle();
		cache.download(uri);	// started for other.dat ...
		cache.switchFile("audio_cache.dat", false);	// ... which is no longer current when it ends
		Host.settle();

		// Read from disk, because the service now holds audio_cache.dat in memory.
		AudioCacheMap other = readMap(app.getFileStreamPath("other.dat"));
		assertEquals(CacheItem.State.DOWNLOADED, other.getItemState(uri));
		assertTrue(other.getItem(uri).isPersistent);
		assertTrue(new File(other.getItemPath(uri)).exists());
		assertFalse(cache.hasItem(uri));
		assertTrue(broadcasts.contains("AudioCache.broadcast.DOWNLOADED"));
	}
}
