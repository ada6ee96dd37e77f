/*
 * Single-slot sender thread. send stores an array and wakes run, which writes it to the socket,
 * counts the write in VehicleDataUtil.unansweredWrites and waits for the next send. A send that
 * arrives before the thread takes the previous array replaces it, so only the latest array is
 * written. An I/O error or interrupt stops the thread and resets the shared flags, and the socket
 * is closed when run ends.
 */
package com.telleto.client;

import com.telleto.util.VehicleDataUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketWriter extends Thread {

	private Socket socket;
	private PrintWriter printer;
	OutputStream output;
	private byte[] data;
	/**
	 * Set by send and cleared before each write, so a send made during a write skips the following
	 * wait.
	 */
	private boolean sent;
	private boolean running = true;

	public SocketWriter(Socket socket) {
		this.socket = socket;
		try {

			printer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

			output = socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setRunning(boolean run) {
		this.running = run;
	}

	public Boolean isRunning() {
		return running;
	}

	public void send(byte[] data) {
		synchronized (this) {
			this.data = data;
			sent = true;
			this.notify();
		}
	}

	public void run() {
		try {
			while (running) {
				synchronized (this) {
					// Blocks until the first send; a loop spinning on data may never see it set.
					if (data == null)
						this.wait();
					sent = false;
				}
				if (data != null) {
					output.write(data);
					output.flush();
					VehicleDataUtil.unansweredWrites++;
					if (MessageType.REFRESH == MessageType.LOGOUT) {
						break;
					}
					if (printer.checkError()) {
						setRunning(false);
						continue;
					}
					synchronized (this) {
						// Blocks until the next send, unless one came during the write.
						if (!sent)
							this.wait();
					}
				}
			}
			output.close();
			printer.close();
		} catch (InterruptedException | IOException e) {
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
	}
}
