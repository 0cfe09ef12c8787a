/*
 * Sends the account's user id and password as two name-value pairs under the command
 * listattachablearea.
 */
package net.obmevia.aws.api.entity;

/** member/listattachablearea: the service areas the account may attach. */
public class ListAttachableAreaRequest extends XmlRequest {
    public ListAttachableAreaRequest(String userid, String password) {
        super("listattachablearea", "userid", userid, "password", password);
    }
}
