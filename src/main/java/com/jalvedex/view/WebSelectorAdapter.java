/*
 * Draws each option as a three-part row: an optional icon, the text, and a check mark when the
 * option's selected field is 1. Views are recycled through an ItemHolder kept in the row's tag.
 * Each bind resets visibility, so recycled rows show no stale icon or mark.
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

/**
 * List adapter for WebOptionsDialog; row count and contents come from the dialog's options array
 * and icons list, which are read on every call.
 */
class WebSelectorAdapter extends BaseAdapter {
    LayoutInflater inflater;
    final WebOptionsDialog dialog;

    WebSelectorAdapter(WebOptionsDialog dialog, LayoutInflater inflater) {
        this.dialog = dialog;
        this.inflater = inflater;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.dialog.options == null ? 0 : this.dialog.options.length();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // Returns the index; the JSON option is read from dialog.options in getView.
        return Integer.valueOf(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder vh;
        if (convertView == null) {
            // The header, content and accessory views are looked up once for each inflated row.
            convertView = this.inflater.inflate(ResourceHelper.getLayoutId("list_item_3_part_inverse"), null);
            vh = new ItemHolder();
            vh.icon = (ImageView) convertView.findViewById(ResourceHelper.getViewId("list_item_3_header"));
            vh.title = (TextView) convertView.findViewById(ResourceHelper.getViewId("list_item_3_content"));
            vh.accessory = (ImageView) convertView.findViewById(ResourceHelper.getViewId("list_item_3_accessory"));
            convertView.setTag(vh);
        } else {
            vh = (ItemHolder) convertView.getTag();
        }
        JSONObject item = Codec.getJSONObjectAt(this.dialog.options, position);
        vh.title.setText(Codec.getString(item, "text"));
        // Relies on icons lining up with options by index, one slot per option.
        Drawable icon = this.dialog.icons.get(position);
        if (icon != null) {
            vh.icon.setImageDrawable(icon);
            vh.icon.setVisibility(View.VISIBLE);
            vh.icon.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            vh.icon.setVisibility(View.INVISIBLE);
        }
        // selected is read as a string. Only a value that toInt turns into 1 shows the check;
        // anything else hides it.
        if (StringUtils.toInt(Codec.getString(item, "selected"), -1) == 1) {
            vh.accessory.setVisibility(View.VISIBLE);
            // The check mark drawable is loaded again on every bind.
            vh.accessory.setImageDrawable(this.inflater.getContext().getResources().getDrawable(ResourceHelper.getDrawableId("ic_check_mark_light")));
            vh.accessory.setBackgroundColor(Color.TRANSPARENT);
        } else {
            vh.accessory.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
