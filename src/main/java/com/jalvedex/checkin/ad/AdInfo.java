package com.jalvedex.checkin.ad;

import com.jalvedex.utils.StringUtils;

/**
 * Describes one ad, filled from the server reply in AdManager.requestAd.
 */
public class AdInfo
{
  private int adId;
  private boolean downloadFailed = false;
  private String image;
  private String packageName;
  private int type;
  private String url;

  public int getAdId()
  {
    return this.adId;
  }

  public void setAdId(int adId)
  {
    this.adId = adId;
  }

  /**
   * Prefers the local cache file for the image and falls back to the image value itself when no
   * path comes back.
   */
  public String getImagePath()
  {
    String path = AdManager.getInstance().getCachedPath(this.image);
    if (StringUtils.isEmpty(path))
      path = this.image;
    return path;
  }

  public String getImage()
  {
    return this.image;
  }

  public void setImage(String image)
  {
    this.image = image;
  }

  /**
   * Set when downloading the image threw an IO error.
   */
  public void setDownloadFailed(boolean downloadFailed)
  {
    this.downloadFailed = downloadFailed;
  }

  public int getType()
  {
    return this.type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public String getUrl()
  {
    return this.url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getPackageName()
  {
    return this.packageName;
  }

  public void setPackageName(String packageName)
  {
    this.packageName = packageName;
  }
}
