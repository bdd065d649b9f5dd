/*
 * Background thread that builds the page database on first run. It decompresses a CompressedFile
 * named after the database plus .bin into a .tmp file beside the database path, renames it into
 * place, opens a PageStore for the cache and posts a DelayedCloseTask to the UI thread.
 */
package com.jalvedex.storage;

import com.jalvedex.utils.CompressedFile;
import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;

import java.io.File;

class StorageHolder extends Thread {
    final WebPageCache cache;
    final String dbName;
    final File dbFile;

    StorageHolder(WebPageCache cache, String dbName, File dbFile) {
        this.cache = cache;
        this.dbName = dbName;
        this.dbFile = dbFile;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        long t = System.currentTimeMillis();
        CompressedFile srcFile = new CompressedFile(this.dbName + ".bin");
        File tmpFile = new File(this.dbFile.getAbsolutePath() + ".tmp");
        // Because the file is only renamed into place once fully written, openPageDb's exists
        // check never sees a partial database. On either failure pageDb stays null and only an
        // error is logged.
        if (!FileUtils.decompress(srcFile.open(), tmpFile)) {
            Logger.error("Failed to decompress page db");
        } else if (!tmpFile.renameTo(this.dbFile)) {
            Logger.error("Failed to rename %s to %s", tmpFile, this.dbFile);
        } else {
            this.cache.pageDb = new PageStore(this.dbName);
            DensityUtils.runOnUiThread(new DelayedCloseTask(this));
        }
        Logger.debug("decompress db time: %dms", Long.valueOf(System.currentTimeMillis() - t));
    }
}
