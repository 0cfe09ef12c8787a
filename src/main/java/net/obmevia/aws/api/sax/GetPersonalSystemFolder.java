/*
 * Saves the folderid text of the personal system folder reply without parsing it, so the id stays
 * a string and the last folderid element wins.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetPersonalSystemFolderResponse;

/** Reads folder/getpersonalsystemfolder: folderid. */
public class GetPersonalSystemFolder extends ResponseHandler<GetPersonalSystemFolderResponse> {
    public GetPersonalSystemFolder() {
        super(new GetPersonalSystemFolderResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (name.equals("folderid")) response.folderid = text;
    }
}
