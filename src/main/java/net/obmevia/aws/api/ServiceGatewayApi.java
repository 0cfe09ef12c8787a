/*
 * Wraps the service gateway's member, two-factor, merchandise, in-app purchase and version calls.
 * XML calls send request.toXml() through getXmlResponse, and JSON calls send request.toJson()
 * through getPostJsonResponse with true as the last argument. version uses getJsonResponse with no
 * body. The RequestToken parser serves requesttoken, fetchtoken, obtaintoken and device-binding
 * validation, so changing it affects all four. The class keeps no state of its own, so each call
 * stands alone and the calls need no set order.
 */
package net.obmevia.aws.api;

import java.io.IOException;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.DeviceBindingRequest;
import net.obmevia.aws.api.entity.DeviceBindingValidateRequest;
import net.obmevia.aws.api.entity.DeviceBindingValidateResponse;
import net.obmevia.aws.api.entity.FetchTokenRequest;
import net.obmevia.aws.api.entity.FetchTokenResponse;
import net.obmevia.aws.api.entity.GetAccountInfoRequest;
import net.obmevia.aws.api.entity.GetSharedTokenRequest;
import net.obmevia.aws.api.entity.IABCreateOrderRequest;
import net.obmevia.aws.api.entity.IABProductListRequest;
import net.obmevia.aws.api.entity.IABUpdateOrderRequest;
import net.obmevia.aws.api.entity.IABUpdateOrderResponse;
import net.obmevia.aws.api.entity.ListMerchandiseRequest;
import net.obmevia.aws.api.entity.ObtainTokenRequest;
import net.obmevia.aws.api.entity.OneTimeSecretValidateRequest;
import net.obmevia.aws.api.entity.ReleaseTokenRequest;
import net.obmevia.aws.api.entity.RequestTokenRequest;
import net.obmevia.aws.api.entity.ServiceGatewayVersionRequest;
import net.obmevia.aws.api.entity.home.request.ListattachablememberRequest;
import net.obmevia.aws.api.sax.DeviceBinding;
import net.obmevia.aws.api.sax.GetAccountInfo;
import net.obmevia.aws.api.sax.GetSharedToken;
import net.obmevia.aws.api.sax.IABCreateOrder;
import net.obmevia.aws.api.sax.IABProductList;
import net.obmevia.aws.api.sax.OneTimeSecretValidate;
import net.obmevia.aws.api.sax.RequestToken;
import net.obmevia.aws.api.sax.ResponseHandler;
import net.obmevia.aws.api.sax.ServiceGatewayVersion;

/** The service gateway (host: ApiConfig.ServiceGateway, "name[:port]/sg"): sign-in and account calls. */
public class ServiceGatewayApi extends BaseApi {
    public ServiceGatewayApi(String host, String proxyBaseUrl, boolean isPrivate, String userid) {
        super(host, proxyBaseUrl, isPrivate, userid);
    }

    // POST /member/requesttoken/
    public ApiResponse requestToken(RequestTokenRequest request) throws IOException {
        // Here RequestToken is given no entity; getFetchToken and validateDeviceBinding hand it a
        // FetchTokenResponse or a DeviceBindingValidateResponse, so one parser serves three
        // response types.
        return getXmlResponse("/member/requesttoken/", request.toXml(), new RequestToken());
    }

    // POST /member/getsharedtoken/
    public ApiResponse getSharedToken(GetSharedTokenRequest request) throws IOException {
        return getXmlResponse("/member/getsharedtoken/", request.toXml(), new GetSharedToken());
    }

    // POST /member/releasetoken/
    public ApiResponse releaseToken(ReleaseTokenRequest request) throws IOException {
        // releaseToken, listattachablemember and ListMerchandise all parse into a bare ApiResponse
        // through the generic ResponseHandler, so their results have no more specific type for
        // callers to cast to.
        return getXmlResponse("/member/releasetoken/", request.toXml(), new ResponseHandler<>(new ApiResponse()));
    }

    // POST /member/getinfo/
    public ApiResponse getAccountInfo(GetAccountInfoRequest request) throws IOException {
        return getXmlResponse("/member/getinfo/", request.toXml(), new GetAccountInfo());
    }

    // POST /member/fetchtoken/
    public ApiResponse getFetchToken(FetchTokenRequest request) throws IOException {
        // Same parser as requestToken, pointed at a FetchTokenResponse so that callers can read
        // the result as that type.
        return getXmlResponse("/member/fetchtoken/", request.toXml(), new RequestToken(new FetchTokenResponse()));
    }

    // POST /member/obtaintoken/
    public ApiResponse getObtainToken(ObtainTokenRequest request) throws IOException {
        return getXmlResponse("/member/obtaintoken/", request.toXml(), new RequestToken());
    }

    // POST /rest/2fa/device-binding/init (JSON)
    public ApiResponse initDeviceBinding(DeviceBindingRequest request) throws IOException {
        // The device-binding steps are JSON posts: init parses with DeviceBinding, and validate
        // reuses RequestToken for its reply.
        return getPostJsonResponse("/rest/2fa/device-binding/init", request.toJson(), new DeviceBinding(), true);
    }

    // POST /rest/2fa/device-binding/validate (JSON; the reply carries the token fields)
    public ApiResponse validateDeviceBinding(DeviceBindingValidateRequest request) throws IOException {
        return getPostJsonResponse("/rest/2fa/device-binding/validate", request.toJson(),
                new RequestToken(new DeviceBindingValidateResponse()), true);
    }

    // POST /member/listattachablemember/
    public ApiResponse listattachablemember(ListattachablememberRequest request) throws IOException {
        return getXmlResponse("/member/listattachablemember/", request.toXml(),
                new ResponseHandler<>(new ApiResponse()));
    }

    // POST /merchandise/list/
    public ApiResponse ListMerchandise(ListMerchandiseRequest request) throws IOException {
        return getXmlResponse("/merchandise/list/", request.toXml(), new ResponseHandler<>(new ApiResponse()));
    }

    // POST /member/onetimesecret/validate/ (JSON)
    public ApiResponse oneTimeSecretValidate(OneTimeSecretValidateRequest request) throws IOException {
        return getPostJsonResponse("/member/onetimesecret/validate/", request.toJson(), new OneTimeSecretValidate(),
                true);
    }

    // POST /iab/productlist/ (JSON)
    public ApiResponse iabProductList(IABProductListRequest request) throws IOException {
        // Product list and create order each have their own parser, while update order wraps an
        // IABUpdateOrderResponse in the generic ResponseHandler.
        return getPostJsonResponse("/iab/productlist/", request.toJson(), new IABProductList(), true);
    }

    // POST /iab/createorder/ (JSON)
    public ApiResponse iabCreateOrder(IABCreateOrderRequest request) throws IOException {
        return getPostJsonResponse("/iab/createorder/", request.toJson(), new IABCreateOrder(), true);
    }

    // POST /iab/updateorder/ (JSON)
    public ApiResponse iabUpdateOrder(IABUpdateOrderRequest request) throws IOException {
        return getPostJsonResponse("/iab/updateorder/", request.toJson(),
                new ResponseHandler<>(new IABUpdateOrderResponse()), true);
    }

    // GET /version
    public ApiResponse version(ServiceGatewayVersionRequest request) throws IOException {
        // Passes null as the body, so this is the gateway's only call with no payload; its JSON
        // reply goes through the same ServiceGatewayVersion parser that MailRelayApi.version uses.
        return getJsonResponse("/version", null, new ServiceGatewayVersion(), true);
    }
}
