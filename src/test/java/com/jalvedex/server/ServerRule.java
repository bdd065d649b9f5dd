package com.jalvedex.server;

import com.jalvedex.PapayaApp;
import com.jalvedex.billing.MarketStandIn;
import com.jalvedex.social.internal.LoginManager;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK server stand-in before each test and stops it after: {@code @Rule public ServerRule server = new ServerRule();}
 * The device has the Market app too: a login starts billing, which binds the in-process Market stand-in. The SDK's
 * session and device login first tried the server as the app started, before the server was up (the login then waits
 * 30 s to try again); both start again once the server and the binding are up.
 */
public class ServerRule extends ExternalResource {
	private StandInServer server;

	@Override
	protected void before() {
		// A new server for each test, so no state carries over.
		server = StandInServer.start();
		// Bound before connect: the login that follows starts billing, which binds Market.
		new MarketStandIn(RuntimeEnvironment.getApplication());
		PapayaApp.socialService.disconnect();
		// A new LoginManager drops the earlier login and its 30 s wait.
		PapayaApp.socialHub = new LoginManager();
		PapayaApp.socialService.disableSuspendMode();
		// Connect comes last, once the server and binding are up.
		PapayaApp.socialService.connect();
	}

	@Override
	protected void after() {
		server.stop();
	}

	public StandInServer get() {
		return server;
	}
}
