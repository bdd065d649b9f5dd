package com.jalvedex.utils;

/** Marks a class as a listener of the SDK's server data; it declares nothing. */
public interface Listener {
}
