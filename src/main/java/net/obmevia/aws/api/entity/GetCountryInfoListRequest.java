/*
 * Passes only the root name; this request takes no token or user id.
 */
package net.obmevia.aws.api.entity;

/** member/getcountryinfolist: the countries an account may register in. */
public class GetCountryInfoListRequest extends XmlRequest {
    public GetCountryInfoListRequest() {
        super("getcountryinfolist");
    }
}
