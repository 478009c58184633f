package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * A list of tracks with its current index and its shuffle and repeat modes. Built from the resource
 * arrays by a PlaylistExpander, or read back from the JSON file a PlaylistFile saved.
 */
public class Playlist
{
  public enum LoadMode
  {
    AUTOMATIC
  }

  public enum ShuffleMode
  {
    SEQUENTIAL,
    SHUFFLE
  }

  public enum RepeatMode
  {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
  }

  public enum AdvanceReason
  {
    /** The user asked for the next track. */
    MANUAL,
    /** The player reached the end of the current track. */
    TRACK_ENDED
  }

  /**
   * Shared by every playlist's shuffle; set up by prepare.
   */
  private static Random random;

  public String id;
  public String name;
  /** The playlist's folder in the assets, which ASSET uris are relative to. */
  public String folder;
  public String ownerClassName;
  public String trackListId;
  public ArrayList<AudioItem> items = new ArrayList<>();
  /** A permutation of the item indices, followed in SHUFFLE mode. */
  public ArrayList<Integer> shuffleOrder;
  public ShuffleMode shuffleMode;
  /** The shuffle mode the playlist was built with. */
  public ShuffleMode buildShuffleMode;
  public RepeatMode repeatMode;
  public LoadMode loadMode;
  public PlaylistExpander.ExpanderState expanderState;
  /**
   * Not saved by toJson, so a playlist that is read back always starts Stopped.
   */
  public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
  /** Index into items of the current track; -1 for none. */
  public int position = -1;
  public int flags;

  private Playlist()
  {
  }

  /**
   * Makes the playlist a PlaylistFile has loaded, with the given flags added to the saved ones.
   */
  public Playlist(PlaylistFile file, Context context, byte flags)
  {
    // The saved playlist's lists are shared, not copied, so changes to items or shuffleOrder here
    // also show in file.playlist.
    Playlist saved = file.playlist;
    // With nothing loaded, the defaults stay: no id, no items, position -1 and only the given
    // flags.
    if (saved != null)
    {
      this.id = saved.id;
      this.name = saved.name;
      this.folder = saved.folder;
      this.ownerClassName = saved.ownerClassName;
      this.trackListId = saved.trackListId;
      this.items = saved.items;
      this.shuffleOrder = saved.shuffleOrder;
      this.shuffleMode = saved.shuffleMode;
      this.buildShuffleMode = saved.buildShuffleMode;
      this.repeatMode = saved.repeatMode;
      this.loadMode = saved.loadMode;
      this.expanderState = saved.expanderState;
      this.position = saved.position;
      this.flags = saved.flags;
    }
    // ORed in, so saved flags are never cleared. E.g. saved 0x01 with 0x04 gives 0x05. A negative
    // byte is sign-extended and sets the upper bits as well.
    this.flags |= flags;
  }

  /**
   * Sets up the random generator that shuffle uses.
   */
  public static void prepare()
  {
    // Locked on the class so that two callers cannot each create a generator.
    synchronized (Playlist.class)
    {
      if (random == null)
        random = new Random();
    }
  }

  /**
   * Whether the playlist is kept saved in internal storage: true where the context has a files
   * directory to keep it in.
   */
  public static boolean isSaved(Context context)
  {
    return context.getFilesDir() != null;
  }

  public int size()
  {
    return this.items.size();
  }

  public boolean isValidIndex(int i)
  {
    return (i >= 0) && (i < this.items.size());
  }

  /**
   * The item at i, or null if i is not a valid index.
   */
  public AudioItem itemAt(int i)
  {
    return isValidIndex(i) ? this.items.get(i) : null;
  }

  public String uriAt(int i)
  {
    AudioItem item = itemAt(i);
    return (item != null) ? item.uri : null;
  }

  public int currentIndex()
  {
    return this.position;
  }

  public void setCurrentIndex(int i)
  {
    this.position = i;
  }

  public boolean isCurrentIndex(int i)
  {
    // False for -1 and for a stale position past the end of items.
    return isValidIndex(i) && (i == this.position);
  }

  /**
   * The current item, or null if there is none.
   */
  public AudioItem currentItem()
  {
    return itemAt(this.position);
  }

  /**
   * Whether other is the same playlist, that is, has the same id.
   */
  public boolean isSameAs(Playlist other)
  {
    return (other != null) && ObjectUtils.equal(this.id, other.id);
  }

  /**
   * Makes a new random shuffleOrder over all items.
   */
  public void shuffle()
  {
    prepare();
    ArrayList<Integer> order = new ArrayList<>(this.items.size());
    for (int i = 0; i < this.items.size(); i++)
      order.add(i);
    // Every index appears exactly once, so order.get(rank) is always a valid item index.
    Collections.shuffle(order, random);
    this.shuffleOrder = order;
  }

  /**
   * The order followed: shuffleOrder in SHUFFLE mode (made anew if it does not fit the items), null
   * for the items' own order.
   */
  private ArrayList<Integer> order()
  {
    if (this.shuffleMode != ShuffleMode.SHUFFLE)
      return null;
    // An order of another length is replaced, e.g. after items changed size. An order of the same
    // length is kept as it is.
    if ((this.shuffleOrder == null) || (this.shuffleOrder.size() != this.items.size()))
      shuffle();
    return this.shuffleOrder;
  }

  /**
   * Moves to the next track in the order followed. Returns false when playback should end: an
   * empty playlist, or the last track with repeat OFF (or ONE_TRACK on a MANUAL advance), where the
   * position stays. At a track's end ONE_TRACK stays on the track; ALL_TRACKS wraps to the first.
   */
  public boolean advance(AdvanceReason reason)
  {
    int count = this.items.size();
    if (count == 0)
      return false;
    ArrayList<Integer> order = order();
    // With no valid current track, the first track of the order is taken, whatever the reason or
    // the repeat mode.
    if (!isValidIndex(this.position))
    {
      this.position = (order != null) ? order.get(0) : 0;
      return true;
    }
    // ONE_TRACK repeats only at a track's end; a MANUAL advance moves on just as with OFF.
    if ((reason == AdvanceReason.TRACK_ENDED) && (this.repeatMode == RepeatMode.ONE_TRACK))
      return true;
    // Rank is the place in the order, not the item index. E.g. order [2,0,1] at position 0 gives
    // rank 1, so the next position is 1.
    int rank = (order != null) ? order.indexOf(this.position) : this.position;
    if (rank < count - 1)
      rank++;
    else if (this.repeatMode == RepeatMode.ALL_TRACKS)
      rank = 0;
    else
      return false;
    this.position = (order != null) ? order.get(rank) : rank;
    return true;
  }

  /**
   * Moves one track back in the order followed. At the first track (or with none) ALL_TRACKS
   * wraps to the last; otherwise the position stays and false is returned.
   */
  public boolean previous()
  {
    int count = this.items.size();
    if (count == 0)
      return false;
    ArrayList<Integer> order = order();
    // -1 when there is no valid position, so that case goes to the wrap-or-stop branch.
    int rank = !isValidIndex(this.position) ? -1 : (order != null) ? order.indexOf(this.position) : this.position;
    if (rank > 0)
      rank--;
    else if (this.repeatMode == RepeatMode.ALL_TRACKS)
      rank = count - 1;
    else
      return false;
    this.position = (order != null) ? order.get(rank) : rank;
    return true;
  }

  /**
   * Keys must match fromJson. Enums are stored by name, so renaming a constant makes older files
   * load as FAILED.
   */
  private JSONObject toJson() throws JSONException
  {
    JSONObject json = new JSONObject();
    json.put("id", this.id);
    json.put("name", this.name);
    json.put("folder", this.folder);
    json.put("ownerClassName", this.ownerClassName);
    json.put("trackListId", this.trackListId);
    json.put("loadMode", nameOf(this.loadMode));
    json.put("shuffleMode", nameOf(this.shuffleMode));
    json.put("buildShuffleMode", nameOf(this.buildShuffleMode));
    json.put("repeatMode", nameOf(this.repeatMode));
    json.put("expanderState", nameOf(this.expanderState));
    // Saved as it is; it is not checked against items when read back.
    json.put("position", this.position);
    json.put("flags", this.flags);
    if (this.shuffleOrder != null)
      json.put("shuffleOrder", new JSONArray(this.shuffleOrder));
    JSONArray tracks = new JSONArray();
    for (AudioItem item : this.items)
    {
      JSONObject track = new JSONObject();
      track.put("uri", item.uri);
      track.put("title", item.title);
      track.put("description", item.description);
      track.put("album", item.album);
      track.put("artist", item.artist);
      track.put("year", item.year);
      // fromJson reads this with AudioItem.TrackType.valueOf, so the names must be TrackType
      // constants.
      track.put("source", nameOf(item.source));
      tracks.put(track);
    }
    json.put("items", tracks);
    return json;
  }

  /**
   * Reads what toJson wrote; throws JSONException, or IllegalArgumentException for an unknown
   * mode name.
   */
  private static Playlist fromJson(JSONObject json) throws JSONException
  {
    Playlist playlist = new Playlist();
    playlist.id = string(json, "id");
    playlist.name = string(json, "name");
    playlist.folder = string(json, "folder");
    playlist.ownerClassName = string(json, "ownerClassName");
    playlist.trackListId = string(json, "trackListId");
    String value = string(json, "loadMode");
    // valueOf throws IllegalArgumentException for an unknown name, and load turns that into
    // FAILED.
    playlist.loadMode = (value != null) ? LoadMode.valueOf(value) : null;
    value = string(json, "shuffleMode");
    playlist.shuffleMode = (value != null) ? ShuffleMode.valueOf(value) : null;
    value = string(json, "buildShuffleMode");
    playlist.buildShuffleMode = (value != null) ? ShuffleMode.valueOf(value) : null;
    value = string(json, "repeatMode");
    playlist.repeatMode = (value != null) ? RepeatMode.valueOf(value) : null;
    value = string(json, "expanderState");
    playlist.expanderState = (value != null) ? PlaylistExpander.ExpanderState.valueOf(value) : null;
    // getInt and getJSONArray throw for a missing key, so position, flags and items are required;
    // the other keys may be absent or null.
    playlist.position = json.getInt("position");
    playlist.flags = json.getInt("flags");
    JSONArray order = json.optJSONArray("shuffleOrder");
    if (order != null)
    {
      playlist.shuffleOrder = new ArrayList<>(order.length());
      for (int i = 0; i < order.length(); i++)
        playlist.shuffleOrder.add(order.getInt(i));
    }
    JSONArray tracks = json.getJSONArray("items");
    for (int i = 0; i < tracks.length(); i++)
    {
      JSONObject track = tracks.getJSONObject(i);
      AudioItem.Builder builder = new AudioItem.Builder();
      builder.file = string(track, "uri");
      builder.title = string(track, "title");
      builder.description = string(track, "description");
      value = string(track, "source");
      builder.trackType = (value != null) ? AudioItem.TrackType.valueOf(value) : null;
      // Album, artist and year are set on the built item rather than on the builder.
      AudioItem item = builder.build();
      item.album = string(track, "album");
      item.artist = string(track, "artist");
      item.year = string(track, "year");
      playlist.items.add(item);
    }
    return playlist;
  }

  private static String nameOf(Enum<?> value)
  {
    // An unset mode gives null, which put leaves out of the object; string reads it back as null.
    return (value != null) ? value.name() : null;
  }

  private static String string(JSONObject json, String key) throws JSONException
  {
    // A missing key and JSON null both give null, where getString would throw for a missing key.
    return json.isNull(key) ? null : json.getString(key);
  }

  /**
   * Builds a playlist from the resource arrays of a screen. Its baseName ("folder/name") becomes
   * the playlist's id; the part before the last slash is the assets folder.
   */
  public static class PlaylistExpander
  {
    public enum ExpanderState
    {
      PENDING,
      RUNNING,
      LOADING,
      CANCELLED,
      DONE
    }

    public String baseName;
    public volatile ExpanderState state = ExpanderState.PENDING;
    public ArrayList<AudioItem> items;
    public long timestamp;
    public LoadMode loadMode;
    public ShuffleMode shuffleMode;
    public RepeatMode repeatMode;
    public String ownerClassName;
    public int position = -1;
    public int flags;
    private String name;

    /**
     * An expander for the playlist of the given screen.
     */
    public PlaylistExpander(Context context)
    {
      this.ownerClassName = context.getClass().getName();
    }

    /**
     * An expander that rebuilds the playlist with the given id and name.
     */
    public PlaylistExpander(String id, String name)
    {
      this.baseName = id;
      this.name = name;
    }

    /**
     * Makes one item for each entry of the four arrays, which must all have the same length (else
     * there are no items). Stops, leaving the state CANCELLED, when cancelled meanwhile.
     */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
    {
      // A cancel made before the build wins; the state stays CANCELLED and items are left
      // untouched.
      if (this.state == ExpanderState.CANCELLED)
        return this;
      this.state = ExpanderState.RUNNING;
      // Cleared first, so mismatched arrays leave items null and build makes an empty playlist.
      this.items = null;
      build:
      {
        // If any array is null or the lengths differ, the state still ends DONE, with no items.
        if ((files != null) && (titles != null) && (descriptions != null) && (trackTypes != null) && (files.length == titles.length) && (files.length == descriptions.length) && (files.length == trackTypes.length))
        {
          this.items = new ArrayList<>(files.length);
          for (int i = 0; i < files.length; i++)
          {
            // state is volatile, so a cancel from another thread is seen here. The labelled break
            // skips DONE and leaves a partial items list.
            if (this.state == ExpanderState.CANCELLED)
              break build;
            // valueOf throws if a track type string is not an AudioItem.TrackType constant.
            AudioItem.Builder builder = new AudioItem.Builder();
            builder.file = files[i];
            builder.title = titles[i];
            builder.description = descriptions[i];
            builder.trackType = AudioItem.TrackType.valueOf(trackTypes[i]);
            this.items.add(builder.build());
          }
        }
        this.timestamp = System.currentTimeMillis();
        this.state = ExpanderState.DONE;
      }
      return this;
    }

    public Playlist build()
    {
      Playlist playlist = new Playlist();
      playlist.id = this.baseName;
      if (this.baseName != null)
      {
        // E.g. "rock/live" gives folder "rock" and name "live"; "live" alone gives folder "" and
        // name "live".
        int slash = this.baseName.lastIndexOf('/');
        playlist.folder = (slash >= 0) ? this.baseName.substring(0, slash) : "";
        playlist.name = this.baseName.substring(slash + 1);
      }
      // A name given to the constructor overrides the one taken from baseName.
      if (this.name != null)
        playlist.name = this.name;
      if (this.items != null)
        playlist.items = new ArrayList<>(this.items);
      playlist.loadMode = this.loadMode;
      playlist.shuffleMode = this.shuffleMode;
      // Keeps the mode at build time, even after shuffleMode changes.
      playlist.buildShuffleMode = this.shuffleMode;
      playlist.repeatMode = this.repeatMode;
      playlist.ownerClassName = this.ownerClassName;
      playlist.position = this.position;
      playlist.flags = this.flags;
      playlist.expanderState = this.state;
      if (this.shuffleMode == ShuffleMode.SHUFFLE)
        playlist.shuffle();
      return playlist;
    }

    public void cancel()
    {
      this.state = ExpanderState.CANCELLED;
    }

    public boolean isCancelled()
    {
      return this.state == ExpanderState.CANCELLED;
    }
  }

  /**
   * The playlist's JSON file in the app's internal storage: the playlist, its modes, its current
   * index and the time it was saved.
   */
  public static class PlaylistFile
  {
    public enum FileState
    {
      LOADING,
      SAVING,
      SAVED,
      FAILED,
      CANCELLED
    }

    /**
     * volatile so that a CANCELLED set from another thread is seen by load's read loop.
     */
    public volatile FileState state;
    /** When the playlist was saved (ms since the epoch). */
    public long timestamp;
    /**
     * Null until load succeeds, unless the playlist to save was given.
     */
    private Playlist playlist;

    /**
     * A file to load.
     */
    public PlaylistFile()
    {
    }

    /**
     * A file to save the given playlist in.
     */
    public PlaylistFile(Playlist playlist)
    {
      this.playlist = playlist;
    }

    /**
     * Reads the app file fileName. The state ends SAVED, FAILED when the content is not a saved
     * playlist, or CANCELLED when cancelled meanwhile.
     *
     * @throws java.io.FileNotFoundException where there is no such file
     */
    public void load(Context context, String fileName) throws IOException
    {
      // A CANCELLED set before load is overwritten here; only a cancel during the read takes
      // effect.
      this.state = FileState.LOADING;
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      // Throws FileNotFoundException before any reading, leaving the state LOADING.
      InputStream in = context.openFileInput(fileName);
      try
      {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
        {
          // Returns with the state CANCELLED and the playlist unchanged; finally still closes the
          // stream.
          if (isCancelled())
            return;
          text.write(buffer, 0, count);
        }
      }
      finally
      {
        in.close();
      }
      try
      {
        JSONObject json = new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
        // Required; a file without a timestamp ends FAILED.
        this.timestamp = json.getLong("timestamp");
        this.playlist = fromJson(json);
        // A cancel during parsing leaves the state CANCELLED, though the playlist and timestamp
        // are already set.
        if (this.state == FileState.LOADING)
          this.state = FileState.SAVED;
      }
      catch (JSONException | IllegalArgumentException e)
      {
        // IllegalArgumentException comes from valueOf on an unknown mode or track type name.
        this.state = FileState.FAILED;
      }
    }

    /**
     * Writes the playlist as JSON text, stamped with the time now.
     */
    public void write(DataOutputStream stream) throws IOException
    {
      // Stamped before anything is written, so the new stamp stays even when toJson fails.
      this.timestamp = System.currentTimeMillis();
      try
      {
        JSONObject json = this.playlist.toJson();
        json.put("timestamp", this.timestamp);
        // Only the JSON bytes are written, with no length prefix; load reads to the end of the
        // file, so the file must hold nothing else.
        stream.write(json.toString().getBytes(StandardCharsets.UTF_8));
      }
      catch (JSONException e)
      {
        // Wrapped so that callers deal with one exception type.
        throw new IOException(e);
      }
    }

    public boolean isCancelled()
    {
      return this.state == FileState.CANCELLED;
    }
  }
}
