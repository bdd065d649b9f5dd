/*
 * Declares one method, barButtonClicked, which takes a HorizontalBar, an index and a JSON options
 * object.
 */
package com.jalvedex.view;

import org.json.JSONObject;

public interface WebScriptListener {
	void barButtonClicked(HorizontalBar bar, int which, JSONObject options);
}
