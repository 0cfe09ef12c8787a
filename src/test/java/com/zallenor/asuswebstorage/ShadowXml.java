/*
 * Replaces android.util.Xml.parse(String, ContentHandler) during Robolectric runs with the JDK's
 * SAX parser, feeding the string through a reader to the caller's handler.
 */
package com.zallenor.asuswebstorage;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The host's XML parser for android.util.Xml.parse(String, ContentHandler), which Android backs with
 * native expat (not loadable under Robolectric). Namespace-aware, as Android's, so handlers get
 * their localName.
 */
@Implements(Xml.class)
public class ShadowXml {
    @Implementation
    protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName in handler callbacks, which
            // handlers written for the platform parser rely on.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (IOException | ParserConfigurationException e) {
            // IO and configuration failures are rethrown as SAXException, the only checked
            // exception the replaced method declares.
            throw new SAXException(e);
        }
    }
}
