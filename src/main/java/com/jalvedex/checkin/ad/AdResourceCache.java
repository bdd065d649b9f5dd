package com.jalvedex.checkin.ad;

import android.content.Context;

import com.jalvedex.base.PapayaConfig;
import com.jalvedex.base.ResourceCache;
import com.jalvedex.utils.FileUtils;

public class AdResourceCache extends ResourceCache {

  protected AdResourceCache(String storePath, Context context) {
    super(storePath, context);
    new Thread(new AdInitTask(this)).start();
  }

  @Override
  protected void onInit() {
  }

  private String stripPrefix(String resId) {
    if (resId.startsWith(PapayaConfig.baseUrl)) {
      return resId.substring(PapayaConfig.baseUrl.length());
    }
    return resId;
  }

  @Override
  protected boolean shouldCache() {
    return true;
  }

  @Override
  protected String toCacheName(String resId) {
    return FileUtils.toFileName(stripPrefix(resId));
  }

}
