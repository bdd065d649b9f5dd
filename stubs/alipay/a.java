package alipay;

/**
 * Stand-in for the Alipay client library (its obfuscated entry class alipay.a): no payment is ever
 * made; every pay call is refused.
 */
public class a {
	private static final a instance = new a();

	public static a a() {
		return instance;
	}

	/** Refuses the order (info, signature, signature type): returns false. */
	public boolean a(String info, String sign, String signType) {
		return false;
	}
}
