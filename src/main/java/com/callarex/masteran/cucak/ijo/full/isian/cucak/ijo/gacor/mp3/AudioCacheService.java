/*
 * Keeps one active audio cache map, downloads audio URIs into it, and has the map saved and loaded
 * by separate saver, loader and updater services. Commands arrive as intents in onStartCommand or
 * as direct calls from bound clients, and results come back as local broadcasts. Four inner
 * receivers, registered in onCreate, turn those broadcasts into map state and into this service's
 * own AudioCache broadcasts. savingFile, loadingFile and pendingFile stop the same file from being
 * saved or loaded twice at once. pendingDownloads and activeDownloads keep the foreground download
 * notification alive until the last download ends. lastChangeTime against lastSaveTime decides
 * whether a save is due, and a static name-to-map registry lets other components find a map by
 * file name.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheInterface
{
	/* init members */
	private AudioCacheMap.DeleteResultListener mapListener = new AudioCacheMap.DeleteResultListener()
	{
		@Override
		public void onDeleteResult(final String uri, final String path, final boolean result)
		{
			if (result == true)
			{
				broadcastDeleted(uri, path);
			}
			else
			{
				broadcastFileError(uri, getString(R.string.unable_to_delete_file, path));
			}
		}
	};
	/**
	 * The map being served now. switchFile and the merge-and-delete load replace it, and onDestroy
	 * sets it to null, which is why the accessor methods check it for null first.
	 */
	AudioCacheMap cache = new AudioCacheMap(mapListener);
	LocalBroadcastManager broadcastManager;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;
	/**
	 * Name of the cache file the active map belongs to. It is empty until switchFile sets it, and
	 * SAVE_CACHE and LOAD_CACHE fall back to it when the intent carries no FILENAME.
	 */
	String currentFileName = "";
	/**
	 * Name of the save now in flight, empty when none. startSaving drops a second request for the
	 * same name, and saver results for any other name are ignored.
	 */
	private String savingFile;
	/**
	 * Name of the load now in flight, empty when none. It is used the same way as savingFile, for
	 * the loader's results.
	 */
	private String loadingFile;
	/**
	 * File to load once the running save ends. The saver receiver starts this load on SAVED,
	 * CANCELLED and ERROR alike, then clears it.
	 */
	private String pendingFile = "";
	/**
	 * URIs whose download this service started or saw begin. The set is created lazily and set
	 * back to null whenever its last entry is removed, so every reader checks for null.
	 */
	private Set<String> pendingDownloads;
	/**
	 * Number of downloads holding the foreground notification. Each time it drops to zero or below
	 * it is clamped to 0, any unsaved change is saved, and the service leaves the foreground.
	 */
	private int activeDownloads;
	/**
	 * Wall-clock time of the last item status change or merged load; hasUnsavedChanges compares it
	 * with lastSaveTime.
	 */
	private long lastChangeTime;
	private long lastSaveTime;
	/**
	 * Time the running save started. Its SAVED result makes this the lastSaveTime.
	 */
	private long savingTime;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Static, so it outlives any one service instance. It maps cache file names to their maps, is
	 * created on first registration and is a ConcurrentHashMap.
	 */
	private static Map<String, AudioCacheMap> cacheMaps;

	private AudioCacheInterface.CacheListener listener;	// pass-through

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Must be set before the receivers are registered below and before any broadcast helper
		// runs.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// On Android O and later a notification needs a channel. The id "audio_cache" must match
		// the one getNotificationBuilder uses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel;

			channel = new NotificationChannel("audio_cache",
				getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			// Low importance, hidden on the lock screen, with no badge, lights or vibration, so
			// progress updates stay quiet.
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);

			this.notificationManager.createNotificationChannel(channel);
		}

		// The field initializer already made a map. It is replaced here only when it is null or is
		// the shared AudioCacheMap.EMPTY instance.
		if (this.cache == null || this.cache == AudioCacheMap.EMPTY)
		{
			this.cache = new AudioCacheMap(this.mapListener);
		}

		// Links item status changes to lastChangeTime and to STATUS_CHANGE broadcasts; see
		// cacheListener.
		this.cache.statusListener = this.cacheListener;

		// Each receiver is created and registered only while its field is null, so this instance
		// never registers one twice.
		if (this.downloaderReceiver == null)
		{
			// Listens for all five FileDownloader results: DOWNLOADED, DOWNLOADING, PROGRESS,
			// CANCELLED and ERROR.
			IntentFilter br = new IntentFilter("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.DOWNLOADED");
			br.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.DOWNLOADING");
			br.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.PROGRESS");
			br.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.CANCELLED");
			br.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.ERROR");
			br.addCategory(Intent.CATEGORY_DEFAULT);

			this.downloaderReceiver = new FileDownloaderReceiver();

			if (this.downloaderReceiver != null)
			{
				this.broadcastManager.registerReceiver(this.downloaderReceiver, br);
			}
		}

		if (this.saverReceiver == null)
		{
			IntentFilter br = new IntentFilter("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheSaver.broadcast.SAVED");
			br.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheSaver.broadcast.CANCELLED");
			br.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheSaver.broadcast.ERROR");
			br.addCategory(Intent.CATEGORY_DEFAULT);

			this.saverReceiver = new AudioCacheSaverReceiver();

			if (this.saverReceiver != null)
			{
				this.broadcastManager.registerReceiver(this.saverReceiver, br);
				// An empty name means no save is running; startSaving and the saver receiver
				// compare against it.
				this.savingFile = "";
			}
		}

		if (this.loaderReceiver == null)
		{
			IntentFilter br = new IntentFilter("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.broadcast.LOADED");
			br.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			br.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.broadcast.CANCELLED");
			br.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.broadcast.ERROR");
			br.addCategory(Intent.CATEGORY_DEFAULT);

			this.loaderReceiver = new AudioCacheLoaderReceiver();

			if (this.loaderReceiver != null)
			{
				this.broadcastManager.registerReceiver(this.loaderReceiver, br);
				this.loadingFile = "";
			}
		}

		if (this.updaterReceiver == null)
		{
			IntentFilter br = new IntentFilter("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheUpdater.broadcast.SAVED");
			br.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheUpdater.broadcast.CANCELLED");
			br.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheUpdater.broadcast.ERROR");
			br.addCategory(Intent.CATEGORY_DEFAULT);

			this.updaterReceiver = new AudioCacheUpdaterReceiver();

			if (this.updaterReceiver != null)
			{
				this.broadcastManager.registerReceiver(this.updaterReceiver, br);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Dispatches on the action string. START and SET_ITEM do nothing here, and an action that
		// matches no branch is ignored.
		final String action = intent.getAction();

		if (action.equals("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.action.START"))
		{

		}
		else if (action.equals("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.action.SAVE_CACHE"))
		{
			String f = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME");

			// Example: with no FILENAME extra and currentFileName "a", the save goes to "a". If
			// both are empty, the value stays null or empty and startSaving does nothing.
			if ((f == null || f.length() == 0) && (this.currentFileName != null && this.currentFileName.length() > 0))
			{
				f = this.currentFileName;
			}

			// Without ONLY_IF_CHANGED the save always runs. With it, the save runs only when a
			// change is newer than the last finished save.
			if (intent.getBooleanExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.ONLY_IF_CHANGED", false) == false || this.hasUnsavedChanges() == true)
			{
				this.startSaving(f, this.cache);
			}
		}
		else if (action.equals("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.action.LOAD_CACHE"))
		{
			String f = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME");

			if ((f == null || f.length() == 0) && (this.currentFileName != null && this.currentFileName.length() > 0))
			{
				f = this.currentFileName;
			}

			this.startLoading(f);
		}
		else if (action.equals("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.action.SET_ITEM") == true)
		{

		}
		else if (action.equals("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.action.DELETE") == true)
		{
			final String uri = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI");
			// The boolean result is dropped; callers learn the outcome from the DELETED or ERROR
			// broadcasts.
			this.deleteCachedFile(uri);
		}
		else if (action.equals("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.action.DOWNLOAD"))
		{
			final String uri = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI");
			final boolean overwrite = intent.getBooleanExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.OVERWRITE", false);
			final boolean startOnComplete = intent.getBooleanExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUTOPLAY", false);
			final PendingIntent i = intent.getParcelableExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUTOPLAY_INTENT");

			// Returns nothing to the caller; progress and results go out as broadcasts.
			this.enqueueDownload(uri, overwrite, startOnComplete, i);
		}

		// Not sticky, so the system does not restart the service with a null intent after killing
		// it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Bound clients get a binder built around this instance, through which they can call its
		// public methods such as enqueueDownload and getItem.
		return new com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.BoundServiceBinder<>(this);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return true;	// have onRebind() called for later binds
	}

	@Override
	public void onDestroy()
	{
		// The receivers are unregistered first, so results that arrive after this point, including
		// those of the save started below, no longer reach this instance.
		if (this.downloaderReceiver != null)
		{
			this.broadcastManager.unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}

		if (this.saverReceiver != null)
		{
			this.broadcastManager.unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			// Clearing savingFile here lets saveIfChanged below start a save for currentFileName
			// even when one was still running.
			this.savingFile = "";
		}

		if (this.loaderReceiver != null)
		{
			this.broadcastManager.unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loadingFile = "";
		}

		if (this.updaterReceiver != null)
		{
			this.broadcastManager.unregisterReceiver(this.updaterReceiver);
			this.updaterReceiver = null;
		}

		// This needs the map, so it runs before the cache field is set to null.
		this.saveIfChanged();

		if (this.cache != null)
		{
			// The map may stay in the static cacheMaps registry. Detaching its listeners keeps it
			// from calling into this destroyed service.
			this.cache.statusListener = null;
			this.cache.deleteListener = null;
		}

		this.cache = null;

		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	/**
	 * Saves the current file only when a change is newer than the last finished save; an empty
	 * currentFileName makes startSaving do nothing.
	 */
	private void saveIfChanged()
	{
		if (this.hasUnsavedChanges() == true)
		{
			this.startSaving(this.currentFileName, this.cache);
		}
	}

	final void save(final String filename)
	{
		this.startSaving(filename, this.cache);
	}

	/**
	 * Needs a non-empty name and a map. A request for the name already being saved is dropped,
	 * even if the map changed since that save began. The saver service gets only the file name, so
	 * the map is first published in cacheMaps, where findCache returns it by that name.
	 */
	private void startSaving(final String filename, final AudioCacheMap cache)
	{
		if (filename != null && filename.length() > 0 && cache != null && filename.equals(this.savingFile) == false)
		{
			final Intent i = new Intent(this, AudioCacheSaver.class);

			registerCache(filename, cache);

			i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME", filename);
			this.savingFile = filename;
			// Stored so the SAVED result can make this start time the lastSaveTime.
			this.savingTime = System.currentTimeMillis();
			ContextCompat.startForegroundService(this, i);
		}
	}

	/**
	 * Requests for the name already loading are dropped. Otherwise the loader is started with just
	 * the file name, and a matching pendingFile is cleared because its load is now under way.
	 */
	final void startLoading(final String filename)
	{
		if (filename != null && filename.length() > 0 && filename.equals(this.loadingFile) == false)
		{
			final Intent i = new Intent(this, com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.class);

			i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME", filename);

			this.loadingFile = filename;
			startService(i);

			if (filename.equals(this.pendingFile) == true)
			{
				this.pendingFile = "";
			}
		}
	}

	/**
	 * A null map removes the entry for the name, and an empty or null name changes nothing. The
	 * registry is created on first use.
	 */
	public static void registerCache(final String filename, final AudioCacheMap cache)
	{
		if (filename != null && filename.length() > 0)
		{
			if (cacheMaps == null)
			{
				cacheMaps = new ConcurrentHashMap<>();
			}

			if (cacheMaps != null)
			{
				if (cache != null)
				{
					cacheMaps.put(filename, cache);
				}
				else
				{
					cacheMaps.remove(filename);
				}
			}
		}
	}

	/**
	 * Returns null for an empty name, before any registration, or when nothing is registered under
	 * the name.
	 */
	public static AudioCacheMap findCache(final String filename)
	{
		AudioCacheMap cache;

		cache = null;

		if (filename != null && filename.length() > 0)
		{
			if (cacheMaps != null)
			{
				cache = cacheMaps.get(filename);
			}
		}

		return cache;
	}

	/**
	 * With no map registered under the name, a fresh empty map is made current, registered and
	 * filled by a load; the LOADED result then calls back here. With a registered map, it is
	 * adopted and rewired to this service's listeners. When keepState is set it first gets merge()
	 * with the map being left. currentFileName changes in both cases.
	 */
	final void switchFile(final String filename, final boolean keepState)
	{
		final AudioCacheMap newCache = findCache(filename);

		if (newCache == null)
		{
			this.cache = new AudioCacheMap(this.mapListener);
			this.cache.statusListener = this.cacheListener;
			registerCache(filename, this.cache);
			this.startLoading(filename);
		}
		else
		{
			// A map found in the registry may still hold listeners of another service instance, so
			// they are replaced here.
			newCache.deleteListener = this.mapListener;
			newCache.statusListener = this.cacheListener;

			if (keepState == true && this.cache != null && newCache != this.cache)
			{
				newCache.merge(this.cache);
			}

			this.cache = newCache;
		}

		this.currentFileName = filename;
	}

	private boolean hasUnsavedChanges()
	{
		// Example: a change at 1000 and a save started at 900 that then reports SAVED gives
		// lastSaveTime 900, which is less than 1000, so this still returns true. Both times start
		// at 0, which gives false.
		return this.lastChangeTime > this.lastSaveTime;
	}

	/**
	 * Adds a URI to the pending set, creating it on first use. A URI already present is not added
	 * again.
	 */
	private void trackDownload(final String uri)
	{
		if (this.pendingDownloads == null)
		{
			this.pendingDownloads = new ArraySet<>();
		}

		this.pendingDownloads.add(uri);
	}

	final boolean isDownloadPending(final String uri)
	{
		// False when the set is null, which is its state whenever it is empty.
		return (this.pendingDownloads != null && uri != null && this.pendingDownloads.contains(uri));
	}

	public final boolean download(final String uri)
	{
		// Starts a download that never overwrites and never autoplays.
		return this.enqueueDownload(uri, false, false, null);
	}

	/**
	 * Built once and reused, so every progress update replaces the same notification. The channel
	 * id must match the one created in onCreate.
	 */
	private NotificationCompat.Builder getNotificationBuilder()
	{
		if (this.notificationBuilder == null)
		{
			this.notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
				.setContentTitle(this.getString(R.string.status_downloading)).setCategory(Notification.CATEGORY_SERVICE)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("").setOnlyAlertOnce(true).setOngoing(true).setShowWhen(false);
		}

		return this.notificationBuilder;
	}

	/**
	 * Returns true when the URI is already pending, is cached with its file on disk, or a download
	 * was started. Returns false when there is no map, the URI is null or empty, or there is no
	 * connection.
	 */
	public final boolean enqueueDownload(final String uri, final boolean overwrite, final boolean startOnComplete, final PendingIntent i)
	{
		boolean b;

		// A URI already pending returns at once, without touching the count or the notification.
		if (this.isDownloadPending(uri) == true)
		{
			b = true;
		}
		else
		{
			b = false;

			// The count and the foreground notification are raised before any check. They are
			// released again below when no download was started.
			this.activeDownloads++;

			NotificationCompat.Builder builder = this.getNotificationBuilder();

			builder.setContentText("");
			this.startForeground(R.id.audio_download_notification, builder.build());

			if (this.cache != null && uri != null && uri.length() > 0)
			{
				if (overwrite == false && this.cache.isCached(uri) == true)
				{
					String path = this.cache.getItemPath(uri);

					// A cache entry whose file is gone from disk falls through to a new download
					// instead of being reported as present.
					if (new File(path).exists() == true)
					{
						// The item is set READY and ALREADY_IN_CACHE carries the stored path, so
						// no download runs.
						this.cache.setState(uri, CacheItem.State.READY);

						final Intent in = new Intent();
						in.setAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.broadcast.ALREADY_IN_CACHE");
						in.addCategory(Intent.CATEGORY_DEFAULT);
						in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI", uri);
						in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TO_PATH", path);
						this.broadcastManager.sendBroadcast(in);

						b = true;
					}
				}

				if (b == false)
				{
					// When offline nothing is queued and the result stays false; the count raised
					// above is released further down.
					if (ConnectionChecker.isConnected() == true)
					{
						// The path is generated and stored in the map before the intent is built,
						// so TO_PATH is read back from the map.
						this.cache.setState(uri, CacheItem.State.QUEUED);

						File d = new File(this.cache.getDirectory());
						// Creates the map's directory so the downloader has somewhere to write;
						// the mkdirs result is not checked.
						d.mkdirs();

						String cachePath = this.cache.generatePath(uri);
						this.cache.setPath(uri, cachePath);

						final Intent in = new Intent(this, com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.class);
						in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI", uri);
						in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TO_PATH", this.cache.getItemPath(uri));
						in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.ACCEPT_HEADER", "audio/*");
						in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUTOPLAY", startOnComplete);
						// Tags the download with the cache file it belongs to.
						// FileDownloaderReceiver reads this same extra from the downloader's
						// broadcasts to decide whether a result concerns the current map.
						in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUDIO_CACHE_FILENAME", this.currentFileName);
						in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TIMESTAMP", System.currentTimeMillis());
						if (i != null)
						{
							in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUTOPLAY_INTENT", i);
						}
						// The downloader is always told not to overwrite. The overwrite argument
						// only decides whether the already-cached check above is skipped.
						in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.OVERWRITE", false);

						// An HTML response is listed as unacceptable for an audio download.
						final ArrayList<String> mimeTypes = new ArrayList<>();
						mimeTypes.add("text/html");
						in.putStringArrayListExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
						startService(in);

						// Recording the URI here makes the pending check below true, so the raised
						// count and the notification stay until a result arrives.
						this.trackDownload(uri);
						b = true;
					}
				}
			}

			// Example: with a count of 0 and an already cached URI, the count goes to 1, then back
			// to 0 here, and the notification shown above is removed at once.
			if (this.isDownloadPending(uri) == false)
			{
				this.activeDownloads--;

				if (this.activeDownloads <= 0)
				{
					this.activeDownloads = 0;
					this.stopForeground(true);
				}
			}
		}

		return b;
	}

	/**
	 * Returns false when there is no map, the URI is null or empty, the device is offline, or the
	 * URI is not cached. Otherwise it returns true even if the later delete fails; that failure is
	 * reported only by broadcast. A missing file just resets the item, and an empty path changes
	 * nothing.
	 */
	public final boolean deleteCachedFile(final String uri)
	{
		boolean b = true;

		if (this.cache == null || uri == null || uri.length() == 0 || ConnectionChecker.isConnected() == false ||
			this.cache.isCached(uri) == false)
		{
			b = false;
		}
		else
		{
			final String path = this.cache.getItemPath(uri);

			if (path != null && path.length() > 0)
			{
				if (new File(path).exists())
				{
					// The delete runs as a task. Its callback reads the cache field when it runs,
					// so it acts on whichever map is current at that time.
					new FileDeleteTask(new FileDeleteTask.FileDeleteCallback()
					{
						@Override
						public void onResult(final boolean result)
						{
							if (result == true)
							{
								cache.setFlag(uri, false);
								cache.setState(uri, CacheItem.State.READY);
								broadcastDeleted(uri, path);
							}
							else
							{
								broadcastFileError(uri, getString(R.string.unable_to_delete_file, path));
							}
						}
					}).execute(path);
				}
				else
				{
					// No file to delete, so only the flag and state are reset, and no DELETED
					// broadcast is sent.
					this.cache.setFlag(uri, false);
					this.cache.setState(uri, CacheItem.State.READY);
				}
			}
		}

		return b;
	}

	/**
	 * Without a map this returns CacheItem.empty() rather than null.
	 */
	public final CacheItem getItem(final String uri)
	{
		CacheItem i;

		if (this.cache != null)
		{
			i = this.cache.getItem(uri);
		}
		else
		{
			i = CacheItem.empty();
		}

		return i;
	}

	public final boolean hasItem(final String uri)
	{
		boolean b = false;

		if (this.cache != null)
		{
			b = this.cache.hasItem(uri);
		}

		return b;
	}

	public final boolean isCached(final String uri)
	{
		boolean b = false;

		if (this.cache != null)
		{
			b = this.cache.isCached(uri);
		}

		return b;
	}

	public final void setItemFlag(final String uri, final boolean flag)
	{
		if (this.cache != null)
		{
			this.cache.setFlag(uri, flag);
		}
	}

	public final void setItemProgress(final String uri, final int progress)
	{
		if (this.cache != null)
		{
			this.cache.setProgress(uri, progress);
		}
	}

	public final void setItemState(final String uri, final CacheItem.State state)
	{
		if (this.cache != null)
		{
			this.cache.setState(uri, state);
		}
	}

	/**
	 * The playback position in milliseconds is stored through setProgress, the same setter used by
	 * setItemProgress.
	 */
	public final void setPlaybackPosition(final String uri, final int ms)
	{
		if (this.cache != null)
		{
			this.cache.setProgress(uri, ms);
		}
	}

	/**
	 * Without a map this returns an empty string.
	 */
	public final String getItemPath(final String uri)
	{
		String s = "";

		if (this.cache != null)
		{
			s = this.cache.getItemPath(uri);
		}

		return s;
	}

	/**
	 * Stores the key "notfound_" plus the file name in the private "AudioCacheService"
	 * preferences; apply writes in the background. Null or empty names are skipped.
	 */
	private static void markNotFound(final Context context, final String filename)
	{
		if (filename != null && filename.length() > 0)
		{
			final SharedPreferences preferences = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);

			if (preferences != null)
			{
				final SharedPreferences.Editor editor = preferences.edit();

				if (editor != null)
				{
					editor.putBoolean("notfound_" + filename, true);
					editor.apply();
				}
			}
		}
	}

	/**
	 * Reads the key that markNotFound writes. An empty name gives false; the name must not be
	 * null.
	 */
	static boolean isMarkedNotFound(final Context context, final String filename)
	{
		boolean b = false;

		if (filename.length() > 0)
		{
			final SharedPreferences p = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);

			if (p != null)
			{
				b = p.getBoolean("notfound_" + filename, false);
			}
		}

		return b;
	}

	/**
	 * All broadcast helpers send in-process local broadcasts with the default category.
	 */
	final void broadcastDownloaded(final String uri, final String path)
	{
		final Intent i = new Intent();
		i.setAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.broadcast.DOWNLOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI", uri);
		i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TO_PATH", path);
		this.broadcastManager.sendBroadcast(i);
	}

	final void broadcastLoaded(final String filename)
	{
		final Intent i = new Intent();
		i.setAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.broadcast.LOADED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME", filename);
		this.broadcastManager.sendBroadcast(i);
	}

	final void broadcastCancelled(final String filename)
	{
		final Intent i = new Intent();
		i.setAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.broadcast.CANCELLED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME", filename);
		this.broadcastManager.sendBroadcast(i);
	}

	final void broadcastDeleted(final String uri, final String path)
	{
		final Intent i = new Intent();
		i.setAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.broadcast.DELETED");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI", uri);
		i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TO_PATH", path);
		this.broadcastManager.sendBroadcast(i);
	}

	/**
	 * Same ERROR action as broadcastFileError, but with an empty FILE and no message; used when no
	 * message is at hand.
	 */
	final void broadcastError()
	{
		final Intent i = new Intent();
		i.setAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILE", "");
		this.broadcastManager.sendBroadcast(i);
	}

	final void broadcastFileError(final String uri, final String message)
	{
		final Intent i = new Intent();
		i.setAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.ERROR_MESSAGE", message);
		i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILE", uri);
		this.broadcastManager.sendBroadcast(i);
	}

	// cache item status listener

	private AudioCacheInterface.CacheListener cacheListener = new AudioCacheInterface.CacheListener()
	{
		@Override
		public void onStatusChanged(final String key, final CacheItem.State state)
		{
			lastChangeTime = System.currentTimeMillis();

			final Intent intent = new Intent();
			intent.setAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.broadcast.STATUS_CHANGE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.STATUS", state.name());
			intent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILE", key);
			broadcastManager.sendBroadcast(intent);

			if (listener != null)
			{
				listener.onStatusChanged(key, state);		// pass through
			}
		}
	};

	// audio cache saver

	public class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();

			if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheSaver.broadcast.SAVED".equals(action))
			{
				final String filename = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME");

				if (filename != null && filename.equals(savingFile) == true)
				{
					// lastSaveTime takes the time the save started, so a change made during the
					// save still counts as unsaved.
					lastSaveTime = savingTime;

					final Intent i = new Intent();
					i.setAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.broadcast.SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME", filename);
					broadcastManager.sendBroadcast(i);

					// Cleared so a later save for the same name is no longer dropped by
					// startSaving.
					savingFile = "";

					if (pendingFile != null && pendingFile.length() > 0)
					{
						startLoading(pendingFile);
						pendingFile = "";
					}
				}
			}
			else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheSaver.broadcast.CANCELLED".equals(action))
			{
				final String filename = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME");

				if (filename != null && filename.equals(savingFile) == true)
				{
					broadcastCancelled(filename);
					savingFile = "";

					if (pendingFile != null && pendingFile.length() > 0)
					{
						startLoading(pendingFile);
						pendingFile = "";
					}
				}
			}
			else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheSaver.broadcast.ERROR".equals(action))
			{
				final String filename = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME");

				if (filename != null && filename.equals(savingFile) == true)
				{
					broadcastError();
					savingFile = "";

					if (pendingFile != null && pendingFile.length() > 0)
					{
						startLoading(pendingFile);
						pendingFile = "";
					}
				}
			}
		}
	}

	// audio cache loader

	public class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();

			if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.broadcast.LOADED".equals(action))
			{
				final String filename = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME");

				if (filename != null && filename.length() > 0)
				{
					// Example: current file "a", loaded "old". The map for "old" gets merge() with
					// a's map, becomes the current map and is registered as "a". The file "old" is
					// deleted, marked not found and removed from the registry, and lastChangeTime
					// makes the next saveIfChanged write "a". Nothing happens when "old" is the
					// current file or has no registered map.
					if (intent.getBooleanExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.MERGE_AND_DELETE", false) == true)
					{
						boolean b = false;

						if (filename != null && filename.length() > 0)
						{
							if (filename.equals(currentFileName) == false)
							{
								final AudioCacheMap cache = findCache(filename);

								if (cache != null)
								{
									cache.deleteListener = mapListener;
									cache.statusListener = cacheListener;

									if (cache != AudioCacheService.this.cache && AudioCacheService.this.cache != null)
									{
										cache.merge(AudioCacheService.this.cache);
									}

									AudioCacheService.this.cache = cache;
									registerCache(currentFileName, AudioCacheService.this.cache);

									// The loaded file lives in the app's private files directory;
									// the delete result is not used.
									File f = getFileStreamPath(filename);
									final String path = f.getAbsolutePath();

									if (f.exists() == true)
									{
										new FileDeleteTask(new FileDeleteTask.FileDeleteCallback()
										{
											@Override
											public void onResult(final boolean result)
											{
												// nothing to do
											}

										}).execute(path);
									}

									// Recorded so isMarkedNotFound reports this name afterwards.
									AudioCacheService.markNotFound(AudioCacheService.this, filename);

									if (cacheMaps != null)
									{
										cacheMaps.remove(filename);
									}

									b = true;
								}
							}
						}

						if (b == true)
						{
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(filename);
						}
					}
					else if (filename.equals(currentFileName) == true)
					{
						switchFile(filename, true);

						if (filename.equals(pendingFile) == true)
						{
							pendingFile = "";
						}

						lastChangeTime = System.currentTimeMillis();
						broadcastLoaded(filename);
						// Cleared here whether or not this name was the one in loadingFile.
						loadingFile = "";
					}
					else if (filename.equals(loadingFile) == true)
					{
						loadingFile = "";
					}
				}
			}
			else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.broadcast.CANCELLED".equals(action))
			{
				final String filename = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME");

				if (filename != null && filename.equals(loadingFile) == true)
				{
					broadcastCancelled(filename);
					loadingFile = "";
				}
			}
			else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
			{
				final String filename = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME");

				// In merge mode a missing file is recorded as not found without any error
				// broadcast; otherwise an error is reported only for the load in flight.
				if (intent.getBooleanExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.MERGE_AND_DELETE", false) == true)
				{
					markNotFound(AudioCacheService.this, filename);
				}
				else
				{
					if (filename != null && filename.equals(loadingFile) == true)
					{
						broadcastError();
						loadingFile = "";
					}
				}
			}
			else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.broadcast.ERROR".equals(action))
			{
				final String filename = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME");

				// Errors during a merge-and-delete load are ignored.
				if (intent.getBooleanExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.MERGE_AND_DELETE", false) == false)
				{
					if (filename != null && filename.equals(loadingFile) == true)
					{
						broadcastError();
						loadingFile = "";
					}
				}
			}
		}
	}

	// file downloader

	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();

			boolean isCurrentFile = false;
			final String filename = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUDIO_CACHE_FILENAME");

			if (filename != null && filename.equals(currentFileName) == true)
			{
				isCurrentFile = true;
			}

			if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.DOWNLOADING".equals(action))
			{
				final String uri = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI");

				if (uri != null && uri.length() > 0)
				{
					if (isCurrentFile == true || cache.hasItem(uri) == true)
					{
						String path = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TO_PATH");

						cache.setState(uri, CacheItem.State.DOWNLOADING);

						// A download seen starting is added to pending even if it was not queued
						// here, so the finishing branches below treat it as one of this service's
						// downloads.
						trackDownload(uri);

						final Intent i = new Intent();
						i.setAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.broadcast.DOWNLOADING");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI", uri);
						i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TO_PATH", path);
						broadcastManager.sendBroadcast(i);
					}
				}
			}

			if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.DOWNLOADED".equals(action))
			{
				final String uri = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI");

				if (uri != null && uri.length() > 0)
				{
					if (isCurrentFile == true || cache.hasItem(uri) == true)
					{
						String path = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TO_PATH");

						// Marked as present on disk before the state change, so listeners of that
						// state see the flag already set.
						cache.setFlag(uri, true);
						cache.setState(uri, CacheItem.State.DOWNLOADED);

						// A download for another named cache file autoplays when AudioCacheUpdater
						// reports it saved.
						if ((isCurrentFile == true || filename == null || filename.isEmpty() == true) &&
							intent.getBooleanExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUTOPLAY", false) == true)
						{
							final PendingIntent i = intent.getParcelableExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUTOPLAY_INTENT");

							if (i != null)
							{
								try
								{
									// A cancelled PendingIntent is ignored; the download still
									// counts as finished.
									i.send();
								}
								catch (final PendingIntent.CanceledException e)
								{
									// nothing to do
								}
							}
						}

						// Decided before the URI leaves the pending set, because removing it would
						// make isDownloadPending false.
						boolean decrementActiveDownloads = false;

						if (isCurrentFile == true || isDownloadPending(uri) == true)
						{
							decrementActiveDownloads = true;
						}

						if (pendingDownloads != null)
						{
							pendingDownloads.remove(uri);

							if (pendingDownloads.isEmpty() == true)
							{
								pendingDownloads = null;
							}
						}

						broadcastDownloaded(uri, path);

						if (decrementActiveDownloads == true)
						{
							activeDownloads--;

							if (activeDownloads <= 0)
							{
								activeDownloads = 0;
								// When the last download ends, changes made during the downloads
								// are saved before the foreground notification goes away.
								saveIfChanged();
								stopForeground(true);
							}
						}
					}

					// Runs even when the current map lacks the URI. It asks AudioCacheUpdater to
					// record the download in the cache file it was started for. Copying all the
					// original extras carries AUTOPLAY and AUTOPLAY_INTENT through, and
					// AudioCacheUpdaterReceiver uses them once that update reports SAVED. With a
					// null or empty name nothing is sent.
					if (isCurrentFile == false)
					{
						String path = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TO_PATH");

						// record the download in the cache file it was started for
						if (filename != null && filename.isEmpty() == false && uri != null && uri.isEmpty() == false &&
							path != null && path.isEmpty() == false)
						{
							final Intent in = new Intent("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheUpdater.action.SET_DOWNLOADED",
								null, getApplicationContext(), AudioCacheUpdater.class);

							if (intent != null)
							{
								in.putExtras(intent.getExtras());
							}

							in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUDIO_CACHE_FILENAME", filename);
							in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.KEY", uri);
							in.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PATH", path);
							ContextCompat.startForegroundService(AudioCacheService.this, in);
						}
					}
				}
			}
			else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.PROGRESS".equals(action))
			{
				final String uri = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI");

				if (uri != null && uri.length() > 0)
				{
					if (isCurrentFile == true || cache.hasItem(uri) == true)
					{
						// Shows only the file name. Example: a TO_PATH of "/x/cache/song.mp3"
						// gives "song.mp3". A path with no '/' is searched for '\\', and a path
						// with neither is shown whole.
						final long current = intent.getLongExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PROGRESS_BYTES", 0);
						final long total = intent.getLongExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TOTAL_BYTES", 0);
						final String path = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TO_PATH");
						String s = "";

						if (path != null)
						{
							int i = path.lastIndexOf('/');

							if (i < 0)
							{
								i = path.lastIndexOf('\\');
							}

							if (i >= 0)
							{
								i++;
								s = path.substring(i);
							}
							else
							{
								s = path;
							}
						}

						NotificationCompat.Builder builder = getNotificationBuilder();
						builder.setContentText(s);
						builder.setProgress((int) total, (int) current, false);

						Notification n = builder.build();

						// Posting under the same id used by startForeground updates the foreground
						// notification in place.
						notificationManager.notify(R.id.audio_download_notification, n);
					}
				}
			}
			else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.CANCELLED".equals(action))
			{
				final String uri = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI");

				if (uri != null && uri.length() > 0)
				{
					if (isCurrentFile == true || cache.hasItem(uri) == true)
					{
						cache.setState(uri, CacheItem.State.CANCELLED);

						// The count is released only for downloads of the current file or ones
						// tracked as pending, matching those that raised it.
						if (isCurrentFile == true || isDownloadPending(uri) == true)
						{
							if (pendingDownloads != null)
							{
								pendingDownloads.remove(uri);

								if (pendingDownloads.isEmpty() == true)
								{
									pendingDownloads = null;
								}
							}

							activeDownloads--;

							if (activeDownloads <= 0)
							{
								activeDownloads = 0;
								saveIfChanged();
								stopForeground(true);
							}
						}
					}
				}
			}
			else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.ERROR".equals(action))
			{
				final String uri = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI");

				if (uri != null && uri.length() > 0)
				{
					if (isCurrentFile == true || cache.hasItem(uri) == true)
					{
						cache.setState(uri, CacheItem.State.ERROR);

						final String message = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.ERROR_MESSAGE");

						// Without a message the generic error broadcast is used; otherwise the
						// message and URI go into the ERROR broadcast.
						if (message == null || message.length() == 0)
						{
							broadcastError();
						}
						else
						{
							final Intent i = new Intent();
							i.setAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.broadcast.ERROR");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.ERROR_MESSAGE", message);
							i.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILE", uri);
							broadcastManager.sendBroadcast(i);
						}

						if (isCurrentFile == true || isDownloadPending(uri) == true)
						{
							if (pendingDownloads != null)
							{
								pendingDownloads.remove(uri);

								if (pendingDownloads.isEmpty() == true)
								{
									pendingDownloads = null;
								}
							}

							activeDownloads--;

							if (activeDownloads <= 0)
							{
								activeDownloads = 0;
								saveIfChanged();
								stopForeground(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Handles the results of AudioCacheUpdater, which records downloads in cache files other than
	 * the current one. SAVED fires any autoplay intent carried in the extras, then broadcasts
	 * DOWNLOADED. SAVED, ERROR and CANCELLED each release the download count when the URI is still
	 * pending.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			final String action = intent.getAction();

			if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheUpdater.broadcast.SAVED".equals(action))
			{
				final String uri = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.KEY");

				if (uri != null && uri.length() > 0)
				{
					final String path = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PATH");

					if (intent.getBooleanExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUTOPLAY", false) == true)
					{
						final PendingIntent i = intent.getParcelableExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUTOPLAY_INTENT");

						if (i != null)
						{
							try
							{
								i.send();
							}
							catch (final PendingIntent.CanceledException e)
							{
								// nothing to do
							}
						}
					}

					// Only a pending URI releases the count; DOWNLOADED is broadcast in both
					// branches.
					if (isDownloadPending(uri) == true)
					{
						if (pendingDownloads != null)
						{
							pendingDownloads.remove(uri);

							if (pendingDownloads.isEmpty() == true)
							{
								pendingDownloads = null;
							}
						}

						broadcastDownloaded(uri, path);

						activeDownloads--;

						if (activeDownloads <= 0)
						{
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
					else
					{
						broadcastDownloaded(uri, path);
					}
				}
			}
			else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheUpdater.broadcast.ERROR".equals(action))
			{
				final String uri = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.KEY");

				// No broadcast is sent here; only the pending entry and the count are released.
				if (uri != null && uri.length() > 0 && isDownloadPending(uri) == true)
				{
					if (pendingDownloads != null)
					{
						pendingDownloads.remove(uri);

						if (pendingDownloads.isEmpty() == true)
						{
							pendingDownloads = null;
						}
					}

					activeDownloads--;

					if (activeDownloads <= 0)
					{
						activeDownloads = 0;
						saveIfChanged();
						stopForeground(true);
					}
				}
			}
			else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
			{
				final String uri = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.KEY");

				if (uri != null && uri.length() > 0 && isDownloadPending(uri) == true)
				{
					if (pendingDownloads != null)
					{
						pendingDownloads.remove(uri);

						if (pendingDownloads.isEmpty() == true)
						{
							pendingDownloads = null;
						}
					}

					activeDownloads--;

					if (activeDownloads <= 0)
					{
						activeDownloads = 0;
						saveIfChanged();
						stopForeground(true);
					}
				}
			}
		}
	}
}
