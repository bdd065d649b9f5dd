package com.jalvedex.checkin.ad;

import android.os.Environment;

import com.jalvedex.utils.DeviceInfo;

import java.io.File;
import java.io.IOException;

/**
 * One-time setup run under AdManager.lock. The initialized flag makes later runs do nothing.
 */
class AdInitTask
  implements Runnable
{
  final AdResourceCache cache;

  AdInitTask(AdResourceCache paramAdResourceCache)
  {
    this.cache = paramAdResourceCache;
  }

  public void run()
  {
    synchronized (AdManager.lock)
    {
      if (!AdManager.initialized)
      {
        // DeviceInfo.sdcardWritable is set only if a probe file can really be created. A leftover
        // probe is deleted first so createNewFile can succeed.
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
          // probe whether a file can be created on external storage
          File localFile = new File(Environment.getExternalStorageDirectory(), "__ppy_tmp");
          if (localFile.exists())
            localFile.delete();
          try
          {
            if (localFile.createNewFile())
            {
              DeviceInfo.sdcardWritable = true;
              localFile.delete();
            }
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
          }
        }
        // fetchOnce runs even when cache setup failed. In that case loadAd returns null and no ad
        // is shown.
        AdManager.initialized = this.cache.initialize();
        AdManager.getInstance().fetchOnce();
      }
    }
  }
}
