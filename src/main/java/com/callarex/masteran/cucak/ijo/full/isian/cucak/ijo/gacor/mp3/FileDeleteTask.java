package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the path it is given off the main thread and reports on the main thread
 * whether the file was deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	public interface FileDeleteCallback
	{
		void onResult(boolean result);
	}

	private final FileDeleteCallback callback;

	public FileDeleteTask(final FileDeleteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(final String... paths)
	{
		// Only the first path is used. The result is false when nothing was deleted, including
		// when there was no file.
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(final Boolean result)
	{
		// Runs on the main thread, and is not called at all for a cancelled task.
		this.callback.onResult(result);
	}
}
