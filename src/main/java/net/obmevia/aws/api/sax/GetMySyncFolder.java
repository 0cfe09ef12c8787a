/*
 * Stores the text of each id element as the sync folder's id; if several id elements come, the
 * last one wins.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetMySyncFolderResponse;

/** Reads folder/getmysyncfolder: the id of MySyncFolder. */
public class GetMySyncFolder extends ResponseHandler<GetMySyncFolderResponse> {
    public GetMySyncFolder() {
        super(new GetMySyncFolderResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("id")) response.id = text;
    }
}
