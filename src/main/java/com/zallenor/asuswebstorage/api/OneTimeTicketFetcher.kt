/*
 * Requests a one-time ticket on a background coroutine and reports the result on the main thread.
 * The user id and token are turned into a JSON body, and headers are built with a GMT timestamp
 * and a client id. Headers and body are then signed, the signature is added as Authorization, and
 * the request is posted through ApiProxyHandler. Status 0 sends the ticket's expiry, re-init hint
 * and target to the success callback. Any other status, or a call that throws, goes to the fail
 * callback.
 */
package com.zallenor.asuswebstorage.api

import api.client.ApiProxyHandler
import com.brireria.ascapi.common.config.AscApiConfig
import com.brireria.ascapi.model.request.OneTimeTicketGetRequest
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.ApiCookies
import net.obmevia.utility.ASCAPIUtility

class OneTimeTicketFetcher {
    /**
     * Each fetch launches its own job in this IO scope, so the network call stays off the main
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)


    fun fetchOneTimeTicket(
        apiConfig: ApiConfig,
        midwayToken: String,
        onSuccessListener: (
            expiredDatetime: Long,
            reInitTime: Int,
            phoneNumber: String,
        ) -> Unit,
        onFailListener: (status: Int) -> Unit,
    ) {
        scope.launch {
            val userId = apiConfig.userid
            val requestData = OneTimeTicketGetRequest(
                userId,
                midwayToken
            )

            val gson = Gson()
            val requestJson = gson.toJson(requestData)

            val headers = HashMap<String, String>()
            val date = Date()
            val sdf = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
            // The pattern writes a literal Z, so formatting in GMT keeps that suffix accurate;
            // Locale.US keeps the digits ASCII.
            sdf.timeZone = TimeZone.getTimeZone("GMT")
            val ascDate = sdf.format(date)
            val clientID = ASCAPIUtility.getInstance()
                .getProductSID(ApiCookies.productName, ApiCookies.deviceType)
            val url = "https://${AscApiConfig.sgHost}/rest/2fa/one-time-ticket/get"
            val method = "POST"
            headers.apply {
                put("Content-Type", "application/json; charset=utf-8")
                // The URL is built from sgHost with any /sg part included, but the Host header
                // drops it: a value like host/sg gives host.
                put("Host", AscApiConfig.sgHost.replace("/sg", ""))
                put("x-asc-sid", clientID)
                put("x-asc-date", ascDate)
                put("x-asc-user-id", apiConfig.userid)
            }

            // The signature covers the headers collected so far and the request body
            val auth = ASCAPIUtility.getInstance().getServerAuthorization(
                "awsv4",
                ApiCookies.productName,
                ApiCookies.deviceType,
                method,
                url,
                headers,
                requestJson,
                ascDate
            )

            // Authorization is added only after signing, so it is not among the signed headers.
            headers["Authorization"] = auth
            // runCatching turns any thrown exception into a null response.
            val response = kotlin.runCatching {
                ApiProxyHandler.apiInterface.getOneTimeTicket(headers, requestJson)
            }.getOrNull()

            // If the call throws, response is null and the fail listener gets 999.
            if (response == null) withContext(Dispatchers.Main) { onFailListener(999) }
            response?.let {
                if (it.status == 0) {
                    withContext(Dispatchers.Main) {
                        onSuccessListener(
                            it.ticketDelivery.expiryDttmMillis,
                            it.ticketDelivery.reInitHintSeconds,
                            it.ticketDelivery.target
                        )
                    }
                } else {
                    // Any nonzero status is passed unchanged to the fail callback.
                    withContext(Dispatchers.Main) {
                        onFailListener(it.status)
                    }
                }
            }
        }
    }
}
