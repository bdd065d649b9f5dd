package com.jalvedex.utils;

import android.content.SharedPreferences;

import com.jalvedex.PapayaApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Numbered values the server pushes (command 602). setValue collects them; commit writes them to the
 * app's preferences, where they stay across runs.
 */
public final class Sequencer {
   /**
    * A later setValue for the same key replaces the earlier one, so only the last value per key is
    * written.
    */
   private final HashMap<Integer, String> pending = new HashMap<Integer, String>();

   public void setValue(int key, String value) {
      pending.put(key, value);
   }

   public void commit() {
      // Mode 0 is MODE_PRIVATE.
      SharedPreferences.Editor editor = PapayaApp.getApplication().getSharedPreferences("ppy_sequencer", 0).edit();
      for (Map.Entry<Integer, String> entry : pending.entrySet())
         editor.putString(String.valueOf(entry.getKey()), entry.getValue());
      // commit writes synchronously on the calling thread.
      editor.commit();
      pending.clear();
   }
}
