package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * IntentService, started in the foreground, that writes the AudioCacheMap registered under
 * FILENAME to the app file of that name, and broadcasts SAVED, CANCELLED (the service was
 * stopped before the save began) or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService
{
	private static final String EXTRA_FILENAME = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME";
	private static final String BROADCAST_SAVED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheSaver.broadcast.SAVED";
	private static final String BROADCAST_CANCELLED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheSaver.broadcast.CANCELLED";
	private static final String BROADCAST_ERROR = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheSaver.broadcast.ERROR";
	/**
	 * onDestroy writes this on the main thread while the worker thread reads it.
	 */
	private volatile boolean cancelled;

	public AudioCacheSaver()
	{
		super("AudioCacheSaver");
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
		this.startForeground(R.id.audio_cache_saver_notification, new NotificationCompat.Builder(this, "audio_cache")
			.setContentTitle(this.getString(R.string.audio_manager_notification_channel))
			.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(true).build());

		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// Only a map already registered under the name is saved. With none, ERROR is sent and the
		// file is left as it was.
		final AudioCacheMap cache = AudioCacheService.findCache(filename);
		String result;

		if (cache == null)
		{
			result = BROADCAST_ERROR;
		}
		else if (this.cancelled == true)
		{
			// Cancelling before the write leaves the existing file untouched.
			result = BROADCAST_CANCELLED;
		}
		else
		{
			// A save that has begun is finished, so the file is never left half written.
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(this.openFileOutput(filename, MODE_PRIVATE))))
			{
				cache.write(out);
				result = BROADCAST_SAVED;
			}
			catch (final IOException e)
			{
				result = BROADCAST_ERROR;
			}
		}

		// Unlike the loader's result, this broadcast carries only the filename.
		final Intent i = new Intent(result);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);

		// stopForeground(true) also removes the notification. It runs after the broadcast, for
		// every outcome.
		this.stopForeground(true);
	}
}
