/*
 * Builds the getentryinfo XML request from token, the isfolder flag and entryid; no userid is
 * passed.
 */
package net.obmevia.aws.api.entity;

/** fsentry/getentryinfo: the details of one file or folder. */
public class GetEntryInfoRequest extends XmlRequest {
    public GetEntryInfoRequest(String token, boolean isfolder, String entryid) {
        super("getentryinfo", "token", token, "isfolder", isfolder, "entryid", entryid);
    }
}
