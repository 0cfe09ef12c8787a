/*
 * Builds the getmysyncfolder XML request from userid and token as key/value pairs.
 */
package net.obmevia.aws.api.entity;

/** folder/getmysyncfolder: the id of the user's MySyncFolder. */
public class GetMySyncFolderRequest extends XmlRequest {
    public GetMySyncFolderRequest(String userid, String token) {
        super("getmysyncfolder", "userid", userid, "token", token);
    }
}
