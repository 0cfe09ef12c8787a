/*
 * Logs a user in, validates the one-time secret the login returns, and turns the validation
 * response into a new ApiConfig that is handed to the caller. execute launches a coroutine on the
 * main dispatcher. doLogin and doValidate switch to the IO dispatcher for the helper calls, so the
 * dialog functions and callbacks run on the main thread. The login's service gateway host is
 * written into the shared AppSession config before validation, and into the newly built config
 * afterwards. buildApiConfig reads relays before features, because the Omniapp and SPS feature
 * branches depend on relay URLs set earlier.
 */
package com.zallenor.asuswebstorage.api

import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.AppSession
import com.zallenor.asuswebstorage.utility.ConfigResources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.OIDCLoginRequest
import net.obmevia.aws.api.entity.OIDCLoginResponse
import net.obmevia.aws.api.entity.OneTimeSecretValidateRequest
import net.obmevia.aws.api.entity.OneTimeSecretValidateResponse
import net.obmevia.aws.api.helper.OIDCLoginHelper
import net.obmevia.aws.api.helper.OneTimeSecretValidateHelper

class LoginThenValidateTask {

    /**
     * Each execute call launches its own coroutine on this scope, so overlapping calls run
     * concurrently.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    fun execute(
        apiConfig: ApiConfig,
        request: OIDCLoginRequest,
        showTermsOfServiceDialog: () -> Unit,
        showPrivacyPolicyDialog: () -> Unit,
        failCallBack: (Throwable) -> Unit,
        callback: (ApiConfig) -> Unit
    ) {
        scope.launch {
            // Any exception from login, validation or config building is printed and passed to
            // failCallBack.
            runCatching {
                val loginRes = doLogin(apiConfig, request)
                System.out.println("Login res:" + loginRes.binaryData)
                // Status 284 or 285 ends the flow after showing a dialog; in those cases no
                // validation request is sent and neither callback nor failCallBack is called.
                if (loginRes.status == 284) {
                    showTermsOfServiceDialog()
                    return@launch
                }
                if (loginRes.status == 285) {
                    showPrivacyPolicyDialog()
                    return@launch
                }
                // The validation request combines the caller's user id with the idP and one-time
                // secret from the login response.
                val validateRequest = OneTimeSecretValidateRequest().apply {
                    userId = request.userId
                    idp = loginRes.data.idP
                    oneTimeSecret = loginRes.data.oneTimeSecret
                }
                // The shared session's gateway is set before doValidate runs, so it stays set even
                // if validation or config building later fails.
                AppSession.getInstance().apiConfig.ServiceGateway =
                    loginRes.data.serviceGatewayHost
                val validateRes = doValidate(apiConfig, validateRequest)
                System.out.println("Validate res :" + validateRes.binaryData)

                // This new local config, not the parameter used for the login and validation
                // calls, is the value passed to callback.
                val apiConfig: ApiConfig  = buildApiConfig(validateRes)
                apiConfig.ServiceGateway =
                    loginRes.data.serviceGatewayHost
                apiConfig
            }.onSuccess {
                callback(it)
            }.onFailure { ex ->
                System.out.println(ex.message)
                failCallBack(ex)
            }
        }
    }

    private suspend fun doLogin(config: ApiConfig, request: OIDCLoginRequest): OIDCLoginResponse =
        withContext(Dispatchers.IO) {
            val helper = OIDCLoginHelper(request)
            // If the helper returns any other type, the cast throws ClassCastException, which
            // execute's runCatching passes to failCallBack.
            helper.process(config) as OIDCLoginResponse
        }

    private suspend fun doValidate(
        config: ApiConfig,
        request: OneTimeSecretValidateRequest
    ): OneTimeSecretValidateResponse = withContext(Dispatchers.IO) {
        val helper = OneTimeSecretValidateHelper(request)
        helper.process(config) as OneTimeSecretValidateResponse
    }

    // 依驗證回應建立 ApiConfig（relay 主機與功能開關）
    private fun buildApiConfig(res: OneTimeSecretValidateResponse): ApiConfig {
        val apiConfig = ApiConfig().apply {
            // The private flag comes from the bypass-SSL setting read with the application
            // context.
            isPrivate = ConfigResources.isBypassSsl(ASUSWebstorage.appContext)
            userid = res.userId

            setToken(res.token)
            res.refreshTicket?.let { refreshticket = it }

            // Relays with unrecognised names are ignored. Single-host relays use only the first
            // host, so an empty hosts list throws IndexOutOfBoundsException and the whole login
            // reports failure.
            for (relay in res.relays) {
                when (relay.name) {
                    "starton" -> startOnUrl = relay.hosts[0]
                    // 多個主機以 "@@" 串接
                    "webrelay" -> {
                        // Each host is prefixed with "@@" and the first two characters are
                        // dropped: hosts ["a","b"] give "@@a@@b" and then "a@@b". An empty list
                        // makes substring(2) throw.
                        val sb = StringBuilder()
                        for (host in relay.hosts) sb.append("@@$host")
                        setWebRelay(sb.substring(2))
                    }
                    "chameleondb" -> chameleonDB = relay.hosts[0]
                    "mailrelay" -> {
                        val sb = StringBuilder()
                        for (host in relay.hosts) sb.append("@@$host")
                        setMailRelay(sb.substring(2))
                    }
                    "SPS" -> spsUrl = relay.hosts[0]
                    "wopi" -> wopiServer = relay.hosts[0]
                    "omnisearch" -> omniSearch = relay.hosts[0]
                    "searchserver" -> searchServer = relay.hosts[0]
                    "inforelay" -> {
                        val sb = StringBuilder()
                        for (host in relay.hosts) sb.append("@@$host")
                        setInfoRelay(sb.substring(2))
                    }
                    "navigate" -> navigat = relay.hosts[0]
                }
            }

            val pkg = res.packageinfo
            packageDisplay = pkg.display
            // Capacity is stored as a string, unlike maxFileSize.
            capacity = pkg.capacity.toString()
            maxFileSize = pkg.maxFileSize
            shareGroup = pkg.shareGroup
            expireDate = pkg.expire
            packageAttrs = pkg.packageAttrs

            // Features are handled in list order. When both PersonalPrivacyFilter's
            // EnableRiskAlarm and the SPS feature set enableSps, the later entry wins. Any
            // non-numeric value passed to toInt throws NumberFormatException and fails the login.
            for (feature in pkg.featureList) {
                when (feature.name) {
                    "Search" -> if (feature.isEnable) {
                        var fullText = 0
                        var omnistore = 0
                        for (prop in feature.properties) {
                            if (prop.name == "full_text") fullText = prop.value.toInt()
                            if (prop.name == "omnistore") omnistore = prop.value.toInt()
                        }
                        // Either property set to 1 enables full-text search; for example full_text
                        // "1" with omnistore "0" gives 1. If both are 0, isFullTxtSearch keeps its
                        // prior value.
                        if (fullText == 1 || omnistore == 1) isFullTxtSearch = 1
                    }
                    "PersonalPrivacyFilter" -> if (feature.isEnable) {
                        enablePrivacyRiskAlarm = 1
                        for (prop in feature.properties) {
                            when (prop.name) {
                                "EnableRiskAlarm" -> enableSps = prop.value
                                "BlockRiskDownload" -> blockPrivacyRiskDownload = prop.value.toInt()
                                "Threshold" -> privacyThreshold = prop.value.toInt()
                            }
                        }
                    } else enablePrivacyRiskAlarm = 0
                    "Office_Doc_Online_Edit" -> if (feature.isEnable) enableOfficeDocOnlineEdit = 1
                    else enableOfficeDocOnlineEdit = 0
                    "offlinepreview" -> if (feature.isEnable) {
                        offlinePreview = 1
                        for (prop in feature.properties) {
                            when (prop.name) {
                                "collaboration_offline" -> collaborationOffline = prop.value.toInt()
                                "filesizelimit" -> filesizeLimit = prop.value.toInt()
                            }
                        }
                    } else offlinePreview = 0
                    "Omniapp" -> {
                        // startOnUrl is set only by a "starton" relay. Without one, enableOmniApp
                        // is forced to 0 whatever the feature flag says. If the relay is present
                        // but the feature is disabled, the field is left unchanged.
                        if (startOnUrl == null || startOnUrl.isNullOrBlank()) {
                            enableOmniApp = 0
                        } else {
                            if (feature.isEnable) {
                                for (prop in feature.properties) {
                                    if (prop.name == "Omniapp") enableOmniApp =
                                        prop.value.toInt()
                                }
                            }
                        }
                    }
                    "SPS" -> {
                        // Without an "SPS" relay URL, enableSps becomes "0", overriding any value
                        // from PersonalPrivacyFilter that came earlier. If the URL is present but
                        // the feature is disabled, the field keeps its current value.
                        if (spsUrl == null || spsUrl.isNullOrBlank()) {
                            enableSps = "0"
                        } else {
                            if (feature.isEnable) {
                                for (prop in feature.properties) {
                                    if (prop.name == "SPSproperty") enableSps = prop.value
                                }
                            }
                        }
                    }
                    "Download_and_Open" -> if (feature.isEnable) {
                        // A disabled Download_and_Open or Create_Public_Share feature leaves its
                        // fields untouched. The privacy, office-edit and offline-preview branches
                        // explicitly write 0 instead.
                        for (prop in feature.properties) {
                            when (prop.name) {
                                "Download_and_Open" -> enableDownloadAndOpen = prop.value.toInt()
                                "download_whiteList_enable" -> enableDownloadWhiteList =
                                    prop.value.toInt()

                                "whiteList" -> downloadWhiteList = prop.value
                            }
                        }
                    }
                    "Create_Public_Share" -> if (feature.isEnable) {
                        for (prop in feature.properties) {
                            if (prop.name == "Create_Public_Share") enableCreatePublicShare =
                                prop.value.toInt()
                        }
                    }
                }
            }
        }
        return apiConfig
    }
}
