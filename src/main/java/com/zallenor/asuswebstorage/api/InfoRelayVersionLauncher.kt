/*
 * Fetches the info relay version in the background and saves it as the string "ir_version" in the
 * "aws" preferences; a failed call writes nothing, so any earlier stored value stays.
 */
package com.zallenor.asuswebstorage.api

import android.content.Context
import api.client.ApiProxyHandler
import app.cloud.api.client.CloudApi
import com.zallenor.asuswebstorage.utility.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InfoRelayVersionLauncher {
    private val scope = CoroutineScope(Dispatchers.IO)

    fun checkInfoRelayVersion(context: Context) {
        scope.launch {
            kotlin.runCatching {
                CloudApi.Defaults.`infoRelayVersion$default`(ApiProxyHandler.apiInterface, null, 1, null)
            }.onSuccess {
                AppPreferences(context, "aws").saveString("ir_version", it.version)
            }
        }
    }
}
