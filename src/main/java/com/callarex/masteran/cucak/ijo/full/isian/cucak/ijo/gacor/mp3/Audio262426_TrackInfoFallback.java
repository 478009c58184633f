/*
 * Shows the track info dialog from the item's own title and description with empty artist, album,
 * year and stream fields, after closing the progress dialog and stopping the lookup. The stop
 * comes first so a late lookup result cannot replace what is shown here.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

final class Audio262426_TrackInfoFallback
  implements Runnable
{
  final Audio262426 audio;
  final AudioItem item;

  Audio262426_TrackInfoFallback(Audio262426 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(Audio262426.DIALOG_GET_TRACK_INFO_PROGRESS);
    Audio262426.stopTrackInfoLookup(this.audio);
    // Unlike the media-info path, the scroll reset here runs before the fields are set and before
    // showingTrackInfo becomes true.
    Audio262426.resetTrackInfoScroll(this.audio);
    this.audio.trackInfoTitle = this.item.title;
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.description;
    Audio262426.updateTrackInfoViews(this.audio);
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(Audio262426.DIALOG_SHOW_TRACK_INFO);
  }
}
