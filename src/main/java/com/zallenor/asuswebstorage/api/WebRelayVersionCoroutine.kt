/*
 * Fetches the web relay version on an IO coroutine and writes it to the aws preferences as
 * wr_version. The earlier value is kept when the call fails.
 */
package com.zallenor.asuswebstorage.api

import android.content.Context
import com.zallenor.asuswebstorage.utility.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import api.client.ApiProxyHandler
import app.cloud.api.client.CloudApi

class WebRelayVersionCoroutine {

    // coroutine scope
    private val scope = CoroutineScope(Dispatchers.IO)

    fun callApi(context: Context) {
        // Each callApi call starts its own coroutine, and the caller returns without waiting for
        // the result.
        scope.launch {
            // catch exception
            runCatching {
                CloudApi.Defaults.`webRelayVersion$default`(ApiProxyHandler.apiInterface, null, 1, null)
            }.onSuccess { resp ->
                val appPreferences= AppPreferences(context, "aws")
                appPreferences.saveString("wr_version", resp.version)
            }.onFailure {
                // failures are ignored
            }
        }
    }

}
