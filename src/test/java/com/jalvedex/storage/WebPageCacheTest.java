package com.jalvedex.storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageCacheTest {
	@Test
	public void pageIsStoredAndReadBack() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		WebPageCache cache = WebPageCache.getInstance();
		for (int i = 0; i < 200 && cache.getDbVersion() == -1; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		for (org.robolectric.shadows.ShadowLog.LogItem l : org.robolectric.shadows.ShadowLog.getLogs()) System.out.println("LOG " + l.msg + " " + l.throwable);
		cache.savePage("static_home", "<html>home</html>");
		assertEquals("<html>home</html>", cache.loadPage("static_home", true));
	}
}
