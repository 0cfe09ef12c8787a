/*
 * Builds the list of recently changed files. start appends a fresh BaseEntry for each entry
 * element and gives the current entry an Attribute, and end sends text either to that Attribute or
 * to the entry's own fields. Elements are matched by their direct parent, so text nested deeper
 * under entry is ignored.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BaseEntry;
import net.obmevia.aws.api.entity.GetLatestChangeFilesResponse;

import org.xml.sax.Attributes;

/**
 * Reads file/getlatestchangefiles: one entry{id, rawfilename, attribute{...}, createdtime,
 * lastchangetime, size, parent, marks, isbackup, isorigdeleted, ispublic, isinfected,
 * isprivacyrisk, isprivacysuspect} per file.
 */
public class GetLatestChangeFiles extends ResponseHandler<GetLatestChangeFilesResponse> {
    /**
     * Entry currently being filled. It is not cleared when its element ends, so it stays the
     * target until the next entry starts.
     */
    private BaseEntry entry;

    public GetLatestChangeFiles() {
        super(new GetLatestChangeFilesResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        // An attribute seen before any entry is dropped, because there is no entry to hold it.
        if (name.equals("entry")) response.latestChangeFileList.add(entry = new BaseEntry());
        else if (name.equals("attribute") && entry != null) entry.attribute = new Attribute();
    }

    @Override
    protected void end(String name, String text) {
        if (entry == null) return;
        BaseEntry e = entry;
        // Attribute children go through time, while entry children go through the switch; any
        // other parent is ignored.
        if (parent().equals("attribute")) {
            time(e.attribute, name, text);
        } else if (parent().equals("entry")) {
            switch (name) {
                case "id": e.id = text; break;
                case "rawfilename": e.rawfilename = text; break;
                case "createdtime": e.createdtime = text; break;
                // lastchangetime becomes a long while createdtime stays text.
                case "lastchangetime": e.lastchangetime = toLong(text); break;
                case "size": e.size = toLong(text); break;
                case "parent": e.parent = text; break;
                case "marks": e.marks = text; break;
                case "isbackup": e.isbackup = toBool(text); break;
                case "isorigdeleted": e.isorigdeleted = toBool(text); break;
                case "ispublic": e.ispublic = toBool(text); break;
                case "isinfected": e.isinfected = toBool(text); break;
                case "isprivacyrisk": e.isprivacyrisk = toBool(text); break;
                case "isprivacysuspect": e.isprivacysuspect = toBool(text); break;
            }
        }
    }
}
