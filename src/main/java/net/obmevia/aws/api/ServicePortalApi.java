/*
 * Wraps the service portal's account, registration, share-code and OIDC calls. Most calls go
 * through BaseApi's getXmlResponse or getPostJsonResponse, with the request turned into XML or
 * JSON. getRelay is a JSON read with no body. newRegister alone builds its call from send, checked
 * and parseXml, so the caller chooses the transport flag. The two idp calls carry the identity
 * provider in the query string. The class keeps no state, so no call depends on another having run
 * first.
 */
package net.obmevia.aws.api;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.ChangePasswordRequest;
import net.obmevia.aws.api.entity.GetCountryInfoListRequest;
import net.obmevia.aws.api.entity.ListAttachableAreaRequest;
import net.obmevia.aws.api.entity.NewregisterRequest;
import net.obmevia.aws.api.entity.OIDCBindRequest;
import net.obmevia.aws.api.entity.OIDCBindResponse;
import net.obmevia.aws.api.entity.OIDCLoginRequest;
import net.obmevia.aws.api.entity.OIDCRegisterRequest;
import net.obmevia.aws.api.entity.OIDCRegisterResponse;
import net.obmevia.aws.api.entity.RequestServiceGatewayRequest;
import net.obmevia.aws.api.entity.ResendRegistrationEmailRequest;
import net.obmevia.aws.api.entity.ToCompactFormRequest;
import net.obmevia.aws.api.entity.ToNormalFormRequest;
import net.obmevia.aws.api.entity.UpdateConsentTermsRequest;
import net.obmevia.aws.api.entity.UpdateConsentTermsResponse;
import net.obmevia.aws.api.entity.UpdateLoginRequest;
import net.obmevia.aws.api.sax.GetCountryInfoList;
import net.obmevia.aws.api.sax.GetRelay;
import net.obmevia.aws.api.sax.OIDCLogin;
import net.obmevia.aws.api.sax.RequestServiceGateway;
import net.obmevia.aws.api.sax.ResponseHandler;
import net.obmevia.aws.api.sax.ToCompactForm;
import net.obmevia.aws.api.sax.ToNormalForm;

/** The service portal (fixed hosts named by the helpers): accounts, registration, share codes, OIDC. */
public class ServicePortalApi extends BaseApi {
    public ServicePortalApi(String host, String proxyBaseUrl, boolean isPrivate, String userid) {
        super(host, proxyBaseUrl, isPrivate, userid);
    }

    // POST /member/requestservicegateway/
    public ApiResponse requestServiceGateway(RequestServiceGatewayRequest request) throws IOException {
        return getXmlResponse("/member/requestservicegateway/", request.toXml(), new RequestServiceGateway());
    }

    // POST /member/resendregistrationemail/
    public ApiResponse resendRegistrationEmail(ResendRegistrationEmailRequest request) throws IOException {
        return getXmlResponse("/member/resendregistrationemail/", request.toXml(),
                new ResponseHandler<>(new ApiResponse()));
    }

    // POST /member/getcountryinfolist/
    public ApiResponse GetCountryInfoList(GetCountryInfoListRequest request) throws IOException {
        // Country info has its own parser, while resendregistrationemail, changepassword,
        // listattachablearea and updatelogin parse only into a bare ApiResponse through the
        // generic handler.
        return getXmlResponse("/member/getcountryinfolist/", request.toXml(), new GetCountryInfoList());
    }

    // POST /member/updateconsentterms/ (JSON)
    public ApiResponse UpdateConsentTerms(UpdateConsentTermsRequest request) throws IOException {
        // Consent terms go out as JSON and parse into an UpdateConsentTermsResponse through the
        // generic handler, unlike the XML member calls around them.
        return getPostJsonResponse("/member/updateconsentterms/", request.toJson(),
                new ResponseHandler<>(new UpdateConsentTermsResponse()), true);
    }

    // POST /member/changepassword/
    public ApiResponse changePassword(ChangePasswordRequest request) throws IOException {
        return getXmlResponse("/member/changepassword/", request.toXml(), new ResponseHandler<>(new ApiResponse()));
    }

    // POST /member/listattachablearea/
    public ApiResponse listAttachableArea(ListAttachableAreaRequest request) throws IOException {
        return getXmlResponse("/member/listattachablearea/", request.toXml(), new ResponseHandler<>(new ApiResponse()));
    }

    // POST /member/newregister/ (https, or http when isSSL is false; the request says whether isAES)
    public ApiResponse newRegister(NewregisterRequest request, boolean isAES, boolean isSSL) throws IOException {
        // Unlike the other calls, this one passes the caller's isSSL to send instead of true. It
        // posts the XML as UTF-8 bytes with a matching text/xml content type, runs the reply
        // through checked, and only then parses the body.
        Reply reply = checked(send("POST", "/member/newregister/", "text/xml; charset=UTF-8",
                request.toXml().getBytes(StandardCharsets.UTF_8), isSSL));
        return parseXml(reply.body, new ResponseHandler<>(new ApiResponse()));
    }

    // POST /member/updatelogin/
    public ApiResponse updateLogin(UpdateLoginRequest request) throws IOException {
        return getXmlResponse("/member/updatelogin/", request.toXml(), new ResponseHandler<>(new ApiResponse()));
    }

    // POST /sharecode/tocompactform/
    public ApiResponse toCompactForm(ToCompactFormRequest request) throws IOException {
        // Each share-code conversion has its own parser, ToCompactForm or ToNormalForm, and
        // neither call relies on the other.
        return getXmlResponse("/sharecode/tocompactform/", request.toXml(), new ToCompactForm());
    }

    // POST /sharecode/tonormalform/
    public ApiResponse toNormalForm(ToNormalFormRequest request) throws IOException {
        return getXmlResponse("/sharecode/tonormalform/", request.toXml(), new ToNormalForm());
    }

    // GET /oidc/relay/ (JSON)
    public ApiResponse getRelay() throws IOException {
        // Passing null sends no body, so only the path and the flag reach getJsonResponse.
        return getJsonResponse("/oidc/relay/", null, new GetRelay(), true);
    }

    // POST /oidc/login/ (JSON)
    public ApiResponse oidcLogin(OIDCLoginRequest request) throws IOException {
        return getPostJsonResponse("/oidc/login/", request.toJson(), new OIDCLogin(), true);
    }

    // POST /oidc/bind/?idp= (JSON)
    public ApiResponse oidcBind(OIDCBindRequest request, String idp) throws IOException {
        // String.valueOf turns a null idp into the text "null", so the query then reads idp=null.
        // URLEncoder escapes the value as form data, so "a b&c" becomes "a+b%26c". The
        // charset-name form of encode can throw UnsupportedEncodingException, which the throws
        // IOException clause covers.
        return getPostJsonResponse("/oidc/bind/?idp=" + URLEncoder.encode(String.valueOf(idp), "UTF-8"),
                request.toJson(), new ResponseHandler<>(new OIDCBindResponse()), true);
    }

    // POST /oidc/register/?idp= (JSON)
    public ApiResponse oidcRegister(OIDCRegisterRequest request, String idp) throws IOException {
        // Encodes idp the same way as oidcBind; only the path and the response entity differ.
        return getPostJsonResponse("/oidc/register/?idp=" + URLEncoder.encode(String.valueOf(idp), "UTF-8"),
                request.toJson(), new ResponseHandler<>(new OIDCRegisterResponse()), true);
    }
}
