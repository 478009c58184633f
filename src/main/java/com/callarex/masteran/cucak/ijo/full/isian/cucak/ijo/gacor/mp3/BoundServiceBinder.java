package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that a local service returns from onBind, so a bound client can reach the service object.
 * The reference is weak, so a client holding the binder does not keep a destroyed service alive.
 */
public class BoundServiceBinder<T> extends Binder
{
	/**
	 * Becomes null once the service is garbage collected, so a client must check get() each time
	 * it uses the binder.
	 */
	public final WeakReference<T> serviceReference;

	public BoundServiceBinder(T service)
	{
		this.serviceReference = new WeakReference<>(service);
	}
}
