/*
 * Reads the tags of one asset track on a background thread and hands them to the Callback given at
 * construction; the task's own onSuccess and onFailure hooks only forward to that callback.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track packed in the assets, through its AssetFileDescriptor, which it
 * closes when done.
 */
public class AssetMetadataTask extends MetadataTask<AssetFileDescriptor, AudioMetadata>
{
  private final Callback callback;

  public AssetMetadataTask(Callback callback)
  {
    this.callback = callback;
  }

  @Override
  protected AudioMetadata doInBackground(AssetFileDescriptor... params)
  {
    // Only the first descriptor is read; any further arguments are ignored.
    AssetFileDescriptor afd = params[0];
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try
    {
      // Offset and length pick the track's own slice out of the packed asset file, not the whole
      // file.
      retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
      return readTags(retriever);
    }
    catch (RuntimeException e)
    {
      e.printStackTrace();
      // A RuntimeException from the retriever ends in a null result instead of reaching the
      // caller.
      return null;
    }
    finally
    {
      try
      {
        // Runs on every path, so the retriever is released and the descriptor closed even after a
        // failure.
        retriever.release();
        afd.close();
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
