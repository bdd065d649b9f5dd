package com.melronia.ggnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.ggnes.nekketsusoccerleague.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class downloadAppTest {

	@Test
	public void promotedAppsOpenTheMarketAndBackGoesToTheLayout() {
		downloadApp promo = Robolectric.buildActivity(downloadApp.class).setup().get();
		promo.findViewById(R.id.farmimg).performClick();
		// getNextStartedActivity consumes each intent, so each click is checked against its own
		// start.
		assertEquals("market://details?id=com.jalvedex.papayamarketfarm", shadowOf(promo).getNextStartedActivity().getDataString());
		promo.findViewById(R.id.downloadfish).performClick();
		assertEquals("market://details?id=com.jalvedex.papayamarketPapafish", shadowOf(promo).getNextStartedActivity().getDataString());

		// Back finishes the promo screen and opens DefaultKeyPad. The KEY_UP_X check shows the key
		// layout is saved to preferences on the way.
		promo.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(promo.isFinishing());
		assertEquals(DefaultKeyPad.class.getName(), shadowOf(promo).getNextStartedActivity().getComponent().getClassName());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(promo).contains("KEY_UP_X"));
	}
}
