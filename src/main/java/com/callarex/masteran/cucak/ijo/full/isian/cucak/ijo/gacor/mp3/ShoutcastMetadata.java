package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * The status of a Shoutcast server as its 7.html page gives it: listeners, server status,
 * bitrate and the title being played.
 */
public class ShoutcastMetadata
{
  /**
   * All counts are 0 and streamName is "".
   */
  private static final ShoutcastMetadata EMPTY = new ShoutcastMetadata();

  public int currentListeners;
  public int serverStatus;
  public int peakListeners;
  public int maxListeners;
  public int uniqueListeners;
  public int bitrate;
  private String streamName = "";

  /**
   * The shared instance for "no server information".
   */
  public static ShoutcastMetadata empty()
  {
    return EMPTY;
  }

  /**
   * The song title the server reports, "" when none.
   */
  public String getStreamName()
  {
    return this.streamName;
  }

  /**
   * Reads a 7.html page: the text inside body (or the whole page when it has no body tag) holds
   * current listeners, server status, peak listeners, max listeners, unique listeners, bitrate
   * and the song title, comma separated; the title may itself hold commas.
   *
   * @return the server information, or null when the page is short or malformed.
   */
  static ShoutcastMetadata parse(String page)
  {
    String text = page;
    // The lowercase copy is used only to find the tags case-insensitively. The substring is taken
    // from page, so the title keeps its case.
    String lower = page.toLowerCase();
    int bodyTag = lower.indexOf("<body");
    if (bodyTag != -1)
    {
      // The '>' is searched from the tag on, so attributes inside <body ...> are skipped.
      int bodyStart = lower.indexOf('>', bodyTag);
      int bodyEnd = lower.indexOf("</body>", bodyStart);
      if ((bodyStart == -1) || (bodyEnd == -1))
      {
        return null;
      }
      text = page.substring(bodyStart + 1, bodyEnd);
    }

    // A limit of 7 leaves any further commas in the title: "12,1,40,100,9,128,Artist, Song" gives
    // the title "Artist, Song".
    String[] fields = text.trim().split(",", 7);
    if (fields.length < 7)
    {
      return null;
    }

    ShoutcastMetadata metadata = new ShoutcastMetadata();
    try
    {
      metadata.currentListeners = Integer.parseInt(fields[0].trim());
      metadata.serverStatus = Integer.parseInt(fields[1].trim());
      metadata.peakListeners = Integer.parseInt(fields[2].trim());
      metadata.maxListeners = Integer.parseInt(fields[3].trim());
      metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
      metadata.bitrate = Integer.parseInt(fields[5].trim());
    }
    catch (NumberFormatException e)
    {
      // One non-numeric count rejects the whole page.
      return null;
    }
    metadata.streamName = fields[6].trim();
    return metadata;
  }
}
