/*
 * Shows an audio playlist with transport, seek, shuffle and repeat controls, playing it through a
 * bound AudioService while a bound AudioCacheService tracks downloads and cache state. The
 * playlist is built from resource arrays in onCreate or comes from Audio262426_PlaylistManager,
 * which is started with LOAD, EXPAND and SAVE intents and answers through local broadcasts that
 * replace the playlist field. onStart binds both services and registers three receivers, and
 * onStop undoes each step. Metadata tasks post track info through the handler into fields that two
 * managed dialogs read and that survive recreation. Long-press menus set sounds after a settings
 * step and a storage permission step.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own click listener for every transport and mode button wired in onCreate, as the
 * adapter's TrackListener (onTrackSelected on a row tap) and as its ContextMenuListener
 * (onCreateTrackContextMenu on a long press).
 */
public class Audio262426 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * The "Audio" label returned here is the same word getEventKey lowercases into its analytics
     * event key.
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audio262426_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Delegates to the single ParentHelper held in the static field, passing the fixed "material"
     * value.
     */
    @Override
    protected boolean isParentReachable()
    {
        return Audio262426.activityHelper.canReachParent(this, "material");
    }

    /**
     * Reads the parent class names from the activity_000_classes array resource on every call
     * rather than caching them.
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    private static boolean enabled = true;

    /**
     * Static, so one helper instance is shared by all instances of this activity;
     * isParentReachable calls it.
     */
    private static AndromoActivity.ParentHelper activityHelper = new AndromoActivity.ParentHelper();

    private LocalBroadcastManager broadcastManager;

    /**
     * Temporarily contains track info while metadata is fetched asynchronously.
     */

    int trackInfoScrollY;

    /**
     * These six strings, with trackInfoScrollY, hold what the track info dialog shows:
     * showStreamTrackInfo or the metadata callback in onPrepareDialog fill them, onPrepareDialog
     * and updateTrackInfoViews copy them into the dialog views, and onSaveInstanceState and
     * onCreate carry them across recreation so a rotated dialog reappears with the same text. An
     * empty string makes onPrepareDialog hide the matching heading, divider and text view.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Track whose info is being looked up: onContextItemSelected sets it before showing the
     * progress dialog, onPrepareDialog reads it to pick and start a metadata task, and each task
     * callback, the progress cancel listener and onDestroy clear it. Because it is saved as a
     * parcelable, a lookup interrupted by recreation makes onCreate treat the track info as still
     * pending.
     */
    AudioItem pendingItem;

    /**
     * The running metadata lookup, kept so the progress dialog's cancel listener,
     * stopTrackInfoLookup or onDestroy can cancel it; the shoutcast, asset and file tasks are all
     * assigned to it, so each is a MetadataTask subtype.
     */
    MetadataTask currentTask;

    /**
     * The stream url whose metadata was fetched last.
     */
    volatile String lastMetadataUrl;

    /**
     * Content view of the track info dialog, inflated in onCreateDialog and null until that dialog
     * is first created; onSaveInstanceState reads its scroll view's offset while the dialog is
     * showing.
     */
    private View trackInfoView;

    /**
     * True when Playlist.isSaved reported a saved playlist file; it decides whether onRestart
     * reloads or re-expands the playlist and whether onStop saves it, and it is kept across
     * recreation.
     */
    private boolean playlistExpandable;

    /**
     * The playlist.
     */
    private Playlist playlist;

    /**
     * The Audio playlist recycler view.
     */
    protected RecyclerView playlistView;

    /**
     * The Audio playlist LayoutManager.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * The refresh menu item.
     */
    private MenuItem refreshMenuItem;

    /**
     * True while the track info dialog is meant to be on screen: set just before showDialog and
     * cleared by the dialog's OK and cancel handlers. onCreate uses it to request the saved
     * playlist with a zero maximum age instead of a day.
     */
    boolean showingTrackInfo;

    /**
     * -1 means the color index has not been looked up yet; onCreate fills it from
     * Colors.getColorIndex, and both share paths pass it to Colors.getAppName for their fallback
     * text.
     */
    private int colorIndex = -1;

    /**
     * One permission setting can be requested at a time.
     */
    private int pendingPermissionRequest = -1;

    /**
     * Track for which the permission was requested.
     */
    private int pendingPermissionTrack = -1;

    /**
     * Overwritten from PodcastPreferences in every onStart, so STREAM only holds before the first
     * onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The color that we paint things with when they are playing.
     */
    private int playingColor = -536870913;

    /**
     * The accent color for things like repeat mode and shuffle mode.
     */
    private int accentColor = -536870913;

    /**
     * True if {@link #audioService} has been bound; false if not.
     */
    private boolean serviceBound = false;

    /**
     * True if {@link #bindService} has been called for {@link #audioService}.
     */
    private boolean serviceBindRequested = false;

    /**
     * These four flags gate both the context menu entries built in onCreateTrackContextMenu and
     * the matching branches of onContextItemSelected, so a cleared flag hides the entry and also
     * ignores a selection of its group.
     */
    private boolean canSetRingtone = true;

    private boolean canSetNotificationSound = true;

    private boolean canSetAlarmSound = true;

    private boolean canShare = true;

    /**
     * True if we have the share action in the options menu; false if not.
     */
    private boolean showShareAction = true;

    /**
     * Created on the thread that constructs the activity, the main thread, so Runnables posted
     * from metadata task callbacks run where views and dialogs may be touched.
     */
    private final Handler handler = new Handler();

    /**
     * Index of track to play when the service connects, or -1 if none specified.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Ids for the managed dialogs passed to showDialog and removeDialog; preparing the progress
     * dialog starts the metadata lookup, and its result leads to the info dialog.
     */
    static final int DIALOG_SHOW_TRACK_INFO = 2;

    static final int DIALOG_GET_TRACK_INFO_PROGRESS = 3;

    /**
     * Request code for the system write-settings screen opened by requestSettingsPermission;
     * onActivityResult matches it, and it stays apart from the codes 1 to 3 used for the storage
     * permission requests.
     */
    private static final int REQUEST_CODE_SETTINGS_PERMISSION = 50;

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Every receiver registered in onStart goes through this local manager, so only broadcasts
        // sent inside this app reach them.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio262426_activity_title);

        // inflate the music player controls after the content views have inflated

        ViewStub viewStub = findViewById(R.id.music_controls);
        // The stub is gone from the view tree once inflated, so this branch only runs while it is
        // present; setting NO_ID lets the inflated root keep the id from its own layout.
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View view = viewStub.inflate();
            if (view == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are kept in fields because updatePlayPauseButtons toggles
        // their visibility later; the other buttons only need this activity as their click
        // listener.
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // playlistView is used without a null check here and in several handlers, so audio_main
        // must contain the recycler view.
        playlistView = findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        // The -1 sentinel keeps an index that is already set from being looked up again.
        if (colorIndex == -1) {
            colorIndex = Colors.getColorIndex(this);
        }

        // restore saved state

        boolean trackInfoPending;
        // trackInfoPending becomes true when the info dialog was showing or a lookup was still
        // running, which makes the saved-playlist load below use a zero maximum age.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoPending;

            // The last metadata url is restored under the same key onSaveInstanceState writes;
            // isNewMetadataUrl compares against it to avoid refetching the same stream.
            lastMetadataUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
                trackInfoPending = true; // a track info request was still in progress

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restoring through setStatusText both sets the field and writes the text into the new
            // title view.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // put the status text into the recreated TextView
                setStatusText(statusText);
            }

            // These three flags were saved by onSaveInstanceState; refreshPending makes
            // onCreateOptionsMenu start the spinner once the refresh item exists.
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // AutoPlayTrack is a track index, with -1 meaning none; it is consumed once, either in
        // refreshPlaylistAdapter or in onServiceConnected, whichever first finds both a playlist
        // and a bound service.
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        pendingAutoPlay = false;

        // While the playlist manager is busy loading or expanding, its result arrives later as a
        // broadcast and only the else branch runs; otherwise this instance starts a load of the
        // saved file or builds the playlist from resources on the spot.
        if (!Audio262426_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isSaved(this);
            if (playlistExpandable) {
                // Keeps the refresh item in the options menu, since a saved playlist can be
                // re-expanded through expandPlaylist.
                needRefresh = true;

                // accept a saved playlist up to a day old, unless a track info dialog is being restored
                loadPlaylistFromDisk(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0L);
            } else {
                // build the playlist that is embedded in the app resources

                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // No saved file exists, so the playlist is built synchronously from four parallel
                // resource arrays; item i takes files[i], titles[i], descriptions[i] and
                // track_types[i].
                expander.baseName = "Audio262426/playlist_744099_622955_262426";
                expander.state = Playlist.PlaylistExpander.ExpanderState.LOADING;
                Resources resources = getResources();
                String[] files = resources.getStringArray(R.array.Audio262426_track_files);
                String[] titles = resources.getStringArray(R.array.Audio262426_track_titles);
                String[] descriptions = resources.getStringArray(R.array.Audio262426_track_descriptions);
                String[] trackTypeNames = resources.getStringArray(R.array.Audio262426_track_types);
                expander.items = null;
                expander.state = Playlist.PlaylistExpander.ExpanderState.LOADING;
                build: {
                    // All four arrays must be present and equally long; otherwise items stays null
                    // while the expander is still marked DONE. For example three files, three
                    // titles and three descriptions with only two type names yield no items at
                    // all.
                    if (files != null && titles != null && descriptions != null && trackTypeNames != null && files.length == titles.length && files.length == descriptions.length && files.length == trackTypeNames.length) {
                        expander.items = new ArrayList<>(files.length);
                        int i = 0;
                        for (int count = files.length; i < count; ++i) {
                            // Breaking out of the labelled block skips the timestamp and the DONE
                            // state, leaving whatever state the expander already had.
                            if (expander.state == Playlist.PlaylistExpander.ExpanderState.CANCELLED) break build;
                            String file = files[i];
                            // Enum valueOf throws IllegalArgumentException when a type name in the
                            // resource does not match a TrackType constant exactly.
                            AudioItem.TrackType trackType = AudioItem.TrackType.valueOf(trackTypeNames[i]);
                            AudioItem.Builder builder = new AudioItem.Builder();
                            builder.file = file;
                            builder.title = titles[i];
                            builder.description = descriptions[i];
                            builder.trackType = trackType;
                            expander.items.add(builder.build());
                        }
                    }
                    // The timestamp is taken after all items are built and only when the block is
                    // not left early.
                    expander.timestamp = System.currentTimeMillis();
                    expander.state = Playlist.PlaylistExpander.ExpanderState.DONE;
                }
                // Shuffle and repeat come from the saved preferences so a rebuilt playlist keeps
                // the user's modes.
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = getClass().getName();
                // refreshPlaylistAdapter runs now, before onStart binds the audio service, so its
                // auto-play part does nothing yet and a pending index waits for
                // onServiceConnected.
                playlist = expander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // On a fresh start the flags follow whether a saved file exists; after recreation the
            // values restored above are kept.
            if (savedInstanceState == null) {
                needRefresh = Playlist.isSaved(this);
                playlistExpandable = needRefresh;
            }

            // if the playlist manager is expanding the playlist, show the refresh animation
            if (Audio262426_PlaylistManager.isExpanding(this)) {
                // The spinner shows the manager's expansion still running; a PLAYLIST_EXPANDED or
                // ERROR_EXPANDING broadcast stops it.
                startRefreshAnimation();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The ad is loaded into contentAdLayout here and again from onDelayedAdLoad.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastDisplayRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take its colors from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Sets playingColor and accentColor and tints the controls. baseColor -1 takes playingColor
     * from the toolbar theme attribute and keeps the current value when that attribute is absent;
     * because -1 is also the ARGB value of opaque white, an explicit white base color takes the
     * theme path.
     */
    private void applyThemeColors(int baseColor)
    {
        // figure out the color to use for playing (also shows up in shuffle and repeat
        // icons if their modes are enabled)

        if (baseColor == -1) {
            int toolbarThemeResId = ThemeUtils.getThemeAttributeId(this, R.attr.toolbar_theme);
            if (toolbarThemeResId != 0) {
                playingColor = ThemeUtils.getPlayingColor(ThemeUtils.getStyledTheme(this, toolbarThemeResId));
            }
        } else {
            // use the color that was specified
            playingColor = baseColor;
        }

        // accentColor defaults to playingColor and is replaced only when the toolbar theme
        // attribute resolves; the theme helper is handed playingColor as well.
        accentColor = playingColor;

        int actionBarThemeResId = ThemeUtils.getThemeAttributeId(this, R.attr.toolbar_theme);
        if (actionBarThemeResId != 0) {
            accentColor = ThemeUtils.getAccentColor(ThemeUtils.getStyledTheme(this, actionBarThemeResId), playingColor);
        }


        // Transport buttons and both time labels use playingColor, while the shuffle and repeat
        // indicators get accentColor here and are recolored by mode in updateShuffleIndicator and
        // updateRepeatIndicator.
        ImageView playTarget = findViewById(R.id.play);
        if (playTarget != null) {
            playTarget.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
        }


        ImageView pauseTarget = findViewById(R.id.pause);
        if (pauseTarget != null) {
            pauseTarget.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
        }


        TextView trackTitleText = findViewById(R.id.track_title);
        if (trackTitleText != null) {
            trackTitleText.setTextColor(playingColor);
        }

        TextView currentTimeText = findViewById(R.id.time_current);
        if (currentTimeText != null) {
            currentTimeText.setTextColor(playingColor);
        }


        ImageView prevTarget = findViewById(R.id.prev);
        if (prevTarget != null) {
            prevTarget.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
        }


        ImageView nextTarget = findViewById(R.id.next);
        if (nextTarget != null) {
            nextTarget.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
        }


        ImageView shuffleTarget = findViewById(R.id.indicator_shuffle);
        if (shuffleTarget != null) {
            shuffleTarget.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }


        ImageView repeatTarget = findViewById(R.id.indicator_repeat);
        if (repeatTarget != null) {
            repeatTarget.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }


        TextView totalTimeText = findViewById(R.id.time_total);
        if (totalTimeText != null) {
            totalTimeText.setTextColor(playingColor);
        }

    }

    /**
     * Last swatch color applied to the controls background; stays 0 until a swatch other than -1
     * arrives.
     */
    private int toolbarSwatchColor;

    /**
     * A swatchColor of -1 leaves the controls background as it is, and a baseColor of -1 again
     * falls back to the theme colors in applyThemeColors.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int baseColor)
    {
        if (swatchColor != -1) {
            // set the background color of the playback controls from the toolbar color
            toolbarSwatchColor = swatchColor;

            LinearLayout playbackControlsView = findViewById(R.id.music_controls);
            if (playbackControlsView != null) {
                playbackControlsView.setBackgroundColor(toolbarSwatchColor);
            }
        }

        applyThemeColors(baseColor);
    }

    /**
     * Call to get the event key for analytics.
     */

    private static String getEventKey()
    {
        // Yields "audio_event": the analytics type label lowercased plus a fixed suffix.
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Called when the activity is becoming visible to the user.
     */

    @Override
    protected void onStart()
    {
        // Rebinds both services, registers the receivers and refreshes the controls each time the
        // activity becomes visible; the flag and null checks keep a repeated onStart from binding
        // or registering twice, and onStop undoes every step.
        super.onStart();

        // get the desired player type from preferences
        playerType = PodcastPreferences.getPlayerType(this);

        // if for some reason we have unbound from audio service, reacquire it now

        if (!serviceBound && !serviceBindRequested) {
            // serviceBindRequested is set before bindService so onStop unbinds even when the
            // connection has not reported back yet; the start intent carries player type 0.
            serviceBindRequested = true;
            Intent startIntent = new Intent("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        // The cache service is bound whenever it is not yet connected; onStop unbinds when either
        // cache flag is set and clears both.
        if (!cacheServiceBound) {
            Intent cacheIntent = new Intent("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(cacheIntent, cacheServiceConnection, BIND_AUTO_CREATE);
            cacheServiceBindRequested = true;
        }


        // create an audio service receiver so that we can look for when the current track changes
        if (audioReceiver == null) {
            // State, now-playing text, position, track and error broadcasts from the audio service
            // all go to one receiver, which drops them unless the service is on this playlist.
            IntentFilter audioServiceFilter = new IntentFilter("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, audioServiceFilter);
            }
        }

        // create a SetRingtoneService receiver (we'll be receiving "ringtone set" events)
        if (ringtoneReceiver == null) {
            // Results of SetRingtoneService requests arrive on this receiver.
            IntentFilter ringtoneServiceFilter = new IntentFilter("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.SetRingtoneService.RINGTONE_SET");
            ringtoneServiceFilter.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.SetRingtoneService.ERROR");
            ringtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneServiceFilter);
            }
        }


        // receiver for results from the Audio262426_PlaylistManager class

        if (playlistReceiver == null) {
            // Load, not-loaded, save, expand and error results from the playlist manager go to
            // PlaylistManagerReceiver, which may replace the playlist field.
            IntentFilter playlistManagerFilter = new IntentFilter("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistManagerFilter);
            }
        }

        // our service may have stopped while we were inactive, so restore the proper user interface

        refreshPlaybackUi();
    }

    /**
     * Called after the activity has been stopped but is now again being
     * displayed to the user.  It will be followed by onStart().
     */

    @Override
    protected void onRestart()
    {
        // Only when a saved playlist exists does it refresh the ad and resync with the manager: an
        // EXPANDED status re-requests the expansion, SAVED reloads the file if it is at most a day
        // old, and any other status does nothing here.
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            // get the current playlist status
            PlaylistStatus playlistStatus = Audio262426_PlaylistManager.getStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                // load the playlist if it is no older than a day
                loadPlaylistFromDisk(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Saves the first visible row, the player state and the current track each time the activity
     * leaves the foreground, so refreshPlaylistAdapter can scroll back to that row.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        savePlaylistState();
        // Cleared here; onRetainCustomNonConfigurationInstance sets it to true.
        configChanging = false;
    }

    /**
     * Called when we want the ad view to load.
     */

    @Override
    public void onDelayedAdLoad()
    {
        // Reloads the content ad into the same layout onCreate used.
        super.onDelayedAdLoad();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Called when you are no longer visible to the user.
     */

    @Override
    protected void onStop()
    {
        // Saves the playlist, cancels the cache status task, unbinds both services, unregisters
        // the receivers and drops cached views; the task is cancelled first because its loop reads
        // audioService and audioCacheService and checks isCancelled between items.
        super.onStop();

        if (playlistExpandable) {
            // A save is only started while the manager is neither saving nor expanding; an
            // expansion already saves its result through SAVE_AFTER_EXPANDING.
            if (!Audio262426_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistToDisk();
            }
        }

        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }

        // Both flags are checked because a binding that was requested but has not connected still
        // has to be unbound; audioService itself stays set until onDestroy or the next connection.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        if (cacheServiceBound || cacheServiceBindRequested) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBindRequested = false;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }


        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping the cached seek bar and title view makes refreshPlaybackUi and setStatusText
        // look them up again after the next start.
        titleView = null;
        seekBar = null;

        // Clears both the spinner and any deferred start request.
        stopRefreshAnimation();
    }

    /**
     * Cancels a running metadata lookup and drops the pending track and the service reference
     * before the base class finishes destruction.
     */
    @Override
    protected void onDestroy()
    {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Marks that state is being retained across a configuration change; the object from the base
     * class is returned unchanged.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Called to retrieve all per-instance state in an activity before it is killed so
     * the state can be restored in {@link #onCreate}.
     *
     * @param savedInstanceState Bundle in which to place your saved state.
     */

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Every key written here is read back in onCreate; null strings are stored and restored as
        // null.
        super.onSaveInstanceState(savedInstanceState);

        // Written only while a lookup is running; an absent key restores as null, so onCreate then
        // does not treat the lookup as pending.
        if (pendingItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);

        savedInstanceState.putString("LastBad7Html", lastMetadataUrl);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is captured only while the info dialog is showing; otherwise the key
        // is not written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        // refreshPending survives so a spinner requested before the menu existed still starts in
        // the recreated menu.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);

        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the {@link Audio262426_PlaylistManager} service to expand the playlist and save it.
     */

    private void expandPlaylist()
    {
        // Publishes a playlist built from an expander with no items set, then starts the manager's
        // EXPAND action with the resource ids of the four track arrays, the playlist file name and
        // a save flag. The result comes back as PLAYLIST_EXPANDED, where PlaylistManagerReceiver
        // takes the manager's current playlist, or as ERROR with ERROR_EXPANDING, which stops the
        // spinner started at the end.
        Intent updatePlaylistIntent = new Intent("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio262426_PlaylistManager.class);

        {
            // build a new expander object
            Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
            expander.baseName = "Audio262426/playlist_744099_622955_262426";
            expander.loadMode = Playlist.LoadMode.AUTOMATIC;
            expander.shuffleMode = getShuffleMode();
            expander.repeatMode = getRepeatMode();
            expander.ownerClassName = getClass().getName();
            Playlist pendingPlaylist = expander.build();
            // The playlist is set on the manager before startService, so it is already the
            // manager's current playlist by the time the EXPAND intent is handled.
            Audio262426_PlaylistManager.setCurrentPlaylist(pendingPlaylist);
        }

        // Resource ids of the same four arrays onCreate reads directly are passed instead of their
        // contents.
        updatePlaylistIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.FILES_RES_ID", R.array.Audio262426_track_files);
        updatePlaylistIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio262426_track_titles);
        updatePlaylistIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio262426_track_descriptions);
        updatePlaylistIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio262426_track_types);

        // indicate the name of the playlist file
        updatePlaylistIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.FILENAME", "Audio262426_playlist.json");

        // tell the service to save the playlist after expanding it
        updatePlaylistIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // start the service to expand the playlist
        startService(updatePlaylistIntent);

        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and otherwise swaps its playlist, scrolls to the row saved
     * by savePlaylistState, then tries a pending auto-play once. Playback starts only when the
     * service reports isLoaded or is paused on a different playlist; either way the request is
     * cleared. For example with autoPlayTrackIndex 2 and the service paused on this same playlist,
     * nothing plays and the index drops to -1.
     */
    private void refreshPlaylistAdapter()
    {
        // Returning here also skips the auto-play step, so a pending index waits for a later call.
        if (playlistView == null) return;

        if (playlistView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist);
            playlistView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // restore the scroll position

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // getPreferences is the per-activity file, separate from the named file getPrefs returns
        // for shuffle and repeat; listIndex defaults to row 0.
        if (prefs != null) {
            int savedListIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(savedListIndex);
            }
        }

        if (playlist != null) {
            if (audioService != null) {
                // An explicit index from the launching intent wins over pendingAutoPlay, which
                // starts at row 0.
                if (autoPlayTrackIndex >= 0) {
                    // an auto-play track is pending, so play it
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean samePlaylist = playlist.isSameAs(servicePlaylist);
                    if (audioService.isLoaded() || (audioService.isPaused() && !samePlaylist)) {
                        playTrackAt(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {

                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean samePlaylist = playlist.isSameAs(servicePlaylist);
                    if (audioService.isLoaded() || (audioService.isPaused() && !samePlaylist)) {
                        playTrackAt(0);
                    }
                    pendingAutoPlay = false;
                }
            }
        }
    }

    /**
     * Called when the user selects a track. Plays it.
     */

    @Override
    public final void onTrackSelected(int position)
    {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) return;

        playTrackAt(position);

        getEventKey();
        getActivityTitleForAnalytics();
    }

    /**
     * Selects the track in this playlist, then asks the service to play it: the playlist is handed
     * over, the service is told not to resume on load, and a play intent with TRACK_INDEX is
     * started. The item is looked up through the adapter's playlist, so an index outside it
     * returns after only the selection changed; without a bound service nothing beyond the
     * selection happens.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            // set the playlist selection
            playlist.setCurrentIndex(trackIndex);
        }


        AudioItem item = null;

        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        if (adapter != null) {
            item = (adapter.playlist != null) ? adapter.playlist.itemAt(trackIndex) : null;
        }

        if (item == null) return;

        if (audioService != null) {
            audioService.setPlaylist(playlist);

            // force audio player to start paused
            audioService.pendingTrackIndex = 0;
            audioService.setResumeOnLoad(false);

            // The intent is built from the service's own play action and class, so the bound
            // service receives it as a start command.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Nulling titleView makes the next setStatusText look the view up again.
            titleView = null; // forces refresh to rescan views

            // If the connection has dropped, binding with the same play intent reconnects;
            // otherwise the controls are refreshed straight away.
            if (!serviceBound) {
                serviceBindRequested = true;

                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);

            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Named preference file holding REPEAT_MODE and PLAYLIST_MODE, read and written by the mode
     * getters and setters below.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and this playlist, recolors the indicator and saves the mode
     * name under REPEAT_MODE with commit, which writes synchronously. The menu handlers pass a
     * null message, so only the repeat button shows a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String prefName = "REPEAT_MODE";
                String prefValue = repeatMode.name();
                editor.putString(prefName, prefValue);
                editor.commit();
            }
        }

        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            showToast(statusMessage);
        }
    }

    /**
     * Applies the mode to this playlist and to the service's playlist, reshuffling each for
     * SHUFFLE, then updates the indicator and saves the name under PLAYLIST_MODE. The service
     * playlist copies this playlist's shuffle order when the sizes agree or it has no items: a
     * 10-entry order with 10 service items is copied, but with 12 service items the service
     * playlist is shuffled on its own.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String statusMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // try to transfer the shuffle order of the main playlist to the player
                boolean transferredShuffleOrder = false;
                // The order is copied into a new list so the two playlists do not share one list
                // object.
                if (playlist != null && playlist.shuffleOrder != null) {
                    if (servicePlaylist.items == null || servicePlaylist.items.size() == 0 || playlist.shuffleOrder.size() == servicePlaylist.items.size()) {
                        servicePlaylist.shuffleOrder = new ArrayList<>(playlist.shuffleOrder);
                        transferredShuffleOrder = true;
                    }
                }

                // if we were not able to transfer the shuffle order, go ahead and shuffle it
                if (!transferredShuffleOrder) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String prefName = "PLAYLIST_MODE";
                String prefValue = shuffleMode.name();
                editor.putString(prefName, prefValue);
                editor.commit();
            }
        }

        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            showToast(statusMessage);
        }
    }

    /**
     * Reads REPEAT_MODE with OFF as default. valueOf either returns a constant or throws
     * IllegalArgumentException for an unknown stored name, so the fallbacks to the playlist, the
     * service or OFF are reached only when the preferences object is null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode repeatMode = null;
        if (prefs != null) {
            String prefName = "REPEAT_MODE";
            String defaultValueStr = Playlist.RepeatMode.OFF.name();
            String valueStr = prefs.getString(prefName, defaultValueStr);
            repeatMode = Playlist.RepeatMode.valueOf(valueStr);
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getSavedRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same pattern as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL; a stored name
     * that matches no ShuffleMode throws from valueOf.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        SharedPreferences prefs = getPrefs();
        Playlist.ShuffleMode shuffleMode = null;
        if (prefs != null) {
            String prefName = "PLAYLIST_MODE";
            String defaultValueStr = Playlist.ShuffleMode.SEQUENTIAL.name();
            String valueStr = prefs.getString(prefName, defaultValueStr);
            shuffleMode = Playlist.ShuffleMode.valueOf(valueStr);
        }

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getSavedShuffleMode();
            } else {
                // the default ShuffleMode is sequential
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Saves the first fully visible row, falling back to row 0 when none is fully visible or the
     * list is empty, together with the playlist's player state name and current index; nothing is
     * written before the layout manager exists.
     */
    private void savePlaylistState()
    {
        if (layoutManager != null) {
            // save the adapter position of the first fully visible item so we can restore it
            int firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleIndex == RecyclerView.NO_POSITION) firstVisibleIndex = 0;

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleIndex);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.currentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * The share item becomes an always-shown action only while showShareAction is set, and the
     * refresh item survives only while needRefresh holds.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        {
            if (showShareAction) {
                MenuItem item = menu.findItem(R.id.share);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    if (item != null) {
                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        item.setIcon(R.drawable.ic_share_black_24dp);
                    }
                }
            } else {
                menu.removeItem(R.id.share);
            }
        }

        {
            if (needRefresh) {
                refreshMenuItem = menu.findItem(R.id.refresh);

                // A spinner requested while no refresh item existed starts now;
                // startRefreshAnimation then clears refreshPending.
                if (refreshPending) {
                    startRefreshAnimation();
                }
            } else {
                refreshMenuItem = null;
                // refreshMenuItem is nulled so later spinner calls only record refreshPending.
                menu.removeItem(R.id.refresh);
            }
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the submenu entries that match the saved shuffle and repeat modes each time the menu
     * is about to show; any shuffle mode other than SEQUENTIAL counts as on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleModeSubMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeSubMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                boolean shuffleModeOn = (shuffleMode != Playlist.ShuffleMode.SEQUENTIAL);
                MenuItem modeItem = null;
                if (shuffleModeOn) {
                    modeItem = shuffleModeSubMenu.findItem(R.id.shuffle_mode_on);
                } else {
                    modeItem = shuffleModeSubMenu.findItem(R.id.shuffle_mode_off);
                }
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeSubMenu = repeatModeItem.getSubMenu();
            if (repeatModeSubMenu != null) {
                MenuItem modeItem = null;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // OFF and any mode without its own case leave the off entry checked.
                int checkedItemResId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedItemResId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        checkedItemResId = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                }
                modeItem = repeatModeSubMenu.findItem(checkedItemResId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Any item that leaves result false, including both shuffle items and repeat items chosen
     * while no playlist exists, is also passed on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                result = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding because refreshPlaylistAdapter
                // scrolls back to it once the expanded playlist arrives.
                savePlaylistState();
                expandPlaylist();


                getEventKey();
                getActivityTitleForAnalytics();


                result = true;
                break;

            // This item always reports no current track, whatever is playing.
            case R.id.goto_current_track:
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }

                result = true;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.shuffle_mode_off:
                // turn shuffle off (sequential)
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                // turn shuffle on
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.share:
                {
                    // Share text comes from the service's track title and uri when it has a track,
                    // else from the selected playlist item through describeTrack, else from the
                    // app name. For a service title X with uri u the text is the listening_to
                    // string formatted with X, a space, then u; a title equal to the no_track
                    // string is skipped so only the uri remains.
                    String trackDescription = "";

                    if (audioService != null && audioService.hasTrack()) {
                        String name = audioService.getTrackTitle();
                        if (name != null && name.length() > 0) {
                            if (!name.equals(getString(R.string.no_track))) {
                                trackDescription = getString(R.string.listening_to, name);
                            }
                        }

                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            if (currentItem.hasUri()) {
                                if (trackDescription.length() > 0) { trackDescription += " "; }
                                trackDescription += currentItem.uri;
                            }
                        }


                    } else if (playlist != null && playlist.currentIndex() != -1) {
                        AudioItem audioItem = playlist.currentItem();
                        trackDescription = describeTrack(audioItem);
                    }

                    if (trackDescription.length() == 0) {
                        String appName = Colors.getAppName(this, colorIndex);
                        trackDescription = getString(R.string.listening_to, appName);
                    }

                    // ACTION_SEND with text/plain offers the text to any app that accepts shared
                    // plain text.
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackDescription);
                    startActivity(shareIntent);

                    result = true;
                }
                break;
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Returns true if the {@link #audioService} is currently using {@link #playlist}.
     */

    private boolean isPlaylistActive()
    {
        // False when the service is not bound or no playlist exists; otherwise it defers to
        // Playlist.isSameAs, which many handlers use to decide whether a control acts on the
        // service or only on the local selection.
        boolean result = false;

        if (audioService != null) {
            if (playlist != null) {
                result = playlist.isSameAs(audioService.getPlaylist());
            }
        }

        return result;
    }

    /**
     * Context menu group for the track info item.
     */

    private static final int MENU_GROUP_EXTRA = 6;

    /**
     * Called to create a context menu for the given track.
     *
     * @param menu     The context menu to create items for.
     * @param position Index of the track that was long clicked.
     */

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position)
    {
        // Each entry's item id is the track position and its group id names the action (6 info, 1
        // ringtone, 2 notification, 3 alarm, 4 share), which is how onContextItemSelected recovers
        // both. An invalid position yields an empty menu, and the ringtone entry also needs a
        // phone radio.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.itemAt(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // Track info is offered only when the item exists; a null item gets the generic
                // header instead.
                menu.add(MENU_GROUP_EXTRA, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (canSetRingtone && isPhoneCapable()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }

            if (canSetNotificationSound) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            if (canSetAlarmSound) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (canShare) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the group id set when the menu was built, with the item id giving the track
     * position. Groups 1 to 3 run the two-step permission flow, group 4 shares, and groups 11 to
     * 19 cover download, cancel, play, pause, stop, rewind and delete; an id of -1 or an unknown
     * group goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        // pendingItem must be set before showDialog, because preparing the progress dialog reads
        // it to start the lookup.
        if (groupId == MENU_GROUP_EXTRA) {
            // show the track info
            if (playlist != null) {
                AudioItem audioItem = playlist.itemAt(position);
                if (audioItem != null) {
                    audioItem.source.isLive();
                    pendingItem = audioItem;
                    showDialog(DIALOG_GET_TRACK_INFO_PROGRESS);
                }
            }
            return true;
        }

        switch (groupId) {
            case 1:
                // The group id doubles as the request code that requestStoragePermission and
                // onRequestPermissionsResult map to ringtone, notification and alarm; writing
                // system settings must be allowed first, so a missing grant routes through
                // requestSettingsPermission.
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, position);
                    } else {
                        requestSettingsPermission(1, position);
                    }
                }
                break;

            case 2:
                if (canSetNotificationSound) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, position);
                    } else {
                        requestSettingsPermission(2, position);
                    }
                }
                break;

            case 3:
                if (canSetAlarmSound) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, position);
                    } else {
                        requestSettingsPermission(3, position);
                    }
                }
                break;

            case 4:
                if (canShare) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.itemAt(position);
                        if (audioItem != null) {
                            // An empty description falls back to the listening_to text with the
                            // app name.
                            String trackDescription = describeTrack(audioItem);
                            if (trackDescription.length() == 0) {
                                trackDescription = getString(R.string.listening_to, Colors.getAppName(this, colorIndex));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackDescription);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            // Queues a download whose completion fires autoplayIntent, a PendingIntent for the
            // PLAY action carrying the track index, player type 0, this playlist's owner class
            // name, the manager's action prefix, the title and a second PendingIntent that reloads
            // the saved playlist file. Each PendingIntent gets its own code from
            // RequestCodes.next, since the platform reuses a PendingIntent whose intent and
            // request code match an existing one. Only cacheable, non-live items qualify.
            case 11:
                // download the track and play it when done
                if (playlist != null) {
                    AudioItem audioItem = playlist.itemAt(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLive()) {
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PLAYLIST_ID", currentPlaylist.ownerClassName);
                        }
                        playIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PLAYLIST_MANAGER_PREFIX", Audio262426_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TITLE", title);
                        }
                        Intent loadIntent = Audio262426_PlaylistManager.createLoadIntent(this, "Audio262426_playlist.json");
                        playIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // A bound cache service takes the request directly; otherwise a
                            // DOWNLOAD intent starts the service with the same uri, autoplay flag
                            // and PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getEventKey();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Download only, with AUTOPLAY false and no PendingIntent.
            case 12:
                // download the track
                if (playlist != null) {
                    AudioItem audioItem = playlist.itemAt(position);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.source.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            // Only a queued or running download is cancelled; the cancel intent goes to
            // FileDownloader with the uri, the current time and the cache file name, started from
            // the cache service's context.
            case 13:
                // cancel a queued or running download
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.itemAt(position);
                    if (audioItem != null) {
                        AudioCacheService cacheService = audioCacheService;
                        String itemUri = audioItem.uri;
                        if (cacheService.cache != null && itemUri != null && itemUri.length() > 0) {
                            CacheItem.State state = cacheService.cache.getItemState(itemUri);
                            if (state == CacheItem.State.QUEUED || state == CacheItem.State.DOWNLOADING) {
                                Intent cancelIntent = new Intent("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.FileDownloader.action.CANCEL", null, cacheService.getApplicationContext(), FileDownloader.class);
                                cancelIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI", itemUri);
                                cancelIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TIMESTAMP", System.currentTimeMillis());
                                cancelIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.AUDIO_CACHE_FILENAME", cacheService.currentFileName);
                                cacheService.startService(cancelIntent);
                            }
                        }
                    }
                }
                break;

            // Groups 14 and 15 both start the track through playTrackAt.
            case 14:
                playTrackAt(position);
                getEventKey();
                getActivityTitleForAnalytics();
                break;

            case 15:
                playTrackAt(position);
                getEventKey();
                getActivityTitleForAnalytics();
                break;

            // Pause and stop apply only when the service is on this playlist and the row is its
            // current track; other rows are ignored.
            case 16:
                // pause the track if it is the current one
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.pendingTrackIndex = 0;
                    audioService.setResumeOnLoad(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                // stop the track if it is the current one
                if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.pendingTrackIndex = 0;
                    audioService.setResumeOnLoad(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // Rewinds the current track in the player and resets its saved position, or for any
            // other row only resets the saved position in the cache; with no cache service that
            // other-row case does nothing, and the list is redrawn only when something changed.
            case 18:
                // rewind the track to its start
                if (audioService != null && playlist != null) {
                    boolean rewound = false;
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.pendingTrackIndex = 0;
                        audioService.setResumeOnLoad(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPlaybackPosition(playlist.uriAt(position), 0);
                        }
                        rewound = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPlaybackPosition(playlist.uriAt(position), 0);
                        rewound = true;
                    }
                    if (rewound) {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the cached copy through the bound service or, when unbound, through a DELETE
            // intent.
            case 19:
                // delete the downloaded file
                if (playlist != null) {
                    AudioItem audioItem = playlist.itemAt(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Stores the request code and track, then acts at once when WRITE_EXTERNAL_STORAGE is already
     * granted, shows a rationale dialog, or asks the system directly; codes 1, 2 and 3 map to
     * RingtoneManager's ringtone, notification and alarm types. The pending fields are cleared
     * once the request is done, refused or cancelled.
     */
    private void requestStoragePermission(int requestCode, int position)
    {
        pendingPermissionRequest = requestCode;
        pendingPermissionTrack = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // default sits before BUTTON_NEGATIVE without a break, so any button other
                        // than positive falls through and clears the pending request.
                        switch (which) {
                            default:

                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionRequest = -1;
                                pendingPermissionTrack = -1;
                                break;

                            // The positive button reuses the stored request code, so the result
                            // lands in the matching case of onRequestPermissionsResult.
                            case DialogInterface.BUTTON_POSITIVE:
                                // ask for this permission so we can save sound to sdcard
                                ActivityCompat.requestPermissions(Audio262426.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionRequest);
                                break;

                        }
                    }
                };
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                    }
                };

                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, onClickListener, onCancelListener);

            } else {

                // ask for this permission so we can save sound to sdcard
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);

            }

        } else {

            // we already have this permission

            switch (requestCode) {
                case 1:
                    setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingPermissionRequest = -1;
            pendingPermissionTrack = -1;

        }
    }

    /**
     * Both buttons share one click listener that tells them apart by the which value; dismissing
     * with back or a tap outside goes to the cancel listener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }


    /**
     * Maps request codes 1, 2 and 3 to the sound types and applies the pending track only when the
     * first result is a grant; an empty result array, as when the request is interrupted, does
     * nothing. The pending fields are cleared for every code, including those handed to the base
     * class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {

            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionRequest = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Opens the system write-settings page for this package after the user confirms;
     * onActivityResult then checks canWriteSettings and continues to the storage permission step
     * with the stored code and track.
     */
    private void requestSettingsPermission(int requestCode, int position)
    {
        pendingPermissionRequest = requestCode;
        pendingPermissionTrack = position;

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch (which) {
                    default:

                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionRequest = -1;
                        pendingPermissionTrack = -1;
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3"));
                        startActivityForResult(intent, REQUEST_CODE_SETTINGS_PERMISSION);
                        break;

                }
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog)
            {
                pendingPermissionRequest = -1;
                pendingPermissionTrack = -1;
            }
        };

        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, onClickListener, onCancelListener);
    }

    /**
     * Before API 23 writing system settings needs no runtime grant, so the result stays true.
     */
    private boolean canWriteSettings()
    {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * May be called from a task callback, so the work is posted to the handler: the progress
     * dialog is removed, the fields are filled and the info dialog shown. A null or empty()
     * result, compared by identity, leaves only the item title and a blank shoutcast section.
     */
    void showStreamTrackInfo(final AudioItem item, final ShoutcastMetadata info)
    {
        currentTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    Audio262426.this.removeDialog(DIALOG_GET_TRACK_INFO_PROGRESS);

                    String crlf = System.getProperty("line.separator");
                    if (info != null && info != ShoutcastMetadata.empty()) {
                        if (info.getStreamName().length() > 0) {
                            // A non-empty stream name is appended after two line separators; for
                            // title Radio and stream name Jazz the title becomes Radio, a blank
                            // line, then Jazz.
                            trackInfoTitle = item.title + crlf + crlf + info.getStreamName();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        trackInfoShoutcast = "";
                        // A non-zero serverStatus reads as online; current and unique listeners,
                        // peak, maximum and bitrate follow, one per line.
                        trackInfoShoutcast += getString(info.serverStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        trackInfoShoutcast += crlf;
                        trackInfoShoutcast += getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
                        trackInfoShoutcast += crlf;
                        trackInfoShoutcast += getString(R.string.metadata_peak_listeners, info.peakListeners);
                        trackInfoShoutcast += crlf;
                        trackInfoShoutcast += getString(R.string.metadata_max_listeners, info.maxListeners);
                        trackInfoShoutcast += crlf;
                        trackInfoShoutcast += getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are blanked so onPrepareDialog hides those sections,
                    // and the scroll starts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true; // so that it shows up after screen rotation

                    showDialog(DIALOG_SHOW_TRACK_INFO);

                    isNewMetadataUrl(item.uri);
                }
            });
        }
    }

    /**
     * Cancels the running lookup of the given instance and drops its pending item.
     */
    static void stopTrackInfoLookup(Audio262426 audio)
    {
        if (audio.currentTask != null) {
            audio.currentTask.cancel(true);
            audio.currentTask = null;
        }

        audio.pendingItem = null;
    }

    /**
     * Copies the six trackInfo strings into the dialog's text views in one pass; the two arrays
     * are parallel, so their orders must match. Unlike onPrepareDialog it leaves visibility alone,
     * and it does nothing before the dialog view is inflated.
     */
    static void updateTrackInfoViews(Audio262426 audio)
    {
        if (audio.trackInfoView != null) {
            int[] viewIds = { R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text, R.id.description_text };
            String[] texts = { audio.trackInfoTitle, audio.trackInfoArtist, audio.trackInfoAlbum, audio.trackInfoYear, audio.trackInfoShoutcast, audio.trackInfoDescription };
            for (int i = 0; i < viewIds.length; ++i) {
                TextView textView = audio.trackInfoView.findViewById(viewIds[i]);
                if (textView != null) {
                    textView.setText(texts[i]);
                }
            }
        }
    }

    /**
     * Sends the next info dialog back to the top.
     */
    static void resetTrackInfoScroll(Audio262426 audio)
    {
        audio.trackInfoScrollY = 0;
    }

    /**
     * True only for a non-null url that differs from lastMetadataUrl, which it reads without
     * updating. With lastMetadataUrl null and a url x the answer is true; a null url always gives
     * false.
     */
    private boolean isNewMetadataUrl(String metadataUrl)
    {
        boolean result = false;
        boolean isNewUrl = (metadataUrl != null && !metadataUrl.equals(lastMetadataUrl));
        if (isNewUrl) {
            result = true;
        }
        return result;
    }

    /**
     * Creates each managed dialog the first time its id is shown; later showDialog calls reuse it
     * until removeDialog drops it, and onPrepareDialog refreshes it on every show.
     */
    @Override
    protected android.app.Dialog onCreateDialog(int id)
    {
        android.app.Dialog dialog = null;

        switch (id) {
            case DIALOG_SHOW_TRACK_INFO:
                // The view is kept in trackInfoView so onPrepareDialog, updateTrackInfoViews and
                // onSaveInstanceState can reach its children.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                dialog = builder.setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();

                break;

            case DIALOG_GET_TRACK_INFO_PROGRESS: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the lookup and removes the dialog so the next request recreates
                // it and prepares it again; with no task running nothing is cleared.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (currentTask != null) {
                            currentTask.cancel(true);
                            currentTask = null;
                            pendingItem = null;

                            Audio262426.this.removeDialog(DIALOG_GET_TRACK_INFO_PROGRESS);
                        }
                    }
                });
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Provides an opportunity for the application to update a dialog when it is about to be shown again.
     */

    @Override
    protected void onPrepareDialog(int id, android.app.Dialog dialog)
    {
        // For the info dialog, copies the trackInfo fields into the view and hides each section
        // whose text is empty. For the progress dialog, starts the lookup for pendingItem:
        // shoutcast metadata for a live source, asset or file tag metadata otherwise, with each
        // failure path posting Audio262426_TrackInfoFallback.
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_SHOW_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {

                TextView titleTextView = trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    // An empty title shows the track_has_no_title string rather than a blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = trackInfoView.findViewById(R.id.artist_text);
                // Heading, divider and text of a section are shown or hidden together, here for
                // the artist and below for album, year, shoutcast and description.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistTextView != null) artistTextView.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumTextView != null) albumTextView.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearTextView != null) yearTextView.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        // reset the scroll position of the scrollview to the saved position
                        final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting defers the scroll until after the dialog content is laid
                            // out, so the restored offset applies to the new text.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                }

            }
        } else if (id == DIALOG_GET_TRACK_INFO_PROGRESS) {
            final AudioItem item = pendingItem;
            if (item != null) {

                // Stream metadata is fetched only for a url other than lastMetadataUrl; the same
                // url shows the info with empty() metadata, which keeps only the title and
                // description.
                if (item.source.isLive()) {
                    // only fetch the stream metadata if this is a different url
                    if (isNewMetadataUrl(item.uri)) {
                        pendingItem = item;
                        // Success goes through showStreamTrackInfo, which clears the task fields
                        // and posts to the handler; failure clears them here and posts the
                        // fallback.
                        GetShoutcastMetadataTask.Callback callback = new GetShoutcastMetadataTask.Callback() {
                            @Override
                            public void onSuccess(final ShoutcastMetadata info)
                            {
                                showStreamTrackInfo(item, info);
                            }

                            @Override
                            public void onFailure()
                            {
                                currentTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Audio262426_TrackInfoFallback(Audio262426.this, item));
                                }
                            }
                        };

                        GetShoutcastMetadataTask task = new GetShoutcastMetadataTask(callback);
                        currentTask = task;
                        task.execute(item.uri);
                    } else {
                        // just use the last shoutcast information we received
                        showStreamTrackInfo(item, ShoutcastMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    // On success the title and description come from the item and artist, album
                    // and year from the metadata, each set to an empty string when null or empty.
                    MetadataTask.Callback callback = new MetadataTask.Callback() {
                        @Override
                        public void onSuccess(final AudioMetadata metadata)
                        {
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Audio262426.this.removeDialog(DIALOG_GET_TRACK_INFO_PROGRESS);

                                        trackInfoTitle = item.title;
                                        trackInfoDescription = item.description;

                                        String album = null;
                                        String artist = null;
                                        String year = null;
                                        // empty() is a shared sentinel compared by identity and
                                        // treated like null.
                                        if (metadata != null && metadata != AudioMetadata.empty()) {
                                            album = metadata.album();
                                            artist = metadata.artist();
                                            year = metadata.year();
                                        }

                                        trackInfoArtist = "";
                                        if (artist != null && artist.length() > 0) trackInfoArtist = artist;

                                        trackInfoAlbum = "";
                                        if (album != null && album.length() > 0) trackInfoAlbum = album;

                                        trackInfoYear = "";
                                        if (year != null && year.length() > 0) trackInfoYear = year;

                                        trackInfoShoutcast = "";
                                        trackInfoScrollY = 0;

                                        showingTrackInfo = true; // so that it shows up after screen rotation

                                        showDialog(DIALOG_SHOW_TRACK_INFO);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure()
                        {
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Audio262426_TrackInfoFallback(Audio262426.this, item));
                            }
                        }
                    };

                    // Asset uris are relative to the playlist folder, so folder music and uri
                    // a.mp3 open music/a.mp3, while a null or empty folder opens the uri as given.
                    if (item.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(callback);
                        currentTask = task;
                        try {
                            // the uri is relative to the playlist folder in the assets

                            String uri = item.uri;

                            String folder = playlist.folder;
                            String packageRelativeUri = (folder != null && !"".equals(folder)) ? folder + "/" + uri : uri;

                            AssetFileDescriptor afd = getAssets().openFd(packageRelativeUri);
                            task.execute(afd);
                        } catch (IOException e) {
                            // An asset that cannot be opened goes to the same fallback as a failed
                            // lookup, after clearing the task fields.
                            e.printStackTrace();

                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Audio262426_TrackInfoFallback(Audio262426.this, item));
                            }
                        }
                    } else {
                        FileMetadataTask task = new FileMetadataTask(callback);
                        currentTask = task;
                        task.execute(item.uri);
                    }
                }
            } else {
                // With no pending item the info dialog is shown from the fields already stored,
                // posted so it runs after this prepare call returns.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            Audio262426.this.showDialog(DIALOG_SHOW_TRACK_INFO);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returning from the write-settings page continues to the storage permission step only if the
     * grant is now present and a request is still pending; otherwise the pending request is
     * dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case REQUEST_CODE_SETTINGS_PERMISSION:
                if (canWriteSettings()) {
                    if (pendingPermissionRequest != -1 && pendingPermissionTrack != -1) {
                        requestStoragePermission(pendingPermissionRequest, pendingPermissionTrack);
                    }
                } else {
                    pendingPermissionRequest = -1;
                    pendingPermissionTrack = -1;
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * False only when the telephony manager reports PHONE_TYPE_NONE; a null telephony manager
     * counts as phone capable.
     */
    private boolean isPhoneCapable()
    {
        boolean isPhone = true;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                isPhone = false;
            }
        }

        return isPhone;
    }

    /**
     * Starts the {@link SetRingtoneService} that will set an audio item as ringtone, notification
     * or alarm sound.  The request is asynchronous and results are delivered to the
     * {@link SetRingtoneReceiver} object.
     *
     * @param trackIndex The index of the item to be set. If the index is invalid, the user will see an error.
     * @param ringtoneType      The type of sound to change: 1 ringtone, 2 notification sound, 4 alarm sound.
     */

    private void setItemAsSound(int trackIndex, int ringtoneType)
    {
        // Checks in order that external storage is mounted, a playlist exists, the index is valid
        // and the source is not live, each failure showing its own toast, before starting
        // SetRingtoneService with the item, the playlist folder and the type.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    audioItem = playlist.itemAt(trackIndex);
                }

                if (audioItem != null) {
                    if (!audioItem.source.isLive()) {
                        // Notification and alarm sounds are allowed without a phone radio; only
                        // the ringtone type needs one.
                        if (isPhoneCapable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            // launch a background intent to do the actual audio work
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setRingtoneIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setRingtoneIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtoneIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String message = getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any type other than alarm, notification or ringtone throws, so callers must pass one of
     * those three RingtoneManager constants.
     */
    private String getSoundTypeLabel(int ringtoneType)
    {
        String result = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    /**
     * Builds the title followed by album, artist and year in parentheses, each only when
     * non-empty, then a space and the uri when the item has one; without a title only the uri is
     * used, and the result is always wrapped in the listening_to string. For title Song, no album,
     * artist Band, year 1999 and uri u, the inner text is Song (Band, 1999) u.
     */
    private String describeTrack(AudioItem audioItem)
    {
        String trackDescription = "";

        if (audioItem != null && audioItem.title != null && audioItem.title.length() > 0) {
            String title = audioItem.title;
            String album = audioItem.album;
            String artist = audioItem.artist;
            String year = audioItem.year;

            boolean hasAlbum = (album != null && album.length() > 0);
            boolean hasArtist = (artist != null && artist.length() > 0);
            boolean hasYear = (year != null && year.length() > 0);

            if (hasAlbum || hasArtist || hasYear) {
                title += " (";
                if (hasAlbum) {
                    title += album;
                    if (hasArtist) {
                        title += ", " + artist;
                    }
                    if (hasYear) {
                        title += ", " + year;
                    }
                } else if (hasArtist) {
                    title += artist;

                    if (hasYear) {
                        title += ", " + year;
                    }
                } else if (hasYear) {
                    title += year;
                }
                title += ")";
            }

            trackDescription = title;

            if (audioItem.hasUri()) {
                if (trackDescription.length() > 0) {
                    trackDescription += " ";
                }
                trackDescription += audioItem.uri;
            }
        } else {
            if (audioItem != null && audioItem.uri != null && audioItem.uri.length() > 0) {
                trackDescription = audioItem.uri;
            }
        }

        trackDescription = getString(R.string.listening_to, trackDescription);

        return trackDescription;
    }

    /**
     * This method is invoked when the specified view has been clicked.
     */

    @Override
    public void onClick(View v)
    {
        // Play hands this playlist to the service and plays its current index, 0 without a
        // playlist. Previous and next go to the service when it is on this playlist and otherwise
        // only move the local selection. Shuffle toggles, and repeat cycles OFF to ONE_TRACK to
        // ALL_TRACKS and back to OFF, each step with a toast.
        if (v == null) return;

        int viewId = v.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                // Unlike playTrackAt, this path leaves the service's resume-on-load setting as it
                // was.
                audioService.setPlaylist(playlist);
                audioService.pendingTrackIndex = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.TRACK_INDEX", (playlist != null) ? playlist.currentIndex() : 0);
                intent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PLAYER_TYPE", 0);
                startService(intent);

                {
                    getEventKey();
                    getActivityTitleForAnalytics();
                }
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // go to the previous track
            if (isPlaylistActive()) {
                // isPlaylistActive returning true implies a bound service, so the service calls
                // here have a target.
                Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                // Without the service on this playlist, the local selection moves and the list is
                // redrawn to show it.
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

        } else if (viewId == R.id.next) {
            // go to the next track
            if (isPlaylistActive()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                // switch to shuffle mode
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                // turn shuffle off (sequential)
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    // switch from off to current song
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    // switch from current song to all songs
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    // switch from all songs to none
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    // True if the refresh animation should start once the refresh menu item exists.
    private boolean refreshPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; true when a saved playlist
     * exists, and restored across recreation.
     */
    private boolean needRefresh;

    /**
     * Puts the progress layout into the refresh item when it exists; otherwise records the request
     * in refreshPending so onCreateOptionsMenu starts it.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.refresh_progress);
            refreshPending = false;
        } else {
            // the refresh menu item is not ready yet, so onCreateOptionsMenu() will start it
            refreshPending = true;
        }
    }

    /**
     * Removes the progress view and any deferred start request.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshPending = false;
    }

    /**
     * The seekbar, or null if we can't find it.
     */
    private SeekBar seekBar;
    /**
     * These views are looked up lazily and cached; seekBar and titleView are dropped in onStop and
     * found again on demand.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setStatusText, kept even when the view is absent so it can be saved and
     * compared with the no_track string.
     */
    private String statusText;

    /**
     * Connection to the media player service for audio playback - this is bound in onStart
     * and unbound in onStop.
     */
    private AudioService audioService;
    /**
     * On connection the playlists are reconciled: a same playlist from the service replaces this
     * one so both sides share one object, a service without items receives this playlist, and a
     * pending auto-play index is played.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The cast requires the service's binder to be a BoundServiceBinder.
            BoundServiceBinder binder = (BoundServiceBinder) service;
            Audio262426.this.audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;

            refreshPlaybackUi();

            // A paused service on this playlist restarts the blinking time label.
            if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service playlist that has items but is not the same as this one is left alone
                // here; only the auto-play below can change it through playTrackAt.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        // take over the service's copy of the same playlist
                        playlist = servicePlaylist;
                        audioService.pendingTrackIndex = 0;
                        audioService.setResumeOnLoad(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // the audio service has no playlist, so give it ours
                    audioService.setPlaylist(playlist);
                    audioService.pendingTrackIndex = 0;
                    audioService.setResumeOnLoad(false);
                }

                // Unlike refreshPlaylistAdapter, the pending index plays here without checking the
                // service's state.
                if (autoPlayTrackIndex >= 0) {
                    playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrackAt(0);
                    pendingAutoPlay = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        // Only the flag changes; audioService keeps its last reference, and onStart rebinds only
        // after onStop has cleared serviceBindRequested.
        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service for audio caching.
     */
    private boolean cacheServiceBound;
    /**
     * Set with bindService in onStart and cleared in onStop, so onStop also unbinds a connection
     * that never reported back.
     */
    private boolean cacheServiceBindRequested;
    private AudioCacheService audioCacheService;
    /**
     * On connection, switches the cache service to the shared audio_cache.dat file, then asks
     * AudioCacheLoader to merge and delete this activity's own cache file, and finally starts a
     * CacheStatusTask.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            BoundServiceBinder binder = (BoundServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();

            cacheServiceBound = true;

            {
                String fileName = "audio_cache.dat";
                if (fileName.length() > 0) {
                    AudioCacheService cacheService = Audio262426.this.audioCacheService;
                    if (cacheService.cache != null) {
                        if (!fileName.equals(cacheService.currentFileName)) {
                            // With a cache loaded but no current file name the switch passes true;
                            // with a differently named file open, that cache is registered and
                            // saved under its old name before the switch passes false.
                            if (cacheService.currentFileName == null || cacheService.currentFileName.length() <= 0) {
                                cacheService.switchFile(fileName, true);
                            } else {
                                // save the current cache before switching files
                                AudioCacheService.registerCache(cacheService.currentFileName, cacheService.cache);
                                cacheService.save(cacheService.currentFileName);
                                cacheService.switchFile(fileName, false);
                            }
                        }
                    } else {
                        cacheService.switchFile(fileName, false);
                    }
                }
            }

            // load and merge the cache of this activity in the background

            {
                String fileName = "Audio262426_cache.dat";
                if (fileName.length() > 0) {
                    AudioCacheService cacheService = Audio262426.this.audioCacheService;
                    boolean shouldLoad = false;
                    // The merge is skipped when the file was marked as not found or is already the
                    // current file.
                    if (!AudioCacheService.isMarkedNotFound(cacheService, fileName)) {
                        if (!fileName.equals(cacheService.currentFileName)) {
                            shouldLoad = true;
                        }
                    }

                    if (shouldLoad) {
                        Intent loadCacheIntent = new Intent(cacheService, AudioCacheLoader.class);
                        loadCacheIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.FILENAME", fileName);
                        loadCacheIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.MERGE_AND_DELETE", true);
                        cacheService.startService(loadCacheIntent);
                    }
                }
            }

            // A new task is created on each connection; onStop cancels it.
            cacheStatusTask = new CacheStatusTask();
            cacheStatusTask.activity = Audio262426.this;
            cacheStatusTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            cacheServiceBound = false;
            playlistJob = null;
        }
    };

    private int lastDisplayRotation = -1;

    /**
     * Refreshes the playback UI.
     */

    private void refreshPlaybackUi()
    {
        // Nothing changes when the layout has no seek bar. With the service on this playlist and a
        // track loaded, the bar's maximum is the duration and a progressUpdater tick is scheduled
        // a second ahead while playing; otherwise the bar is disabled, the times show 0:00, the
        // title shows no_track and the list is redrawn.
        seekBar = findViewById(R.id.seekbar);
        if (seekBar == null) return;

        if (audioService != null && isPlaylistActive()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());

                // The title is replaced only when no title view was cached, no status exists or it
                // still reads no_track, so text pushed by NOW_PLAYING_TEXT_CHANGED is kept.
                if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    String title = audioService.getTrackTitle();
                    setStatusText(title);
                }

                int currentPosition = audioService.getPosition();
                // -1 from the service means no position yet and shows as 0:00.
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormat.format(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }

                int duration = audioService.getDuration();
                if (duration != -1) {
                    setTotalTimeText(TimeFormat.format(duration));
                } else {
                    setTotalTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }

            // Only user drags seek, and only while the service is on this playlist; the current
            // time label follows the drag whenever a service is bound.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if (fromUser) {
                        if (Audio262426.this.audioService != null) {
                            if (isPlaylistActive()) {
                                Audio262426.this.audioService.seekTo(progress);
                            }

                            setCurrentTimeText(TimeFormat.format(progress));
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }
            });

            updatePlayPauseButtons(audioService.isPlaying());
        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);


            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setStatusText(getString(R.string.no_track));

            stopBlinking();

            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Updates the bar and current time from the service and reschedules itself a second later only
     * while the service reports playing, so a pause or stop ends the chain at the next tick.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run()
        {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Brings the cache states of the playlist items up to date with the files and the player.
     */
    final class CacheStatusTask extends AsyncTask {
        /**
         * Set by the cache connection before execute; doInBackground reads its playlist, its
         * services and cachedFileExists from the background thread.
         */
        Audio262426 activity;

        /**
         * Reconciles each playlist item's cache entry with the file system and the player off the
         * main thread, checking isCancelled between items, and returns whether anything changed so
         * onPostExecute can redraw the list on the main thread.
         */
        @Override
        protected final Object doInBackground(Object[] params)
        {
            boolean needUpdate = false;

            if (activity.playlist != null && activity.audioCacheService != null) {
                String extStorageState = Environment.getExternalStorageState();
                // Read-only media still counts as available, since only the existence of cached
                // files is checked.
                boolean externalStorageAvailable = (Environment.MEDIA_MOUNTED.equals(extStorageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState));

                // canDownload gates only the start of queued downloads.
                boolean canDownload = ConnectionChecker.canDownload();

                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is on another playlist its item is replaced by
                    // AudioItem.empty(), and the playing-state section below is skipped for every
                    // row.
                    AudioItem serviceItem = null;
                    if (samePlaylist) {
                        serviceItem = activity.audioService.getCurrentItem();
                    } else {
                        serviceItem = AudioItem.empty();
                    }

                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.itemAt(i);
                        if (item != null) {
                            String itemUri = item.uri;

                            boolean fileNamesMatch = false;

                            // Rows are matched to the service's item by comparing what
                            // AudioItem.fileNameOf returns for each uri, ignoring case, not by
                            // index.
                            if (serviceItem != null && item.uri != null && serviceItem.uri != null) {
                                String itemFileName = AudioItem.fileNameOf(item.uri);
                                String serviceItemFileName = AudioItem.fileNameOf(serviceItem.uri);
                                fileNamesMatch = itemFileName.equalsIgnoreCase(serviceItemFileName);
                            }

                            if (activity.audioCacheService.hasItem(itemUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(itemUri);

                                // A persistent entry whose file is gone, or whose storage is
                                // unavailable, loses the persistent flag; a downloaded,
                                // non-persistent entry becomes persistent when its file exists and
                                // falls back to NONE when it does not.
                                if (cacheItem.isPersistent) {
                                    // the item has been deleted, so it is no longer persistent
                                    if (!(externalStorageAvailable && activity.cachedFileExists(cacheItem.filePath))) {
                                        activity.audioCacheService.setItemFlag(itemUri, false);
                                        needUpdate = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (externalStorageAvailable && activity.cachedFileExists(cacheItem.filePath)) {
                                        // switch the cached item to persistent
                                        activity.audioCacheService.setItemFlag(itemUri, true);
                                    } else {
                                        // the item has been deleted, so set its state back to NONE
                                        activity.audioCacheService.setItemState(itemUri, CacheItem.State.NONE);
                                    }

                                    needUpdate = true;
                                }

                                CacheItem.State itemState = cacheItem.state;

                                // A queued cacheable, non-live item starts downloading once a
                                // download is possible; a PLAYING or STREAMING entry that is not
                                // the service's current track becomes STOPPED.
                                if (canDownload && itemState == CacheItem.State.QUEUED) {
                                    // can download and item is in download queue, so get it
                                    if (item.isCacheable() && !item.source.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else {
                                    if (itemState == CacheItem.State.PLAYING || itemState == CacheItem.State.STREAMING) {
                                        // this item is not playing anymore
                                        if (!samePlaylist || !fileNamesMatch) {
                                            activity.audioCacheService.setItemState(itemUri, CacheItem.State.STOPPED);
                                            needUpdate = true;
                                        }
                                    }
                                }
                            }

                            // The service's current track is marked STREAMING or PLAYING while
                            // playing, PAUSED while paused, and left as it is otherwise.
                            if (samePlaylist) {
                                if (fileNamesMatch) {

                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            activity.audioCacheService.setItemState(itemUri, CacheItem.State.STREAMING);
                                        } else {
                                            activity.audioCacheService.setItemState(itemUri, CacheItem.State.PLAYING);
                                        }
                                        needUpdate = true;
                                    } else if (activity.audioService.isPaused()) {
                                        activity.audioCacheService.setItemState(itemUri, CacheItem.State.PAUSED);
                                        needUpdate = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // there is no audio service
                    int count = activity.playlist.size();
                    // Without a service only the file reconciliation runs; playing states are not
                    // touched.
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.itemAt(i);
                        if (item != null) {
                            String itemUri = item.uri;
                            if (activity.audioCacheService.hasItem(itemUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(itemUri);

                                if (cacheItem.isPersistent) {
                                    // the item has been deleted, so it is no longer persistent
                                    if (!(externalStorageAvailable && activity.cachedFileExists(cacheItem.filePath))) {
                                        activity.audioCacheService.setItemFlag(itemUri, false);
                                        needUpdate = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (externalStorageAvailable && activity.cachedFileExists(cacheItem.filePath)) {
                                        // switch the cached item to persistent
                                        activity.audioCacheService.setItemFlag(itemUri, true);
                                    } else {
                                        // the item has been deleted, so set its state back to NONE
                                        activity.audioCacheService.setItemState(itemUri, CacheItem.State.NONE);
                                    }

                                    needUpdate = true;
                                }

                            }
                        }
                    }
                }
            } else {
                if (activity.playlist != null) {
                    AudioCacheService audioCacheService = activity.audioCacheService;
                }
            }

            // The boxed flag is unboxed in onPostExecute.
            return new Boolean(needUpdate);
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object resultData)
        {
            Boolean needUpdate = (Boolean) resultData;

            // The list is redrawn only when some entry changed and the task was not cancelled.
            if (!isCancelled() && needUpdate && activity.playlistView != null) {
                RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Created on each cache connection and cancelled in onStop.
     */
    private CacheStatusTask cacheStatusTask;

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Applies playlist manager results on the main thread. LOADED and EXPANDED both adopt the
     * manager's current playlist with the saved modes, sync it with the service and rebuild the
     * list; LOADED also saves it and refreshes the controls, while EXPANDED stops the spinner.
     * NOT_LOADED, meaning a missing or expired file, starts an expansion, and ERROR stops the
     * spinner for ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            // canSync is computed before the field is replaced, so it compares the service's
            // playlist with the old one: false with no service or a different service playlist,
            // true when the service has none or the same one.
            if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // hand the loaded playlist to the service only if it has no other playlist
                boolean canSync = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist pendingPlaylist = Audio262426_PlaylistManager.getCurrentPlaylist();
                if (pendingPlaylist != null) {
                    playlist = pendingPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // syncPlaylistWithService aligns the current track with what the service plays
                    // and hands the playlist over when the two match.
                    syncPlaylistWithService(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Saving publishes this playlist again as the manager's current playlist.
                    savePlaylistToDisk();

                    if (canSync) {
                        audioService.setPlaylist(playlist);
                        audioService.pendingTrackIndex = 0;
                    }

                    refreshPlaybackUi();

                    // Blinking restarts for a paused service on this playlist.
                    if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // the playlist either didn't exist or it was expired
                expandPlaylist();
            } else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean canSync = !(audioService == null || (audioService.getPlaylist() != null && !audioService.getPlaylist().isSameAs(playlist)));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist pendingPlaylist = Audio262426_PlaylistManager.getCurrentPlaylist();
                if (pendingPlaylist != null) {
                    playlist = pendingPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncPlaylistWithService(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // No save follows here; the EXPAND request already asked the manager to save
                    // after expanding.
                    if (canSync) {
                        audioService.setPlaylist(playlist);
                        audioService.pendingTrackIndex = 0;
                    }
                }

                // The spinner started by expandPlaylist stops even when the manager published no
                // playlist.
                stopRefreshAnimation();
            } else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.broadcast.ERROR".equals(action)) {
                // there was an error - see if it was loading, expanding, or saving the playlist
                String statusName = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws for a status name that matches no PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_LOADING:
                            break;

                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;

                        case ERROR_SAVING:
                            break;

                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Receiver which will listen for state changes of the audio service.
     */

    private AudioServiceReceiver audioReceiver;

    /**
     * Mirrors service broadcasts into the controls, but only while isPlaylistActive holds, so
     * events about another playlist or arriving without a bound service are dropped. STATE_CHANGED
     * switches buttons, blinking and the title per state and redraws the list; the other actions
     * update the position, the title text or show an error.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // only process events that occur on the current playlist
            boolean servicePlaylistIsOurPlaylist = Audio262426.this.isPlaylistActive();
            if (!servicePlaylistIsOurPlaylist) return;

            if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.STATE");
                intent.getIntExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.PLAYER_TYPE", 0);

                // valueOf throws when the STATE extra is absent or names no PlaybackState.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Preparing:
                        if (audioService != null) {
                            setStatusText(audioService.getTrackTitle());
                        }

                        updatePlayPauseButtons(true);

                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        resetSeekBar();

                        updatePlayPauseButtons(false);

                        stopBlinking();

                        // On stop, a real title is cleared to an empty string while the no_track
                        // text is kept.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setStatusText("");
                        }
                        break;

                    case Playing:
                        refreshPlaybackUi();

                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    default:
                        break;
                }

                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormat.format(seekPos));
                }
            } else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusTextStr = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.NOW_PLAYING_TEXT");
                if (statusTextStr == null || statusTextStr.length() == 0) {
                    statusTextStr = getString(R.string.no_track);
                } else {
                    // A stopped service keeps a blank title instead of the new text unless the
                    // title already shows no_track.
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            statusTextStr = "";
                        }
                    }
                }
                setStatusText(statusTextStr);
            } else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    /**
     * Receiver which will listen for when our set ringtone operation is completed.
     */

    private SetRingtoneReceiver ringtoneReceiver;

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    private PlaylistJob playlistJob;

    /**
     * SEQUENTIAL resets the shuffle icon tinted with accentColor; SHUFFLE keeps the current icon
     * and tints it with playingColor, so the two states differ by color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
    {
        final ImageButton target = findViewById(R.id.indicator_shuffle);
        if (target != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:

                    target.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));

                    target.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:

                    target.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:

                    target.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));

                    target.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF and unknown modes show the plain repeat icon in accentColor, ONE_TRACK the repeat-one
     * icon in playingColor, and ALL_TRACKS the plain icon whose first color filter is replaced by
     * the playingColor filter set right after it.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
    {
        final ImageView target = findViewById(R.id.indicator_repeat);
        if (target != null) {
            switch (repeatMode) {
                case OFF:

                    target.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    target.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:

                    target.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    target.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:

                    target.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    target.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));

                    target.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:

                    target.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));

                    target.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Shows a toast message, reusing the existing toast so messages don't pile up.
     *
     * @param message The message to show.
     */

    private void showToast(String message)
    {
        // Null or empty messages are ignored; the toast is created with empty text on first use
        // and afterwards only has its text replaced.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Created lazily by showToast and reused for every later message.
     */
    private Toast toast = null;

    private void setTotalTimeText(String timeText)
    {
        // The view is looked up on first use and kept; calls made while the layout lacks the view
        // do nothing.
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    private void setCurrentTimeText(String timeText)
    {
        // Same lazy lookup as setTotalTimeText; this view is also the one the blinker hides and
        // shows.
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private void setStatusText(String message)
    {
        // The text is stored even when no title view is found, so it can still be saved and
        // restored.
        statusText = message;

        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(message);
        }
    }

    private void stopBlinking()
    {
        // Removes the pending tick and forces the label visible so it is not left hidden
        // mid-blink; nothing happens until the current time view has been found.
        if (blinker != null && currentTimeView != null) {
            ProgressTicker ticker = blinker;
            ticker.handler.removeCallbacks(ticker.tickRunnable);
            ticker.running = false;

            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlinking()
    {
        // The running flag keeps a second start from queuing another tick; the first tick comes
        // after the ticker's interval.
        if (blinker != null) {
            ProgressTicker ticker = blinker;
            if (!ticker.running) {
                ticker.handler.postDelayed(ticker.tickRunnable, ticker.interval);
                ticker.running = true;
            }
        }
    }

    private void resetSeekBar()
    {
        // Finds the seek bar again if onStop dropped it, then resets the bar and time label to the
        // start.
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");
    }

    /**
     * Returns true if the cached file at the given path exists.
     */
    boolean cachedFileExists(String filePath)
    {
        // False when the cache service is unbound or the path is null or empty; otherwise the path
        // is resolved through the service before checking that the file exists.
        return audioCacheService != null && filePath != null && filePath.length() > 0 && new File(audioCacheService.getItemPath(filePath)).exists();
    }

    /**
     * Moves the current track of the given playlist to the track the service is playing,
     * and hands the playlist to the service.
     */
    private void syncPlaylistWithService(Playlist playlist)
    {
        // When the service holds a playlist, this playlist is compared with it field by field; if
        // they differ but the service playlist isSameAs the given one, the current index is moved
        // to the track the service plays, and if not the method returns without handing anything
        // over. The player state is then copied and the playlist handed to the service with
        // pendingTrackIndex 0; with no service playlist the handover happens straight away.
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                Playlist current = this.playlist;
                boolean playlistsEqual = true;
                // The comparison reads the field, not the parameter; both callers pass the field,
                // so the two are the same object.
                if (current != servicePlaylist) {
                    if (current instanceof Playlist) {
                        Playlist other = current;
                        if (!ObjectUtils.equal(servicePlaylist.buildShuffleMode, other.buildShuffleMode)
                                || !ObjectUtils.equal(servicePlaylist.ownerClassName, other.ownerClassName)
                                || !ObjectUtils.equal(servicePlaylist.loadMode, other.loadMode)
                                || !ObjectUtils.equal(servicePlaylist.folder, other.folder)
                                || !ObjectUtils.equal(servicePlaylist.shuffleMode, other.shuffleMode)
                                || !ObjectUtils.equal(servicePlaylist.expanderState, other.expanderState)
                                || !ObjectUtils.equal(servicePlaylist.repeatMode, other.repeatMode)
                                || !ObjectUtils.equal(servicePlaylist.trackListId, other.trackListId)
                                || !ObjectUtils.equal(servicePlaylist.items, other.items)
                                || !ObjectUtils.equal(servicePlaylist.shuffleOrder, other.shuffleOrder)) {
                            playlistsEqual = false;
                        }
                    } else {
                        playlistsEqual = false;
                    }
                }

                if (!playlistsEqual) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }

                    // The service's own index is kept when its item is the same track as the
                    // service's current item; otherwise the given playlist is searched.
                    int trackIndex = servicePlaylist.currentIndex();
                    found: {
                        if (trackIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.itemAt(trackIndex), audioService.getCurrentItem())) {
                            AudioItem currentItem = audioService.getCurrentItem();
                            if (currentItem != null) {
                                // look for the playing item first, then for its uri
                                foundItem: {
                                    // The first pass looks for an item equal to the service's
                                    // current item; breaking out of foundItem skips the reset to
                                    // -1.
                                    if (playlist.items != null && currentItem != null) {
                                        int size = playlist.items.size();
                                        for (trackIndex = 0; trackIndex < size; trackIndex++) {
                                            if (currentItem.equals(playlist.items.get(trackIndex))) {
                                                break foundItem;
                                            }
                                        }
                                    }
                                    trackIndex = -1;
                                }
                                // The second pass compares uris ignoring case, and a match leaves
                                // the outer found block with that index; a current uri A.mp3
                                // matches an item with uri a.mp3 at index 4, so the selection
                                // becomes 4.
                                if (trackIndex == -1) {
                                    String currentTrackUri = currentItem.uri;
                                    if (playlist.items != null && currentTrackUri != null) {
                                        int size = playlist.items.size();
                                        for (trackIndex = 0; trackIndex < size; trackIndex++) {
                                            if (currentTrackUri.equalsIgnoreCase(playlist.items.get(trackIndex).uri)) {
                                                break found;
                                            }
                                        }
                                        trackIndex = -1;
                                    } else {
                                        trackIndex = -1;
                                    }
                                }
                            } else {
                                trackIndex = -1;
                            }
                        }
                    }

                    // An index of -1 or outside the playlist leaves the selection unchanged.
                    if (playlist.isValidIndex(trackIndex)) {
                        playlist.setCurrentIndex(trackIndex);
                    }
                }

                playlist.playerState = audioService.getState();
            }

            audioService.setPlaylist(playlist);
            audioService.pendingTrackIndex = 0;
        }
    }

    private void updatePlayPauseButtons(boolean playing)
    {
        // The pause button shows only while playing on this playlist and the play button
        // otherwise, so at most one of the two is visible.
        boolean showPause = playing && isPlaylistActive();

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
                return;
            }
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Flipped on each blink tick; it decides which visibility the next tick sets.
     */
    private boolean blinkVisible = false;

    private void savePlaylistToDisk()
    {
        // The playlist is published as the manager's current playlist before SAVE is started, so
        // the manager has it by the time the intent is handled.
        Intent saveIntent = new Intent("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.action.SAVE", null, this, Audio262426_PlaylistManager.class);
        saveIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.FILENAME", "Audio262426_playlist.json");

        // publish the updated playlist
        Audio262426_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private void loadPlaylistFromDisk(long lifetimeMillisecs)
    {
        // Asks the manager to load the saved file if it is no older than lifetimeMillisecs; the
        // answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent loadIntent = new Intent("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.Audio262426.PlaylistManager.action.LOAD", null, this, Audio262426_PlaylistManager.class);
        loadIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.FILENAME", "Audio262426_playlist.json");
        loadIntent.putExtra("com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.PlaylistManager.extra.MAX_AGE_MILLISECS", lifetimeMillisecs);
        startService(loadIntent);
    }

    /**
     * True if we should automatically play the first track once the playlist is ready.
     */

    private boolean pendingAutoPlay;

    /**
     * Ticker which makes the current time label blink while paused.
     */

    private ProgressTicker blinker = new ProgressTicker(new Runnable() {
        // Each tick alternates between VISIBLE and INVISIBLE; INVISIBLE keeps the label's space,
        // so the controls do not shift while it blinks.
        @Override
        public void run()
        {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Set while state is retained across a configuration change and cleared in onPause.
     */
    private boolean configChanging;

}
