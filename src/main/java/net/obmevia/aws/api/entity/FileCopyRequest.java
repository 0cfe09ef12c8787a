/*
 * Builds the copy XML request; the ids go in as one list value, and the provider and receiver user
 * ids are always passed as pairs, whatever their values.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/** file/copy: copies the files into parent (provider/receiver: the owners when copying from a share). */
public class FileCopyRequest extends XmlRequest {
    public FileCopyRequest(String userid, String token, ArrayList<String> id, String parent, boolean isgroupaware,
            String provideruserid, String receiveruserid) {
        super("copy", "userid", userid, "token", token, "id", id, "parent", parent, "isgroupaware", isgroupaware,
                "provideruserid", provideruserid, "receiveruserid", receiveruserid);
    }
}
