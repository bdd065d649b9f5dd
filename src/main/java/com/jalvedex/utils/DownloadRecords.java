package com.jalvedex.utils;

import android.os.Environment;

import com.jalvedex.web.WebViewController;

import com.melronia.ggnes.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Downloads a voice record on a background thread into the record file that the page's
 * playMusic plays (external storage /ppy_record/ppy_temp.amr), one download at a time.
 */
public final class DownloadRecords {
   private static final DownloadRecords instance = new DownloadRecords();

   private DownloadRecords() {
   }

   public static DownloadRecords getInstance() {
      return instance;
   }

   /** The url is resolved against the controller's current page. */
   public void download(String url, WebViewController controller) {
      // The url is resolved on the calling thread, before the download thread starts.
      final URL source = controller.getCurrentView().resolveUrl(url);
      new Thread(new Runnable() {
         public void run() {
            fetch(source);
         }
      }).start();
   }

   /**
    * Synchronized on the single instance, so downloads run one at a time into the shared file.
    */
   synchronized void fetch(URL source) {
      File file = new File(Environment.getExternalStorageDirectory() + "/ppy_record/ppy_temp.amr");
      file.getParentFile().mkdirs();
      // Opening the output truncates the file, so a failed download leaves it empty or partial.
      try (FileOutputStream out = new FileOutputStream(file)) {
         out.write(IoUtils.readStream(source.openStream()));
         Logger.debug("downloaded record %s", source);
      } catch (IOException e) {
         Logger.error(e, "Failed to download record %s", source);
      }
   }
}
