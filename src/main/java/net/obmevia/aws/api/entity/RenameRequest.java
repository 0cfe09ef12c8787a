/*
 * Nothing in the pairs says whether id is a file or a folder; the same command name, rename, and
 * the same fields serve both, with isencrypted, isgroupaware and overwrite passed as booleans.
 */
package net.obmevia.aws.api.entity;

/** file/rename and folder/rename: gives an entry the name display (overwrite: replace an entry of that name). */
public class RenameRequest extends XmlRequest {
    public RenameRequest(String userid, String token, String id, boolean isencrypted, boolean isgroupaware,
            String display, boolean overwrite) {
        super("rename", "userid", userid, "token", token, "id", id, "isencrypted", isencrypted, "isgroupaware",
                isgroupaware, "display", display, "overwrite", overwrite);
    }
}
