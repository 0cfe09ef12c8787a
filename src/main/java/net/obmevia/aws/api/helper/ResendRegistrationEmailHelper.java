/*
 * Asks the fixed service portal to resend a new account's confirmation e-mail in the caller's
 * language.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServicePortalApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ResendRegistrationEmailRequest;

/** Has the service portal send the confirmation e-mail of a new account again, in lang. */
public class ResendRegistrationEmailHelper extends BaseHelper {
    /**
     * userId is the account to mail, given by the caller, and may differ from config.userid, which
     * only reaches the API object.
     */
    private final String userId, lang;

    public ResendRegistrationEmailHelper(String userId, String lang) {
        this.userId = userId;
        this.lang = lang;
    }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // Neither config.getToken() nor a relay host from config is used, so this works before any
        // sign-in.
        return new ServicePortalApi("portal.drivehub.example", "https://proxy.drivehub.example/api/", config.isPrivate,
                config.userid).resendRegistrationEmail(new ResendRegistrationEmailRequest(userId, lang));
    }
}
