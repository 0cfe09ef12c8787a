/*
 * Builds a request named listacltoothers from three name-value pairs, which are passed to
 * XmlRequest as alternating names and values.
 */
package net.obmevia.aws.api.entity;

/** fsentry/listacltoothers: the entries the user shares to others. */
public class ListAclToOthersRequest extends XmlRequest {
    public ListAclToOthersRequest(String userid, String token, String clientset) {
        super("listacltoothers", "userid", userid, "token", token, "clientset", clientset);
    }
}
