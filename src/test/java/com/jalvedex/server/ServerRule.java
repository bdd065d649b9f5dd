package com.jalvedex.server;

import org.junit.rules.ExternalResource;

/** Starts the SDK server stand-in before each test and stops it after: {@code @Rule public ServerRule server = new ServerRule();} */
public class ServerRule extends ExternalResource {
	private StandInServer server;

	@Override
	protected void before() {
		server = StandInServer.start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	public StandInServer get() {
		return server;
	}
}
