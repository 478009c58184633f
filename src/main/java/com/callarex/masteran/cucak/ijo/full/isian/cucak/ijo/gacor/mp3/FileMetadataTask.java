/*
 * Reads a track's album, artist and year tags in the background with MediaMetadataRetriever, from
 * the path or url given as the first parameter. MetadataTask.onPostExecute sends a non-null result
 * to onSuccess and null to onFailure, and both are passed on to the callback. A RuntimeException
 * from the retriever gives null.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track given by a local path or a network url.
 */
public class FileMetadataTask extends MetadataTask<String, AudioMetadata>
{
  private final Callback callback;

  public FileMetadataTask(Callback callback)
  {
    this.callback = callback;
  }

  @Override
  protected AudioMetadata doInBackground(String... params)
  {
    String uri = params[0];
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try
    {
      // Only http and https urls go through the overload that takes request headers, here an empty
      // map; anything else is read as a local path.
      if (uri.startsWith("http://") || uri.startsWith("https://"))
      {
        retriever.setDataSource(uri, new HashMap<String, String>());
      }
      else
      {
        retriever.setDataSource(uri);
      }
      // A track with none of the three tags yields the empty metadata, which still counts as
      // success.
      return readTags(retriever);
    }
    catch (RuntimeException e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      try
      {
        // The retriever is released on every path, including after an exception.
        retriever.release();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onSuccess(AudioMetadata metadata)
  {
    this.callback.onSuccess(metadata);
  }

  @Override
  protected void onFailure()
  {
    this.callback.onFailure();
  }
}
