package com.jalvedex.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvedex.utils.Codec;
import com.jalvedex.web.WebViewController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bar of buttons a page creates from {"items":[{"text","action"}...]}; a tap goes to the page's
 * script listener with the button's index and item.
 */
public class HorizontalBar extends LinearLayout implements View.OnClickListener {
	private WebScriptListener webScript;
	private String viewId;
	private JSONArray items;

	public HorizontalBar(Activity activity) {
		super(activity);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setWebScript(WebScriptListener webScript) {
		this.webScript = webScript;
	}

	public void reload(JSONObject json, WebViewController controller) {
		removeAllViews();
		// With no items array, no buttons are made and onClick never fires.
		items = Codec.getJSONArray(json, "items");
		for (int i = 0; items != null && i < items.length(); i++) {
			Button button = new Button(getContext());
			button.setText(Codec.getString(Codec.getJSONObjectAt(items, i), "text"));
			// onClick reads this tag back as an Integer to find the item.
			button.setTag(Integer.valueOf(i));
			button.setOnClickListener(this);
			// Width 0 with weight 1 splits the bar equally; four buttons each take a quarter.
			addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void setActiveAt(int index) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setSelected(i == index);
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	@Override
	public void onClick(View v) {
		int index = ((Integer) v.getTag()).intValue();
		// The tapped button is highlighted before the listener hears of it.
		setActiveAt(index);
		if (webScript != null)
			webScript.barButtonClicked(this, index, Codec.getJSONObjectAt(items, index));
	}
}
