package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Bound and started service that plays the items of one playlist with a single MediaPlayer. It is
 * driven by PLAY, PAUSE, STOP, PREV and NEXT intents and reports its state, the playing title, seeks
 * and errors through local broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public enum PlaybackState
	{
		Stopped, Preparing, Playing, Paused
	}

	private static final String ACTION_PLAY = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.audio.action.STOP";
	private static final String ACTION_PREV = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.audio.action.PREV";
	private static final String ACTION_NEXT = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.audio.action.NEXT";
	private static final String EXTRA_TRACK_INDEX = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PLAYER_TYPE";
	private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PLAYLIST_LOAD_INTENT";
	private static final String EXTRA_STATE = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.STATE";
	private static final String EXTRA_NOW_PLAYING_TEXT = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.NOW_PLAYING_TEXT";
	private static final String EXTRA_SEEK_POSITION = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.SEEK_POSITION";
	private static final String EXTRA_ERROR_MESSAGE = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.ERROR_MESSAGE";
	private static final String BROADCAST_STATE_CHANGED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.STATE_CHANGED";
	private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String BROADCAST_POSITION_CHANGED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.POSITION_CHANGED";
	private static final String BROADCAST_TRACK_CHANGED = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.TRACK_CHANGED";
	private static final String BROADCAST_ERROR = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.ERROR";

	/**
	 * The created service, which the playlist manager's callbacks reach from its worker thread.
	 */
	private static volatile AudioService instance;

	/**
	 * Track played when a playlist load arrives while resumeOnLoad is set.
	 */
	public int pendingTrackIndex;
	private boolean resumeOnLoad;
	private Playlist playlist;
	private MediaPlayer player;
	/**
	 * The item loaded in the player; null while stopped.
	 */
	private AudioItem currentItem;
	private PlaybackState state = PlaybackState.Stopped;
	private int playerType;
	private Handler handler;
	private LocalBroadcastManager broadcastManager;

	@Override
	public void onCreate()
	{
		super.onCreate();

		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		this.handler = new Handler(Looper.getMainLooper());

		this.player = new MediaPlayer();
		this.player.setOnPreparedListener(this);
		this.player.setOnCompletionListener(this);
		this.player.setOnErrorListener(this);

		// The instance is published only after the player and handler are set up, so callbacks
		// never find a half-built service.
		instance = this;
	}

	@Override
	public void onDestroy()
	{
		// It is cleared only if it still points here, so a newer service set by onCreate is not
		// erased.
		if (instance == this)
		{
			instance = null;
		}

		this.player.release();
		this.player = null;

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// A bind without the extra keeps the last player type, as onStartCommand does.
		this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
		return new BoundServiceBinder<>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);

			String action = intent.getAction();
			if (ACTION_PLAY.equals(action))
			{
				// -1 when the extra is missing; play() then falls back to the first track.
				int trackIndex = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
				PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
				// A playlist already held plays at once. The load intent is used only when none is
				// held.
				if (this.playlist == null && loadIntent != null)
				{
					// have the playlist manager load the saved playlist, and play once it arrives
					this.pendingTrackIndex = trackIndex;
					// resumeOnLoad makes onPlaylistLoaded play pendingTrackIndex once the playlist
					// arrives.
					this.resumeOnLoad = true;
					try
					{
						loadIntent.send();
					}
					catch (PendingIntent.CanceledException e)
					{
						// A cancelled PendingIntent means no playlist will arrive, so nothing is
						// left waiting to play.
						this.resumeOnLoad = false;
					}
				}
				else
				{
					play(trackIndex);
				}
			}
			else if (ACTION_PAUSE.equals(action))
			{
				pause();
			}
			else if (ACTION_STOP.equals(action))
			{
				stop();
			}
			else if (ACTION_PREV.equals(action))
			{
				// When previous() or advance() returns false there is nothing to move to, and the
				// current playback is left as it is.
				if (this.playlist != null && this.playlist.previous())
				{
					load(this.playlist.currentItem());
				}
			}
			else if (ACTION_NEXT.equals(action))
			{
				if (this.playlist != null && this.playlist.advance(Playlist.AdvanceReason.MANUAL))
				{
					load(this.playlist.currentItem());
				}
			}
		}

		// With START_NOT_STICKY the system does not recreate the service after its process is
		// killed until a new start request comes.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Called by the playlist manager, on its worker thread, when it has loaded a saved playlist.
	 */
	public static void onPlaylistLoaded(final Playlist loaded)
	{
		// instance is read once into a local because onDestroy can clear it at any time.
		final AudioService service = instance;
		if (service != null)
		{
			// Posted to the main looper, so the playlist and the player are only touched on the
			// main thread.
			service.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// A load for a different playlist is dropped and leaves resumeOnLoad set.
					if (service.adoptPlaylist(loaded) && service.resumeOnLoad)
					{
						service.resumeOnLoad = false;
						service.play(service.pendingTrackIndex);
					}
				}
			});
		}
	}

	/**
	 * Called by the playlist manager, on its worker thread, when it has expanded a playlist.
	 */
	public static void onPlaylistExpanded(final Playlist expanded)
	{
		final AudioService service = instance;
		if (service != null)
		{
			service.handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					service.adoptPlaylist(expanded);
				}
			});
		}
	}

	/**
	 * Takes the playlist when the service has none or holds the same one. Returns true if taken.
	 */
	private boolean adoptPlaylist(Playlist other)
	{
		// isSameAs lets an updated copy of the held playlist replace it. A different playlist is
		// refused, so a late load cannot swap out the one in use.
		if (this.playlist == null || this.playlist.isSameAs(other))
		{
			this.playlist = other;
			return true;
		}
		return false;
	}

	/**
	 * Plays the track at index, or the first track when index is not valid. A track paused on is
	 * resumed.
	 */
	private void play(int index)
	{
		if (this.playlist == null || this.playlist.size() == 0)
		{
			return;
		}

		// For example, index -1 from a missing extra plays track 0.
		if (!this.playlist.isValidIndex(index))
		{
			index = 0;
		}

		AudioItem item = this.playlist.itemAt(index);
		this.playlist.setCurrentIndex(index);

		// Resuming needs both Paused and an equal item; otherwise the track is loaded again from
		// the start.
		if (this.state == PlaybackState.Paused && AudioItem.isSameTrack(item, this.currentItem))
		{
			this.player.start();
			setState(PlaybackState.Playing);
		}
		else
		{
			load(item);
		}
	}

	/**
	 * Loads the item into the player and starts preparing it; onPrepared starts it.
	 */
	private void load(AudioItem item)
	{
		// currentItem is set first, so TRACK_CHANGED receivers and the error path's title see the
		// new item.
		this.currentItem = item;
		// reset returns the player to idle, which setDataSource requires whatever state the player
		// was in.
		this.player.reset();

		setState(PlaybackState.Preparing);
		sendLocalBroadcast(new Intent(BROADCAST_TRACK_CHANGED));

		try
		{
			if (item.isAsset())
			{
				// the uri is relative to the playlist folder in the assets
				String folder = this.playlist.folder;
				// For example, folder "songs" and uri "a.mp3" open "songs/a.mp3". A null or empty
				// folder opens the uri as it is.
				String path = (folder != null && !"".equals(folder)) ? folder + "/" + item.uri : item.uri;
				// openFd works only on assets stored uncompressed. A compressed asset throws an
				// IOException and goes to the error path.
				AssetFileDescriptor afd = getAssets().openFd(path);
				this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The player takes its own reference in setDataSource, so the descriptor may be
				// closed right after.
				afd.close();
			}
			else
			{
				// a FILE item holds a path, URL and STREAM items a network address
				this.player.setDataSource(item.uri);
			}
			// prepareAsync returns at once, and onPrepared or onError follows later.
			this.player.prepareAsync();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// The title is read before stop() clears currentItem; afterwards it would be the
			// no-track text.
			String title = getTrackTitle();
			stop();
			broadcastError(getString(R.string.unable_to_play_track, title));
		}
	}

	private void pause()
	{
		if (this.state == PlaybackState.Playing)
		{
			this.player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void stop()
	{
		// A stop while already stopped sends no broadcast.
		if (this.state != PlaybackState.Stopped)
		{
			this.player.reset();
			this.currentItem = null;
			setState(PlaybackState.Stopped);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// A prepared track always starts at once; there is no prepare-only mode.
		mp.start();
		setState(PlaybackState.Playing);

		Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getTrackTitle());
		sendLocalBroadcast(intent);
	}

	/**
	 * At a track's end the playlist moves on by its repeat and shuffle modes; playback stops when it
	 * has nothing to move to.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (this.playlist != null && this.playlist.advance(Playlist.AdvanceReason.TRACK_ENDED))
		{
			load(this.playlist.currentItem());
		}
		else
		{
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		String title = getTrackTitle();
		stop();
		broadcastError(getString(R.string.unable_to_play_track, title));
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// after it.
		return true;
	}

	private void setState(PlaybackState newState)
	{
		this.state = newState;
		// The state is mirrored into the held playlist before receivers are told.
		if (this.playlist != null)
		{
			this.playlist.playerState = newState;
		}

		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, newState.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, this.playerType);
		sendLocalBroadcast(intent);
	}

	private void broadcastError(String message)
	{
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendLocalBroadcast(intent);
	}

	private void sendLocalBroadcast(Intent intent)
	{
		// A filter matches only if it lists every category of the intent, so receivers must
		// register with CATEGORY_DEFAULT.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		this.broadcastManager.sendBroadcast(intent);
	}

	public String getPlayAction()
	{
		return ACTION_PLAY;
	}

	public String getPauseAction()
	{
		return ACTION_PAUSE;
	}

	public String getStopAction()
	{
		return ACTION_STOP;
	}

	public String getPrevAction()
	{
		return ACTION_PREV;
	}

	public String getNextAction()
	{
		return ACTION_NEXT;
	}

	public Playlist getPlaylist()
	{
		return this.playlist;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
	}

	public void setResumeOnLoad(boolean resumeOnLoad)
	{
		this.resumeOnLoad = resumeOnLoad;
	}

	/**
	 * True while the service is stopped with nothing loaded to play.
	 */
	public boolean isLoaded()
	{
		return this.state == PlaybackState.Stopped && this.currentItem == null;
	}

	public boolean isPaused()
	{
		return this.state == PlaybackState.Paused;
	}

	public boolean isPlaying()
	{
		return this.state == PlaybackState.Playing;
	}

	/**
	 * True while a URL or STREAM item plays from the network.
	 */
	public boolean isStreaming()
	{
		// currentItem is non-null whenever the state is Playing, because only load sets the item
		// that play leads to, and stop() clears both together.
		return isPlaying() && (this.currentItem.source == AudioItem.TrackType.URL || this.currentItem.source == AudioItem.TrackType.STREAM);
	}

	public boolean hasTrack()
	{
		return this.currentItem != null;
	}

	public String getTrackTitle()
	{
		if (this.currentItem == null)
		{
			return getString(R.string.no_track);
		}
		return this.currentItem.title;
	}

	public AudioItem getCurrentItem()
	{
		return this.currentItem;
	}

	/**
	 * The track's length in ms, or -1 until it is prepared.
	 */
	public int getDuration()
	{
		// Before prepare, getDuration and getCurrentPosition are not valid player calls, so -1 is
		// returned instead.
		return isPrepared() ? this.player.getDuration() : -1;
	}

	/**
	 * The playing position in ms, or -1 until the track is prepared.
	 */
	public int getPosition()
	{
		return isPrepared() ? this.player.getCurrentPosition() : -1;
	}

	private boolean isPrepared()
	{
		return this.state == PlaybackState.Playing || this.state == PlaybackState.Paused;
	}

	public PlaybackState getState()
	{
		return this.state;
	}

	/**
	 * Seeks the prepared track to ms and broadcasts the new position.
	 */
	public void seekTo(int ms)
	{
		// A seek while Preparing or Stopped is dropped without a broadcast.
		if (isPrepared())
		{
			this.player.seekTo(ms);

			Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
			intent.putExtra(EXTRA_SEEK_POSITION, ms);
			// The broadcast carries the requested ms, not the position the player actually lands
			// on.
			sendLocalBroadcast(intent);
		}
	}

	public void setRepeatMode(Playlist.RepeatMode repeatMode)
	{
		if (this.playlist != null)
		{
			// With no playlist the mode is not kept, and the getters report OFF and SEQUENTIAL.
			this.playlist.repeatMode = repeatMode;
		}
	}

	public Playlist.RepeatMode getSavedRepeatMode()
	{
		return (this.playlist != null) ? this.playlist.repeatMode : Playlist.RepeatMode.OFF;
	}

	public Playlist.ShuffleMode getSavedShuffleMode()
	{
		return (this.playlist != null) ? this.playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}
}
