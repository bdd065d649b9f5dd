/*
 * Banner view showing a rotating text line with fade animations, a user avatar, up to four friend
 * icons and a news-count badge. On construction it picks sizes and a layout by screen size,
 * inflates that layout, registers a settings listener and, when a user is logged in, loads the
 * avatar and requests banner news. parseBanners turns the JSON reply into bannerItems and a badge
 * string, then refresh cancels any pending NextBannerTask and lets showBanner schedule
 * BannerShowTask in the background. setLayoutMode rearranges avatar, icons and text in one of
 * three modes.
 */
package com.jalvedex.social;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.AppConstants;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.social.internal.SettingsHolder;
import com.jalvedex.social.internal.SocialSession;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.DeviceInfo;
import com.jalvedex.utils.Logger;
import com.jalvedex.view.LazyImageView;
import com.jalvedex.web.WebImageRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPYFeedView extends FrameLayout implements ViewSwitcher.ViewFactory {

  /**
   * The size fields below are set by initSizes before the layout is inflated.
   */
  int avatarPadding;
  int iconMargin;
  int iconSpacing;
  int iconOffset;
  int iconSize;
  int avatarSize;
  int textSize;
  int titleTextSize;

  private Context context = null;

  /**
   * The only value isActive reads; refresh overwrites it on each call.
   */
  private boolean enabled = true;

  PorterDuff.Mode blendMode = PorterDuff.Mode.MULTIPLY;

  private LazyImageView avatarView = null;

  private LazyImageView[] friendIcons = null;

  private WebImageRequest bannerRequest;
  private BannerLoadListener bannerListener;
  private ContentListener contentListener;

  TextView countLabel;

  private RelativeLayout bannerLayout = null;

  TextSwitcher bannerSwitcher;

  private int textColor = Color.WHITE;
  /**
   * Null means never loaded, so loadContent requests it; an empty array means loaded with nothing
   * to show.
   */
  JSONObject bannerItems[] = null;

  /**
   * Static, so every instance shares one index; parseBanners resets it to -1.
   */
  protected static int bannerIndex = -1;

  NextBannerTask loader = null;

  /**
   * Resolved once when the class loads, not per view.
   */
  static String welcomeText = PapayaApp.getStringByName("papaya_welcome");

  RelativeLayout.LayoutParams textLayoutParams = null;
  private RelativeLayout.LayoutParams[] iconLayoutParams = null;
  private RelativeLayout.LayoutParams avatarLayoutParams = null;

  /**
   * initSizes overwrites this before the inflate in initView.
   */
  String layoutName = "banner";

  public PPYFeedView(Context context) {
    super(context);
    initView(context, null, 0);
  }

  public PPYFeedView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs, 0);
  }

  public PPYFeedView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs);
    initView(context, attrs, defStyle);
  }

  private void initView(Context context, AttributeSet attrs, int defStyle) {
    // Must run before the inflate, since it picks layoutName and the avatarSize used for
    // avatarLayoutParams below.
    initSizes();
    inflate(getContext(), ResourceHelper.getLayoutId(layoutName), this);
    this.context = context;

    avatarView = (LazyImageView) findViewById(ResourceHelper.getViewId("avaicon"));
    bannerLayout = (RelativeLayout) findViewById(ResourceHelper.getViewId("lowlinear"));

    // Four slots, one for each friend view found below.
    iconLayoutParams = new RelativeLayout.LayoutParams[4];
    avatarLayoutParams = new RelativeLayout.LayoutParams(avatarSize, avatarSize);

    friendIcons = new LazyImageView[4];
    friendIcons[0] = (LazyImageView) findViewById(ResourceHelper.getViewId("friends1"));
    friendIcons[1] = (LazyImageView) findViewById(ResourceHelper.getViewId("friends2"));
    friendIcons[2] = (LazyImageView) findViewById(ResourceHelper.getViewId("friends3"));
    friendIcons[3] = (LazyImageView) findViewById(ResourceHelper.getViewId("friends4"));

    countLabel = (TextView) findViewById(ResourceHelper.getViewId("bannumber"));
    countLabel.setTextSize(titleTextSize);
    countLabel.setText("");
    countLabel.setTextColor(Color.WHITE);
    countLabel.setTypeface(Typeface.DEFAULT_BOLD);
    // Hidden until BadgeUpdateTask supplies a count.
    countLabel.setVisibility(GONE);

    bannerSwitcher = (TextSwitcher) findViewById(ResourceHelper.getViewId("bantext"));
    // The factory must be set before setText, because the switcher builds its text views through
    // makeView.
    bannerSwitcher.setFactory(this);
    bannerSwitcher.setText(welcomeText);
    bannerSwitcher.setOnClickListener(new BannerClickListener(this));

    Animation inAnim = AnimationUtils.loadAnimation(getContext(), ResourceHelper.getAnimId("fade_in"));
    Animation outAnim = AnimationUtils.loadAnimation(getContext(), ResourceHelper.getAnimId("fade_out"));
    bannerSwitcher.setInAnimation(inAnim);
    bannerSwitcher.setOutAnimation(outAnim);

    bannerListener = new BannerLoadListener(this);
    contentListener = new ContentListener(this);
    SettingsHolder.getInstance().addListener(contentListener, true);
    // Not forced, so only a missing avatar or never-loaded banners are requested.
    loadContent(false);
  }

  private void initSizes() {
    // Pixel fields go through dpToPx; textSize and titleTextSize are passed to
    // TextView.setTextSize, which reads them as sp.
    if (DeviceInfo.isLargeScreen(getContext())) {
      avatarPadding = DensityUtils.dpToPx(36);
      iconMargin = DensityUtils.dpToPx(8);
      iconSpacing = DensityUtils.dpToPx(40);
      iconOffset = DensityUtils.dpToPx(25);
      iconSize = DensityUtils.dpToPx(60);
      textSize = 20;
      avatarSize = DensityUtils.dpToPx(40);
      layoutName = "banner_h";
      titleTextSize = 15;
    } else {
      avatarPadding = DensityUtils.dpToPx(18);
      iconMargin = DensityUtils.dpToPx(4);
      iconSpacing = DensityUtils.dpToPx(8);
      iconOffset = DensityUtils.dpToPx(15);
      iconSize = DensityUtils.dpToPx(60);
      textSize = 11;
      avatarSize = DensityUtils.dpToPx(24);
      layoutName = "banner";
      titleTextSize = 9;
    }
  }

  public void setLayoutMode(int mode, String text) {
    // All children are removed first so each mode re-adds its views with its own parameters; a
    // mode other than 0, 1 or 2 leaves the layout empty and only sets the text.
    bannerLayout.removeAllViews();
    switch (mode) {
    case 0:
      for (int i = 0; i < friendIcons.length; i++) {
        friendIcons[i].setVisibility(INVISIBLE);
      }

      // Id 1 is the anchor that the text's RIGHT_OF rule points to in every mode.
      avatarView.setId(1);
      avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      avatarLayoutParams.leftMargin = avatarPadding;
      avatarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      bannerLayout.addView(avatarView, avatarLayoutParams);

      textLayoutParams = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
      textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      textLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
      bannerLayout.addView(bannerSwitcher, textLayoutParams);
      // Set after addView on the same params object, so it takes effect at the next layout pass.
      textLayoutParams.leftMargin = iconMargin;

      avatarView.setVisibility(VISIBLE);
      break;
    case 1:
      for (int j = 0; j < friendIcons.length; j++) {
        friendIcons[j].setVisibility(INVISIBLE);
      }

      avatarView.setId(1);
      avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      avatarLayoutParams.leftMargin = avatarPadding;
      avatarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      bannerLayout.addView(avatarView, avatarLayoutParams);
      // INVISIBLE rather than GONE, so the avatar still takes space and stays a valid RIGHT_OF
      // anchor.
      avatarView.setVisibility(INVISIBLE);

      // Id 5 matches the text's LEFT_OF 5 rule, keeping the text left of this single icon.
      friendIcons[2].setId(5);
      friendIcons[2].setVisibility(VISIBLE);
      friendIcons[2].setBackgroundColor(Color.TRANSPARENT);
      iconLayoutParams[2] = new RelativeLayout.LayoutParams(iconSize, iconSize);
      iconLayoutParams[2].addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      iconLayoutParams[2].rightMargin = iconSpacing;
      bannerLayout.addView(friendIcons[2], iconLayoutParams[2]);

      textLayoutParams = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
      textLayoutParams.addRule(RelativeLayout.LEFT_OF, 5);
      textLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
      // Negative margin pulls the text left: about 4 - 15 - 3 = -14 dp on small screens and 8 - 25
      // - 3 = -20 dp on large ones.
      textLayoutParams.leftMargin = iconMargin - iconOffset - DensityUtils.dpToPx(3);
      bannerLayout.addView(bannerSwitcher, textLayoutParams);
      break;
    case 2:
      avatarView.setId(1);
      avatarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      avatarLayoutParams.leftMargin = avatarPadding;
      avatarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      bannerLayout.addView(avatarView, avatarLayoutParams);
      avatarView.setVisibility(INVISIBLE);

      for (int k = 0; k < friendIcons.length; k++) {
        friendIcons[k].setVisibility(VISIBLE);
        // Ids run 3 to 6, so icon k is placed left of icon k + 1 and the text left of id 3, the
        // leftmost icon.
        friendIcons[k].setId(3 + k);
        friendIcons[k].setBackgroundColor(Color.WHITE);
        // Icons in this mode use avatarSize, not iconSize.
        iconLayoutParams[k] = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
        iconLayoutParams[k].addRule(RelativeLayout.CENTER_VERTICAL);
        iconLayoutParams[k].rightMargin = iconMargin;
      }

      // Chain the icons from the right edge leftwards
      iconLayoutParams[3].addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      iconLayoutParams[2].addRule(RelativeLayout.LEFT_OF, 6);
      iconLayoutParams[1].addRule(RelativeLayout.LEFT_OF, 5);
      iconLayoutParams[0].addRule(RelativeLayout.LEFT_OF, 4);

      for (int i = 0; i < friendIcons.length; i++) {
        bannerLayout.addView(friendIcons[i], iconLayoutParams[i]);
      }

      textLayoutParams = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
      textLayoutParams.addRule(RelativeLayout.LEFT_OF, 3);
      textLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
      // About 4 - 15 = -11 dp on small screens and 8 - 25 = -17 dp on large ones.
      textLayoutParams.leftMargin = iconMargin - iconOffset;
      bannerLayout.addView(bannerSwitcher, textLayoutParams);
      break;

    }
    bannerSwitcher.setText(text);
    invalidate();
  }

  protected void parseBanners(String js) {
    // Reset so the next banner shown starts again from the list's beginning.
    bannerIndex = -1;
    int number;
    JSONArray jsonArray = null;
    try {
      jsonArray = new JSONArray(js);
    } catch (Exception e) {
      Logger.error(e, "JSONArray error");
    }
    // An unparsable reply or one holding only the count element gives an empty array, posts
    // EmptyBannerTask and skips refresh.
    if (jsonArray == null || jsonArray.length() <= 1) {
      bannerItems = new JSONObject[0];
      DensityUtils.runOnUiThread(new EmptyBannerTask(this));
      return;
    }

    bannerItems = null;
    // E.g. a three-element reply gives two banner items, taken from indices 1 and 2.
    bannerItems = new JSONObject[jsonArray.length() - 1];

    number = 0;
    // The first element carries the news count, the rest are the banner items
    for (int i = 0; i < jsonArray.length() - 1; i++) {
      bannerItems[i] = Codec.getJSONObjectAt(jsonArray, i + 1);
    }
    try {
      Integer newsCount = (Integer) (((JSONObject) jsonArray.get(0)).get("newslen"));
      Logger.debug("number of  bannernews %d", newsCount);
      number = newsCount;
    } catch (JSONException e) {
      // A missing newslen throws here, leaving number at 0 and the badge showing "0".
      Logger.error(e, "error in jsonarray ");
    }
    // Capped for the badge: 9 shows "9", 10 or more shows "9+".
    final String num = (number > 9) ? "9+" : Integer.toString(number);

    DensityUtils.runOnUiThread(new BadgeUpdateTask(this, num));

    // Re-enables the view so the new items are shown.
    refresh(true);
  }

  public void refresh(boolean enabled) {
    // isActive reads this flag, so refresh(false) only cancels the pending task.
    setEnabledFlag(enabled);
    if (!isActive() || bannerSwitcher == null) {
      if (loader != null) {
        loader.cancel();
        loader = null;
      }
      return;
    } else {
      if (loader != null) {
        loader.cancel();
        loader = null;
      }
      showBanner();
    }
  }

  public LazyImageView[] getIconViews() {
    return friendIcons;
  }

  public LazyImageView getAvatarView() {
    return avatarView;
  }

  protected void loadContent(boolean force) {
    String fullUrl;
    String url;
    String identifier;
    // Both fetches need a logged-in user; force reloads even what is already present.
    if ((force || avatarView.getDrawable() == null) && SocialSession.getInstance().isLoggedIn()) {
      url = AvatarUrls.forUserId(SocialSession.getInstance().getUserId());
      avatarView.setImageUrl(url);
    }
    if ((force || bannerItems == null) && SocialSession.getInstance().isLoggedIn()) {
      identifier = AppConstants.packageName;
      String path = "bannernews_v2";
      // E.g. socialUrl followed by bannernews_v2?uid=<user id>&identifier=<package name>.
      fullUrl = AppConstants.socialUrl + path + "?uid=" + SocialSession.getInstance().getUserId() + "&identifier=" + identifier;
      // Created again on a forced load, after a login, so it carries that user's id; other calls
      // reuse it and only reattach the listener.
      if (bannerRequest == null || force) {
        bannerRequest = new WebImageRequest(Codec.toUrl(fullUrl), false);
      }
      bannerRequest.setCallback(bannerListener);
      bannerRequest.start(true);
    }
  }

  public void trackViews() {
    final int times = SettingsHolder.getInstance().openCount;
    Logger.debug("times = " + times);

    // Opens the overlay at counts 5, 10, 20, 30 and so on; 0 and 15 do not qualify.
    if (times == 5 || (times % 10 == 0 && times > 0)) {
      DensityUtils.openOverlay(context, 1, true);
    }
  }

  public void setEnabledFlag(boolean flag) {
    this.enabled = flag;
  }

  protected void showBanner() {
    // With nothing to show no background task is scheduled.
    if (bannerItems == null || bannerItems.length == 0) {
      return;
    } else {
      DensityUtils.postToBackground(new BannerShowTask(this));
    }
  }

  protected WebImageRequest getBannerRequest() {
    return bannerRequest;
  }

  protected boolean isActive() {
    return (enabled);
  }

  @Override
  public View makeView() {
    TextView t = new TextView(getContext());
    t.setTextColor(textColor);
    t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    t.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    t.setEllipsize(TextUtils.TruncateAt.END);
    t.setTextSize(textSize);
    return t;
  }
}
