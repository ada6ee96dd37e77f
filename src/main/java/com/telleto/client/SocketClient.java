/*
 * Manages one TCP link. connect runs under a static lock and reuses the current socket when
 * checkConnection passes. Otherwise it opens a new socket with a three-second timeout and starts a
 * SocketWorker, which launches a SocketReader and a SocketWriter on that socket. checkConnection
 * combines both threads' running flags with VehicleDataUtil.unansweredWrites and clears both flags
 * when any check fails, so the next connect replaces the link. getReader and getWriter return null
 * until a worker exists.
 */
package com.telleto.client;

import android.os.StrictMode;
import android.util.Log;

import com.telleto.util.VehicleDataUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {

	/**
	 * Static, so connect calls from every SocketClient instance run one at a time.
	 */
	private static String lock = "SOCKET_LOCK";
	private Socket socket;
	private RetryPolicy policy = new RetryPolicy(false, true, false, 1);
	/**
	 * Replaced on each successful connect; before that, checkConnection has already cleared the
	 * old threads' running flags.
	 */
	private SocketWorker worker;

	public SocketClient(String address, int port) {
	}

	public void disconnect() {
		if (socket != null) {
			try {
				// Closing the socket makes a read blocked on it fail, which ends the reader loop
				// through its catch block.
				if (socket.isConnected()) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean connect(String address, int port) {
		try {
			synchronized (lock) {
				// An existing link is reused only while both threads run and unansweredWrites is at most 2.
				if (checkConnection()) {
					return true;
				}
				socket = new Socket();
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads()
						.detectDiskWrites()
						.detectNetwork().penaltyLog().build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog()
						.penaltyDeath().build());
				InetSocketAddress socketAddress = new InetSocketAddress(address, port);
				// Timeout is in milliseconds; a timeout or refused connection throws IOException,
				// and connect then returns false.
				socket.connect(socketAddress, 3000);
				Log.i("socket", "socket connectting----");
				VehicleDataUtil.isReady = true;
				
				if (this.socket.isConnected()) {
					worker = new SocketWorker(socket);
					worker.start();
					Log.i("socket", "socket connect successful");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("socket", "socket connect failed");
			return false;
		} catch (Exception e) {
		}
		return true;
	}

	public Boolean checkConnection() {
		Boolean isConnect = false;
		try {
			if (socket != null) {
				SocketReader reader = getReader();
				isConnect = reader != null ? reader.isRunning() : false;

				SocketWriter writer = getWriter();
				// unansweredWrites rises with each write and resets after each read, so more than two writes
				// without a read count as lost.
				isConnect = isConnect & (writer != null ? writer.isRunning() : false) & VehicleDataUtil.unansweredWrites <= 2;
				// Only the flags are cleared; each thread stops at its next loop check.
				if (!isConnect) {
					if (reader != null) {
						reader.setRunning(false);
					}
					if (writer != null) {
						writer.setRunning(false);
					}
				}

			}
			return isConnect;
		} catch (Exception ex) {
			return false;
		}
	}

	public class SocketWorker extends Thread {

		private SocketReader reader;
		private SocketWriter writer;

		public SocketWorker(Socket socket) {
			writer = new SocketWriter(socket);
			reader = new SocketReader(socket);
		}

		@Override
		public void run() {
			reader.setRunning(true);
			writer.setRunning(true);
			this.reader.start();
			this.writer.start();
		}

		public SocketReader getReader() {
			return this.reader;
		}

		public SocketWriter getWriter() {
			return this.writer;
		}
	}

	public SocketReader getReader() {
		if (worker == null) {
			return null;
		}
		return worker.getReader();
	}

	public SocketWriter getWriter() {
		if (worker == null) {
			return null;
		}
		return worker.getWriter();
	}
}
