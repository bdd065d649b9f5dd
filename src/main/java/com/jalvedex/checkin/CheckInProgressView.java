/*
 * Shows a progress image in its own system-alert window at the top-right of the screen, above
 * other apps and without taking focus or touches. show attaches the view to the WindowManager
 * after detaching any earlier attachment, and hide detaches it. On attach and detach, the view
 * posts ProgressShowTask or ProgressHideTask to its own queue.
 */
package com.jalvedex.checkin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvedex.base.ResourceHelper;

public class CheckInProgressView extends FrameLayout {
    WindowManager windowManager;
    Context context;
    ImageView imageView;
    Animation animation;

    CheckInProgressView(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    void initViews() {
        imageView = new ImageView(context);
        imageView.setImageResource(ResourceHelper.getDrawableId("checkin_progress"));
        addView(imageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The animation is looked up by resource name at runtime; if no such anim resource exists,
        // getIdentifier returns 0 and loadAnimation throws.
        animation = AnimationUtils.loadAnimation(context, getResources().getIdentifier("ppy_checkin_progress_anim", "anim", getContext().getPackageName()));
    }

    public void show() {
        if (context != null) {
            if (windowManager == null) {
                windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            }

            // Removing the view before adding it lets show be called repeatedly, because
            // WindowManager rejects adding a view that is already attached.
            if (getParent() != null) {
                windowManager.removeView(this);
            }

            WindowManager.LayoutParams lp = createWindowParams();
            // TYPE_SYSTEM_ALERT windows need the SYSTEM_ALERT_WINDOW permission; without it,
            // addView throws.
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            windowManager.addView(this, lp);
        }
    }

    WindowManager.LayoutParams createWindowParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Margins are fractions of the screen size; on a 720 px wide screen, 0.06 keeps the view
        // about 43 px from the right edge.
        lp.horizontalMargin = 0.06f;
        lp.verticalMargin = 0.05f;
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                   WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                   WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                   WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        return lp;
    }

    public void hide() {
        // The WindowManager is fetched here as well, so hide works even if show was never called;
        // it does nothing when the view is not attached.
        if (windowManager == null) {
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }

        if (getParent() != null) {
            windowManager.removeView(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new ProgressShowTask(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        post(new ProgressHideTask(this));
    }
}
