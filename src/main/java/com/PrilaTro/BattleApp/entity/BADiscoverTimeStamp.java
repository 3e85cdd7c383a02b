/*
 * Holds an integer timestamp and declares a callback that reports whether an update is needed.
 */
package com.PrilaTro.BattleApp.entity;

public class BADiscoverTimeStamp {
	private int timestamp;

	public int getTimestamp() {
		return this.timestamp;
	}

	public static abstract interface CallBack {
		public abstract void isNeedUpdate(boolean paramBoolean);
	}
}
