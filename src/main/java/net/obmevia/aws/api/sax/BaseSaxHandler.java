/*
 * Shared base of the reply parsers. It gathers the text of the current element into builder, and
 * subclasses read that text at end tags.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.ApiResponse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the reply parsers. builder collects an element's text; it is cleared at every start
 * tag, and subclasses read it at the end tag (matching localName, the root element included)
 * and clear it there. getResponse gives the response the handler built; BaseApi fills in
 * binaryData afterwards.
 */
public abstract class BaseSaxHandler extends DefaultHandler {
    protected StringBuilder builder = new StringBuilder();

    public abstract ApiResponse getResponse();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Clearing at each start tag means the text gathered for an element with children holds
        // only what follows its last child's start tag.
        builder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Appended rather than assigned, because a parser may deliver one element's text in
        // several chunks.
        builder.append(ch, start, length);
    }
}
