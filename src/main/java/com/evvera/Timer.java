/*
 * Sleeps about 2.1 seconds, then wakes one thread waiting on the given monitor object.
 */
package com.evvera;

public class Timer implements Runnable{
	Object mainThread = null; 
	public Timer(Object mainThread) {
		this.mainThread = mainThread;
	}
	@Override
	public void run() {
		try {
			Thread.sleep(2100);
			synchronized (mainThread) {
				mainThread.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

}
