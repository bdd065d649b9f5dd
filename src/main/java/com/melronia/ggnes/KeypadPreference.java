/*
 * Settings screen that adds one KeyBindingPreference per entry of NesView.keyNames and sorts the
 * rows into four categories loaded from XML. Each row starts the binding screen with its index as
 * the request code. onActivityResult uses that code to find the row in bindingPreferences and
 * store the returned key code.
 */
package com.melronia.ggnes;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.ggnes.nekketsusoccerleague.R;

import java.util.Vector;

public class KeypadPreference extends PreferenceActivity {
	
    /**
     * Rows in keyNames order, so position i holds the row created with index i; onActivityResult
     * depends on this.
     */
    Vector bindingPreferences;
    
     /**
     * Initialize key binding preferences.
     */
    private void addKeyPreferences() {
        PreferenceScreen preferences = getPreferenceScreen();
        
        // locate categories
		Vector categories = new Vector();
		for (int i = 0; i < preferences.getPreferenceCount(); ++i) {
			if (preferences.getPreference(i) instanceof PreferenceCategory)
				categories.add(preferences.getPreference(i));
		}
		
		// assign categories to preference groups
		PreferenceCategory directionalPad = (PreferenceCategory) categories.get(0);
		// The XML must define at least four categories, in this order; with fewer, categories.get
		// throws.
		PreferenceCategory windowKeys     = (PreferenceCategory) categories.get(1);
        PreferenceCategory buttonKeys     = (PreferenceCategory) categories.get(2);
        PreferenceCategory functionKeys   = (PreferenceCategory) categories.get(3);
        
        // initialize & arrange preferences into categories
        bindingPreferences = new Vector();
        for (int i = 0; i < NesView.keyNames.length; i++) {
        	KeyBindingPreference preference =
        		new KeyBindingPreference(
	        		this,
	        		i,
	                getString(NesView.keyTitles[i]), // pretty name
	                NesView.keyNames[i],             // shared preferences key
	                NesView.keyCodes[i]);     // default value
        	// Indices 0-7 go to the first category, 8-9 to the second, 10-13 to the third and the
        	// rest to the fourth.
        	if		(i < 8)  directionalPad.addPreference(preference);
        	else if (i < 10) windowKeys.addPreference(preference);
        	else if (i < 14) buttonKeys.addPreference(preference);
        	else             functionKeys.addPreference(preference);
            bindingPreferences.add(preference);
        }
        
        // show preferences
        setPreferenceScreen(preferences);
    }
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK carries a key code. Cancelled results, including those after a touch
        // placement, leave the binding unchanged. A missing extra binds 0, meaning unbound.
        if( resultCode == RESULT_OK ) {
            int keyCode = data.getIntExtra("keyCode", 0);
            KeyBindingPreference pref = (KeyBindingPreference) bindingPreferences.get(requestCode);
            pref.setKeyCode(keyCode);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.keypad_preference);
        addKeyPreferences();
    }

}
