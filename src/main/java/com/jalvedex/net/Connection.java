package com.jalvedex.net;

import com.jalvedex.utils.Logger;
import com.jalvedex.utils.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A framed TCP connection of the socket protocol. Each message is one Vector [cmd, args...] in the
 * Serializer encoding, sent as a 4-byte big-endian length and then that many bytes. A reader thread
 * queues the incoming messages; receive() takes them without blocking.
 */
public class Connection implements Runnable {
	public static final int LOST = 0;
	public static final int CONNECTING = 1;
	public static final int CONNECTED = 2;

	/** Time of the last connect attempt, message sent or message received. */
	public long lastActivity = System.currentTimeMillis();
	private int state = LOST;
	private final ConnectionStateListener listener;
	/**
	 * Filled by the reader thread and drained by receive() on the caller's thread; the concurrent
	 * queue needs no lock.
	 */
	private final ConcurrentLinkedQueue<byte[]> received = new ConcurrentLinkedQueue<byte[]>();
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	private Connection(ConnectionStateListener listener) {
		this.listener = listener;
	}

	/** Type 0, the only one, is a plain TCP socket. */
	public static Connection create(int type, ConnectionStateListener listener) {
		return new Connection(listener);
	}

	/** Blocks until connected or failed (10 s at most); getState() tells which. */
	public void connect(String host, int port) {
		setState(CONNECTING);
		lastActivity = System.currentTimeMillis();
		try {
			socket = new Socket();
			// 10000 ms connect timeout. A refused or timed-out connect goes through close() and
			// ends in LOST.
			socket.connect(new InetSocketAddress(host, port), 10000);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			// The reader starts before the state turns CONNECTED, so messages can be queued before
			// the listener hears of the connection.
			new Thread(this, "potp-reader").start();
			setState(CONNECTED);
		} catch (IOException e) {
			Logger.warn(e, "Failed to connect to %s:%d", host, port);
			close();
		}
	}

	public int getState() {
		return state;
	}

	/** The next received message's bytes, or null when none is waiting. */
	public byte[] receive() {
		return received.poll();
	}

	public void send(Vector command) {
		synchronized (this) {
			if (state != CONNECTED) {
				return;
			}
			try {
				byte[] data = Serializer.serialize(command);
				// The length comes first. The reader reads this int, then exactly that many bytes.
				out.writeInt(data.length);
				out.write(data);
				out.flush();
				lastActivity = System.currentTimeMillis();
				return;
			} catch (IOException e) {
				Logger.warn(e, "Failed to send");
			}
		}
		// Closed outside the lock: close() calls the listener, which may take locks whose holders wait for this one.
		close();
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ignored) {
		}
		setState(LOST);
	}

	@Override
	public void run() {
		try {
			while (true) {
				// Blocks until the 4-byte length arrives. End of stream or a closed socket throws,
				// which ends the loop through close().
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				lastActivity = System.currentTimeMillis();
				received.add(data);
			}
		} catch (IOException e) {
			close();
		}
	}

	private void setState(int newState) {
		int oldState;
		synchronized (this) {
			oldState = state;
			state = newState;
		}
		listener.onStatusChanged(oldState, newState);
	}
}
