package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.widget.Toast;

/**
 * Failure path that closes dialog 3 and shows a long toast.
 */
final class Audio262426_TrackInfoError
  implements Runnable
{
  final Audio262426 audio;

  Audio262426_TrackInfoError(Audio262426 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
  }
}
