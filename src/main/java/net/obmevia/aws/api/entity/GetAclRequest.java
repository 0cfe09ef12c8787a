/*
 * Builds the getacl XML request; isfolder tells the entry kind, and clientset and
 * inheritedprivilege pass through as given.
 */
package net.obmevia.aws.api.entity;

/** fsentry/getacl: the share settings and members of an entry. */
public class GetAclRequest extends XmlRequest {
    public GetAclRequest(String token, String userid, boolean isfolder, String entryid, String clientset,
            int inheritedprivilege) {
        super("getacl", "token", token, "userid", userid, "isfolder", isfolder, "entryid", entryid, "clientset",
                clientset, "inheritedprivilege", inheritedprivilege);
    }
}
