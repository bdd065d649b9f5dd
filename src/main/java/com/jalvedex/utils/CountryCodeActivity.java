package com.jalvedex.utils;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Country picker started for result (request 6) by the page action "showcountry". A pick returns
 * RESULT_OK with extras "code" (the ISO 3166 two-letter code) and "action" (the caller's, unchanged).
 */
public class CountryCodeActivity extends ListActivity {
   private String[] codes;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Entries are sorted by display name in String order, in the default locale's language. When
      // two codes share a name, the later code wins.
      Map<String, String> byName = new TreeMap<>();
      for (String code : Locale.getISOCountries()) {
         byName.put(new Locale("", code).getDisplayCountry(), code);
      }
      // codes and labels both follow the TreeMap's order, so one list position indexes both.
      codes = byName.values().toArray(new String[0]);
      String[] labels = new String[codes.length];
      int i = 0;
      for (Map.Entry<String, String> e : byName.entrySet()) {
         labels[i++] = e.getKey() + " (" + e.getValue() + ")";
      }
      setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
   }

   @Override
   protected void onListItemClick(ListView list, View view, int position, long id) {
      // The caller's action is passed back as it was received, or null when there was none.
      setResult(RESULT_OK, new Intent()
            .putExtra("action", getIntent().getStringExtra("action"))
            .putExtra("code", codes[position]));
      finish();
   }
}
