/*
 * A plain holder whose public fields are also exposed through getters; any field that is never
 * filled reads as null.
 */
package net.obmevia.aws.api.entity;

/** A member found by a member search. */
public class SearchMember {
    public String userId, accountId, nickname, email;

    public String getUserId() { return userId; }
    public String getAccountId() { return accountId; }
    public String getNickname() { return nickname; }
    public String getEmail() { return email; }
}
