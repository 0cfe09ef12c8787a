/*
 * Signs in at the service gateway, hashing a plain password into config when one is present.
 * Optional sign-in fields are set through setters before doApi runs, and all values go into one
 * RequestTokenRequest.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.ServiceGatewayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.RequestTokenRequest;
import net.obmevia.utility.Md5Util;

/**
 * Signs in at config.ServiceGateway. The password goes as the MD5 of the lower-cased original
 * (config.orgPwd), which is kept in config.hashedPwd; without an original the stored hash (or
 * else the refresh ticket) is sent. config.brand carries the device id.
 */
public class RequestTokenHelper extends BaseHelper {
    /**
     * Optional values that only reach the request if the matching setter was called before doApi;
     * any left unset are passed as null.
     */
    private String authDomain, auxpassword, validateId, isSwitchAssigned;

    public void setAuthDomain(String authDomain) { this.authDomain = authDomain; }
    public void setAuxpassword(String auxpassword) { this.auxpassword = auxpassword; }
    public void setValidateId(String validateId) { this.validateId = validateId; }
    public void setIsSwitchAssigned(String isSwitchAssigned) { this.isSwitchAssigned = isSwitchAssigned; }

    @Override
    protected ApiResponse doApi(ApiConfig config) throws IOException {
        // Only a non-blank orgPwd replaces hashedPwd. It is trimmed and lower-cased first, so "
        // Secret " and "secret" give the same hash, and the write changes the shared config.
        if (config.orgPwd != null && config.orgPwd.trim().length() > 0)
            config.hashedPwd = Md5Util.md5Hex(config.orgPwd.trim().toLowerCase());
        // hashedPwd and refreshticket are both passed; when orgPwd is blank, whatever config
        // already held for each goes out unchanged.
        RequestTokenRequest request = new RequestTokenRequest(config.userid, config.hashedPwd, config.refreshticket,
                authDomain, auxpassword, validateId, isSwitchAssigned, config.brand);
        return new ServiceGatewayApi(config.ServiceGateway, "https://proxy.cloudstore.example/api/", config.isPrivate,
                config.userid).requestToken(request);
    }
}
