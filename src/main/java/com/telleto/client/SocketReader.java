package com.telleto.client;

import android.util.Log;

import com.telleto.util.VehicleDataUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SocketReader extends Thread {

	private Socket socket;
	/**
	 * Holds 100 KB; each read adds at most 4000 bytes after the pending ones.
	 */
	private byte[] buffer = new byte[1024 * 100];
	private InputStream input;
	private FrameListener listener;
	private int readCount = 0;
	private boolean running = true;
	private int pending = 0;
	private int total = 0;

	public SocketReader(Socket socket) {
		this.socket = socket;
		try {
			this.input = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void setListener(FrameListener listener) {
		this.listener = listener;
		notifyAll();
	}

	public void setRunning(boolean run) {
		this.running = run;
	}

	public boolean isRunning() {
		return running;
	}

	// 帧以0x32 0x32开头、0x5A 0x5A结尾；未处理完的字节移到缓冲区开头
	private void parseFrames(byte[] buffer) {

		int frameStart = 0;
		int lastEnd = 0;
		int frameEnd = 0;
		// frameStart is the last 0x32 0x32 seen; 0x5A 0x5A closes the frame. Example: markers at 0–1
		// and 8–9 give onFrame(buffer, 0, 9).
		for (int loc = 0; loc + 1 < total; loc++) {
			if (buffer[loc] == 0x32 && buffer[loc + 1] == 0x32) {
				frameStart = loc;
			}
			if (buffer[loc] == 0x5A && buffer[loc + 1] == 0x5A) {
				frameEnd = loc + 1;
				if (frameStart < frameEnd) {
					// Runs on the reader thread, once the listener is set (see run).
					listener.onFrame(buffer, frameStart, frameEnd);
				}

				lastEnd = frameEnd;
			}

		}
		// No end marker yet: all bytes are kept for the next read.
		if (lastEnd == 0) {
			pending = total;
		} else {
			// Bytes after the last end marker move to the front: total 20 and lastEnd 9 keep 10 bytes.
			int i = 0;
			for (int loc = lastEnd + 1; loc < total; loc++) {
				this.buffer[i++] = buffer[loc];
			}
			pending = i;
		}
	}

	public void run() {

		try {
			while (running) {
				// A full buffer with no end marker is dropped by restarting at 0.
				if (pending >= buffer.length) {
					pending = 0;
				}
				readCount = input.read(buffer, pending, Math.min(4000, buffer.length - pending));
				// -1 means the peer closed the stream.
				if (readCount < 0) {
					setRunning(false);
					total = 0;
					pending = 0;
					continue;
				}
				total = pending + readCount;

				// Bytes that come before the service sets the listener wait for it.
				synchronized (this) {
					while (listener == null)
						wait();
				}
				parseFrames(buffer);
				// Any read proves the link is alive to checkConnection.
				VehicleDataUtil.unansweredWrites = 0;
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			setRunning(false);

			VehicleDataUtil.isReady = false;
			VehicleDataUtil.unansweredWrites = 0;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("socket", "thread socket read ended");
	}
}
