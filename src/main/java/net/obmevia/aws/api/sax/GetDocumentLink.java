/*
 * Takes url only at path depth two, just under the root, so a url key nested deeper in the reply
 * is ignored.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetDocumentLinkResponse;

/** Reads the JSON reply of wopi getDocumentLink: status and url. */
public class GetDocumentLink extends ResponseHandler<GetDocumentLinkResponse> {
    public GetDocumentLink() {
        super(new GetDocumentLinkResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (path.size() == 2 && name.equals("url")) response.url = text;
    }
}
