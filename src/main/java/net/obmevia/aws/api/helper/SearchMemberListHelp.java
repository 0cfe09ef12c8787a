/*
 * Searches members by keyword through the info relay, sending config.userid and the current token
 * with the caller's keyword.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.SearchMemberRequest;

/** Searches the members whose id, e-mail or nickname holds keyword. */
public class SearchMemberListHelp extends BaseInfoHelper {
    /**
     * Passed into SearchMemberRequest as is; no trimming, empty-string or null check happens here.
     */
    private final String keyword;

    public SearchMemberListHelp(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).searchMember(new SearchMemberRequest(config.userid, config.getToken(), keyword));
    }
}
