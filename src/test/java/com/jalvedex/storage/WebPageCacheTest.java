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

@RunWith(RobolectricTestRunner.class)
public class WebPageCacheTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * The page store opens from the bundled database and takes the server's page list (misc/json_update); a page stored
	 * is read back until a newer server version marks it out of date.
	 */
	@Test
	public void pageIsStoredReadBackAndOutdated() throws InterruptedException {
		WebPageCache cache = WebPageCache.getInstance();
		server.get().pageDbVersion = 2;
		TestWait.until(() -> cache.getDbVersion() == 2);
		cache.savePage("static_home", "<html>home</html>");
		assertEquals("<html>home</html>", cache.loadPage("static_home", true));

		server.get().pageDbVersion = 3;
		server.get().pageTypes.put("static_home", 0);
		cache.checkDbVersion(new Vector<Object>(Arrays.asList(107, 3)));
		TestWait.until(() -> cache.getDbVersion() == 3);
		assertNull(cache.loadPage("static_home", true));
	}
}
