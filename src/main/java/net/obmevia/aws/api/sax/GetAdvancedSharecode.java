/*
 * Keeps the last sharecode seen and appends the text of every shareforuserid to the response's
 * list, so duplicates and the reply's order are kept as they come.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetAdvancedSharecodeResponse;

/** Reads fsentry/getsharecode: sharecode and one shareforuserid per user. */
public class GetAdvancedSharecode extends ResponseHandler<GetAdvancedSharecodeResponse> {
    public GetAdvancedSharecode() {
        super(new GetAdvancedSharecodeResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("sharecode")) response.setSharecode(text);
        else if (name.equals("shareforuserid")) response.getShareforuserid().add(text);
    }
}
