/*
 * Builds the getlatestchangefiles XML request; page and pagesize are ints and kind is one
 * comma-separated string, all passed as key/value pairs.
 */
package net.obmevia.aws.api.entity;

/** file/getlatestchangefiles: the files changed last, a page at a time (kind: comma-separated root folder kinds). */
public class GetLatestChangeFilesRequest extends XmlRequest {
    public GetLatestChangeFilesRequest(String userid, String token, int page, String kind, int pagesize) {
        super("getlatestchangefiles", "userid", userid, "token", token, "page", page, "kind", kind, "pagesize",
                pagesize);
    }
}
