package com.jalvedex.base;

/**
 * Marks a command handler whose server commands are delivered on the UI thread.
 */
public interface ServerDataListener {
}
