/*
 * Builds the getpersonalsystemfolder XML request; name picks the system folder and is passed as
 * given, with userid and token.
 */
package net.obmevia.aws.api.entity;

/** folder/getpersonalsystemfolder: the id of a system folder of the user (e.g. the recycle bin), by name. */
public class GetPersonalSystemFolderRequest extends XmlRequest {
    public GetPersonalSystemFolderRequest(String userid, String token, String name) {
        super("getpersonalsystemfolder", "userid", userid, "token", token, "name", name);
    }
}
