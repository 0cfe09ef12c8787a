/*
 * Builds the propfind XML request, passing userid, token, parent, find and type as key/value pairs
 * after the root name.
 */
package net.obmevia.aws.api.entity;

/** find/propfind: the id of the entry named find (type "system.folder" or "system.file") under parent. */
public class FindPropfindRequest extends XmlRequest {
    public FindPropfindRequest(String userid, String token, String parent, String find, String type) {
        super("propfind", "userid", userid, "token", token, "parent", parent, "find", find, "type", type);
    }
}
