package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IntentService that downloads one url at a time over HTTP to a file and reports DOWNLOADING,
 * PROGRESS and then DOWNLOADED, CANCELLED or ERROR as local broadcasts that carry the extras of
 * the download intent. A CANCEL intent is taken on the main thread while a download runs on the
 * worker thread.
 */
public class FileDownloader extends IntentService
{
	private static final String ACTION_CANCEL = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.action.CANCEL";
	private static final String BROADCAST_DOWNLOADING = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.DOWNLOADING";
	private static final String BROADCAST_PROGRESS = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.PROGRESS";
	private static final String BROADCAST_DOWNLOADED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.DOWNLOADED";
	private static final String BROADCAST_CANCELLED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.CANCELLED";
	private static final String BROADCAST_ERROR = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.broadcast.ERROR";
	private static final String EXTRA_FROM_URI = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI";
	private static final String EXTRA_TO_PATH = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TO_PATH";
	private static final String EXTRA_ACCEPT_HEADER = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.ACCEPT_HEADER";
	private static final String EXTRA_OVERWRITE = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.OVERWRITE";
	private static final String EXTRA_TIMESTAMP = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TIMESTAMP";
	private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.UNACCEPTABLE_MIME_TYPES";
	private static final String EXTRA_PROGRESS_BYTES = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PROGRESS_BYTES";
	private static final String EXTRA_TOTAL_BYTES = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TOTAL_BYTES";
	private static final String EXTRA_ERROR_MESSAGE = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.ERROR_MESSAGE";
	/**
	 * PROGRESS is broadcast each time this many more bytes have been written, and at the end.
	 */
	private static final long PROGRESS_STEP = 64 * 1024;

	/**
	 * Cancel requests by uri, with the time each was made. A download of that uri whose TIMESTAMP
	 * is not later than the request stops; a later download of the uri is not affected.
	 */
	private final Map<String, Long> cancelRequests = new ConcurrentHashMap<>();
	private LocalBroadcastManager broadcastManager;

	public FileDownloader()
	{
		// The name is given to the worker thread.
		super("FileDownloader");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every broadcast goes through this manager, so broadcasts stay inside the app's process.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// Taken here on the main thread, because onHandleIntent runs one intent at a time and
		// would reach the cancel only after the download it is meant to stop.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()) == true)
		{
			final String uri = intent.getStringExtra(EXTRA_FROM_URI);

			if (uri != null)
			{
				// Without a TIMESTAMP the request takes the time now, so it stops every queued or
				// running download of the uri.
				this.cancelRequests.put(uri, intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis()));
			}
		}

		// The cancel intent is queued as well, so the worker's stopSelf counts it; it does nothing
		// there.
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean isCancelled(final String uri, final long timestamp)
	{
		final Long requested = this.cancelRequests.get(uri);

		// Equal times count as cancelled. E.g. a cancel at 1500 stops downloads stamped 1000 or
		// 1500, but not one stamped 2000.
		return requested != null && requested >= timestamp;
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent == null || ACTION_CANCEL.equals(intent.getAction()) == true)
		{
			return;
		}

		final String uri = intent.getStringExtra(EXTRA_FROM_URI);
		final String path = intent.getStringExtra(EXTRA_TO_PATH);
		final String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		// A download without TIMESTAMP gets 0, so any cancel request for its uri stops it.
		final long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
		final ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);

		// Checked before connecting, so a download cancelled while it waited in the queue never
		// touches the network.
		if (this.isCancelled(uri, timestamp) == true)
		{
			this.broadcast(BROADCAST_CANCELLED, intent);
			return;
		}

		this.broadcast(BROADCAST_DOWNLOADING, intent);

		final File file = new File(path);

		// Refused before any network traffic; an existing file is replaced only when OVERWRITE is
		// set.
		if (file.exists() == true && intent.getBooleanExtra(EXTRA_OVERWRITE, false) == false)
		{
			this.broadcastError(intent, "File exists: " + path);
			return;
		}

		HttpURLConnection connection = null;
		boolean written = false;

		try
		{
			connection = (HttpURLConnection) new URL(uri).openConnection();

			if (accept != null)
			{
				connection.setRequestProperty("Accept", accept);
			}

			// Only 200 is accepted; any other status, even another 2xx, is broadcast as an error.
			final int code = connection.getResponseCode();

			if (code != HttpURLConnection.HTTP_OK)
			{
				this.broadcastError(intent, "HTTP " + code + " " + connection.getResponseMessage());
				return;
			}

			// The mime type is the content type without its parameters (such as charset).
			final String type = connection.getContentType();
			// E.g. "Audio/MPEG; charset=x" becomes "audio/mpeg", so the unacceptable list must
			// hold lower-case names to match.
			final String mimeType = (type == null) ? "" : type.split(";")[0].trim().toLowerCase(Locale.ROOT);

			if (unacceptable != null && unacceptable.contains(mimeType) == true)
			{
				this.broadcastError(intent, "Unacceptable content type: " + mimeType);
				return;
			}

			// -1 when the server sends no length; it is passed on unchanged as TOTAL_BYTES.
			final long total = connection.getContentLengthLong();
			long done = 0;
			long reported = 0;
			boolean cancelled = false;

			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
			{
				final byte[] buffer = new byte[8192];
				int n;

				// Set once the output stream is open and may have created or truncated the file,
				// so a failure before this leaves the file alone.
				written = true;

				while ((n = in.read(buffer)) != -1)
				{
					// Checked after each read, so a cancel takes effect as soon as the current
					// read returns; the bytes from that read are not written.
					if (this.isCancelled(uri, timestamp) == true)
					{
						cancelled = true;
						break;
					}

					out.write(buffer, 0, n);
					done += n;

					// Reads return at most 8 KiB, so progress goes out at each 64 KiB boundary or
					// a little past it.
					if (done - reported >= PROGRESS_STEP)
					{
						this.broadcastProgress(intent, done, total);
						reported = done;
					}
				}
			}

			// Both streams are closed by now, so the partial file can be deleted.
			if (cancelled == true)
			{
				file.delete();
				this.broadcast(BROADCAST_CANCELLED, intent);
			}
			else
			{
				// A last PROGRESS with the full count, since fewer than PROGRESS_STEP bytes may
				// have followed the last report.
				this.broadcastProgress(intent, done, total);
				this.broadcast(BROADCAST_DOWNLOADED, intent);
			}
		}
		catch (final IOException e)
		{
			// A partly written file is not left in the cache.
			if (written == true)
			{
				file.delete();
			}

			// The message is the exception class followed by its message.
			this.broadcastError(intent, e.toString());
		}
		finally
		{
			if (connection != null)
			{
				// Runs on every path, including the early returns after a bad status or content
				// type.
				connection.disconnect();
			}
		}
	}

	/**
	 * Every broadcast carries the extras of the download intent (FROM_URI, TO_PATH,
	 * AUDIO_CACHE_FILENAME, AUTOPLAY, AUTOPLAY_INTENT, TIMESTAMP...), so AudioCacheService can
	 * match it to its item and cache file.
	 */
	private Intent newBroadcast(final String action, final Intent request)
	{
		final Intent i = new Intent(action);
		// A receiver's filter must list CATEGORY_DEFAULT too, or IntentFilter matching rejects
		// these broadcasts.
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Copies only the extras; the action set above is kept.
		i.putExtras(request);
		return i;
	}

	private void broadcast(final String action, final Intent request)
	{
		this.broadcastManager.sendBroadcast(this.newBroadcast(action, request));
	}

	private void broadcastProgress(final Intent request, final long done, final long total)
	{
		final Intent i = this.newBroadcast(BROADCAST_PROGRESS, request);
		i.putExtra(EXTRA_PROGRESS_BYTES, done);
		i.putExtra(EXTRA_TOTAL_BYTES, total);
		this.broadcastManager.sendBroadcast(i);
	}

	private void broadcastError(final Intent request, final String message)
	{
		final Intent i = this.newBroadcast(BROADCAST_ERROR, request);
		i.putExtra(EXTRA_ERROR_MESSAGE, message);
		this.broadcastManager.sendBroadcast(i);
	}
}
