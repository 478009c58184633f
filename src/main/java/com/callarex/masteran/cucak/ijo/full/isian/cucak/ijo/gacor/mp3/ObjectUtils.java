package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * Null-safe object comparison.
 */
public final class ObjectUtils
{
  private ObjectUtils()
  {
  }

  /**
   * True when both are null or a equals b.
   */
  public static boolean equal(Object a, Object b)
  {
    // a == b covers both nulls and the same object; equals is called only on a non-null a.
    return (a == b) || ((a != null) && a.equals(b));
  }
}
