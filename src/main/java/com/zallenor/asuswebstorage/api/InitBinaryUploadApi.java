/*
 * Opens a binary upload for one UploadItem by sending its folder, size, checksum, attributes and
 * file name as query parameters through the proxy's initBinaryUpload call. The stored file name is
 * Base64-decoded when possible, and then Base64- and URL-encoded again for the query. The headers
 * match the other upload calls: a cookie, the product SID, device details, the user id and an
 * "asc" Authorization value. Any exception thrown along the way, checked or not, leaves the method
 * unchanged through sneakyThrow.
 */
package com.zallenor.asuswebstorage.api;

import android.os.Build;

import com.brireria.ascapi.model.response.InitBinaryUploadResponse;
import com.zallenor.asuswebstorage.data.records.UploadItem;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.utility.ASCAPIUtility;

import api.client.ApiProxyHandler;
import util.bytes.Base64Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InitBinaryUploadApi {
    @Nullable
    public final InitBinaryUploadResponse initBinaryUpload(@NotNull ApiConfig apiConfig,
                                                           @NotNull UploadItem uploadItem,
                                                           @NotNull String checksum) {
        // The outer try exists because URLEncoder.encode(String, String) declares the checked
        // UnsupportedEncodingException. Catching Throwable and rethrowing it through sneakyThrow
        // lets the method keep a signature with no throws clause.
        try {
            String tk = apiConfig.getToken();
            long uploadFolder = uploadItem.uploadFolder;
            String uploadFileName = uploadItem.uploadFileName;
            String attr = uploadItem.attr;
            // Despite its name, this holds the item's size, and it becomes the fs parameter.
            long version = uploadItem.size;
            int iEfu = uploadItem.retryCount;
            String disS = ASCAPIUtility.getInstance().getProductSID(ApiCookies.productName, ApiCookies.deviceType);
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            StringBuilder requestUrl = new StringBuilder();
            try {
                uploadFileName = new String(Base64Util.decode(uploadFileName), StandardCharsets.UTF_8);
            } catch (Throwable th) {
                // the stored name is used as is when it cannot be decoded
            }
            // With token T, folder 42, size 1024, checksum C, attributes A and SID S, the query is
            // "?tk=T&pa=42&fs=1024&sg=C&at=A&dis=S&av=1". Only at is URL-encoded here; tk, sg and
            // dis go in as they are.
            requestUrl.append("?" + "tk=" + tk + "&" + "pa=" + uploadFolder + "&"
                    + "fs=" + version + "&" + "sg=" + checksum + "&"
                    + "at=" + URLEncoder.encode(attr, "UTF-8") + "&" + "dis=" + disS
                    + "&" + "av=" + 1);
            if (iEfu == 1) {
                requestUrl.append("&" + "igw=" + 1);
            }
            // An empty name leaves "na" out entirely. Any other name is Base64-encoded and then
            // URL-encoded, because Base64 output can contain '+', '/' and '=', which have meaning
            // inside a query.
            boolean z = false;
            if (uploadFileName.length() > 0) {
                z = true;
            }
            if (z) {
                requestUrl.append("&" + "na=" +
                        URLEncoder.encode(Base64Util.encodeToBase64String(uploadFileName), "UTF-8").trim());
            }
            String authorization = ASCAPIUtility.getInstance().getServerAuthorization("asc",
                    ApiCookies.productName,
                    ApiCookies.deviceType, "", "", null, "", "");
            String cookie = "sid=" + disS + ";"
                    + "c=" + ApiCookies.c_ClientType + ";"
                    + "v=" + ApiCookies.v_ClientVersion + ";"
                    + "EEE_MANU=" + ApiCookies.EEE_MANU_Maunfactory + ";"
                    + "EEE_PROD=" + ApiCookies.EEE_PROD_ProductModal + ";"
                    + "OS_VER=" + android.os.Build.VERSION.SDK_INT + ";";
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
            return ApiProxyHandler.INSTANCE.getApiInterface().initBinaryUpload(paramsMap,
                    requestUrl.toString());
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type exists only so that callers can write "throw
        // sneakyThrow(th)" and the compiler sees that path end.
        throw (T) thrown;
    }
}
