/*
 * Copies the text of any element named id into the response, so a later id element overwrites an
 * earlier one.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FindPropfindResponse;

/** Reads find/propfind: the id of the entry found. */
public class FindPropfind extends ResponseHandler<FindPropfindResponse> {
    public FindPropfind() {
        super(new FindPropfindResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("id")) response.id = text;
    }
}
