/*
 * A JSON request whose five public fields are set once by the constructor; type is taken as given
 * and nothing here checks it.
 */
package net.obmevia.aws.api.entity;

/** wopi getDocumentLink (JSON): a web-office link to view or edit (type "view", "edit") a file. */
public class GetDocumentLinkRequest extends JsonRequest {
    public String token, sid, fileId, locale, type;

    public GetDocumentLinkRequest(String token, String sid, String fileId, String locale, String type) {
        this.token = token;
        this.sid = sid;
        this.fileId = fileId;
        this.locale = locale;
        this.type = type;
    }
}
