package com.jalvedex.analytics.dispatch;

import com.jalvedex.base.PapayaConfig;

import org.apache.http.HttpHost;

import java.net.URI;

/**
 * The analytics endpoint: the host and port of the configured base URL.
 */
class AnalyticsConfig {
	static final HttpHost HOST;

	static {
		URI base = URI.create(PapayaConfig.baseUrl);
		// getPort() is -1 when the base URL gives no explicit port; port 80 is used then.
		HOST = new HttpHost(base.getHost(), base.getPort() < 0 ? 80 : base.getPort());
	}
}
