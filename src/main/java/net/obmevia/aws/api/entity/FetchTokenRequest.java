/*
 * Builds the fetchtoken XML request from a user id and a list of tickets.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;

/** member/fetchtoken: exchanges single-sign-on tickets for a token. */
public class FetchTokenRequest extends XmlRequest {
    public FetchTokenRequest(String userid, ArrayList<String> ticket) {
        // The root element is aaa; the whole ticket list is handed over as one value.
        super("aaa", "userid", userid, "ticket", ticket);
    }
}
