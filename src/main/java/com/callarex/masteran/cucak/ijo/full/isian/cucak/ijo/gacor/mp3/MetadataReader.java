package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * Holds the callback type of a stream metadata lookup.
 */
public class MetadataReader
{
  /**
   * Receives the server information of a stream, or an error code for its url.
   */
  public interface TrackInfoCallback
  {
    void onError(String url, int code);

    void onMetadata(ShoutcastMetadata metadata);
  }
}
