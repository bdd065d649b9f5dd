package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally wide tabs; the focused one is drawn selected.
 */
public class TabBarContentView extends LinearLayout {
	public List tabs = new ArrayList();
	public OnTabClickListener listener;

	public TabBarContentView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.DKGRAY);
	}

	public void addTab(CharSequence label) {
		TextView tab = new TextView(getContext());
		tab.setText(label);
		tab.setTextColor(Color.WHITE);
		tab.setGravity(Gravity.CENTER);
		// Each tab keeps the index it had when added; tabs are never removed here, so these
		// indices stay valid.
		tab.setOnClickListener(new TabClickListener(this, tabs.size()));
		tabs.add(tab);
		// Width 0 with weight 1 splits the row equally; 4 tabs each get a quarter.
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		this.listener = listener;
	}

	/**
	 * An index out of range, such as -1, deselects every tab.
	 */
	public void setFocusedTab(int index) {
		for (int i = 0; i < tabs.size(); i++) {
			View tab = (View) tabs.get(i);
			tab.setSelected(i == index);
			tab.setBackgroundColor(i == index ? Color.GRAY : Color.TRANSPARENT);
		}
	}
}
