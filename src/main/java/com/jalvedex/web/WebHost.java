package com.jalvedex.web;

/**
 * Marks an object that hosts SDK pages (a page controller).
 */
public interface WebHost {
}
