/*
 * Holds the entry behind a share code; entrytype stays a string, so callers compare it against "1"
 * rather than a number, and isgroupaware is an int.
 */
package net.obmevia.aws.api.entity;

/** The entry behind a share code (entrytype "1": folder). */
public class GetInfoBySharecodeResponse extends ApiResponse {
    public String entryid, entrytype, nonmemberprivilege;
    public int isgroupaware;

    public String getEntryId() { return entryid; }
    public String getEntryType() { return entrytype; }
    public String getNonMemberPrivilege() { return nonmemberprivilege; }
    public int getIsgroupaware() { return isgroupaware; }
}
