package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * The tags read from a track: album, artist and year, each null when the track has none.
 */
public class AudioMetadata
{
  /**
   * One instance can be shared by every caller because all its fields are final.
   */
  private static final AudioMetadata EMPTY = new AudioMetadata(null, null, null);

  private final String album;
  private final String artist;
  private final String year;

  /**
   * Any field may be null to mean the tag is absent.
   */
  public AudioMetadata(String album, String artist, String year)
  {
    this.album = album;
    this.artist = artist;
    this.year = year;
  }

  /**
   * The shared instance for a track without tags.
   */
  public static AudioMetadata empty()
  {
    return EMPTY;
  }

  public String album()
  {
    return this.album;
  }

  public String artist()
  {
    return this.artist;
  }

  public String year()
  {
    return this.year;
  }
}
