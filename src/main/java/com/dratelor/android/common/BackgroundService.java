/*
 * Base for services that handle one intent at a time on a private HandlerThread. onCreate starts
 * the thread and puts a ServiceHandler on its looper. onStartCommand posts each intent with its
 * start id, and the handler runs the subclass's onHandleIntent. Subclasses call
 * checkCancelledAndPaused during their work so that cancel, which interrupts the worker, and the
 * paused flag take effect.
 */
package com.dratelor.android.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

public abstract class BackgroundService extends Service {
	private static final String TAG = BackgroundService.class.getSimpleName();
	
	protected volatile boolean busy;
	protected volatile boolean paused;
	
	protected HandlerThread workerThread;
	protected ServiceHandler serviceHandler;
	
	protected Object lock = new Object();
	
	protected String threadName;
	
	private final MainServiceBinder binder = new MainServiceBinder(this); 
	
	/**
	 * Every subclass instance shares this one lock, created lazily under the class lock. It is
	 * reference counted, so each acquire needs a matching release.
	 */
	private static volatile PowerManager.WakeLock wakeLock = null;
	
	public BackgroundService(String threadName) {		
		this.threadName = threadName;
		
		busy = false;
		paused = false;
	}
	
	protected static final synchronized PowerManager.WakeLock acquireWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			wakeLock.setReferenceCounted(true);
		}
		
		return wakeLock;
	}
	
	protected void checkCancelled() throws InterruptedException {
		// Thread.interrupted clears the interrupt flag, so only the first check after a cancel
		// throws.
		if (Thread.interrupted()) {			
			throw new InterruptedException("cancelled");
		}
	}
	
	protected void waitWhilePaused() throws InterruptedException {
		/* Waits as long as the service is paused.
		 */
		synchronized (lock) {
			while (paused) {
				// Code that clears paused must notify on lock, or this wait never returns. An
				// interrupt from cancel ends the wait with InterruptedException.
				lock.wait();
			}
		}
	}
	
	protected void checkCancelledAndPaused() throws InterruptedException {
		/* Throws if cancelled, then waits while paused.
		 */
		checkCancelled();		
		waitWhilePaused();
	}
	
	public abstract void onHandleIntent(Intent intent);
	
	public void cancel() {
		if (busy) {
			workerThread.interrupt();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		workerThread = new HandlerThread(threadName);
		workerThread.start();
		
		serviceHandler = new ServiceHandler(this, workerThread.getLooper());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		cancel();
		workerThread.getLooper().quit();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from a restart of this sticky service. Both null branches stop the
		// service if it is idle and return START_NOT_STICKY.
		if ((intent == null) && (flags == START_FLAG_RETRY)) {
			if (!busy) {
				stopSelf();
			}
			
			return START_NOT_STICKY;
		}
		
		if (intent == null) {
			if (!busy) {
				stopSelf();
			}
			return START_NOT_STICKY;
		}
		
		// A request that arrives while another is running is not queued; its start id goes to
		// stopSelf instead.
		if (busy) {
			stopSelf(startId); 
		} else {
			Message msg = serviceHandler.obtainMessage();
			msg.arg1 = startId;
			msg.obj = intent;			
			serviceHandler.sendMessage(msg);
		}
		
		return START_STICKY;
	}
}
