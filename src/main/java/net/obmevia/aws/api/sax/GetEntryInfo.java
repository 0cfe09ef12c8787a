/*
 * Fills one GetEntryInfoResponse for a single entry. start creates the Attribute when its element
 * opens, and end routes each element's text either to that Attribute or to the flat response
 * fields. Matching is by name alone, so a same-named element anywhere outside attribute overwrites
 * the top-level field.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;

import org.xml.sax.Attributes;

/**
 * Reads fsentry/getentryinfo: display, parent, owner, contributor, headversion, filesize,
 * attribute{...}, isbackup, isinfected, isprivacyrisk, isprivacysuspect.
 */
public class GetEntryInfo extends ResponseHandler<GetEntryInfoResponse> {
    public GetEntryInfo() {
        super(new GetEntryInfoResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        // This must happen before the attribute's children end, because time writes into this
        // object.
        if (name.equals("attribute")) response.attribute = new Attribute();
    }

    @Override
    protected void end(String name, String text) {
        GetEntryInfoResponse r = response;
        // Children of attribute go to time, so their names never reach the switch below.
        if (parent().equals("attribute")) {
            time(r.attribute, name, text);
            return;
        }
        switch (name) {
            case "display": r.display = text; break;
            case "parent": r.parent = text; break;
            case "owner": r.owner = text; break;
            case "contributor": r.contributor = text; break;
            case "headversion": r.headversion = text; break;
            case "filesize": r.filesize = toLong(text); break;
            case "isbackup": r.isbackup = toBool(text); break;
            case "isinfected": r.isinfected = toBool(text); break;
            case "isprivacyrisk": r.isprivacyrisk = toBool(text); break;
            case "isprivacysuspect": r.isprivacysuspect = toBool(text); break;
        }
    }
}
