/*
 * Adapter that lists a web menu's JSON items as plain text rows, reading items, itemHeight and
 * textSize from the owning WebMenuView on every call.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvedex.utils.Codec;

class WebMenuAdapter extends BaseAdapter {
    private Context context;
    final WebMenuView menuView;

    WebMenuAdapter(WebMenuView webMenuView, Context ctx) {
        this.menuView = webMenuView;
        this.context = ctx;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        // A null items array gives an empty list.
        return this.menuView.items != null ? this.menuView.items.length() : 0;
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // Returns the JSON object at the position, not the index.
        return Codec.getJSONObjectAt(this.menuView.items, position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            // New rows are bare TextViews built in code. Recycled views are cast back to TextView,
            // so only rows this adapter made may come back to it.
            text = new TextView(parent.getContext());
            // Full width, with the menu's fixed item height.
            text.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.menuView.itemHeight));
            text.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            text = (TextView) convertView;
        }
        // Text, colour and size are set again on every bind so a recycled row keeps no old values.
        text.setText(Codec.getString(Codec.getJSONObjectAt(this.menuView.items, position), "text"));
        text.setTextColor(Color.BLACK);
        text.setTextSize(this.menuView.textSize);
        return text;
    }
}
