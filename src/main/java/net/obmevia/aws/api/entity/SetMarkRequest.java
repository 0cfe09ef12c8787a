/*
 * Builds a setmark XML request; the isfolder flag goes out as 1 or 0 through XmlRequest's boolean
 * rule.
 */
package net.obmevia.aws.api.entity;

/** fsentry/setmark: stars (mark 1) or unstars (mark 0) an entry. */
public class SetMarkRequest extends XmlRequest {
    public SetMarkRequest(String token, String entryid, boolean isfolder, String mark) {
        super("setmark", "token", token, "entryid", entryid, "isfolder", isfolder, "mark", mark);
    }
}
