package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Background lookup of a track's metadata, shared by the track info tasks. A null result is a
 * failure; a cancelled task reports nothing.
 */
public abstract class MetadataTask<Params, Result> extends AsyncTask<Params, Void, Result>
{
  /**
   * Receives the tags read by AssetMetadataTask or FileMetadataTask, on the main thread.
   */
  public interface Callback
  {
    void onSuccess(AudioMetadata metadata);

    void onFailure();
  }

  /**
   * Final so that every subclass treats null as a failure in the same way; AsyncTask does not call
   * this for a cancelled task.
   */
  @Override
  protected final void onPostExecute(Result result)
  {
    if (result != null)
    {
      onSuccess(result);
    }
    else
    {
      onFailure();
    }
  }

  /**
   * Runs on the main thread, with a non-null result.
   */
  protected abstract void onSuccess(Result result);

  protected abstract void onFailure();

  /**
   * Reads album, artist and year from a retriever whose data source is set; the empty metadata
   * when the track has none of them.
   */
  static AudioMetadata readTags(MediaMetadataRetriever retriever)
  {
    String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
    String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
    String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
    // The empty metadata only when all three tags are missing; a single tag gives a full object
    // with nulls for the others.
    if ((album == null) && (artist == null) && (year == null))
    {
      return AudioMetadata.empty();
    }
    return new AudioMetadata(album, artist, year);
  }
}
