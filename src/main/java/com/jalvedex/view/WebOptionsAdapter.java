/*
 * List adapter for a WebOptionsDialog, with one row per entry in its options JSON array. Rows are
 * inflated from the list_item_3_part_inverse layout, and their three views are cached in an
 * ItemHolder kept on the view's tag. Each row shows the item's text, the icon at the same index in
 * the dialog's icons list when there is one, and a check mark when the item's selected field is 1.
 */
package com.jalvedex.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.StringUtils;

import org.json.JSONObject;

class WebOptionsAdapter extends BaseAdapter {
	final WebOptionsDialog owner;
	LayoutInflater inflater;

	WebOptionsAdapter(WebOptionsDialog dialog, LayoutInflater inflater) {
		this.owner = dialog;
		this.inflater = inflater;
	}

	public int getCount() {
		// With no options array, the list is empty.
		return owner.options == null ? 0 : owner.options.length();
	}

	public Object getItem(int arg0) {
		return arg0;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ItemHolder holder;
		if (view == null) {
			view = inflater.inflate(ResourceHelper.getLayoutId("list_item_3_part_inverse"), null);
			holder = new ItemHolder();
			holder.icon = (ImageView) view.findViewById(ResourceHelper.getViewId("list_item_3_header"));
			holder.title = (TextView) view.findViewById(ResourceHelper.getViewId("list_item_3_content"));
			holder.accessory = (ImageView) view.findViewById(ResourceHelper.getViewId("list_item_3_accessory"));
			view.setTag(holder);
		} else {
			// The tag is cast to ItemHolder, so a recycled row must be one created by this method.
			holder = (ItemHolder) view.getTag();
		}

		// caption and icon
		JSONObject item = Codec.getJSONObjectAt(owner.options, position);
		holder.title.setText(Codec.getString(item, "text"));
		Drawable drawable = owner.icons.get(position);
		if (drawable != null) {
			holder.icon.setImageDrawable(drawable);
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// INVISIBLE keeps the icon's space, so the row text lines up whether or not an icon is
			// loaded.
			holder.icon.setVisibility(View.INVISIBLE);
		}

		// selection
		if (StringUtils.toInt(Codec.getString(item, "selected"), -1) == 1) {
			holder.accessory.setVisibility(View.VISIBLE);
			holder.accessory.setImageDrawable(inflater.getContext().getResources().getDrawable(ResourceHelper.getDrawableId("ic_check_mark_light")));
			holder.accessory.setBackgroundColor(Color.TRANSPARENT);
		} else {
			holder.accessory.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
