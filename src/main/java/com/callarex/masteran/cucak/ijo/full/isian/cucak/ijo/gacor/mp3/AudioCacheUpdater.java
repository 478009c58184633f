package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * IntentService, started in the foreground with SET_DOWNLOADED, that records KEY as downloaded
 * at PATH in the cache of AUDIO_CACHE_FILENAME (the map registered under that name, else the one
 * in its file, else a new one) and saves that cache to its file. It broadcasts SAVED, CANCELLED
 * (the service was stopped before the save began) or ERROR with the extras it was given.
 */
public class AudioCacheUpdater extends IntentService
{
	private static final String ACTION_SET_DOWNLOADED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheUpdater.action.SET_DOWNLOADED";
	private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUDIO_CACHE_FILENAME";
	private static final String EXTRA_KEY = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.KEY";
	private static final String EXTRA_PATH = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PATH";
	private static final String BROADCAST_SAVED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheUpdater.broadcast.SAVED";
	private static final String BROADCAST_CANCELLED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheUpdater.broadcast.CANCELLED";
	private static final String BROADCAST_ERROR = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheUpdater.broadcast.ERROR";
	private volatile boolean cancelled;

	public AudioCacheUpdater()
	{
		super("AudioCacheUpdater");
	}

	@Override
	public void onDestroy()
	{
		this.cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		// The "audio_cache" channel is created by AudioCacheService, which starts this service.
		this.startForeground(R.id.audio_cache_updater_notification, new NotificationCompat.Builder(this, "audio_cache")
			.setContentTitle(this.getString(R.string.audio_manager_notification_channel))
			.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true).build());

		// A request with any other action only enters and leaves the foreground and broadcasts
		// nothing.
		if (ACTION_SET_DOWNLOADED.equals(intent.getAction()) == true)
		{
			final String filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
			final String key = intent.getStringExtra(EXTRA_KEY);
			String result;

			try
			{
				// The registered map comes first, so the change reaches the cache in memory too.
				// The file is read only when no map is registered.
				AudioCacheMap cache = AudioCacheService.findCache(filename);

				if (cache == null)
				{
					final File f = this.getFileStreamPath(filename);

					// A missing file starts an empty map, which the save below then writes under
					// that name.
					cache = new AudioCacheMap(null);

					if (f.exists() == true)
					{
						try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f))))
						{
							// A map read from the file is not registered with AudioCacheService,
							// so only the file gets the change.
							cache = AudioCacheMap.read(in);
						}
					}
				}

				// The path and flag are set before the state, so the status listener sees a
				// complete item. A null key changes nothing, yet the file is still written.
				cache.setPath(key, intent.getStringExtra(EXTRA_PATH));
				// A persistent item counts as cached whatever its path, per
				// AudioCacheMap.isCached.
				cache.setFlag(key, true);
				cache.setState(key, CacheItem.State.DOWNLOADED);

				// The map has already changed by this point, so a registered map keeps the change
				// even when CANCELLED is sent and the file is not written.
				if (this.cancelled == true)
				{
					result = BROADCAST_CANCELLED;
				}
				else
				{
					try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(this.openFileOutput(filename, MODE_PRIVATE))))
					{
						cache.write(out);
					}

					result = BROADCAST_SAVED;
				}
			}
			catch (final IOException | IllegalArgumentException e)
			{
				// A registered map that was changed before a failed write keeps the change even
				// though ERROR is sent.
				result = BROADCAST_ERROR;
			}

			final Intent i = new Intent(result);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// All extras of the request, key and path included, are echoed on the result.
			i.putExtras(intent);
			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		}

		this.stopForeground(true);
	}
}
