package com.jalvedex.startup;

import android.content.Context;

/**
 * Static-only class. The private constructor blocks instances, and both hooks do nothing.
 */
public class ContextHooks {

    private ContextHooks() {
    }

    public static void onAttach(Context context) {
        // No-op default hook.
    }

    public static void onDetach(Context context) {
        // No-op default hook.
    }
}
