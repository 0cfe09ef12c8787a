/*
 * Uploads file content for an open binary upload transaction as a multipart request through the
 * proxy's resumeBinaryUpload call. The query carries the token, the transaction id, the product
 * SID and an optional igw flag. The headers carry a cookie, device details, the product SID and an
 * "asc" Authorization value. Before sending, the cached data file is renamed to the decoded upload
 * name inside the app cache directory, and after the call each of the two paths is deleted if it
 * exists.
 */
package com.zallenor.asuswebstorage.api;

import android.os.Build;

import com.brireria.ascapi.model.response.ResumeBinaryUploadResponse;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.utility.StorageDirs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.utility.ASCAPIUtility;

import api.client.ApiProxyHandler;
import util.bytes.Base64Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResumeBinaryUploadApi {

    @Nullable
    public final ResumeBinaryUploadResponse resumeBinaryUpload(@NotNull ApiConfig apiConfig,
                                                               @NotNull UploadItem uploadItem,
                                                               @NotNull String transId,
                                                               @NotNull File cacheFile) {
        String tk = apiConfig.getToken();
        // As in the finish call, only a retry count of exactly 1 appends "&igw=1".
        int iEfu = uploadItem.retryCount;
        String disS = ASCAPIUtility.getInstance().getProductSID(ApiCookies.productName, ApiCookies.deviceType);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append("?" + "tk=" + tk + "&" + "tx=" + transId + "&" + "dis=" + disS);
        if (iEfu == 1) {
            requestUrl.append("&" + "igw=" + 1);
        }
        // This cookie fixes c at 1 and takes OS_VER from Build.VERSION.SDK, the string form of the
        // API level.
        String cookie = "sid=" + disS + ";"
                + "c=" + 1 + ";"
                + "v=" + ApiCookies.v_ClientVersion + ";"
                + "EEE_MANU=" + ApiCookies.EEE_MANU_Maunfactory + ";"
                + "EEE_PROD=" + ApiCookies.EEE_PROD_ProductModal + ";"
                + "OS_VER=" + android.os.Build.VERSION.SDK + ";";
        String authorization = ASCAPIUtility.getInstance().getServerAuthorization("asc", ApiCookies.productName,
                ApiCookies.deviceType, "", "", null, "", "");
        paramsMap.put("extension-pragma", cookie);
        paramsMap.put("Cookie", cookie);
        paramsMap.put("X-Omni-Parameter", "sid=" + disS);
        paramsMap.put("x-asc-sid", disS);
        paramsMap.put("x-asc-os-version", Build.VERSION.RELEASE.toString());
        paramsMap.put("x-asc-sid-version", ApiCookies.v_ClientVersion);
        paramsMap.put("x-asc-device-name", Base64Util.encodeToBase64String(Build.DEVICE));
        paramsMap.put("x-asc-device-maker", Build.MANUFACTURER);
        paramsMap.put("x-asc-device-model", Build.MODEL);
        paramsMap.put("Connection", "Keep-Alive");
        paramsMap.put("Charset", "UTF-8");
        paramsMap.put("Content-Type", "multipart/form-data");
        paramsMap.put("Authorization", authorization);
        paramsMap.put("x-asc-user-id", apiConfig.userid);
        String name = uploadItem.uploadFileName;
        try {
            name = new String(Base64Util.decode(name), StandardCharsets.UTF_8);
        } catch (Throwable th) {
            // the stored name is used as is when it cannot be decoded
        }
        // The file handed to the upload call sits in the cache directory under the decoded item
        // name, so a stored name that decodes to "photo.jpg" becomes "photo.jpg" in the cache
        // directory.
        File newUploadFile = new File(StorageDirs.getCacheDirPath(ASUSWebstorage.appContext), name);
        cacheFile.renameTo(newUploadFile);
        ResumeBinaryUploadResponse object = ApiProxyHandler.INSTANCE.getApiInterface().resumeBinaryUpload(paramsMap,
                requestUrl.toString(), newUploadFile);
        // Both paths are removed after the call returns. After a successful rename only
        // newUploadFile exists, and if the rename did not happen cacheFile is still there, so each
        // path is checked before it is deleted.
        if (newUploadFile.exists()) {
            newUploadFile.delete();
        }
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        return object;
    }
}
