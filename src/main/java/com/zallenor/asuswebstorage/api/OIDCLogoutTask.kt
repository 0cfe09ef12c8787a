/*
 * Sends an OIDC logout request on the IO dispatcher from a coroutine launched on Main, and only
 * prints the outcome. execute returns no result and takes no callback, and it passes the caller's
 * ApiConfig to OIDCLogoutHelper.
 */
package com.zallenor.asuswebstorage.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.ApiResponse
import net.obmevia.aws.api.entity.OIDCLogoutRequest
import net.obmevia.aws.api.helper.OIDCLogoutHelper

class OIDCLogoutTask {
    private val scope = CoroutineScope(Dispatchers.Main)

    private suspend fun doLogout(apiConfig: ApiConfig, request: OIDCLogoutRequest): ApiResponse =
        withContext(Dispatchers.IO) {
            OIDCLogoutHelper(request).process(apiConfig)
        }

    fun execute(apiConfig: ApiConfig, request: OIDCLogoutRequest) {
        scope.launch {
            // runCatching catches any exception from doLogout, so a failure is printed and does
            // not reach the caller.
            runCatching { doLogout(apiConfig, request) }
                .onSuccess { response ->
                    println("Logout res: ${response.status}")
                }
                .onFailure { e ->
                    println("Logout fail: ${e.message}")
                }
        }
    }
}
