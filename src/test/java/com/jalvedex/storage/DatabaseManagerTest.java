package com.jalvedex.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalvedex.PapayaApp;
import com.jalvedex.web.TestPages;
import com.jalvedex.web.WebScriptBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
	/** A page stores a value in a scoped database; the file scopes keep it across a shutdown, the session scope not across a start. */
	@Test
	public void scopedDatabaseKeepsValue() {
		WebScriptBase page = TestPages.open("static_home");
		// Scope 6 ends up holding "5" after the overwrite below, and scope 4 holds "4". Only scope
		// 6 survives the restart.
		page.db_scope_key_value_life_("prefs", 6, "level", "3", -1);
		page.db_scope_key_value_life_("prefs", 4, "level", "4", -1);
		page.db_scope_key_value_("prefs", 6, "level", "5");
		// Calling reset and then initialize acts as a shutdown followed by a new start.
		DatabaseManager.getInstance().reset();
		DatabaseManager.getInstance().initialize(PapayaApp.getApplication());
		assertEquals("5", page.db_scope_key_("prefs", 6, "level"));
		assertNull(page.db_scope_key_("prefs", 4, "level"));
	}
}
