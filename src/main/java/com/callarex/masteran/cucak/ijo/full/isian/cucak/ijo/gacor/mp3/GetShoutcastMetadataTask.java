/*
 * Fetches the status page of the Shoutcast server behind a stream url in the background and hands
 * the body to ShoutcastMetadata.parse. MetadataTask.onPostExecute sends a non-null result to the
 * callback's onSuccess and null to onFailure, both on the main thread. A response other than 200
 * or an IOException gives null.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the status page ("/7.html") of the Shoutcast server behind a stream url.
 */
public class GetShoutcastMetadataTask extends MetadataTask<String, ShoutcastMetadata>
{
  /**
   * Receives the server information, on the main thread.
   */
  public interface Callback
  {
    void onSuccess(ShoutcastMetadata info);

    void onFailure();
  }

  private final Callback callback;

  public GetShoutcastMetadataTask(Callback callback)
  {
    this.callback = callback;
  }

  @Override
  protected ShoutcastMetadata doInBackground(String... params)
  {
    HttpURLConnection connection = null;
    try
    {
      URL streamUrl = new URL(params[0]);
      int port = (streamUrl.getPort() != -1) ? streamUrl.getPort() : streamUrl.getDefaultPort();
      // The page is always requested over plain http on the stream's host and port; the stream's
      // scheme and path are dropped.
      URL statusUrl = new URL("http", streamUrl.getHost(), port, "/7.html");
      connection = (HttpURLConnection) statusUrl.openConnection();
      // Shoutcast servers serve the stream itself, not the page, to clients that are not browsers.
      connection.setRequestProperty("User-Agent", "Mozilla/5.0");
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
      {
        return null;
      }

      InputStream in = connection.getInputStream();
      // The whole body is buffered before it is decoded as UTF-8, so a character split across
      // reads is not broken.
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int count;
      while ((count = in.read(buffer)) != -1)
      {
        body.write(buffer, 0, count);
      }
      in.close();
      return ShoutcastMetadata.parse(body.toString("UTF-8"));
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      // This runs on every path, including the early null return for a non-200 response.
      if (connection != null)
      {
        connection.disconnect();
      }
    }
  }

  @Override
  protected void onSuccess(ShoutcastMetadata info)
  {
    this.callback.onSuccess(info);
  }

  @Override
  protected void onFailure()
  {
    this.callback.onFailure();
  }
}
