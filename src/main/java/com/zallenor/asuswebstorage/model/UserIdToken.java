/*
 * Handles the parse of a response whose "userid" element, matched case-insensitively, is captured
 * and exposed through getUserId; all elements are still passed on to the base token handler.
 */
package com.zallenor.asuswebstorage.model;

import net.obmevia.aws.api.sax.RequestToken;

import org.xml.sax.SAXException;

public class UserIdToken extends RequestToken {
	public static final String TAG = UserIdToken.class.getSimpleName();
	private String userId = null;

	public UserIdToken() {

	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Reads the base class's text builder, trimmed. If several userid elements appear, the
		// last wins; with none, userId stays null.
		if (localName.equalsIgnoreCase("userid")) {
			userId = builder.toString().trim();
		}
		super.endElement(uri, localName, name);
	}

	public String getUserId() {
		return userId;
	}

}
