/*
 * Fetches the service gateway version in the background and stores it in the aws preferences under
 * sg_version. A failed call saves nothing, so any earlier stored value stays.
 */
package com.zallenor.asuswebstorage.api

import android.content.Context
import com.zallenor.asuswebstorage.utility.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import api.client.ApiProxyHandler
import app.cloud.api.client.CloudApi

class ServiceGatewayVersionCoroutine {

    // coroutine scope
    private val scope = CoroutineScope(Dispatchers.IO)

    fun callApi(context: Context) {
        scope.launch {
            // catch exception
            runCatching {
                // Any exception thrown here goes to onFailure, so the save below is skipped.
                CloudApi.Defaults.`serviceGatewayVersion$default`(ApiProxyHandler.apiInterface, null, 1, null)
            }.onSuccess { resp ->
                val appPreferences=AppPreferences(context, "aws")
                appPreferences.saveString("sg_version", resp.version)
            }.onFailure {
                // failures are ignored
            }
        }
    }

}
