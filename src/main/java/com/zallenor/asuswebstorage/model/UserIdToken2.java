/*
 * SAX handler that keeps RequestToken's parsing and also captures the trimmed text of a userid
 * element.
 */
package com.zallenor.asuswebstorage.model;

import net.obmevia.aws.api.sax.RequestToken;

import org.xml.sax.SAXException;

public class UserIdToken2 extends RequestToken {
	public static final String TAG = UserIdToken2.class.getSimpleName();

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The local name is matched ignoring case, and the text is taken before the parent class
		// handles the same end tag.
		if(localName.equalsIgnoreCase("userid")) {
			this.userId = builder.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}

	private String userId;

	public UserIdToken2() {
	}

	public String getUserId() {
		return userId;
	}
}
