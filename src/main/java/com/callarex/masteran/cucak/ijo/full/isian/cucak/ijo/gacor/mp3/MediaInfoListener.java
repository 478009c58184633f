package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * Receives the media info of a track, null when there is none.
 */
public interface MediaInfoListener
{
  /**
   * Implementations must accept null.
   */
  void onMediaInfo(MediaInfo mediaInfo);
}
