/*
 * Sends the request that closes a binary upload transaction named by transId and returns the
 * server's FinishBinaryUploadResponse. The method gathers the token, the product SID and the
 * item's retry count, builds a query string and a header map, and passes both to the shared
 * proxy's finishBinaryUpload call. The product SID appears in the query, in the cookie and in two
 * headers, so all of them change together if it changes.
 */
package com.zallenor.asuswebstorage.api;

import android.os.Build;

import com.brireria.ascapi.model.response.FinishBinaryUploadResponse;
import com.zallenor.asuswebstorage.data.records.UploadItem;

import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.utility.ASCAPIUtility;

import api.client.ApiProxyHandler;
import util.bytes.Base64Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BinaryUploadFinishApi {

    public final FinishBinaryUploadResponse finishBinaryUpload(
            @NotNull ApiConfig apiConfig,
            @NotNull UploadItem uploadItem,
            @NotNull String transId,
            @Nullable String lsgValue) {

        String tk = apiConfig.getToken();
        // Only a retry count of exactly 1 adds "&igw=1". A count of 0, 2 or more leaves the query
        // unchanged.
        int iEfu = uploadItem.retryCount;
        String disS = ASCAPIUtility.getInstance().getProductSID(ApiCookies.productName, ApiCookies.deviceType);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        StringBuilder requestUrl = new StringBuilder();
        // The query starts with "?" and fixes efu at 1. With token T, transaction X and SID S it
        // reads "?efu=1&tk=T&tx=X&dis=S" before the optional parts.
        requestUrl.append("?efu=" + 1 + "&" + "tk=" + tk + "&" + "tx=" + transId + "&" + "dis="
                + disS);
        if (iEfu == 1) {
            requestUrl.append("&" + "igw=" + 1);
        }
        // A null or empty lsgValue is skipped. Any other value is trimmed, so " ab " becomes
        // "&lsg=ab", and a value of only spaces still appends "&lsg=" with nothing after it.
        if (lsgValue != null && lsgValue.length() != 0) {
            requestUrl.append("&" + "lsg=" + lsgValue.trim());
        }
        String cookie = "sid=" + disS + ";"
                + "c=" + ApiCookies.c_ClientType + ";"
                + "v=" + ApiCookies.v_ClientVersion + ";"
                + "EEE_MANU=" + ApiCookies.EEE_MANU_Maunfactory + ";"
                + "EEE_PROD=" + ApiCookies.EEE_PROD_ProductModal + ";"
                + "OS_VER=" + android.os.Build.VERSION.SDK_INT + ";";
        // The Authorization value is built with the "asc" scheme and empty method, URL and body,
        // and it is given no header map, so none of this request's query or headers goes into it.
        String authorization = ASCAPIUtility.getInstance().getServerAuthorization("asc", ApiCookies.productName,
                ApiCookies.deviceType, "", "", null, "", "");
        paramsMap.put("Authorization", authorization);
        paramsMap.put("cookie", cookie);
        paramsMap.put("X-Omni-Parameter", "sid=" + disS);
        paramsMap.put("x-asc-sid", disS);
        paramsMap.put("x-asc-os-version", Build.VERSION.RELEASE.toString());
        paramsMap.put("x-asc-sid-version", ApiCookies.v_ClientVersion);
        paramsMap.put("x-asc-device-name", Base64Util.encodeToBase64String(Build.DEVICE));
        paramsMap.put("x-asc-device-maker", Build.MANUFACTURER);
        paramsMap.put("x-asc-device-model", Build.MODEL);
        paramsMap.put("x-asc-user-id", apiConfig.userid);
        return ApiProxyHandler.INSTANCE.getApiInterface().finishBinaryUpload(paramsMap,
                requestUrl.toString());
    }
}
