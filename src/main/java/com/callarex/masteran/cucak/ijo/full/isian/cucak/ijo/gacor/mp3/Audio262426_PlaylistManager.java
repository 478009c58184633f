/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome with a local broadcast. Each step records a PlaylistStatus both in a
 * field and in private shared preferences, so the static query methods can read progress from any
 * context without holding the service. The loaded or expanded playlist is kept in a static field
 * that the expand and save actions read, so a load or a setCurrentPlaylist call has to come first.
 * A cancel intent is handled on the main thread in onStartCommand, which flags the loader, the
 * expander and the service so the worker stops or reports the cancellation.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio262426_PlaylistManager extends IntentService
{
  private static final String ACTION_LOAD = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.action.CANCEL";
  private static final String EXTRA_MAX_AGE_MILLIS = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILENAME = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_PLAYLIST_ID = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_FILES_RES_ID = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_STATUS = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.STATUS";
  private static final String BROADCAST_ERROR = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_LOADED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_SAVED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_EXPANDED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  /**
   * Static, so the playlist outlives each service instance for the rest of the process; load and
   * expand replace it only on success.
   */
  private static Playlist currentPlaylist;
  /**
   * Written on the worker thread and read in onDestroy and broadcastError; every change goes
   * through setStatus so the stored copy stays in step.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Holds the object for whichever file operation ran last, load or save, so cancellation and
   * onDestroy reach the one in progress.
   */
  private volatile Playlist.PlaylistFile playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;
  /**
   * Once set by a cancel intent it stays true for this service instance, so any later load or
   * expand on the same instance ends as cancelled.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager localBroadcaster;

  public Audio262426_PlaylistManager()
  {
    super("Audio262426_PlaylistManager");
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.localBroadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // The loader is left untouched while the status is SAVING; otherwise a load or save still in
    // LOADING or SAVING state is marked CANCELLED.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && ((this.playlistLoader.state == Playlist.PlaylistFile.FileState.LOADING) || (this.playlistLoader.state == Playlist.PlaylistFile.FileState.SAVING)))
      this.playlistLoader.state = Playlist.PlaylistFile.FileState.CANCELLED;
    if ((this.playlistExpander != null) && ((this.playlistExpander.state == Playlist.PlaylistExpander.ExpanderState.PENDING) || (this.playlistExpander.state == Playlist.PlaylistExpander.ExpanderState.RUNNING)))
      this.playlistExpander.cancel();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread before the intent is queued, so a cancel takes effect while the
    // worker is still busy with an earlier request.
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistLoader != null)
        this.playlistLoader.state = Playlist.PlaylistFile.FileState.CANCELLED;
      if (this.playlistExpander != null)
        this.playlistExpander.cancel();
      stopSelf();
    }
    // The cancel intent is still handed to the superclass and queued, but onHandleIntent matches
    // no branch for it and does nothing.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        // The one-day default applies only when the extra is absent; createLoadIntent always sets
        // it.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, DateUtils.DAY_IN_MILLIS);
        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
        else
        {
          Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
          // A cancellation is checked before the result, so even a playlist that did load is
          // dropped and reported as CANCELLED_LOADING.
          if ((this.cancelled) || ((this.playlistLoader != null) && (this.playlistLoader.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          }
          else if (loadedPlaylist == null)
          {
            // The status extra tells receivers why nothing loaded, for example STALE, NOT_FOUND or
            // ERROR_LOADING as set inside loadPlaylist.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
            notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
            this.localBroadcaster.sendBroadcast(notLoadedIntent);
          }
          else if (loadedPlaylist != null)
          {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is replaced only on a successful load, so a failed load keeps
            // the previous one for later expand or save requests.
            currentPlaylist = loadedPlaylist;
            loadedIntent.putExtra(EXTRA_FILENAME, fileName);
            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
            this.localBroadcaster.sendBroadcast(loadedIntent);
          }
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expanding needs a playlist from an earlier load or setCurrentPlaylist; with none the
        // request fails at once with no playlist id.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
        else
        {
          String playlistId = sourcePlaylist.id;
          Playlist expandedPlaylist = null;
          // These ids default to 0, and getStringArray cannot resolve 0, so callers must supply
          // all four arrays.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String fileName = intent.getStringExtra(EXTRA_FILENAME);
          // An empty name or a missing or false save flag skips saving; a null name with the flag
          // set still reaches savePlaylist, which then reports ERROR_SAVING after the EXPANDED
          // broadcast.
          boolean skipSaving = ("".equals(fileName)) || (!intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, sourcePlaylist.id);
          }
          else if (sourcePlaylist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              this.playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
              if (this.playlistExpander != null)
              {
                // The four arrays are passed to addTracks in this order, so each index is taken to
                // describe the same track in every array.
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                Playlist.PlaylistExpander expander = this.playlistExpander;
                // Position, repeat, shuffle and flags are copied from the source, so the expanded
                // playlist keeps the listener's place and modes.
                expander.position = sourcePlaylist.position;
                expander.repeatMode = sourcePlaylist.repeatMode;
                expander.shuffleMode = sourcePlaylist.shuffleMode;
                expander.flags = sourcePlaylist.flags;
                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Cancellation wins over a built result, so a cancel that lands during addTracks or
          // build discards the expanded playlist.
          if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // The service is told with the source playlist, before currentPlaylist is switched to
            // the expanded one.
            AudioService.onPlaylistExpanded(sourcePlaylist);
            if (expandedPlaylist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction(BROADCAST_EXPANDED);
              expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expandedPlaylist;
              expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              this.localBroadcaster.sendBroadcast(expandedIntent);
            }
            if (!skipSaving)
              savePlaylist(expandedPlaylist, fileName);
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // A null or empty name, or no current playlist, makes savePlaylist report ERROR_SAVING
        // instead of writing.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      }
    }
  }

  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    // A fresh loader is assigned to the field before load starts, so a cancel arriving mid-load
    // reaches this loader.
    this.playlistLoader = new Playlist.PlaylistFile();
    Playlist playlist = null;
    if (this.playlistLoader != null)
    {
      try
      {
        // The time is taken before loading, so reading time does not count toward the playlist's
        // age; for example now 10,000, saved timestamp 4,000 and a maximum of 5,000 give an age of
        // 6,000, which is STALE and returns null.
        long now = System.currentTimeMillis();
        this.playlistLoader.load(this, fileName);
        if ((!this.playlistLoader.isCancelled()) && (this.playlistLoader.state != Playlist.PlaylistFile.FileState.FAILED))
        {
          long age = now - this.playlistLoader.timestamp;
          // a non-positive maximum age accepts a saved playlist of any age
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            // Only this branch builds a Playlist; a stale, failed, cancelled or missing file all
            // return null.
            playlist = new Playlist(this.playlistLoader, this, (byte)0);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          }
        }
        else if (this.playlistLoader.state == Playlist.PlaylistFile.FileState.FAILED)
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException extends IOException, so it has to be caught first to be told apart
        // from other read errors.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Assigning the field lets onStartCommand and onDestroy see the save in progress.
      this.playlistLoader = new Playlist.PlaylistFile(playlist);
      if (this.playlistLoader == null)
        return;
      try
      {
        Playlist.PlaylistFile playlistFile = this.playlistLoader;
        // The state becomes SAVING before the file is opened, so a failure in openFileOutput still
        // leaves FAILED behind.
        playlistFile.state = Playlist.PlaylistFile.FileState.SAVING;
        DataOutputStream stream = null;
        try
        {
          try
          {
            // MODE_PRIVATE replaces any earlier file of this name in the app's private storage.
            stream = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
            playlistFile.write(stream);
            playlistFile.state = Playlist.PlaylistFile.FileState.SAVED;
          }
          catch (IOException e)
          {
            playlistFile.state = Playlist.PlaylistFile.FileState.FAILED;
            // The error is rethrown after marking the file so the outer catch skips the SAVED
            // broadcast and falls through to the error report.
            throw e;
          }
        }
        finally
        {
          // If opening failed the stream is still null and nothing is flushed; flush or close
          // errors also reach the outer catch.
          if (stream != null)
          {
            try
            {
              stream.flush();
            }
            finally
            {
              stream.close();
            }
          }
        }
        setStatus(PlaylistStatus.SAVED);
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, fileName);
        this.localBroadcaster.sendBroadcast(savedIntent);
        // Returning here keeps a successful save from reaching the error report below.
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    // Reached on bad arguments and on any I/O failure, so both end as ERROR_SAVING with the file
    // name when one was given.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }

  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    // Stored in a private preferences file so the static getters can read the status from any
    // ContextWrapper in the app.
    SharedPreferences preferences = getSharedPreferences("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("STATUS", newStatus.name());
        // commit writes synchronously, so a status read straight after setStatus on another thread
        // sees the new value.
        editor.commit();
      }
    }
  }

  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager", MODE_PRIVATE);
    // Without a stored status, for example before any request has run, the result stays UNKNOWN.
    if ((preferences != null) && (preferences.contains("STATUS")))
      savedStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return savedStatus;
  }

  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus savedStatus = getStatus(wrapper);
    return (savedStatus == PlaylistStatus.LOADING) || (savedStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus savedStatus = getStatus(wrapper);
    return (savedStatus == PlaylistStatus.SAVING) || (savedStatus == PlaylistStatus.EXPANDING);
  }

  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audio262426_PlaylistManager.class);
    loadIntent.putExtra(EXTRA_FILENAME, fileName);
    // A maximum age of 0 switches off the staleness check, so this intent loads a saved playlist
    // however old it is.
    loadIntent.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);
    return loadIntent;
  }

  private void broadcastError(String fileName, String playlistId)
  {
    Intent errorIntent = new Intent();
    errorIntent.setAction(BROADCAST_ERROR);
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // The status sent is whatever setStatus last recorded, which tells receivers which step failed
    // or was cancelled.
    errorIntent.putExtra(EXTRA_STATUS, this.status.name());
    if (fileName != null)
      errorIntent.putExtra(EXTRA_FILENAME, fileName);
    if (playlistId != null)
      errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    this.localBroadcaster.sendBroadcast(errorIntent);
  }

  public static String getActionPrefix()
  {
    // Every ACTION_ and BROADCAST_ string begins with this prefix, so receivers can match them by
    // it; the EXTRA_ keys do not share it.
    return "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.";
  }
}
