/*
 * Receives one complete frame: the bytes data[start] through data[end], with end inclusive.
 */
package com.telleto.client;

public abstract interface FrameListener {
	public abstract void onFrame(byte[] data, int start, int end);
}
