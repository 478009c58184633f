package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out PendingIntent request codes, a new one at each call, so that PendingIntents made for
 * the same component do not replace each other.
 */
public class RequestCodes
{
	private static final AtomicInteger lastCode = new AtomicInteger();

	public static int next()
	{
		// The first code is 1. The counter restarts with each process.
		return lastCode.incrementAndGet();
	}
}
