/*
 * Draws each store candidate as a row built in code: the app's icon at 40 dp square beside the
 * activity's label in bold black 16 dp text on white. Because getView is overridden, the layout
 * resource passed to the superclass is not inflated for rows.
 */
package com.jalvedex.checkin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvedex.utils.DensityUtils;

import java.util.List;

class AppStoreListAdapter extends ArrayAdapter {
    final AppStoreChooserDialog dialog;
    final PackageManager packageManager;

    AppStoreListAdapter(AppStoreChooserDialog dialog, Context context, int resource,
            List objects, PackageManager packageManager) {
        super(context, resource, objects);

        this.dialog = dialog;
        this.packageManager = packageManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items are the ResolveInfo objects the chooser dialog passes in, so this cast holds only
        // for that list.
        ResolveInfo info = (ResolveInfo) getItem(position);
        // Each call creates a new row; convertView is not reused.
        LinearLayout lay = new LinearLayout(getContext());
        lay.setPadding(DensityUtils.dpToPx(20), DensityUtils.dpToPx(5), 0, DensityUtils.dpToPx(5));
        lay.setBackgroundColor(Color.WHITE);
        lay.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        ImageView icon = new ImageView(getContext());
        icon.setLayoutParams(new FrameLayout.LayoutParams(DensityUtils.dpToPx(40), DensityUtils.dpToPx(40)));
        // The icon comes from the application but the label comes from the activity, so the two
        // can differ when the activity has its own label.
        icon.setImageDrawable(info.activityInfo.applicationInfo.loadIcon(packageManager));
        lay.addView(icon);
        TextView label = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DensityUtils.dpToPx(15);
        label.setLayoutParams(layoutParams);
        label.setText(info.activityInfo.loadLabel(packageManager));
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        lay.addView(label);

        return lay;
    }
}
