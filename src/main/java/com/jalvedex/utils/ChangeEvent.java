package com.jalvedex.utils;

/** What a ChangeListener is told about: the object that changed. */
public interface ChangeEvent {
}
