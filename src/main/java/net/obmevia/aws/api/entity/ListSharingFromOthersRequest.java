/*
 * Sends the same pairs as the other share lists (userid, token and clientset); only the command
 * name, listsharingfromothers, differs.
 */
package net.obmevia.aws.api.entity;

/** fsentry/listsharingfromothers: the entries others share with the user. */
public class ListSharingFromOthersRequest extends XmlRequest {
    public ListSharingFromOthersRequest(String userid, String token, String clientset) {
        super("listsharingfromothers", "userid", userid, "token", token, "clientset", clientset);
    }
}
