package com.jalvedex.web;

import org.json.JSONObject;

/**
 * A native view a page can configure with JSON (viewConfig_type_json_).
 */
public interface IController {
	/**
	 * config is the page's JSON for this view.
	 */
	void configure(WebViewController controller, JSONObject config);
}
