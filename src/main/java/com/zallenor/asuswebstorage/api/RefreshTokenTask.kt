package com.zallenor.asuswebstorage.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.RequestTokenResponse
import net.obmevia.aws.api.helper.RequestTokenHelper

/*
 * This class requests a new token and reports the result to the callbacks.
 * */
class RefreshTokenTask {

    // coroutine scope
    private val scope = CoroutineScope(Dispatchers.Main)

    // request token
    private suspend fun doRequestToken(apiConfig: ApiConfig): RequestTokenResponse {
        // The blocking helper runs on IO. A response of another type throws on the cast and
        // reaches failCallBack.
        return withContext(Dispatchers.IO) {
            val requestTokenHelper = RequestTokenHelper()
            // connect to server and wait here to receive response
            val rp = requestTokenHelper.process(apiConfig) as RequestTokenResponse
            // rp is the response from server
            rp
        }
    }

    fun execute(apiConfig: ApiConfig, callback: (RequestTokenResponse) -> Unit, failCallBack: (Throwable) -> Unit) {
        // Launched on Main, so exactly one of callback or failCallBack runs, and it runs on the
        // main thread.
        scope.launch {
            // catch exception
            runCatching {
                return@runCatching doRequestToken(apiConfig)
            }.onSuccess { resp ->
                // here, we are in right thread
                callback(resp)
            }.onFailure { throwable ->
                // here, we are in right thread
                failCallBack(throwable)
            }
        }
    }
}
