package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * A job run on the screen's playlist while the cache service is bound. The screen only declares
 * one and clears it when the cache service disconnects; no job is started.
 */
public class PlaylistJob
{
}
