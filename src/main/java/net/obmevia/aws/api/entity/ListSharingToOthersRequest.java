/*
 * Sends the same pairs as the other share lists (userid, token and clientset); only the command
 * name, listsharingtoothers, differs.
 */
package net.obmevia.aws.api.entity;

/** fsentry/listsharingtoothers: the entries the user shares with others. */
public class ListSharingToOthersRequest extends XmlRequest {
    public ListSharingToOthersRequest(String userid, String token, String clientset) {
        super("listsharingtoothers", "userid", userid, "token", token, "clientset", clientset);
    }
}
