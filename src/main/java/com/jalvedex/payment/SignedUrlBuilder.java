package com.jalvedex.payment;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds an Amazon FPS co-branded UI URL for one pipeline, signed with signature version 2
 * (HmacSHA256 over the sorted query).
 */
public abstract class SignedUrlBuilder {
	private final String secretKey;
	/**
	 * The keys stay sorted in natural string order, so the query is built in the sorted order that
	 * the signature needs.
	 */
	private final TreeMap parameters = new TreeMap();

	public SignedUrlBuilder(String pipelineName, String accessKey, String secretKey) {
		this.secretKey = secretKey;
		addParameter("callerKey", accessKey);
		addParameter("pipelineName", pipelineName);
		addParameter("version", "2009-01-09");
		addParameter("signatureVersion", "2");
		addParameter("signatureMethod", "HmacSHA256");
	}

	public void addParameter(String key, String value) {
		parameters.put(key, value);
	}

	/**
	 * Throws when a parameter the pipeline needs is missing.
	 */
	protected abstract void validateParameters(Map map);

	public String generateUrl() throws MalformedURLException, SignatureException, UnsupportedEncodingException {
		validateParameters(parameters);
		URL url = new URL(AmazonConfig.authorizeUrl);
		StringBuilder query = new StringBuilder();
		for (Object key : parameters.keySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(encode((String) key)).append('=').append(encode((String) parameters.get(key)));
		}
		// The text that is signed: the method, host, path and encoded query, each on its own line.
		// The signature parameter itself is appended afterwards and is not signed.
		String signature = sign("GET\n" + url.getHost() + "\n" + url.getPath() + "\n" + query);
		return url + "?" + query + "&signature=" + encode(signature);
	}

	private String sign(String data) throws SignatureException {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA256"));
			// NO_WRAP keeps the Base64 on one line. It may contain '+', '/' or '=', so generateUrl
			// encodes it.
			return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new SignatureException("Failed to sign the url", e);
		}
	}

	/**
	 * URL encoding as the signature needs it (RFC 3986).
	 */
	private static String encode(String value) throws UnsupportedEncodingException {
		// URLEncoder does form encoding: a space becomes '+', '*' is left as is and '~' is
		// escaped. The replacements turn these into %20, %2A and a literal '~'.
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
