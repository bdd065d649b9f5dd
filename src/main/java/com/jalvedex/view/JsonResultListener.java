package com.jalvedex.view;

import org.json.JSONObject;

/**
 * Receives a parsed JSON object as a result.
 */
public interface JsonResultListener {
    void onResult(JSONObject object);
}
