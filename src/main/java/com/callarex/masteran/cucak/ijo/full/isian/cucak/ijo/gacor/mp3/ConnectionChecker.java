package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.os.Environment;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Tells without a Context whether a download can reach the network: the machine has a network
 * interface up that is not the loopback.
 */
public class ConnectionChecker
{
	public static boolean isConnected()
	{
		try
		{
			final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

			// getNetworkInterfaces can return null when the machine has no interfaces at all.
			while (interfaces != null && interfaces.hasMoreElements())
			{
				final NetworkInterface n = interfaces.nextElement();

				// An interface that is up does not prove the server is reachable; the download
				// reports that failure itself.
				if (n.isUp() == true && n.isLoopback() == false)
				{
					return true;
				}
			}
		}
		catch (final SocketException e)
		{
			// no interfaces to look at
		}

		return false;
	}

	/**
	 * Downloads go to external storage, so it has to be mounted writable as well.
	 */
	public static boolean canDownload()
	{
		return isConnected() == true && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
