/*
 * Builds the create XML request; the Attribute object is passed as the value of the attribute key,
 * alongside userid, token, parent, display and isgroupaware.
 */
package net.obmevia.aws.api.entity;

/** folder/create: a folder named display under parent. */
public class FolderCreateRequest extends XmlRequest {
    public FolderCreateRequest(String userid, String token, String parent, String display, Attribute attribute,
            boolean isgroupaware) {
        super("create", "userid", userid, "token", token, "parent", parent, "display", display, "attribute",
                attribute, "isgroupaware", isgroupaware);
    }
}
