/*
 * Plain holder for one tab's name, activity class, icon and start url, which tab switching reads.
 */
package com.jalvedex.base;

import android.graphics.drawable.Drawable;

final class TabInfo {
  public String name;
  public Class activityClass;
  public Drawable icon;
  public String url;
  
  TabInfo(String name, Class activityClass, Drawable icon, String url) {
    this.name = name;
    this.activityClass = activityClass;
    this.icon = icon;
    this.url = url;
  }
}
