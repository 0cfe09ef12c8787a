/*
 * Builds a userid-to-nickname map from user elements, pairing each nickname with the userid read
 * before it.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetNicknamesResponse;

/** Reads user/getnicknames: one user{userid, nickname} per id. */
public class GetNicknames extends ResponseHandler<GetNicknamesResponse> {
    /**
     * Kept between end events. A nickname before any userid is skipped, and a repeated userid
     * replaces its earlier nickname.
     */
    private String userid;

    public GetNicknames() {
        super(new GetNicknamesResponse());
    }

    @Override
    protected void end(String name, String text) {
        if (!parent().equals("user")) return;
        if (name.equals("userid")) userid = text;
        else if (name.equals("nickname") && userid != null) response.userMaps.put(userid, text);
    }
}
