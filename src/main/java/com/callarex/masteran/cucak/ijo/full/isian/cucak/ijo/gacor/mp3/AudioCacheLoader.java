/*
 * The file is read on the IntentService worker thread, while onDestroy runs on the main thread.
 * The two share only the cancelled flag, and the flag is checked only once the whole file has been
 * read, so a stop during reading never interrupts the read itself. It only keeps the finished map
 * from being registered.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * IntentService that reads the app file FILENAME into a new AudioCacheMap and registers it under
 * that name with AudioCacheService. It broadcasts LOADED, FILE_NOT_FOUND, CANCELLED (the service
 * was stopped while reading; nothing is registered) or ERROR, with FILENAME and the
 * MERGE_AND_DELETE it was given.
 */
public class AudioCacheLoader extends IntentService
{
	private static final String EXTRA_FILENAME = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME";
	private static final String EXTRA_MERGE_AND_DELETE = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.MERGE_AND_DELETE";
	private static final String BROADCAST_LOADED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.broadcast.LOADED";
	private static final String BROADCAST_FILE_NOT_FOUND = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
	private static final String BROADCAST_CANCELLED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.broadcast.CANCELLED";
	private static final String BROADCAST_ERROR = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCacheLoader.broadcast.ERROR";
	/**
	 * Volatile because onDestroy sets the flag on the main thread while onHandleIntent reads it on
	 * the worker thread.
	 */
	private volatile boolean cancelled;

	public AudioCacheLoader()
	{
		super("AudioCacheLoader");
	}

	@Override
	public void onDestroy()
	{
		// Set before super.onDestroy, so a read still running on the worker ends as CANCELLED.
		this.cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// The name is resolved inside the app's private files folder, the same place
		// AudioCacheSaver writes to with openFileOutput.
		final File f = this.getFileStreamPath(filename);
		String result;

		if (f.exists() == false)
		{
			result = BROADCAST_FILE_NOT_FOUND;
		}
		else
		{
			// Try-with-resources closes the stream on every path, including a cancelled or failed
			// read.
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f))))
			{
				final AudioCacheMap cache = AudioCacheMap.read(in);

				if (this.cancelled == true)
				{
					result = BROADCAST_CANCELLED;
				}
				else
				{
					AudioCacheService.registerCache(filename, cache);
					result = BROADCAST_LOADED;
				}
			}
			catch (final IOException | IllegalArgumentException e)
			{
				// AudioCacheMap.read throws IllegalArgumentException for an unknown state name,
				// and a truncated file ends in an IOException; both end up here.
				result = BROADCAST_ERROR;
			}
		}

		final Intent i = new Intent(result);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		// The flag is sent back unchanged (false when absent), so the receiver knows what the load
		// was requested for.
		i.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
}
