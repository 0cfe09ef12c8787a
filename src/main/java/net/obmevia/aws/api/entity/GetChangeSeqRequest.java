/*
 * Builds the getchangeseq XML request; unlike most requests it carries no userid, and isgroupaware
 * is an int.
 */
package net.obmevia.aws.api.entity;

/** folder/getchangeseq: the change sequence number of a folder. */
public class GetChangeSeqRequest extends XmlRequest {
    public GetChangeSeqRequest(String token, String folderid, int isgroupaware) {
        super("getchangeseq", "token", token, "folderid", folderid, "isgroupaware", isgroupaware);
    }
}
