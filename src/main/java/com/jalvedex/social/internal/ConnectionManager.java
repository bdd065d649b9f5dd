package com.jalvedex.social.internal;

import android.util.SparseArray;

import com.jalvedex.AppBridge;
import com.jalvedex.base.AppConstants;
import com.jalvedex.base.ConnectionListener;
import com.jalvedex.base.PapayaThread;
import com.jalvedex.base.PotpListener;
import com.jalvedex.base.ServerDataListener;
import com.jalvedex.base.VectorConsumer;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.ObserverList;
import com.jalvedex.utils.Resettable;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The socket-protocol (POTP) client. connect() starts the PapayaThread that keeps the session to
 * AppConstants.host:1237; commands go out through sendCommand, and each server command goes to the
 * handlers and POTP listeners registered for its id. Listeners are held weakly.
 */
public class ConnectionManager {
	/**
	 * Volatile so that sendCommand can read it without taking the lock.
	 */
	private volatile PapayaThread thread;
	/** Set by disconnect(); connect() does nothing until disableSuspendMode(). */
	private boolean suspendMode;
	/** Command handlers (VectorConsumer) and POTP listeners, by command id. */
	private final SparseArray<ObserverList<Object>> receivers = new SparseArray<ObserverList<Object>>();
	private final ObserverList<ConnectionListener> connectionListeners = new ObserverList<ConnectionListener>();

	/** Starts the session thread, unless it runs already or suspend mode is on. */
	public synchronized void connect() {
		if (suspendMode) {
			return;
		}
		// Never starts a second thread beside a live one. The live thread only gets its timeout
		// reset.
		if (thread != null && thread.isAlive()) {
			thread.resetTimeout();
		} else {
			thread = new PapayaThread(this);
			thread.start();
		}
	}

	/** Stops the session thread and closes its socket; suspend mode stays on. */
	public synchronized void disconnect() {
		suspendMode = true;
		if (thread != null) {
			// Closing the connection's socket makes its reader, blocked in a read, fail and stop.
			thread.stopped = true;
			if (thread.connection != null) {
				thread.connection.close();
			}
			// Cleared at once, so sendCommand drops commands until the next connect().
			thread = null;
		}
	}

	public synchronized void disableSuspendMode() {
		suspendMode = false;
	}

	public synchronized boolean isConnected() {
		return thread != null && thread.connection != null && thread.isConnected();
	}

	/** No SDK screen is up: the session runs silently in the background, without overlays. */
	public boolean isThreadMode() {
		return AppBridge.getActiveActivity() == null;
	}

	public boolean isSilentLogin() {
		return isThreadMode();
	}

	/** The server address the overlays show. */
	public String getEntryAddress() {
		return AppConstants.host + ":1237";
	}

	public void sendCommand(int cmd, Object... args) {
		// Read once into a local, because disconnect() may set the field to null between the check
		// and the use.
		PapayaThread current = thread;
		if (current != null) {
			current.sendCommand(cmd, args);
		}
	}

	/** Sent when the last SDK activity has gone. 9999 is the heartbeat the server echoes. */
	public void onHeartbeat() {
		sendCommand(9999);
	}

	public void registerCommands(VectorConsumer handler, Integer... cmds) {
		add(handler, cmds);
	}

	public void unregisterCommands(VectorConsumer handler, Integer... cmds) {
		remove(handler, cmds);
	}

	/** Removes the handler from every command id. */
	public void unregister(Object handler) {
		removeAll(handler);
	}

	public void addPotpListener(PotpListener listener, Integer[] types) {
		add(listener, types);
	}

	public void removePotpType(PotpListener listener, int type) {
		remove(listener, type);
	}

	public void removePotpListener(PotpListener listener) {
		removeAll(listener);
	}

	private synchronized void add(Object receiver, Integer[] cmds) {
		for (Integer cmd : cmds) {
			ObserverList<Object> list = receivers.get(cmd);
			if (list == null) {
				list = new ObserverList<Object>();
				receivers.put(cmd, list);
			}
			// Registering the same receiver twice for one id keeps a single entry.
			if (!list.contains(receiver)) {
				list.add(receiver);
			}
		}
	}

	private synchronized void remove(Object receiver, Integer... cmds) {
		for (Integer cmd : cmds) {
			ObserverList<Object> list = receivers.get(cmd);
			if (list != null) {
				list.remove(receiver);
			}
		}
	}

	private synchronized void removeAll(Object receiver) {
		for (int i = 0; i < receivers.size(); i++) {
			receivers.valueAt(i).remove(receiver);
		}
	}

	/**
	 * Gives the command to the receivers registered for its id: POTP listeners (they update pages)
	 * and handlers marked ServerDataListener or Resettable on the UI thread, the others at once.
	 * Returns false when none is registered.
	 */
	public boolean dispatchCommand(int cmd, final Vector command) {
		List<Object> targets = new ArrayList<Object>();
		synchronized (this) {
			ObserverList<Object> list = receivers.get(cmd);
			if (list != null) {
				// Receivers are held weakly. purge and the null check below skip the ones already
				// collected.
				list.purge();
				for (Object receiver : list) {
					if (receiver != null) {
						targets.add(receiver);
					}
				}
			}
		}
		// Receivers are called outside the lock, so a receiver may register or unregister while it
		// handles a command. Plain handlers run on this thread before the method returns.
		for (final Object receiver : targets) {
			// POTP listeners get only the command id, not the command's data.
			if (receiver instanceof PotpListener) {
				DensityUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((PotpListener) receiver).onPotp(cmd);
					}
				});
			} else if (receiver instanceof ServerDataListener || receiver instanceof Resettable) { // ChatManager: its observers are screens
				DensityUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((VectorConsumer) receiver).accept(command);
					}
				});
			} else {
				((VectorConsumer) receiver).accept(command);
			}
		}
		// True as soon as a receiver was found, even if its UI-thread run is still pending.
		return !targets.isEmpty();
	}

	public synchronized void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public synchronized void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void notifyConnectionLost() {
		for (ConnectionListener listener : listeners()) {
			listener.onConnectionLost();
		}
	}

	public void notifyConnectionEstablished() {
		for (ConnectionListener listener : listeners()) {
			listener.onConnectionEstablished();
		}
	}

	/**
	 * Returns a copy, so the listeners are called without the lock and may add or remove listeners
	 * meanwhile.
	 */
	private synchronized List<ConnectionListener> listeners() {
		connectionListeners.purge();
		List<ConnectionListener> copy = new ArrayList<ConnectionListener>();
		for (ConnectionListener listener : connectionListeners) {
			if (listener != null) {
				copy.add(listener);
			}
		}
		return copy;
	}
}
