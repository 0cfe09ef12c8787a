package com.zallenor.asuswebstorage.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.OIDCRegisterRequest
import net.obmevia.aws.api.entity.OIDCRegisterResponse
import net.obmevia.aws.api.helper.OIDCRegisterHelper

class OIDCRegisterTask {
    private val scope = CoroutineScope(Dispatchers.Main)

    private suspend fun doRegister(
        request: OIDCRegisterRequest,
        idp: String
    ) : OIDCRegisterResponse = withContext(Dispatchers.IO) {
        val apiCmd = OIDCRegisterHelper(
            request,
            idp
        )

        // A response of another type throws here and is caught in execute, which calls
        // failCallBack instead of the callback.
        return@withContext apiCmd.process(ApiConfig()) as OIDCRegisterResponse
    }

    fun execute(
        request: OIDCRegisterRequest,
        idp: String,
        failCallBack: (Throwable) -> Unit,
        callback: (OIDCRegisterResponse)->Unit
    ) {
        // Launched on Main, so both callbacks run on the main thread. Failures are printed and
        // passed to failCallBack.
        scope.launch {
            runCatching { doRegister(request, idp) }
                .onSuccess { response -> callback(response) }
                .onFailure { e -> println(e.message); failCallBack(e) }
        }
    }
}
