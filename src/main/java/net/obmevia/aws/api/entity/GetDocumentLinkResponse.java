/*
 * Holds the link in the public url field, with no getter.
 */
package net.obmevia.aws.api.entity;

/** The web-office link of a file. */
public class GetDocumentLinkResponse extends ApiResponse {
    public String url;
}
