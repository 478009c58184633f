package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * The audio cache, as AudioCacheService offers it, and the listener an AudioCacheMap tells of
 * every state change of its items.
 */
public interface AudioCacheInterface
{
	interface CacheListener
	{
		/**
		 * key is the track's uri. The call comes on every setState, even when the state is
		 * unchanged.
		 */
		void onStatusChanged(String key, CacheItem.State state);
	}
}
