/*
 * LocationHelper subclass that getInstance prefers; its constructor turns off the shared
 * debugMode.
 */
package com.jalvedex.location;

public class LBSWrapper extends LocationHelper {
    public LBSWrapper() {
        debugMode = false;
    }
}
