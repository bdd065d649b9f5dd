package com.jalvedex.base;

import android.content.Context;

import com.jalvedex.utils.Logger;

/**
 * Finds resource ids by name at run time; the getters return 0 on any failure instead of throwing.
 */
public class ResourceHelper {

  static String packageName;
  private static final ResourceCache layoutCache = new ResourceCache("layout");
  private static final ResourceCache drawableCache = new ResourceCache("drawable");
  private static final ResourceCache idCache = new ResourceCache("id");
  private static final ResourceCache stringCache = new ResourceCache("string");
  private static final ResourceCache styleCache = new ResourceCache("style");
  private static final ResourceCache animCache = new ResourceCache("anim");

  /**
   * Initialize the resource helper with the specified context.
   */
  public static void init(Context context) {
    // Must run before any lookup; identifiers are resolved against this package.
    packageName = context.getPackageName();
  }

  /**
   * Obtain the resource identifier for the specified layout name.
   *
   * @param name name of the layout resource
   * @return identifier for the layout resource
   */
  public static int getLayoutId(String name) {
    try {
      // getId prepends "ppy_", so "foo" looks up "ppy_foo".
      return layoutCache.getId(name);
    } catch (Exception e) {
      Logger.error(e, "Failed to get layout id: " + name);
      return 0;
    }
  }

  /**
   * Obtain the drawable identifier for the specified drawable name.
   */
  public static int getDrawableId(String name) {
    try {
      return drawableCache.getId(name);
    } catch (Exception e) {
      Logger.error(e, "Failed to get drawable id: " + name);
      return 0;
    }
  }

  /**
   * Obtain the id of the particular view/component identified by the
   * specified name. Unlike the other lookups, no "ppy_" prefix is added
   * to the name.
   *
   * @param name name of the id element for the desired component
   * @return id of the component
   */
  public static int getViewId(String name) {
    try {
      return idCache.lookupId(name, false);
    } catch (Exception e) {
      Logger.error(e, "Failed to get id: " + name);
      return 0;
    }
  }

  /**
   * Obtain the id of the particular string identified by the specified name.
   *
   * @param name name of the string resource
   * @return id of the string
   */
  public static int getStringId(String name) {
    try {
      return stringCache.getId(name);
    } catch (Exception e) {
      Logger.error(e, "Failed to get string id: " + name);
      return 0;
    }
  }

  /**
   * Obtain the id of the particular style identified by the specified name.
   *
   * @param name name of the style resource
   * @return id of the style
   */
  public static int getStyleId(String name) {
    try {
      return styleCache.getId(name);
    } catch (Exception e) {
      Logger.error(e, "Failed to get style id: " + name);
      return 0;
    }
  }

  /**
   * Same rule as the other getters: prefixed name, and 0 on failure.
   */
  public static int getAnimId(String name) {
    try {
      return animCache.getId(name);
    } catch (Exception e) {
      Logger.error(e, "Failed to get anim id: " + name);
      return 0;
    }
  }

}
