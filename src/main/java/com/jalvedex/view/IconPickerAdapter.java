/*
 * Adapter for the IconPickerDialog grid that reads the dialog's parallel drawables and requests
 * lists by position. A cell whose drawable is still null while its request is pending shows a
 * spinner. Every other cell shows an image button sized to the dialog's icon size, tagged with its
 * position, with the dialog as its click listener.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

class IconPickerAdapter extends BaseAdapter {
	final IconPickerDialog owner;
	private Context context;

	public IconPickerAdapter(IconPickerDialog owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	public int getCount() {
		return owner.drawables.size();
	}

	public Object getItem(int index) {
		return index;
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int position, View view, ViewGroup parent) {
		Drawable drawable = owner.drawables.get(position);
		if (drawable == null && owner.requests.get(position) != null) {
			// A view is reused only when it is the kind needed, because a cell switches from
			// spinner to button once its load ends.
			if (view == null || !(view instanceof ProgressBar)) {
				ProgressBar bar = new ProgressBar(context);
				view = bar;
				bar.setLayoutParams(new AbsListView.LayoutParams(owner.iconWidth, owner.iconHeight));
			}
		} else {
			if (view == null || !(view instanceof ImageButton)) {
				ImageButton button = new ImageButton(context);
				view = button;
				button.setLayoutParams(new AbsListView.LayoutParams(owner.iconWidth, owner.iconHeight));
				button.setAdjustViewBounds(false);
				button.setScaleType(ImageView.ScaleType.CENTER_CROP);
				button.setOnClickListener(owner);
			}
			// The tag is set on every call, so a reused button carries its current position.
			view.setTag(position);

			((ImageButton) view).setImageDrawable(drawable);
		}
		return view;
	}
}
