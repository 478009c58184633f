/*
 * Reads the track, folder and sound type from the intent and passes them to setAsSound on the
 * IntentService worker thread. A true result becomes the RINGTONE_SET broadcast; false, a missing
 * track or an IOException becomes ERROR. setAsSound first maps the type to a public folder and a
 * media store flag, then opens the track from the app's assets or from a file. It then inserts the
 * media store row, copies the bytes into it, and only then makes the new entry the default sound.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IntentService that copies a track into the public Ringtones, Notifications or Alarms folder,
 * adds it to the media store and makes it the default sound of that type. The outcome is sent as
 * the local broadcast RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService
{
  private static final String EXTRA_AUDIO_ITEM = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.SetRingtoneService.AUDIO_ITEM";
  private static final String EXTRA_AUDIO_FOLDER = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.SetRingtoneService.AUDIO_FOLDER";
  private static final String EXTRA_RINGTONE_TYPE = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.SetRingtoneService.RINGTONE_TYPE";
  private static final String BROADCAST_RINGTONE_SET = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.SetRingtoneService.RINGTONE_SET";
  private static final String BROADCAST_ERROR = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.SetRingtoneService.ERROR";

  public SetRingtoneService()
  {
    super("SetRingtoneService");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
    String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
    // A missing type gives 0, which matches none of the switch cases, so the outcome is ERROR.
    int ringtoneType = intent.getIntExtra(EXTRA_RINGTONE_TYPE, 0);

    boolean isSet = false;
    try
    {
      isSet = (item != null) && setAsSound(item, folder, ringtoneType);
    }
    catch (IOException e)
    {
      // The failure is only logged; isSet stays false and ERROR is sent.
      e.printStackTrace();
    }

    Intent resultIntent = new Intent(isSet ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR);
    // A receiver's IntentFilter must include CATEGORY_DEFAULT too, since a filter matches only
    // intents whose categories it lists.
    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
    LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
  }

  private boolean setAsSound(AudioItem item, String folder, int ringtoneType) throws IOException
  {
    String directoryType;
    String flagColumn;
    // For example, TYPE_NOTIFICATION picks the Notifications folder and the IS_NOTIFICATION
    // column. Any other type returns false before a stream is opened.
    switch (ringtoneType)
    {
      case RingtoneManager.TYPE_RINGTONE:
        directoryType = Environment.DIRECTORY_RINGTONES;
        flagColumn = MediaStore.Audio.Media.IS_RINGTONE;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        directoryType = Environment.DIRECTORY_NOTIFICATIONS;
        flagColumn = MediaStore.Audio.Media.IS_NOTIFICATION;
        break;
      case RingtoneManager.TYPE_ALARM:
        directoryType = Environment.DIRECTORY_ALARMS;
        flagColumn = MediaStore.Audio.Media.IS_ALARM;
        break;
      default:
        return false;
    }

    InputStream in;
    if (item.source == AudioItem.TrackType.ASSET)
    {
      // the same rule as the track info lookup: the uri is relative to the playlist folder
      String path = ((folder != null) && !"".equals(folder)) ? folder + "/" + item.uri : item.uri;
      in = getAssets().open(path);
    }
    else if (item.source == AudioItem.TrackType.FILE)
    {
      in = new FileInputStream(item.uri);
    }
    else
    {
      // Any other source returns false; nothing has been opened yet.
      return false;
    }

    String fileName = AudioItem.fileNameOf(item.uri);
    // The MIME type comes from the file name's extension, e.g. a name ending in .mp3 gives
    // audio/mpeg. An unknown extension gives null, and the fallback below is used.
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName));
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.TITLE, item.title);
    values.put(MediaStore.MediaColumns.MIME_TYPE, (mimeType != null) ? mimeType : "audio/mpeg");
    // Flags the entry in the media store as a sound of the chosen type.
    values.put(flagColumn, true);

    // From Android 10 the media store places the file itself (in the folder given as
    // RELATIVE_PATH) and refuses a DATA path; before, the file is written to the public folder and
    // its path recorded.
    File file = null;
    Uri contentUri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    {
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
      values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryType);
      contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }
    else
    {
      File directory = Environment.getExternalStoragePublicDirectory(directoryType);
      directory.mkdirs();
      file = new File(directory, fileName);
      values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
      contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
    }

    // The row is inserted before copying because on Android 10 and later the output stream is
    // opened on the uri this returns.
    Uri newUri = getContentResolver().insert(contentUri, values);
    if (newUri == null)
    {
      // Closes the source opened above, since the copy below that would close it is skipped.
      in.close();
      return false;
    }

    // Before Android 10 the bytes go straight to the file whose path was recorded; from 10 on,
    // they go through the content resolver.
    OutputStream out = (file != null) ? new FileOutputStream(file) : getContentResolver().openOutputStream(newUri);
    try
    {
      byte[] buffer = new byte[8192];
      int count;
      while ((count = in.read(buffer)) != -1)
      {
        out.write(buffer, 0, count);
      }
    }
    finally
    {
      // Both streams are closed even when reading or writing throws; that IOException still
      // reaches onHandleIntent.
      in.close();
      out.close();
    }

    // Reached only after the whole copy has finished, so the default is set only to a fully
    // written entry.
    RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, newUri);
    return true;
  }
}
