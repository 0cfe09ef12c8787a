package com.zallenor.asuswebstorage.api

import android.content.Context
import com.zallenor.asuswebstorage.model.KeyCloakClient
import com.zallenor.asuswebstorage.utility.AppPreferences
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.GetUserStateRequest
import net.obmevia.aws.api.entity.GetUserStateResponse
import net.obmevia.aws.api.entity.OpenIdConnectTokenRequest
import net.obmevia.aws.api.entity.OpenIdConnectTokenResponse
import net.obmevia.aws.api.helper.GetUserStateHelper
import net.obmevia.aws.api.helper.OpenIdConnectTokenHelper

/**
 * Exchanges the token request, stores the returned tokens, then looks up user state with the new
 * access token.
 */
class OpenIdConnectTokenTask {

    // coroutine scope
    private val scope = CoroutineScope(Dispatchers.Main)

    // connect to server
    suspend fun connectToken(apiConfig: ApiConfig, rq: OpenIdConnectTokenRequest): OpenIdConnectTokenResponse {
        // Runs the blocking helper on IO. A response of another type throws here and is caught by
        // runCatching in execute.
        return withContext(Dispatchers.IO) {
            val connectTokenHelper = OpenIdConnectTokenHelper(rq)
            val rp = connectTokenHelper.process(apiConfig) as OpenIdConnectTokenResponse
            rp
        }
    }

    // launch task
    fun execute(context: Context,
                apiConfig: ApiConfig,
                rq: OpenIdConnectTokenRequest,
                failCallBack: (Throwable) -> Unit,
                callback: (GetUserStateResponse) -> Unit) {
        // The scope uses Main, so both callbacks run on the main thread. On any failure the
        // error is printed and passed to failCallBack.
        scope.launch {
            // catch exception
            runCatching {

                // connect to token server
                val rp= connectToken(apiConfig, rq)

                // get access token, refresh token
                val accessToken=rp.access_token
                val refreshToken=rp.refresh_token

                // save keycloak client to preferences
                val keycloakClient= KeyCloakClient(accessToken, refreshToken)
                val appPreferences=AppPreferences(context, "aws")
                // The tokens are saved before the user state lookup, so they stay stored even if
                // that lookup fails.
                appPreferences.saveString("keycloak_client", Gson().toJson(keycloakClient))

                // setup user state request
                val userStateRequest= GetUserStateRequest()
                // The user state lookup goes to the keycloakRelay host with the access token just
                // received.
                userStateRequest.host=apiConfig.keycloakRelay
                userStateRequest.accesstoken=rp.access_token

                // connect to get user state server
                return@runCatching getUserState(apiConfig, userStateRequest)
            }.onSuccess { resp ->
                // success to get relay user/host by access token
                callback(resp)
            }.onFailure { throwable ->
                // failed to get relay user/host by access token
                throwable.printStackTrace()
                println(throwable.message)
                failCallBack(throwable)
            }
        }
    }

    /**
     * Blocking call moved to IO. A non-GetUserStateResponse result throws on the cast.
     */
    suspend fun getUserState(apiConfig: ApiConfig, rq: GetUserStateRequest): GetUserStateResponse {
        return withContext(Dispatchers.IO) {
            val getUserStateHelper = GetUserStateHelper(rq)
            val rp = getUserStateHelper.process(apiConfig)
            println("GetUserState : ${rp.binaryData}")
            // return response
            rp as GetUserStateResponse
        }
    }

}
