package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * How tracks are played. STREAM, the default, plays each track from its source.
 */
public enum PlayerType
{
	/**
	 * The only constant, so a switch over PlayerType has no other case to handle.
	 */
	STREAM
}
