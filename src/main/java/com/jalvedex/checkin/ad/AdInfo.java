package com.jalvedex.checkin.ad;

import com.jalvedex.utils.StringUtils;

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

  public void setAdId(int paramInt)
  {
    this.adId = paramInt;
  }

  public String getImagePath()
  {
    String str = AdManager.getInstance().getCachedPath(this.image);
    if (StringUtils.isEmpty(str))
      str = this.image;
    return str;
  }

  public String getImage()
  {
    return this.image;
  }

  public void setImage(String paramString)
  {
    this.image = paramString;
  }

  public void setDownloadFailed(boolean paramBoolean)
  {
    this.downloadFailed = paramBoolean;
  }

  public int getType()
  {
    return this.type;
  }

  public void setType(int paramInt)
  {
    this.type = paramInt;
  }

  public String getUrl()
  {
    return this.url;
  }

  public void setUrl(String paramString)
  {
    this.url = paramString;
  }

  public String getPackageName()
  {
    return this.packageName;
  }

  public void setPackageName(String paramString)
  {
    this.packageName = paramString;
  }
}
