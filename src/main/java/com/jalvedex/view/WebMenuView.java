package com.jalvedex.view;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;

import com.jalvedex.utils.DensityUtils;
import com.jalvedex.web.WebScriptBase;
import com.jalvedex.web.WebViewController;

import org.json.JSONArray;

/**
 * A list menu a page creates; a tap runs the item's action or the page's menutapped.
 */
public class WebMenuView extends ListView {
	WebViewController scriptListener;
	JSONArray items;
	String menuName;
	/**
	 * pack assumes every row is exactly this high.
	 */
	int itemHeight = DensityUtils.dpToPx(40);
	float textSize = 16;
	private WebMenuAdapter adapter;

	public WebMenuView(Activity activity) {
		super(activity);
		setBackgroundColor(Color.WHITE);
		setCacheColorHint(Color.WHITE);
		adapter = new WebMenuAdapter(this, activity);
		setAdapter(adapter);
		setOnItemClickListener(new MenuItemClickListener(this));
	}

	public void reload(JSONArray items) {
		this.items = items;
		// The adapter reads items from this view, so it must be notified after every replacement.
		adapter.notifyDataSetChanged();
	}

	public void bind(WebScriptBase script, WebViewController controller) {
		// Taps are reported to this controller.
		scriptListener = controller;
	}

	public void setViewId(String viewId) {
		menuName = viewId;
	}

	/**
	 * Makes the menu exactly as high as its items.
	 */
	public void pack() {
		// Five items at 40 dp give 200 dp. The view needs layout params first, so add it to a
		// parent before calling this.
		getLayoutParams().height = adapter.getCount() * itemHeight;
		requestLayout();
	}

	public void enable() {
		setEnabled(true);
	}
}
