/*
 * Keeps one process-wide LocationHelper that stores the map API key from a HostConfig. The field
 * initializer calls getInstance, which builds an LBSWrapper by reflection when
 * StringUtils.classExists reports that class, or else a plain LocationHelper.
 */
package com.jalvedex.location;

import com.jalvedex.social.HostConfig;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;

public class LocationHelper {
    private static LocationHelper instance = getInstance();
    public static boolean debugMode = false;
    public String apiKey;

    public static LocationHelper getInstance() {
        if (instance == null) {
            if (StringUtils.classExists("com.jalvedex.location.LBSWrapper")) {
                instance = (LocationHelper) StringUtils.newInstance("com.jalvedex.location.LBSWrapper");
            } else {
                instance = new LocationHelper();
            }
        }
        return instance;
    }

    /**
     * The key is stored even when empty; the error is logged only while debugMode is on.
     */
    public void applyConfig(HostConfig config) {
        this.apiKey = config.getMapApiKey();
        if (debugMode && StringUtils.isEmpty(this.apiKey)) {
            Logger.error("Android Map API Key is empty!!!");
        }
    }
}
