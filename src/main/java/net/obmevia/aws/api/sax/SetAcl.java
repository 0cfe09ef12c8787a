/*
 * Fills a set-ACL reply. Each acl start adds a new Acl to response.acls and makes it current, and
 * elements inside an acl fill that Acl. Elements outside any acl set the reply's own fields, or
 * for invaliduserid append to its list.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Acl;
import net.obmevia.aws.api.entity.SetAclResponse;

import org.xml.sax.Attributes;

/**
 * Reads fsentry/setacl: sharecode, expiredtime, isgroupaware, ispasswordneeded,
 * nonmemberprivilege, one invaliduserid per refused user, and the acl elements as getacl has them.
 */
public class SetAcl extends ResponseHandler<SetAclResponse> {
    private Acl acl;

    public SetAcl() {
        super(new SetAclResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        if (name.equals("acl")) response.acls.add(acl = new Acl());
    }

    @Override
    protected void end(String name, String text) {
        SetAclResponse r = response;
        // within() matches at any depth inside an acl, so an acl child never reaches the reply's
        // fields even when it shares a name. The closing acl itself also lands here and matches no
        // case.
        if (within("acl")) {
            switch (name) {
                case "shareforuserid": acl.shareForUserid = text; break;
                case "privilege": acl.privilege = text; break;
                case "contributor": acl.entityModeContributor = text; break;
                case "teammember": acl.entityModeTeamMember = text; break;
                case "sharefordisplayname": acl.shareForDisplayName = text; break;
                case "sharefornickname": acl.shareForNickName = text; break;
                case "shareforavatarid": acl.shareForAvatarID = text; break;
            }
            return;
        }
        switch (name) {
            case "sharecode": r.sharecode = text; break;
            case "expiredtime": r.expiredtime = text; break;
            case "isgroupaware": r.isgroupaware = text; break;
            case "ispasswordneeded": r.ispasswordneeded = text; break;
            case "nonmemberprivilege": r.nonmemberprivilege = text; break;
            // Appended rather than set, so three invaliduserid elements leave three entries in the
            // order they came.
            case "invaliduserid": r.invaliduserid.add(text); break;
        }
    }
}
