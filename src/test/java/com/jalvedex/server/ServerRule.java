package com.jalvedex.server;

import com.jalvedex.PapayaApp;
import com.jalvedex.billing.MarketStandIn;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK server stand-in before each test and stops it after: {@code @Rule public ServerRule server = new ServerRule();}
 * The device has the Market app too: a login starts billing, which binds the in-process Market stand-in. The SDK's
 * session first tried the server as the app started, before the server was up; it starts again once both are up.
 */
public class ServerRule extends ExternalResource {
	private StandInServer server;

	@Override
	protected void before() {
		server = StandInServer.start();
		new MarketStandIn(RuntimeEnvironment.getApplication());
		PapayaApp.socialService.disconnect();
		PapayaApp.socialService.disableSuspendMode();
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
