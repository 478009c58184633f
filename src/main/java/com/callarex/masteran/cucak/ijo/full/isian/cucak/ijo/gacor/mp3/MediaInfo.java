package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * The artist, album and year of a track.
 */
public class MediaInfo
{
  public String artist;
  public String album;
  /**
   * Kept as text; it is not parsed as a number.
   */
  public String year;
}
