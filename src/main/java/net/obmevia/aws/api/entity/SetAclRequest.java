/*
 * Passes sixteen name-value pairs to XmlRequest under setacl, in constructor order with token
 * first. acl is a whole list of Acl objects, and folderquota is a long, so quotas above the int
 * limit of about 2 GiB still fit. validityduration is a String even though it counts days, while
 * nonmemberprivilege and releasequotalimit are ints.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/** fsentry/setacl: the share settings and members of an entry (validityduration in days, folderquota in bytes). */
public class SetAclRequest extends XmlRequest {
    public SetAclRequest(String token, String userid, boolean isfolder, String entryid, boolean clearshare,
            boolean clearpassword, boolean clearvalidityduration, String password, String validityduration,
            boolean isgroupaware, ArrayList<Acl> acl, int nonmemberprivilege, long folderquota,
            int releasequotalimit, String clientset, boolean isfromshare) {
        super("setacl", "token", token, "userid", userid, "isfolder", isfolder, "entryid", entryid, "clearshare",
                clearshare, "clearpassword", clearpassword, "clearvalidityduration", clearvalidityduration,
                "password", password, "validityduration", validityduration, "isgroupaware", isgroupaware, "acl", acl,
                "nonmemberprivilege", nonmemberprivilege, "folderquota", folderquota, "releasequotalimit",
                releasequotalimit, "clientset", clientset, "isfromshare", isfromshare);
    }
}
