/*
 * Forwards stream metadata results for one item to the player activity, recording the failing URL
 * for two error codes only.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

final class Audio262426_TrackInfoCallback
  implements MetadataReader.TrackInfoCallback
{
  final Audio262426 audio;
  final AudioItem item;

  Audio262426_TrackInfoCallback(Audio262426 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onError(String url, int code)
  {
    // Any other code is ignored and leaves lastMetadataUrl unchanged.
    if ((code == -3) || (code == -1))
      this.audio.lastMetadataUrl = url;
  }

  @Override
  public final void onMetadata(ShoutcastMetadata metadata)
  {
    this.audio.showStreamTrackInfo(this.item, metadata);
  }
}
