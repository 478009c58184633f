/*
 * Covers the track info dialog opened from a row's context menu and the parsing of Shoutcast
 * status pages. For an asset, the screen shows a progress dialog while MediaMetadataRetriever
 * reads tags, then replaces it with the info dialog; the retriever shadow is fed tags keyed by the
 * asset's offset. For a stream, a local HttpServer serves a status body at /7.html. The status
 * code of that reply decides whether the dialog shows server figures or falls back to the
 * playlist's title and description. savePlaylist writes the playlist file the screen loads at
 * start, and RingtoneTest uses it too.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Track info from a row's context menu, and the reading of a Shoutcast status page. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
    @Test
    public void assetTrackShowsProgressThenTitleDescriptionAndTags() throws Exception
    {
        Audio262426 activity = Host.launch().get();
        // the retriever is given the asset's file descriptor; its shadow keys it by the offset
        String source;
        // The asset's start offset is what identifies this track to the shadow. The key built from
        // it must match the transform set next, or the added tags would not be found.
        try (AssetFileDescriptor afd = activity.getAssets().openFd("Audio262426/track1.mp3")) {
            source = "asset@" + afd.getStartOffset();
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Pak Kicau");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Gacor Vol. 1");

        // Item 6 opens track info; a progress dialog shows while the tags are read, and settle
        // lets that reading finish.
        assertTrue(Host.pickContextItem(activity, 0, 6));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Host.settle();

        // Once the work is done the progress dialog is gone, and the latest dialog is the info
        // dialog.
        assertNull(shadowOf(activity).getDialogById(Audio262426.DIALOG_GET_TRACK_INFO_PROGRESS));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Cucak Ijo Gacor", text(info, R.id.title_text));
        assertEquals("Full song for training", text(info, R.id.description_text));
        assertEquals("Pak Kicau", text(info, R.id.artist_text));
        assertEquals("Gacor Vol. 1", text(info, R.id.album_text));
        // Headings for absent fields are hidden, and an asset has no Shoutcast section.
        assertEquals(View.GONE, info.findViewById(R.id.year_heading).getVisibility()); // no year tag
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_heading).getVisibility());
    }

    @Test
    public void liveStreamShowsServerStatusAndAFailingServerShowsTitleAndDescription() throws Exception
    {
        // The status is held in an AtomicInteger because the handler runs on the server's thread
        // while the test changes the status between the two requests.
        AtomicInteger status = new AtomicInteger(200);
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // stream URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // Six numbers come first, then the stream name, which itself contains a comma.
            byte[] body = "<html><body>12,1,30,100,9,128,Bird Radio, Live</body></html>".getBytes(UTF_8);
            exchange.sendResponseHeaders(status.get(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
            savePlaylist(new String[] { url }, new String[] { "Radio Kicau" }, new String[] { "Bird songs all day" }, new String[] { "STREAM" });
            ActivityController<Audio262426> controller = Host.launch();
            Audio262426 activity = controller.get();

            assertTrue(Host.pickContextItem(activity, 0, 6));
            Host.settle();
            AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(info.isShowing());
            // The title joins the playlist title and the stream name with a blank line between
            // them. The figures map by position: 12 current listeners with 9 unique, 30 peak, 100
            // max and 128 bitrate, while the second field, 1, gives the online status.
            assertEquals("Radio Kicau\n\nBird Radio, Live", text(info, R.id.title_text));
            assertEquals(activity.getString(R.string.metadata_status_online) + "\n"
                    + activity.getString(R.string.metadata_current_listeners, 12, 9) + "\n"
                    + activity.getString(R.string.metadata_peak_listeners, 30) + "\n"
                    + activity.getString(R.string.metadata_max_listeners, 100) + "\n"
                    + activity.getString(R.string.metadata_bitrate, 128), text(info, R.id.shoutcast_text));
            info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.settle();

            // a new screen: Robolectric prepares a dialog only when it first creates it
            controller.recreate();
            Host.settle();
            activity = controller.get();
            // A 500 reply makes the screen fall back to the playlist's title and description and
            // hide the Shoutcast section.
            status.set(500);
            assertTrue(Host.pickContextItem(activity, 0, 6));
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            Host.settle();
            assertNull(shadowOf(activity).getDialogById(Audio262426.DIALOG_GET_TRACK_INFO_PROGRESS));
            Dialog fallback = ShadowDialog.getLatestDialog();
            assertTrue(fallback instanceof AlertDialog && fallback.isShowing());
            assertEquals("Radio Kicau", text(fallback, R.id.title_text));
            assertEquals("Bird songs all day", text(fallback, R.id.description_text));
            assertEquals(View.GONE, fallback.findViewById(R.id.shoutcast_heading).getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void statusPageBodies()
    {
        // The fields are read in the order current, status, peak, max, unique and bitrate, and
        // everything after the sixth comma is the name, so commas in it stay and the trailing
        // newline is dropped.
        ShoutcastMetadata plain = ShoutcastMetadata.parse("3,0,7,50,2,64,Song, with commas\n");
        assertArrayEquals(new int[] { 3, 0, 7, 50, 2, 64 }, new int[] { plain.currentListeners, plain.serverStatus,
                plain.peakListeners, plain.maxListeners, plain.uniqueListeners, plain.bitrate });
        assertEquals("Song, with commas", plain.getStreamName());
        // HTML wrapping, even with attributes, is stripped, and an empty seventh field gives an
        // empty name rather than null.
        assertEquals("", ShoutcastMetadata.parse("<HTML><BODY bgcolor=x>1,1,1,1,1,32,</BODY></HTML>").getStreamName());
        // Five numbers only, a non-numeric field, and a body that is never closed each yield null.
        assertNull(ShoutcastMetadata.parse("<html><body>1,1,1,1,1</body></html>"));
        assertNull(ShoutcastMetadata.parse("1,1,one,1,1,32,Song"));
        assertNull(ShoutcastMetadata.parse("<html><body>1,1,1,1,1,32,Song"));
    }

    /** Saves the playlist file that Audio262426 loads at start, holding these tracks. */
    static void savePlaylist(String[] files, String[] titles, String[] descriptions, String[] types) throws IOException
    {
        Context app = RuntimeEnvironment.getApplication();
        // The arrays are parallel, with one entry per track, and the expander is given the
        // screen's playlist asset path and its owner class name before building.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("Audio262426/playlist_744099_622955_262426", null);
        expander.ownerClassName = Audio262426.class.getName();
        Playlist playlist = expander.addTracks(files, titles, descriptions, types).build();
        // The file goes to the app's private files under the name the screen reads, and
        // MODE_PRIVATE replaces any earlier file.
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("Audio262426_playlist.json", Context.MODE_PRIVATE))) {
            new Playlist.PlaylistFile(playlist).write(out);
        }
    }

    private static String text(Dialog dialog, int id)
    {
        // The cast is unchecked, so an id that is absent or not a TextView throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
