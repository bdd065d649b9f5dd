/*
 * Grid adapter for a fixed set of 42 emoticon images, drawn from drawables e0 to e41 by position.
 * Each cell is a 32dp square ImageView with 2dp padding, and the adapter reuses a cell when the
 * grid passes one back.
 */
package com.jalvedex.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.DensityUtils;

public class EmoticonGridAdapter extends BaseAdapter {
	Context context;

	public EmoticonGridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 42;
	}

	@Override
	public Object getItem(int position) {
		// Items carry no data object; callers work from the position, which getItemId also returns
		// as the id.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;

		if (convertView == null) {
			image = new ImageView(context);
			image.setLayoutParams(new AbsListView.LayoutParams(DensityUtils.dpToPx(32), DensityUtils.dpToPx(32)));
			image.setAdjustViewBounds(false);
			image.setPadding(DensityUtils.dpToPx(2), DensityUtils.dpToPx(2), DensityUtils.dpToPx(2), DensityUtils.dpToPx(2));
		} else {
			image = (ImageView) convertView;
		}

		// The drawable is set on every call, so a reused view never keeps the image of its
		// previous position.
		image.setImageDrawable(PapayaApp.getDrawableByName("e" + position));

		return image;
	}
}
