package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread every interval milliseconds while running is set. The owner
 * posts tickRunnable to start it, and removes it and clears running to stop it.
 */
public class ProgressTicker
{
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final Runnable tickRunnable;
	public boolean running;
	/**
	 * Milliseconds; it is read at every reschedule, so a change applies from the next tick.
	 */
	public int interval = 500;

	public ProgressTicker(final Runnable runnable)
	{
		this.tickRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				runnable.run();
				// Checked after the runnable has run, so clearing running, even from inside the
				// runnable, stops the reposting.
				if (running)
				{
					handler.postDelayed(this, interval);
				}
			}
		};
	}
}
