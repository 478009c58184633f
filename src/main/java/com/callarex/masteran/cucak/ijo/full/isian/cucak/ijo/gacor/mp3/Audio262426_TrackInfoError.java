package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.widget.Toast;

/**
 * Failure path that closes the progress dialog and shows a long toast.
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
    // Unlike the other paths, this one does not stop the lookup and opens no track info dialog.
    this.audio.removeDialog(Audio262426.DIALOG_GET_TRACK_INFO_PROGRESS);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
