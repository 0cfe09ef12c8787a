/*
 * Carries the same share settings as SetAclRequest, but under setsharecode. Instead of a list of
 * Acl objects, it takes plain user ids in shareforuserid, and it has no nonmemberprivilege,
 * releasequotalimit, clientset or isfromshare pairs. folderquota is a long, token comes before
 * userid, and the values go to XmlRequest in constructor order.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/** fsentry/setsharecode: the share code settings of an entry, shared for the listed users. */
public class SetAdvancedShareCodeRequest extends XmlRequest {
    public SetAdvancedShareCodeRequest(String token, String userid, boolean isfolder, String entryid,
            boolean clearshare, boolean clearpassword, boolean clearvalidityduration, String password,
            String validityduration, boolean isgroupaware, ArrayList<String> shareforuserid, long folderquota) {
        super("setsharecode", "token", token, "userid", userid, "isfolder", isfolder, "entryid", entryid,
                "clearshare", clearshare, "clearpassword", clearpassword, "clearvalidityduration",
                clearvalidityduration, "password", password, "validityduration", validityduration, "isgroupaware",
                isgroupaware, "shareforuserid", shareforuserid, "folderquota", folderquota);
    }
}
