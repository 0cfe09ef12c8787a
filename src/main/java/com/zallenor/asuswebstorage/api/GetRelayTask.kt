/*
 * Fetches relay information off the main thread and replaces the first host of the first relay
 * with a host chosen by a Keycloak host lookup. The response, or the error, is then delivered to
 * the callback on the main thread. fetchRelay runs the relay helper synchronously, and
 * pickKeycloakHost runs a second helper over every host of that first relay.
 */
package com.zallenor.asuswebstorage.api

import com.zallenor.asuswebstorage.preview.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.GetRelayResponse
import net.obmevia.aws.api.entity.KeycloakHostResponse
import net.obmevia.aws.api.helper.GetRelayHelper
import net.obmevia.aws.api.helper.KeycloakHostHelper

class GetRelayTask {
    private val scope = CoroutineScope(Dispatchers.IO)

    fun execute(callback: (ApiResult<GetRelayResponse>) -> Unit) {
        scope.launch {
            kotlin.runCatching {
                fetchRelay()
            }.onSuccess { getRelayResponse ->
                val hosts = arrayListOf<String>()
                var host: String

                // Only the first relay is used, and its host names are collected in their original
                // order.
                with(getRelayResponse.data.relays[0]) {
                    this.hosts.forEach { host ->
                        hosts.add(host.host)
                    }
                }

                host = pickKeycloakHost(hosts)
                // The chosen host is written back into the response object itself, so callers read
                // it from relays[0].hosts[0].
                getRelayResponse.data.relays[0].hosts[0].host = host

                withContext(Dispatchers.Main) {
                    callback.invoke(ApiResult.Success(getRelayResponse))
                }
            }.onFailure {
                withContext(Dispatchers.Main) {
                    println(it.message)
                    callback.invoke(ApiResult.Failure(it))
                }
            }
        }
    }

    fun fetchRelay(): GetRelayResponse {
        // Blocks the calling thread, which is why execute calls it from the IO scope; a response
        // of any other type makes the cast throw.
        return GetRelayHelper().process(ApiConfig()) as GetRelayResponse
    }

    // Falls back to the first host when the Keycloak host lookup fails.
    private fun pickKeycloakHost(hosts: ArrayList<String>): String {
        var host = hosts[0]
        val helper = KeycloakHostHelper(hosts)
        kotlin.runCatching {
            helper.process(ApiConfig()) as KeycloakHostResponse
        }.onSuccess {
            host = it.host
        }

        return host
    }
}
