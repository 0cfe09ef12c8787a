/*
 * Gives all reply parsers one set of SAX callbacks, so a subclass overrides only the start and end
 * hooks and keeps its own field for the item it is filling. The name pushed in startElement is the
 * same one popped in endElement. builder is inherited from the base class and is cleared after
 * every end. Numeric and boolean text goes through the static converters, which return a default
 * instead of throwing. The response is made in the constructor and kept, so one handler fills one
 * reply.
 */
package net.obmevia.aws.api.sax;

import java.util.ArrayList;
import java.util.Locale;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Attribute;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Base of the parsers that fill one response. The status and logmessage children of the root go
 * to the response; every element start is passed to start(name, attributes) and every end to
 * end(name, text), with the name in lower case and the text trimmed. path holds the open elements
 * (the root first, the current one last) during both calls. Used as it is, it reads a reply that
 * carries only a status.
 */
public class ResponseHandler<T extends ApiResponse> extends BaseSaxHandler {
    protected final T response;
    protected final ArrayList<String> path = new ArrayList<>();

    public ResponseHandler(T response) {
        this.response = response;
    }

    @Override
    public T getResponse() {
        return response;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // A parser that is not namespace aware leaves localName empty, so qName is used then.
        // Locale.ROOT keeps the lower-casing from following the device locale (a Turkish default
        // would turn "I" into a dotless i), so names always match the subclasses' lower-case
        // cases.
        String name = (localName == null || localName.isEmpty() ? qName : localName).toLowerCase(Locale.ROOT);
        path.add(name);
        start(name, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = path.get(path.size() - 1);
        String text = builder.toString().trim();
        // A size of 2 means a direct child of the root: for <r><status>0</status></r> path is [r,
        // status]. A status nested deeper goes to end instead. An empty or non-numeric status is
        // set as -999.
        if (path.size() == 2 && name.equals("status")) {
            response.setStatus(toInt(text, -999));
        } else if (path.size() == 2 && name.equals("logmessage")) {
            response.setLogmessage(text);
        } else {
            end(name, text);
        }
        // The name is popped only after end has run, so parent() and within() still see the
        // closing element. Clearing builder keeps this element's text from leading the next one's.
        path.remove(path.size() - 1);
        builder.setLength(0);
    }

    protected void start(String name, Attributes attributes) {
    }

    protected void end(String name, String text) {
    }

    /** The element enclosing the current one ("" at the root). */
    protected String parent() {
        // For path [r, member, email] this gives "member".
        return path.size() < 2 ? "" : path.get(path.size() - 2);
    }

    /** True while an element of that name is open. */
    protected boolean within(String name) {
        return path.contains(name);
    }

    protected static int toInt(String text, int otherwise) {
        // Catching RuntimeException covers both a NumberFormatException and a null text: " 42 "
        // gives 42, while "4x" or null gives otherwise.
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    protected static long toLong(String text) {
        // Like toInt, but gives 0 when the text is null, empty, not a number or beyond the long
        // range.
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** "1" and "true" are true. */
    protected static boolean toBool(String text) {
        // Case is ignored only for "true", so "TRUE" counts. "yes", any other text and null are
        // false.
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    /** Sets the time named by an attribute child (creationtime, lastaccesstime, lastwritetime). */
    protected static void time(Attribute attribute, String name, String text) {
        if (name.equals("creationtime")) attribute.setCreationtime(text);
        else if (name.equals("lastaccesstime")) attribute.setLastaccesstime(text);
        else if (name.equals("lastwritetime")) attribute.setLastwritetime(text);
    }

    /** A value that may come several times (a host list): the values joined with "@@". */
    protected static String join(String before, String text) {
        // join(join(null, "h1"), "h2") gives "h1@@h2". A null or empty before yields text alone,
        // with no leading separator.
        return before == null || before.isEmpty() ? text : before + "@@" + text;
    }
}
