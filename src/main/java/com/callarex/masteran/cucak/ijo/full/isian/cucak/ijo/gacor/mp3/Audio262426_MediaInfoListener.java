package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * Receives media info for one item and opens the track info dialog with it.
 */
final class Audio262426_MediaInfoListener
  implements MediaInfoListener
{
  final Audio262426 audio;
  final AudioItem item;

  Audio262426_MediaInfoListener(Audio262426 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onMediaInfo(MediaInfo mediaInfo)
  {
    // The progress dialog is dismissed and the lookup stopped before the fields are filled, so no
    // later result can overwrite what the track info dialog shows.
    this.audio.removeDialog(Audio262426.DIALOG_GET_TRACK_INFO_PROGRESS);
    Audio262426.stopTrackInfoLookup(this.audio);
    // The title and description always come from the item, never from the media info.
    this.audio.trackInfoTitle = this.item.title;
    if (mediaInfo != null)
    {
      this.audio.trackInfoArtist = mediaInfo.artist;
      this.audio.trackInfoAlbum = mediaInfo.album;
      this.audio.trackInfoYear = mediaInfo.year;
    }
    else
    {
      // With no media info the fields are set to empty strings rather than null, so the views
      // never receive a null value.
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    // This path has no stream data, so the Shoutcast field is always blank here.
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.description;
    Audio262426.updateTrackInfoViews(this.audio);
    // Here the scroll reset runs after showingTrackInfo becomes true, just before the dialog
    // opens.
    this.audio.showingTrackInfo = true;
    Audio262426.resetTrackInfoScroll(this.audio);
    this.audio.showDialog(Audio262426.DIALOG_SHOW_TRACK_INFO);
  }
}
