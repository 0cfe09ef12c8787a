/*
 * Builds the remove XML request from userid, token, the id string and two flags, given as
 * key/value pairs after the root name remove.
 */
package net.obmevia.aws.api.entity;

/**
 * file/remove: moves a file (id may hold several ids, comma-separated) to the recycle bin;
 * cleanorigdeleted removes it for good.
 */
public class FileRemoveRequest extends XmlRequest {
    public FileRemoveRequest(String userid, String token, String id, boolean isgroupaware, boolean cleanorigdeleted) {
        super("remove", "userid", userid, "token", token, "id", id, "isgroupaware", isgroupaware, "cleanorigdeleted",
                cleanorigdeleted);
    }
}
