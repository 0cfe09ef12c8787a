/*
 * Passes the command name listacls to XmlRequest, followed by the userid, token and clientset
 * pairs, with each name before its value.
 */
package net.obmevia.aws.api.entity;

/** fsentry/listacls: the entries shared to the user (clientset: the project space, or none). */
public class ListAclsRequest extends XmlRequest {
    public ListAclsRequest(String userid, String token, String clientset) {
        super("listacls", "userid", userid, "token", token, "clientset", clientset);
    }
}
