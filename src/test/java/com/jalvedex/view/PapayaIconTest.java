package com.jalvedex.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode writes real pixels, so the drawn bitmap can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PapayaIconTest {
	/** The icon draws its ring with the given picture in the middle. */
	@Test
	public void drawsItsPictureInTheRing() {
		PapayaIcon icon = new PapayaIcon(RuntimeEnvironment.getApplication());
		Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		icon.setImageBitmap(picture);
		// An exact 40 by 40 measure and layout give the icon a fixed size whose centre is (20,
		// 20).
		icon.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		icon.layout(0, 0, 40, 40);
		Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		icon.draw(new Canvas(screen));
		// The centre pixel lies inside the picture, not on the ring.
		assertEquals(Color.RED, screen.getPixel(20, 20));
	}
}
