package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * Status of Audio262426_PlaylistManager, stored by name in its shared preferences and sent as the
 * STATUS extra of its broadcasts.
 */
public enum PlaylistStatus
{
  /**
   * Constants are stored and broadcast by name, so renaming one leaves earlier stored names that
   * no longer match any constant.
   */
  UNKNOWN,
  LOADING,
  EXPANDING,
  SAVING,
  /** A saved playlist young enough was loaded. */
  FRESH,
  /** The saved playlist was older than the maximum age. */
  STALE,
  /** No saved playlist file. */
  NOT_FOUND,
  EXPANDED,
  SAVED,
  ERROR_LOADING,
  ERROR_EXPANDING,
  ERROR_SAVING,
  CANCELLED_LOADING,
  CANCELLED_EXPANDING
}
