/*
 * Runs an OIDC bind request away from the main thread and returns the result through callbacks.
 * execute launches a coroutine on a Main-dispatched scope. getRelay switches to IO to run
 * OIDCBindHelper against a new ApiConfig. The outcome then comes back to Main for callback or
 * failCallBack.
 */
package com.zallenor.asuswebstorage.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.OIDCBindRequest
import net.obmevia.aws.api.entity.OIDCBindResponse
import net.obmevia.aws.api.helper.OIDCBindHelper

class OIDCBindTask {
    private val scope = CoroutineScope(Dispatchers.Main)

    fun execute(
        request: OIDCBindRequest,
        idp: String,
        failCallBack: (Throwable) -> Unit,
        callback: (OIDCBindResponse)->Unit
    ) {
        scope.launch {
            // On any failure, including a response of the wrong type, failCallBack is called
            // instead of the callback.
            runCatching { getRelay(request, idp) }
                .onSuccess { response ->
                    println("OIDC Bind res: ${response.binaryData}")
                    callback(response)
                }
                .onFailure { e ->
                    println("OIDC Bind fail res: ${e.message}")
                    failCallBack(e)
                }
        }
    }

    /**
     * Public and suspending, so a caller already in a coroutine can await the response directly
     * without callbacks; the blocking helper call stays on the IO dispatcher.
     */
    suspend fun getRelay(request: OIDCBindRequest, idp: String): OIDCBindResponse = withContext(Dispatchers.IO) {
        val apiCmd = OIDCBindHelper(request, idp)
        apiCmd.process(ApiConfig()) as OIDCBindResponse
    }
}
