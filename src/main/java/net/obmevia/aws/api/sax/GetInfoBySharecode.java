/*
 * Copies four fields of the share-code lookup into the response by element name. It parses
 * isgroupaware through toInt(text, 0) and keeps the other three as text, with the last element of
 * each name winning.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetInfoBySharecodeResponse;

/** Reads fsentry/getinfobysharecode: entryid, entrytype (1: folder), isgroupaware, nonmemberprivilege. */
public class GetInfoBySharecode extends ResponseHandler<GetInfoBySharecodeResponse> {
    public GetInfoBySharecode() {
        super(new GetInfoBySharecodeResponse());
    }

    @Override
    protected void end(String name, String text) {
        switch (name) {
            case "entryid": response.entryid = text; break;
            case "entrytype": response.entrytype = text; break;
            case "isgroupaware": response.isgroupaware = toInt(text, 0); break;
            case "nonmemberprivilege": response.nonmemberprivilege = text; break;
        }
    }
}
