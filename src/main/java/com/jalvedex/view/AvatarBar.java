package com.jalvedex.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DensityUtils;

import org.json.JSONArray;

/**
 * A scrolling strip of avatars a page creates from a list of image URLs; one may be selected.
 */
public class AvatarBar extends HorizontalScrollView implements View.OnClickListener {
	private LinearLayout strip;
	private String viewId;
	/**
	 * -1 means no avatar is selected.
	 */
	private int selected = -1;

	public AvatarBar(Activity activity) {
		super(activity);
		strip = new LinearLayout(activity);
		addView(strip);
	}

	public void reload(JSONArray urls) {
		strip.removeAllViews();
		// Old positions mean nothing for the new avatars, so the selection is cleared.
		selected = -1;
		for (int i = 0; i < urls.length(); i++) {
			LazyImageView avatar = new LazyImageView(getContext());
			avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			avatar.setImageUrl(Codec.getStringAt(urls, i));
			avatar.setOnClickListener(this);
			// Must stay equal to the step used in scrollTo, which assumes every avatar is 48dp
			// wide with no margins.
			int size = DensityUtils.dpToPx(48);
			strip.addView(avatar, new LinearLayout.LayoutParams(size, size));
		}
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public void dispose() {
		strip.removeAllViews();
	}

	public int getSelectedPosition() {
		return selected;
	}

	/**
	 * select=false clears the selection only when index is the selected one. An index with no
	 * avatar is stored, but no avatar is highlighted for it.
	 */
	public void selectAt(int index, boolean select) {
		if (select)
			selected = index;
		else if (selected == index)
			selected = -1;
		for (int i = 0; i < strip.getChildCount(); i++)
			strip.getChildAt(i).setBackgroundColor(i == selected ? Color.YELLOW : Color.TRANSPARENT);
	}

	public void scrollTo(int index, boolean animated) {
		// Index 3 scrolls to the left edge of the fourth avatar, three avatar widths in.
		int x = index * DensityUtils.dpToPx(48);
		if (animated)
			smoothScrollTo(x, 0);
		else
			scrollTo(x, 0);
	}

	@Override
	public void onClick(View v) {
		// The tapped view's position in the strip is the index that selectAt highlights.
		selectAt(strip.indexOfChild(v), true);
	}
}
