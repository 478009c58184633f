/*
 * Turns the playlist field into RecyclerView rows. The row count and each bound row are read from
 * that field at the moment RecyclerView asks, so it is the only data source. Each row's holder
 * registers itself once, at creation, for taps and context menu requests. It forwards them to the
 * two listeners given to the constructor, with the position read when the event happens.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each with title and description; the row of the current track
 * is marked (activated). A tap selects the track, a long press opens its context menu.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackViewHolder>
{
  public interface TrackListener
  {
    void onTrackSelected(int position);
  }

  public interface ContextMenuListener
  {
    void onCreateTrackContextMenu(ContextMenu menu, int position);
  }

  /**
   * Read directly by getItemCount and onBindViewHolder. Assigning it without setPlaylist leaves
   * rows already on screen unchanged until RecyclerView rebinds them.
   */
  public Playlist playlist;
  private final LayoutInflater inflater;
  private final TrackListener trackListener;
  private final ContextMenuListener contextMenuListener;

  public PlaylistAdapter(Context context, TrackListener trackListener, ContextMenuListener contextMenuListener, Playlist playlist)
  {
    this.inflater = LayoutInflater.from(context);
    this.trackListener = trackListener;
    this.contextMenuListener = contextMenuListener;
    this.playlist = playlist;
  }

  public void setPlaylist(Playlist playlist)
  {
    this.playlist = playlist;
    // Makes RecyclerView ask for the count again and rebind every row, which also moves the
    // current-track mark.
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount()
  {
    // A null playlist shows no rows, so onBindViewHolder is not asked to bind while it is null.
    return (this.playlist != null) ? this.playlist.size() : 0;
  }

  @Override
  public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return new TrackViewHolder(this.inflater.inflate(R.layout.audio_list_row, parent, false));
  }

  @Override
  public void onBindViewHolder(TrackViewHolder holder, int position)
  {
    AudioItem item = this.playlist.itemAt(position);
    holder.title.setText(item.title);
    holder.description.setText(item.description);
    // Set or cleared on every bind because holders are reused; a row recycled from the current
    // track would otherwise stay marked.
    holder.itemView.setActivated(this.playlist.isCurrentIndex(position));
  }

  /**
   * One row; passes taps and context menu requests on with the row's adapter position.
   */
  class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
  {
    final TextView title;
    final TextView description;

    TrackViewHolder(View view)
    {
      super(view);
      this.title = view.findViewById(R.id.row_title);
      this.description = view.findViewById(R.id.row_description);
      view.setOnClickListener(this);
      view.setOnCreateContextMenuListener(this);
    }

    @Override
    public void onClick(View v)
    {
      // The position is read now rather than stored, since a recycled holder moves between
      // positions.
      PlaylistAdapter.this.trackListener.onTrackSelected(getAdapterPosition());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
      PlaylistAdapter.this.contextMenuListener.onCreateTrackContextMenu(menu, getAdapterPosition());
    }
  }
}
