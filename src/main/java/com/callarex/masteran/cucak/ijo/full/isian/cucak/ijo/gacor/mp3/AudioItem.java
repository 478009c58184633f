package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it is (its uri and TrackType), its title and description, and the
 * tags read from it. Parcelable, so a screen can keep a pending item in its instance state.
 */
public class AudioItem implements Parcelable
{
  /**
   * Where a track comes from, as named by R.array.Audio262426_track_types.
   */
  public enum TrackType
  {
    /** A file in the playlist's assets folder. */
    ASSET,
    /** A local file path. */
    FILE,
    /** A remote file. */
    URL,
    /** A live stream. */
    STREAM;

    public boolean isLive()
    {
      return this == STREAM;
    }
  }

  /**
   * EMPTY has "" for uri and title and null for every other field. It is shared, so its public
   * fields must stay unchanged.
   */
  private static final AudioItem EMPTY = new AudioItem();

  static
  {
    EMPTY.uri = "";
    EMPTY.title = "";
  }

  public String uri;
  public String title;
  public String description;
  public String album;
  public String artist;
  public String year;
  public TrackType source;

  private AudioItem()
  {
  }

  /**
   * Builds an item from the resource arrays of a playlist: the file becomes the uri.
   */
  public static class Builder
  {
    public String file;
    public String title;
    public String description;
    public TrackType trackType;

    public AudioItem build()
    {
      AudioItem item = new AudioItem();
      item.uri = this.file;
      item.title = this.title;
      item.description = this.description;
      item.source = this.trackType;
      return item;
    }
  }

  /**
   * Whether the uri is a network address worth sharing.
   */
  public boolean hasUri()
  {
    return (this.uri != null) && (this.uri.startsWith("http://") || this.uri.startsWith("https://"));
  }

  public boolean isAsset()
  {
    return this.source == TrackType.ASSET;
  }

  /**
   * Whether the track is a remote file (not a live stream), which can be downloaded into the cache.
   */
  public boolean isCacheable()
  {
    // Only URL tracks are cacheable; STREAM, FILE and ASSET tracks are not.
    return this.source == TrackType.URL;
  }

  public static AudioItem empty()
  {
    return EMPTY;
  }

  /**
   * The last path segment of the uri, or "" for null.
   */
  public static String fileNameOf(String uri)
  {
    if (uri == null)
      return "";
    // With no '/', lastIndexOf gives -1 and the whole uri is kept: "a.mp3" gives "a.mp3",
    // "x/y/a.mp3" gives "a.mp3", "x/" gives "", and "h/a.mp3?x=1" gives "a.mp3?x=1".
    return uri.substring(uri.lastIndexOf('/') + 1);
  }

  public static boolean isSameTrack(AudioItem a, AudioItem b)
  {
    // A null item is never the same track, not even as another null.
    return (a != null) && (b != null) && a.equals(b);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof AudioItem))
      return false;
    AudioItem other = (AudioItem)o;
    // Every field must match, tags included: the same uri with tags read on only one copy counts
    // as a different track.
    return ObjectUtils.equal(this.uri, other.uri) && ObjectUtils.equal(this.title, other.title) && ObjectUtils.equal(this.description, other.description) && ObjectUtils.equal(this.album, other.album) && ObjectUtils.equal(this.artist, other.artist) && ObjectUtils.equal(this.year, other.year) && (this.source == other.source);
  }

  @Override
  public int hashCode()
  {
    // Uses the same fields as equals, so equal items hash alike.
    return java.util.Arrays.hashCode(new Object[] { this.uri, this.title, this.description, this.album, this.artist, this.year, this.source });
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(this.uri);
    dest.writeString(this.title);
    dest.writeString(this.description);
    dest.writeString(this.album);
    dest.writeString(this.artist);
    dest.writeString(this.year);
    // The source travels as its enum name or null. createFromParcel must read the fields in
    // exactly this order.
    dest.writeString((this.source != null) ? this.source.name() : null);
  }

  public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
  {
    @Override
    public AudioItem createFromParcel(Parcel in)
    {
      AudioItem item = new AudioItem();
      item.uri = in.readString();
      item.title = in.readString();
      item.description = in.readString();
      item.album = in.readString();
      item.artist = in.readString();
      item.year = in.readString();
      String source = in.readString();
      // A name that is not a TrackType makes valueOf throw IllegalArgumentException.
      item.source = (source != null) ? TrackType.valueOf(source) : null;
      return item;
    }

    @Override
    public AudioItem[] newArray(int size)
    {
      return new AudioItem[size];
    }
  };
}
