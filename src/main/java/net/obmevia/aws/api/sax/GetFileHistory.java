/*
 * Turns each file element into a HistoryFileInfo appended to the response's list, then fills it
 * from end events of that element's direct children.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetFileHistoryResponse;
import net.obmevia.aws.api.entity.HistoryFileInfo;

import org.xml.sax.Attributes;

/**
 * Reads file/history: one file{version, contributor, contributornickname, origintime, size,
 * isinfected, isprivacyrisk, isprivacysuspect} per version.
 */
public class GetFileHistory extends ResponseHandler<GetFileHistoryResponse> {
    /**
     * Current version record. It is null before the first file element, which makes end skip
     * everything until then.
     */
    private HistoryFileInfo file;

    public GetFileHistory() {
        super(new GetFileHistoryResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        if (name.equals("file")) response.fileList.add(file = new HistoryFileInfo());
    }

    @Override
    protected void end(String name, String text) {
        // Only direct children of file count, so same-named elements nested deeper or outside file
        // are ignored.
        if (file == null || !parent().equals("file")) return;
        switch (name) {
            case "version": file.version = text; break;
            case "contributor": file.contributor = text; break;
            case "contributornickname": file.contributorNickname = text; break;
            case "origintime": file.origintime = text; break;
            // size is parsed as a long and the three flags through toBool; version, contributor,
            // nickname and origintime stay text.
            case "size": file.size = toLong(text); break;
            case "isinfected": file.isinfected = toBool(text); break;
            case "isprivacyrisk": file.isprivacyrisk = toBool(text); break;
            case "isprivacysuspect": file.isprivacysuspect = toBool(text); break;
        }
    }
}
