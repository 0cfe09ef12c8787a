/*
 * Sets the response version from a version element directly under the root; a version at any other
 * depth is ignored.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.WopiVersionResponse;

/** Reads the WOPI service's version reply (status, version). */
public class WopiVersion extends ResponseHandler<WopiVersionResponse> {
    public WopiVersion() {
        super(new WopiVersionResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (path.size() == 2 && name.equals("version")) response.setVersion(text);
    }
}
