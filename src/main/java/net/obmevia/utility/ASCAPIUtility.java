/*
 * A singleton that produces lowercase hex HMAC-SHA256 values. getProductSID and
 * getServerAuthorization each build a text message and pass it, together with a key, to the
 * private hmac helper. That helper always returns 64 hex characters.
 */
package net.obmevia.utility;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ASCAPIUtility {
	
	private static ASCAPIUtility instance;
	
	/**
	 * Pure-Java stand-in for the native library that is not in the tree: a deterministic id for
	 * the product and region, HMAC-SHA256 keyed with the product name (hex). It is not the
	 * product's real SID; the local server accepts any value.
	 */
	public String getProductSID(String productID, int regionID) {
		// The product id and region are joined with a colon, so product p and region 3 sign the
		// text p:3.
		return hmac(productID, productID + ":" + regionID);
	}

	public native String getProductProgrmKey(String productID, int regionID);
	/**
	 * Pure-Java stand-in: callers pass (scheme, product name, device type, method, url, headers,
	 * body, date). The value is "scheme signature=HMAC-SHA256 hex", keyed with the product name,
	 * over the other parts (headers sorted by name). It is not the service's real signature; the
	 * local server accepts any Authorization.
	 */
	public String getServerAuthorization(String userID, String password, int productID, String uri, String strDateTime, HashMap<String, String> headers, String xtmsServiceID, String signature) {
		// The fields are newline-terminated and go in a fixed order; changing the order or the
		// separators changes every result.
		StringBuilder data = new StringBuilder().append(userID).append('\n').append(productID).append('\n')
				.append(uri).append('\n').append(strDateTime).append('\n');
		if (headers != null) {
			// Copying into a TreeMap sorts the headers by name, so the result does not depend on
			// HashMap iteration order. Null headers are left out.
			for (Map.Entry<String, String> header : new TreeMap<>(headers).entrySet()) {
				data.append(header.getKey()).append(':').append(header.getValue()).append('\n');
			}
		}
		data.append(xtmsServiceID).append('\n').append(signature);
		return userID + " signature=" + hmac(password, data.toString());
	}

	private static String hmac(String key, String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			// String.valueOf turns a null key into the text null instead of throwing.
			mac.init(new SecretKeySpec(String.valueOf(key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (GeneralSecurityException e) {
			// Wrapping the exception in an unchecked one spares callers from catching checked
			// exceptions.
			throw new IllegalStateException(e);
		}
	}
	public native String getSymmetryPasswordFunction(String userID, String pwd, int productID);
	
	private ASCAPIUtility() {
	}
	
	/**
	 * synchronized makes the null check and the creation atomic, so concurrent first calls share
	 * one instance.
	 */
	public static synchronized ASCAPIUtility getInstance() {
		if (instance == null)
			instance = new ASCAPIUtility();
		return instance;
	}
}
