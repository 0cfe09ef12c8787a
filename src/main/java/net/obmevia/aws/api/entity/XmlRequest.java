/*
 * Collects named values in insertion order and writes them out as one XML document. The
 * constructor feeds its name/value pairs into put, and toXml puts the declaration in front of
 * body. body walks the names and hands each value to element, which recurses into lists. Values
 * stay as objects until toXml runs, so a later put still changes the output.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A request sent as one XML document: {@code <?xml version="1.0" encoding="utf-8"?><root>} with one
 * child element per value, in the order put. A null value is left out, a boolean is written 1 or
 * 0, every item of a list becomes an element of that name, and a nested XmlRequest or
 * a {@link Part} writes its own XML.
 */
public class XmlRequest {
    /** A value that is written as its own XML (an Attribute, an Acl). */
    public interface Part {
        String toXml();
    }

    private final String root;
    /**
     * names and values are parallel lists: index i of one always matches index i of the other, and
     * put keeps that true.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    /** namesAndValues: name, value, name, value, ... */
    protected XmlRequest(String root, Object... namesAndValues) {
        this.root = root;
        // Reads the arguments in pairs; an odd trailing name with no value is skipped, so five
        // arguments give two elements.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) put((String) namesAndValues[i], namesAndValues[i + 1]);
    }

    /** Sets the element name, replacing an earlier value of that name. */
    public void put(String name, Object value) {
        // A repeated name keeps its first position, and only its value changes.
        int i = names.indexOf(name);
        if (i >= 0) {
            values.set(i, value);
        } else {
            names.add(name);
            values.add(value);
        }
    }

    public String toXml() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body();
    }

    /** The root element alone (how a request nested in another is written). */
    String body() {
        StringBuilder sb = new StringBuilder("<").append(root).append('>');
        for (int i = 0; i < names.size(); i++) element(sb, names.get(i), values.get(i));
        return sb.append("</").append(root).append('>').toString();
    }

    static void element(StringBuilder sb, String name, Object value) {
        // A null value, or a null item inside a list, writes nothing.
        if (value == null) return;
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) element(sb, name, item);
        } else if (value instanceof XmlRequest) {
            // A nested request or a Part ignores name and writes its own element; its text is not
            // escaped again here.
            sb.append(((XmlRequest) value).body());
        } else if (value instanceof Part) {
            sb.append(((Part) value).toXml());
        } else {
            // Examples: true gives <name>1</name>, 42 gives <name>42</name>, and "a<b" gives
            // <name>a&lt;b</name>.
            String text = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
            sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
        }
    }

    public static String escape(String s) {
        // & is replaced first so that the entities added by the later replaces are not escaped
        // twice.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
