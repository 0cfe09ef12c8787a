/*
 * Reads the user-state fields only from keys directly under data. It stores userId and idP as
 * text, and existence and the two SSO states through toInt(text, 0).
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetUserStateResponse;

/** Reads the JSON reply of oidc/userstate: data{existence, userId, idP, googlessoState, facebookssoState}. */
public class GetUserState extends ResponseHandler<GetUserStateResponse> {
    public GetUserState() {
        super(new GetUserStateResponse());
    }

    @Override
    protected void end(String name, String text) {
        GetUserStateResponse.Data d = response.data;
        // Same-named keys anywhere else in the reply are skipped.
        if (!parent().equals("data")) return;
        switch (name) {
            case "existence": d.existence = toInt(text, 0); break;
            case "userid": d.userId = text; break;
            case "idp": d.idP = text; break;
            case "googlessostate": d.googlessoState = toInt(text, 0); break;
            case "facebookssostate": d.facebookssoState = toInt(text, 0); break;
        }
    }
}
