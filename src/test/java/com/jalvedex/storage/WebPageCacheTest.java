package com.jalvedex.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvedex.TestWait;
import com.jalvedex.server.ServerRule;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebPageCacheTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * The page store opens from the bundled database; a page stored is read back until the server announces a newer
	 * version (POTP 107) whose page list (misc/json_update) marks it out of date.
	 */
	@Test
	public void pageIsStoredReadBackAndOutdated() throws InterruptedException {
		WebPageCache cache = WebPageCache.getInstance();
		TestWait.until(() -> updated(cache)); // the start-up update round
		int version = cache.getDbVersion();
		cache.savePage("static_home", "<html>home</html>");
		assertEquals("<html>home</html>", cache.loadPage("static_home", true));

		// The server's version and page list are set before the announcement, because the update
		// round fetches both.
		server.get().pageDbVersion = version + 1;
		// Type 0 for static_home in the new page list is what marks the stored page out of date.
		server.get().pageTypes.put("static_home", 0);
		// The command is given as the server sends it: 107, then the new version.
		cache.checkDbVersion(new Vector<Object>(Arrays.asList(107, version + 1)));
		TestWait.until(() -> updated(cache));
		assertEquals(version + 1, cache.getDbVersion());
		assertNull(cache.loadPage("static_home", true));
	}

	/** An update round ends with status 2; the page store is not read before, as the update holds it in a transaction. */
	private static boolean updated(WebPageCache cache) {
		// The status field is private, so it is read by reflection.
		return (int) ReflectionHelpers.getField(cache, "status") == 2;
	}
}
