package com.jalvedex.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalvedex.utils.DensityUtils;

/**
 * A grid of the 42 emoticons; a tap reports the emoticon's position and name ("e0".."e41").
 */
public class EmoticonPanelView extends GridView implements AdapterView.OnItemClickListener {
	private OnEmoticonSelectedListener listener;

	public EmoticonPanelView(Context context) {
		super(context);
		// Matches the adapter's 32dp cells. AUTO_FIT fits as many columns as the width allows.
		setColumnWidth(DensityUtils.dpToPx(32));
		setNumColumns(AUTO_FIT);
		setAdapter(new EmoticonGridAdapter(context));
		setOnItemClickListener(this);
	}

	public void setOnEmoticonSelectedListener(OnEmoticonSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (listener != null)
			listener.onEmoticonSelected(this, position, "e" + position);
	}
}
