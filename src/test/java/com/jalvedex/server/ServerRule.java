package com.jalvedex.server;

import com.jalvedex.billing.MarketStandIn;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK server stand-in before each test and stops it after: {@code @Rule public ServerRule server = new ServerRule();}
 * The device has the Market app too: a login starts billing, which binds the in-process Market stand-in.
 */
public class ServerRule extends ExternalResource {
	private StandInServer server;

	@Override
	protected void before() {
		server = StandInServer.start();
		new MarketStandIn(RuntimeEnvironment.getApplication());
	}

	@Override
	protected void after() {
		server.stop();
	}

	public StandInServer get() {
		return server;
	}
}
