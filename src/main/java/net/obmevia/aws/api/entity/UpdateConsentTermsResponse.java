/*
 * Exposes the reply body unparsed, as text from getBinaryData, for the caller to read.
 */
package net.obmevia.aws.api.entity;

/** The JSON reply of updateconsentterms as it came (it holds "status"). */
public class UpdateConsentTermsResponse extends ApiResponse {
    public String getJsonString() { return getBinaryData(); }
}
