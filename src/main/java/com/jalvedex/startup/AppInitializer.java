package com.jalvedex.startup;

import android.app.Application;

/**
 * Static-only class. The private constructor blocks instances, and every hook does nothing.
 */
public class AppInitializer {

    private AppInitializer() {
    }

    public static void initialize() {
        // No-op default hook.
    }

    public static void initialize(Application app) {
        // No-op default hook.
    }

    public static void reset() {
        // No-op default hook.
    }
}
