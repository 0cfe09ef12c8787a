/*
 * Clears a recycle bin folder on a background IO coroutine and reports the result through a
 * callback on the main thread. A request model is built from the config's user ID and token and
 * the given folder ID. Gson turns it into JSON, which is then converted to an XML body. The body
 * is sent with device and session headers through the shared API interface, and on success the
 * callback receives the server's status code.
 */
package com.zallenor.asuswebstorage.api

import android.os.Build
import api.client.ApiProxyHandler
import com.brireria.ascapi.common.ConvertUtils
import com.brireria.ascapi.model.request.ClearRecycleBinModel
import com.brireria.ascapi.model.request.ClearRecycleBinRequest
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.ApiCookies
import net.obmevia.utility.ASCAPIUtility
import util.bytes.Base64Util

class ClearRecycleBinLauncher {

    /**
     * Each launcher instance owns its own IO scope, so every clearRecycleBin call runs as a
     * separate coroutine off the calling thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    fun clearRecycleBin(
        apiConfig: ApiConfig,
        folderID: String,
        callback: (Int) -> Unit
    ) {
        scope.launch {
            val userID = apiConfig.userid
            val token = apiConfig.token
            val platform = "asc"

            val model = ClearRecycleBinModel(userID, token, folderID)
            val request = ClearRecycleBinRequest(model)
            val json = Gson().toJson(request)
            // The body sent below is XML, matching the text/xml Content-Type header, so the Gson
            // JSON is converted before the call.
            val xmlString = ConvertUtils.jsonStrToXmlStr(json)

            val headers = hashMapOf<String, String>().apply {
                val sid = ASCAPIUtility.getInstance()
                    .getProductSID(ApiCookies.productName, ApiCookies.deviceType)
                putAll(
                    mapOf(
                        "Content-Type" to "text/xml; charset=utf-8",
                        "x-asc-sid" to sid,
                        "x-asc-os-version" to Build.VERSION.RELEASE.toString(),
                        "x-asc-sid-version" to ApiCookies.v_ClientVersion,
                        "x-asc-device-name" to Base64Util.encodeToBase64String(Build.DEVICE),
                        "x-asc-device-maker" to Build.MANUFACTURER,
                        "x-asc-device-model" to Build.MODEL,
                        "x-asc-user-id" to apiConfig.userid,
                        "Authorization" to ASCAPIUtility.getInstance().getServerAuthorization(
                            platform,
                            ApiCookies.productName,
                            ApiCookies.deviceType,
                            "",
                            "",
                            null,
                            "",
                            ""
                        )
                    )
                )
            }

            // A call that throws reports 999 to the callback.
            runCatching {
                ApiProxyHandler.apiInterface.clearRecycleBin(headers, xmlString)
            }.onSuccess { status ->
                withContext(Dispatchers.Main) {
                    callback(status.status)
                }
            }.onFailure {
                withContext(Dispatchers.Main) {
                    callback(999)
                }
            }
        }
    }
}
