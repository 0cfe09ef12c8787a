/*
 * Holds one share member and writes it as an <acl> XML fragment for request bodies built by
 * XmlRequest.
 */
package net.obmevia.aws.api.entity;

/** One member of a share and the rights given to it (privilege and entity modes are codes). */
public class Acl implements XmlRequest.Part {
    /**
     * Only shareForUserid, privilege and the two entity modes reach toXml. The display name,
     * nickname and avatar id are carried but not written.
     */
    public String shareForUserid, privilege, entityModeContributor, entityModeTeamMember, shareForDisplayName,
            shareForNickName, shareForAvatarID;

    public Acl() {
    }

    public Acl(String shareForUserid, String privilege) {
        this.shareForUserid = shareForUserid;
        this.privilege = privilege;
    }

    /** {@code <acl><shareforuserid/><privilege/><entitymode><contributor/><teamMember/></entitymode></acl>} */
    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder("<acl>");
        XmlRequest.element(sb, "shareforuserid", shareForUserid);
        XmlRequest.element(sb, "privilege", privilege);
        // The <entitymode> wrapper appears only when at least one mode is set, so an Acl from the
        // two-argument constructor writes just user id and privilege.
        if (entityModeContributor != null || entityModeTeamMember != null) {
            sb.append("<entitymode>");
            XmlRequest.element(sb, "contributor", entityModeContributor);
            XmlRequest.element(sb, "teamMember", entityModeTeamMember);
            sb.append("</entitymode>");
        }
        return sb.append("</acl>").toString();
    }
}
