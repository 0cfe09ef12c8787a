/*
 * Builds a FulltextSearchResponse while the parse runs. start opens a new hit object for each
 * entry element and an Attribute for each attribute element, and end copies element text into
 * whichever hit was opened last. The total count is taken only one level below the root, so a
 * nested element named total is not read as the count.
 */
package net.obmevia.aws.api.sax;

import java.util.ArrayList;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.EntryInfo;
import net.obmevia.aws.api.entity.FullTxtSearchEntryInfo;
import net.obmevia.aws.api.entity.FulltextSearchResponse;

import org.xml.sax.Attributes;

/**
 * Reads fulltext/search: total and one entry per hit, with the fields of a fulltext/query entry
 * (id, parent, rawentryname, time, size, marks, kind, isorigdeleted, ispublic, isgroupaware,
 * isinfected, isprivacyrisk, isprivacysuspect, attribute{...}); rawentryname may come several
 * times (highlighted names) and content once per text snippet.
 */
public class FulltextSearch extends ResponseHandler<FulltextSearchResponse> {
    /**
     * Hit currently being filled. It stays set after its entry closes, until the next entry
     * starts.
     */
    private FullTxtSearchEntryInfo entry;

    public FulltextSearch() {
        super(new FulltextSearchResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        if (name.equals("entry")) response.fulTxtEntries.add(entry = new FullTxtSearchEntryInfo());
        else if (name.equals("attribute") && entry != null) entry.setAttribute(new Attribute());
    }

    @Override
    protected void end(String name, String text) {
        // Depth two means a child of the root. total is read there, and anything else at that
        // depth is dropped.
        if (path.size() == 2) {
            if (name.equals("total")) response.total = toInt(text, 0);
            return;
        }
        // Text that arrives before the first entry has no hit to go to.
        if (entry == null) return;
        FullTxtSearchEntryInfo e = entry;
        // Fields inside attribute go to the hit's Attribute through time rather than through the
        // switch below.
        if (parent().equals("attribute")) {
            time(e.getAttribute(), name, text);
            return;
        }
        switch (name) {
            case "id": e.setId(text); break;
            case "parent": e.setParent(text); break;
            // The first rawentryname becomes the hit's name. Every one, the first included, is
            // kept in order in rawentryNames.
            case "rawentryname":
                if (e.getRawentryname() == null) e.setRawentryname(text);
                e.rawentryNames.add(text);
                break;
            // The snippet list is created on the first content element, so a hit with no snippets
            // keeps a null list.
            case "content":
                if (e.content == null) e.content = new ArrayList<>();
                e.content.add(text);
                break;
            case "time": e.setTime(text); break;
            case "size": e.setSize(toLong(text)); break;
            case "marks": e.setMarks(text); break;
            // Kind 1 maps to FOLDER; any other text, empty text included, maps to FILE.
            case "kind": e.setKind("1".equals(text) ? EntryInfo.KIND.FOLDER : EntryInfo.KIND.FILE); break;
            case "isorigdeleted": e.setIsorigdeleted(toBool(text)); break;
            case "ispublic": e.setIspublic(toBool(text)); break;
            case "isgroupaware": e.setGroupAware(toBool(text)); break;
            case "isinfected": e.setIsInfected(toBool(text)); break;
            case "isprivacyrisk": e.setPrivacyRisk(toBool(text)); break;
            case "isprivacysuspect": e.setPrivacySuspect(toBool(text)); break;
        }
    }
}
