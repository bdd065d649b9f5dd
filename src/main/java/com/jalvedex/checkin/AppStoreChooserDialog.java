/*
 * Builds a chooser that lists every app able to handle a store search for the given term, and
 * opens the one picked. The constructor resolves the search intent, then hands the same candidate
 * list to the row adapter and to the pick listener, so list positions line up in both. It then
 * sets the title and shows the padded append_text view. createLayoutParams and onAttachedToWindow
 * size the window to its content and dim what lies behind it, and they re-apply those params only
 * below SDK level 14.
 */
package com.jalvedex.checkin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AppStoreChooserDialog extends CheckinDialog2 {
    public AppStoreChooserDialog(Context context, String searchTerm) {
        super(context);
        try {
            // The search term is encoded, so characters such as "&" or "#" stay part of the query.
            Uri searchUri = Uri.parse("market://search?q=" + Uri.encode(searchTerm));
            Intent intent = new Intent(Intent.ACTION_VIEW, searchUri);
            // The pick listener later starts this intent from the application context, which is
            // not an Activity, so FLAG_ACTIVITY_NEW_TASK is required.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager packageManager = PapayaApp.getApplication().getPackageManager();
            // Flags of 0 return every matching activity, not only those with the default category.
            // If no store is installed, the list is empty, the loops below do nothing and the
            // dialog has no rows.
            List<ResolveInfo> candidates = packageManager.queryIntentActivities(intent,
                    0);
            ArrayList marketNames = new ArrayList();
            String[] packageNames = new String[candidates.size()];
            for (int i = 0; i < candidates.size(); ++i) {
                ResolveInfo info = candidates.get(i);
                marketNames.add(info.activityInfo.loadLabel(packageManager));
                // packageNames[i] always matches candidates.get(i), so the whole array can be
                // logged next to the chosen entry.
                packageNames[i] = info.activityInfo.applicationInfo.packageName;
            }
            CharSequence[] names = new CharSequence[marketNames.size()];
            AppStoreListAdapter adapter = new AppStoreListAdapter(this, PapayaApp.getApplication(), android.R.layout.simple_list_item_single_choice,
                    candidates, packageManager);
            for (int i = 0; i < marketNames.size(); ++i) {
                names[i] = (CharSequence) marketNames.get(i);
            }
            setListAdapter(adapter, new AppStorePickListener(this, candidates, intent, packageNames, searchTerm), null);
            setTitle(PapayaApp.getStringByName("checkin_select_appstore_title"));
            ((TextView) findViewById(ResourceHelper.getViewId("dialog_title"))).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            ((TextView) findViewById(ResourceHelper.getViewId("append_text"))).setText(PapayaApp.getStringByName("checkin_thirdparty_download"));
            findViewById(ResourceHelper.getViewId("append_text")).setVisibility(View.VISIBLE);
            findViewById(ResourceHelper.getViewId("append_text"))
                    .setPadding(DensityUtils.dpToPx(20), DensityUtils.dpToPx(5), DensityUtils.dpToPx(10), DensityUtils.dpToPx(5));
        } catch (Exception e) {
            // Any failure during construction, such as a view lookup returning null, stops the
            // remaining setup and only shows the exception message as a long toast.
            DensityUtils.showToast(e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // windowGravity and windowAlpha are inherited fields. FLAG_DIM_BEHIND with dimAmount 0.4
        // darkens the content behind on a scale where 0 is no dimming and 1 is fully black.
        params.gravity = windowGravity;
        params.windowAnimations = android.R.style.Animation_Dialog;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.4f;
        params.alpha = windowAlpha;
        return params;
    }

    @Override
    protected int getTargetVisibility() {
        return View.VISIBLE;
    }

    @Override
    protected void onAttachedToWindow() {
        setVisibility(getTargetVisibility());
        // Build.VERSION.SDK is the API level as a string and is parsed here; for example "10"
        // gives 10, so the layout is refreshed, while "14" or higher skips it.
        if (Integer.valueOf(Build.VERSION.SDK) < 14) {
            windowManager.updateViewLayout(this, createLayoutParams());
        }
    }
}
