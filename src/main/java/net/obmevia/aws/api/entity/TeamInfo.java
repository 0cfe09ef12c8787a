/*
 * Plain holder for a member's team: the commercial id, a nick name and an administrator flag. The
 * flag is kept as an int, not a boolean, and each value is filled in through its setter.
 */
package net.obmevia.aws.api.entity;

/** The team (commercial account) a member belongs to. */
public class TeamInfo {
    private String commercialid, nickName;
    private int isAdministrator;

    public String getCommercialid() { return commercialid; }
    public void setCommercialid(String commercialid) { this.commercialid = commercialid; }
    public int getIsAdministrator() { return isAdministrator; }
    public void setIsAdministrator(int isAdministrator) { this.isAdministrator = isAdministrator; }
    public void setNickName(String nickName) { this.nickName = nickName; }
}
