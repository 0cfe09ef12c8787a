/*
 * The share is identified only by sharecode; no entry id or folder flag is sent.
 */
package net.obmevia.aws.api.entity;

/** fsentry/rejectsharing: leaves the share behind sharecode. */
public class RejectSharingRequest extends XmlRequest {
    public RejectSharingRequest(String userid, String token, String sharecode) {
        super("rejectsharing", "userid", userid, "token", token, "sharecode", sharecode);
    }
}
