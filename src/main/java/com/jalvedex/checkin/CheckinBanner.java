/*
 * Shows a check-in banner as a floating overlay: the view is added to the WindowManager as a
 * system-alert window and holds a banner image with a close button drawn above it. showBanner
 * removes any earlier attachment, adds the view again with the params from createLayoutParams,
 * resets shownAt and schedules a DelayedHideRunnable. Attaching logs a display and posts
 * AttachedRunnable. Detaching puts the click-related state back to normal so the next show starts
 * clean. Touch, close and server-report handling go to helper classes that are given this
 * instance, and removal always goes through removeFromWindow.
 */
package com.jalvedex.checkin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.checkin.data.CheckinEventStore;

public class CheckinBanner extends FrameLayout {

    @Override
    protected void onAttachedToWindow() {
        // The display is counted on every attach, so each showBanner that adds the view records
        // one event in analytics and one in the event store.
        AnalyticsTracker.trackEvent("client_checkin2_banner", "display", CheckInUtil.getCurrentPackage(), 1);
        CheckinEventStore.getInstance().logBannerShow(CheckInUtil.getCurrentPackage());
        super.onAttachedToWindow();
        // AttachedRunnable goes through the view's message queue instead of running inside the
        // attach callback.
        post(new AttachedRunnable(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This undoes what a click may have changed (flag, tint, pressed drawable, running
        // animation, hidden or disabled close button), so a re-added banner looks untouched.
        clicked = false;
        bannerImage.clearColorFilter();

        bannerImage.setImageDrawable(normalDrawable);
        bannerImage.clearAnimation();
        closeButton.setVisibility(INVISIBLE);
        closeButton.setClickable(true);
    }

    Animation showAnimation;

    Animation hideAnimation;

    ImageView bannerImage;

    private Drawable normalDrawable;

    Drawable clickDrawable;

    /**
     * Set at construction and set again on every showBanner, so it tracks the most recent show.
     */
    long shownAt = System.currentTimeMillis();

    boolean clicked = false;

    boolean visible = false;

    ImageView closeButton;

    BannerListener listener;

    Context context;

    WindowManager windowManager;

    public CheckinBanner(Context context) {
        super(context);
        // The same listener is passed to CheckInUtil.sendCheckIn by reportBannerEvent.
        this.listener = new BannerEventHandler(this, context);
        this.context = context;
        initViews(context);
        initAnimations();
        // This is created after initViews and is only used by hideBanner and hideProgress.
        progressView = new CheckInProgressView(context);
    }

    final void showPopup(String loginName, String targetUrl) {

        // The dialog is built with mode 0 and the login name, and gets the target URL before it is
        // shown.
        CheckinDialog dialog = new CheckinDialog(getContext(), 0, loginName);

        dialog.setTargetUrl(targetUrl);
        dialog.show();
    }

    final void reportBannerEvent(String appId, String action, String data) {
        CheckInUtil.sendCheckIn(appId, action, data, context, listener);
    }

    /**
     * With true the removal is posted to run later; with false it happens at once, and only when the view
     * is attached, because removeView on a detached view throws.
     */
    private void removeFromWindow(boolean later) {
        if (later) {
            post(new RemoveBannerTask(this));
        } else {
            // Fetched lazily and kept in the field that showBanner also fills.
            if (windowManager == null)
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (getParent() != null)
                windowManager.removeView(this);
        }
    }

    private int getFadeOutAnim() {
        return android.R.anim.fade_out;
    }

    final void hideBanner() {
        // Removal happens immediately rather than being posted, so the progress view appears in
        // place of the banner.
        removeFromWindow(false);
        progressView.show();
    }

    final void hideProgress() {
        progressView.hide();
    }

    void initAnimations() {

        // The resource is looked up by name at run time in the app's own package; a missing name
        // gives id 0, and loadAnimation then throws Resources.NotFoundException.
        showAnimation = AnimationUtils.loadAnimation(getContext(),
                getResources().getIdentifier("ppy_checkinbanner_anim1", "anim", getContext().getPackageName()));
        // Fill-after keeps the banner in the show animation's end state instead of snapping back.
        showAnimation.setFillAfter(true);
        showAnimation.setAnimationListener(new AnimationEndListener(this));

        hideAnimation = AnimationUtils.loadAnimation(getContext(),
                getResources().getIdentifier("ppy_checkinbanner_anim2", "anim", getContext().getPackageName()));
        hideAnimation.setAnimationListener(new AnimationHideListener(this));
    }

    private CheckInProgressView progressView;

    public void showBanner(long delay) {
        // The view is made visible first so it does not appear in a hidden state left from before.
        setVisibility(VISIBLE);
        // If the view is already attached it is removed first, because WindowManager.addView
        // throws for a view that is already added.
        if (getParent() != null) {
            removeFromWindow(false);
        }

        // With a null context nothing is added and no hide is scheduled.
        if (context != null) {

            if (windowManager == null)
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            WindowManager.LayoutParams params = createLayoutParams();
            // The timestamp is reset just before adding, so it measures from this show.
            shownAt = System.currentTimeMillis();
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            windowManager.addView(this, params);
            // The runnable gets the same delay it is posted with; showBanner(5000) adds the view
            // and schedules the hide 5000 ms later.
            postDelayed(new DelayedHideRunnable(this, delay), delay);
        }
    }

    void initViews(Context context) {

        // ResourceHelper must be initialised before the getDrawableId lookups below.
        ResourceHelper.init(context);
        bannerImage = new ImageView(getContext());
        normalDrawable = getContext().getResources().getDrawable(ResourceHelper.getDrawableId("checkin_banner"));
        clickDrawable = getContext().getResources().getDrawable(ResourceHelper.getDrawableId("checkin_banner_click"));
        bannerImage.setImageDrawable(normalDrawable);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(-2, -2);

        // The banner image is added before the close button, so the button draws on top of it.
        addView(bannerImage, fParams);
        bannerImage.setOnTouchListener(new BannerTouchListener(this));

        closeButton = new ImageView(getContext());
        closeButton.setImageResource(ResourceHelper.getDrawableId("checkin_banner_close"));
        fParams = new FrameLayout.LayoutParams(-2, -2);
        fParams.gravity = 53;
        addView(closeButton, fParams);
        closeButton.setOnClickListener(new BannerCloseListener(this));
        // The close button starts hidden; onDetachedFromWindow puts it back in this state.
        closeButton.setVisibility(INVISIBLE);
    }

    public void dismissBanner() {
        // Unlike hideBanner, this posts the removal through RemoveBannerTask and does not show the
        // progress view.
        removeFromWindow(true);
    }

    /**
     * The size wraps the content, and the margins are fractions of the screen (2% horizontally, 5%
     * vertically). The exit animation is the platform fade-out, and the window type is left for
     * showBanner to set.
     */
    WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = -2;
        layoutParams.width = -2;
        layoutParams.horizontalMargin = 0.02F;
        layoutParams.verticalMargin = 0.05F;
        layoutParams.gravity = 53;
        layoutParams.format = -3;
        layoutParams.windowAnimations = getFadeOutAnim();
        layoutParams.flags = 65832;
        return layoutParams;
    }
}
