package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * One entry of an AudioCacheMap: the state of a track's download or playback, whether its file
 * is kept in the cache, the path of that file and the playback position in milliseconds.
 */
public class CacheItem
{
	public enum State
	{
		/**
		 * NONE is the state of a new item; the other states follow the download and playback of
		 * its track.
		 */
		NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
	}

	public State state = State.NONE;
	public boolean isPersistent;
	/**
	 * Empty rather than null until a file is assigned.
	 */
	public String filePath = "";
	public int position;

	/**
	 * A new item that is in no map.
	 */
	public static CacheItem empty()
	{
		return new CacheItem();
	}
}
