/*
 * Lists the camera upload folder through the REST browsefolder endpoint, one page per request.
 * browse builds a JSON request, and for each page it calls buildHeaders to get a header set signed
 * with the "awsv4" scheme over the method, URL, headers, body and a timestamp. It then posts
 * through the proxy's browseFolder call. Entry names come back Base64-encoded and are decoded into
 * FileEntry objects together with their sizes.
 */
package com.zallenor.asuswebstorage.api;

import android.os.Build;

import com.brireria.ascapi.common.config.AscApiConfig;
import com.brireria.ascapi.model.request.RestBrowseRequest;
import com.brireria.ascapi.model.response.RestBrowseResponse;
import com.google.gson.Gson;
import com.zallenor.asuswebstorage.data.records.AccountSettings;
import com.zallenor.asuswebstorage.fileentry.FileEntry;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.utility.ASCAPIUtility;

import api.client.ApiProxyHandler;
import util.bytes.Base64Util;

import org.jetbrains.annotations.NotNull;

public final class RestBrowseApi {

    /**
     * Builds the headers for one browse request. The body passed in must be the exact JSON that
     * will be sent, because it is part of the signature input.
     */
    private final HashMap<String, String> buildHeaders(@NotNull ApiConfig apiConfig,
                                                       @NotNull String body) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        String ascDate;
        SimpleDateFormat dateFormat = null;
        // This formats the current time in GMT as year, month and day, a literal T, hours, minutes
        // and seconds, and a literal Z. The same string goes into x-asc-date and into the
        // signature, so the two agree.
        dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        ascDate = dateFormat.format(new Date());
        String token = apiConfig.getToken();
        String sid = ASCAPIUtility.getInstance().getProductSID(ApiCookies.productName, ApiCookies.deviceType);
        paramsMap.put("Content-Type", "application/json; charset=utf-8");
        paramsMap.put("x-asc-sid", sid);
        paramsMap.put("x-asc-token", token);
        // Host is the IR host with "/ir" removed, so "H/ir" becomes "H". The signed URL keeps the
        // full IR host followed by "/rest/browsefolder".
        paramsMap.put("Host",
                AscApiConfig.INSTANCE.getIrHost().replace("/ir", ""));
        paramsMap.put("x-asc-date", ascDate);
        paramsMap.put("x-asc-os-version", Build.VERSION.RELEASE.toString());
        paramsMap.put("x-asc-sid-version", ApiCookies.v_ClientVersion);
        paramsMap.put("x-asc-device-name", Base64Util.encodeToBase64String(Build.DEVICE));
        paramsMap.put("x-asc-device-maker", Build.MANUFACTURER);
        paramsMap.put("x-asc-device-model", Build.MODEL);
        paramsMap.put("x-asc-user-id", apiConfig.userid);

        String authorization = ASCAPIUtility.getInstance().getServerAuthorization(
                "awsv4",
                ApiCookies.productName,
                ApiCookies.deviceType,
                "POST",
                "https://" + AscApiConfig.INSTANCE.getIrHost() + "/rest/browsefolder",
                paramsMap,
                body,
                ascDate
        );
        // Authorization is added after signing, so the map handed to the signer holds every other
        // header but not this one.
        paramsMap.put("Authorization", authorization);
        return paramsMap;
    }

    /**
     * Collects the name and size of every entry in accSetting.photoUploadFolder (the camera upload folder), one page per request,
     * while the response reports hasNextPage == 1. It never returns null.
     */
    @NotNull
    public final ArrayList<FileEntry> browse(@NotNull ApiConfig apiConfig,
                                             @NotNull AccountSettings accSetting) {
        boolean hasNext = true;
        long folderId = accSetting.photoUploadFolder;
        // "filesize" is requested so that each returned entry carries the size that fills
        // FileEntry.size below.
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("filesize");
        RestBrowseRequest request = new RestBrowseRequest(folderId, fields, 0, null, 0, 1, 200);
        String value = new Gson().toJson(request);
        ArrayList<FileEntry> fileEntryList = new ArrayList<FileEntry>();
        while (hasNext) {
            // The flag is cleared at the start of each pass, so a pass skipped by the catch below
            // leaves it false and ends the loop.
            hasNext = false;
            RestBrowseResponse restBrowseResponse;
            try {
                // The headers are rebuilt for every page because the body changes with the page
                // number, and the date and the signature are tied to that body.
                HashMap<String, String> headers = buildHeaders(apiConfig, value);
                restBrowseResponse = ApiProxyHandler.INSTANCE.getApiInterface().browseFolder(headers, value);
            } catch (Throwable th) {
                // a failed request ends paging with the entries collected so far
                continue;
            }
            ArrayList<RestBrowseResponse.Entries> entries = restBrowseResponse.getEntries();
            if (!(entries == null || entries.isEmpty())) {
                for (RestBrowseResponse.Entries entry : entries) {
                    FileEntry fileEntry = new FileEntry();
                    // Each entry name is Base64-decoded and read as UTF-8 text for display.
                    fileEntry.displayName = new String(Base64Util.decode(entry.getEntryName()),
                            StandardCharsets.UTF_8);
                    fileEntry.size = (int) entry.getFilesize();
                    fileEntryList.add(fileEntry);
                }
            }
            // Only a hasNextPage of exactly 1 continues paging; any other value ends it. When
            // paging continues, the page number goes up by one and the JSON body is regenerated,
            // so the next signature covers the new page.
            boolean hasNext2 = restBrowseResponse.getHasNextPage() == 1;
            if (hasNext2) {
                request.setPageNo(request.getPageNo() + 1);
                value = new Gson().toJson(request);
            }
            hasNext = hasNext2;
        }
        return fileEntryList;
    }
}
