/*
 * Parses the text of each id element to a long and stores it in the response, so every id element
 * seen overwrites the last.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.FolderCreateResponse;

/** Reads folder/create: the id of the new (or, status 214, the existing) folder. */
public class FolderCreate extends ResponseHandler<FolderCreateResponse> {
    public FolderCreate() {
        super(new FolderCreateResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("id")) response.id = toLong(text);
    }
}
