/*
 * Fetches account information for the configured user by posting an XML body to the proxy's
 * getInfo call. The user id, the token and the current time in milliseconds go into a
 * GetInfoRequest. Gson turns that request into JSON, ConvertUtils turns the JSON into XML, and the
 * method wraps the result in an XML declaration and an "aaa" root element. The headers carry the
 * same cookie text twice, the product SID, device details and an "asc" Authorization value, and
 * the response is returned as the proxy gives it.
 */
package com.zallenor.asuswebstorage.api;

import android.os.Build;

import com.brireria.ascapi.common.ConvertUtils;
import com.brireria.ascapi.model.request.GetInfoRequest;
import com.brireria.ascapi.model.response.GetInfoResponse;
import com.google.gson.Gson;

import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.utility.ASCAPIUtility;

import api.client.ApiProxyHandler;
import util.bytes.Base64Util;

import org.jetbrains.annotations.NotNull;

public final class GetInfoApi {

    public final GetInfoResponse getInfo(@NotNull ApiConfig apiConfig) {
        String userId = apiConfig.userid;
        String token = apiConfig.getToken();
        // The timestamp is taken at call time, so each call sends a new value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        GetInfoRequest request = new GetInfoRequest(userId, token, timestamp);
        String json = new Gson().toJson(request);
        // Whatever XML the converter returns is placed between "<aaa>" and "</aaa>", after the
        // declaration, so the body has a single root element.
        String body = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><aaa>" +
                ConvertUtils.jsonStrToXmlStr(json) +
                "</aaa>";
        HashMap<String, String> paramsMap = new HashMap<>();
        String sid = ASCAPIUtility.getInstance().getProductSID(ApiCookies.productName, ApiCookies.deviceType);
        String cookie = "sid=" + sid + ";" +
                "c=" + ApiCookies.c_ClientType + ";" +
                "v=" + ApiCookies.v_ClientVersion + ";" +
                "EEE_MANU=" + ApiCookies.EEE_MANU_Maunfactory + ";" +
                "EEE_PROD=" + ApiCookies.EEE_PROD_ProductModal + ";" +
                "OS_VER=" + android.os.Build.VERSION.SDK_INT + ";";
        paramsMap.put("Cookie", cookie);
        paramsMap.put("extension-pragma", cookie);
        // This declares XML in UTF-8, which matches the declaration at the start of the body built
        // above.
        paramsMap.put("Content-type", "text/xml; charset=UTF-8");
        paramsMap.put("X-Omni-Parameter", "sid=" + sid);
        paramsMap.put("x-asc-sid", sid);
        paramsMap.put("x-asc-os-version", Build.VERSION.RELEASE.toString());
        paramsMap.put("x-asc-sid-version", ApiCookies.v_ClientVersion);
        paramsMap.put("x-asc-device-name", Base64Util.encodeToBase64String(Build.DEVICE));
        paramsMap.put("x-asc-device-maker", Build.MANUFACTURER);
        paramsMap.put("x-asc-device-model", Build.MODEL);
        paramsMap.put("x-asc-user-id", apiConfig.userid);
        String authorization = ASCAPIUtility.getInstance().getServerAuthorization("asc",
                ApiCookies.productName,
                ApiCookies.deviceType,
                "",
                "",
                null,
                "",
                ""
        );
        paramsMap.put("Authorization", authorization);
        return ApiProxyHandler.INSTANCE.getApiInterface().getInfo(paramsMap, body);
    }
}
