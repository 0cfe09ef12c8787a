/*
 * Asks the server for a refresh ticket for a given user id and token. The request model is
 * serialized to JSON with Gson and converted to XML by ConvertUtils, and unlike GetInfoApi the
 * body gets no XML declaration or wrapping root. The headers hold only a sid cookie, an "asc"
 * Authorization value and the user id.
 */
package com.zallenor.asuswebstorage.api;

import com.brireria.ascapi.common.ConvertUtils;
import com.brireria.ascapi.model.request.GetReFreshTicketRequest;
import com.brireria.ascapi.model.response.GetReFreshTicketResponse;
import com.google.gson.Gson;

import java.util.HashMap;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.utility.ASCAPIUtility;

import api.client.ApiProxyHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefreshTicketApi {
    @Nullable
    public final GetReFreshTicketResponse getRefreshTicket(
            @NotNull String userId,
            @NotNull String token) {
        // The caller supplies userId and token directly, so this call needs no ApiConfig.
        GetReFreshTicketRequest request = new GetReFreshTicketRequest(
                new GetReFreshTicketRequest.GetrefreshticketModel(userId, token));
        String json = new Gson().toJson(request);
        String body = ConvertUtils.jsonStrToXmlStr(json);
        HashMap<String, String> paramsMap = new HashMap<>();
        String sid = ASCAPIUtility.getInstance().getProductSID(ApiCookies.productName, ApiCookies.deviceType);
        paramsMap.put("cookie", "sid=" + sid);
        paramsMap.put("Authorization", ASCAPIUtility.getInstance().getServerAuthorization("asc",
                ApiCookies.productName,
                ApiCookies.deviceType,
                "",
                "",
                null,
                "",
                ""
        ));
        paramsMap.put("x-asc-user-id", userId);
        return ApiProxyHandler.INSTANCE.getApiInterface().getRefreshTicket(paramsMap, body);
    }
}
