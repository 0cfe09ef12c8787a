/*
 * Checks a one-time ticket with the server and, if it is accepted, signs the user in on this
 * device. validateTicket builds a JSON body and a header set, signs both, and sends them from a
 * background coroutine. On status 0, convertResponse maps the token reply into the app's own
 * response model. The method then fetches a refresh ticket, stores the account and its config,
 * fills AppSession and reads quota data. Every outcome ends with one status code passed to the
 * callback on the main thread.
 */
package com.zallenor.asuswebstorage.api

import android.content.Context
import android.os.Build
import com.brireria.ascapi.common.config.AscApiConfig
import com.brireria.ascapi.model.request.OneTimeTicketValidateRequest
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.AppSession
import com.zallenor.asuswebstorage.data.records.AuthInfo
import com.zallenor.asuswebstorage.database.AccountConfigStore
import com.zallenor.asuswebstorage.database.AwsAccountStore
import com.zallenor.asuswebstorage.filebrowser.LoginHelper
import com.zallenor.asuswebstorage.utility.AppPreferences
import com.zallenor.asuswebstorage.utility.WifiKeyCipher
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import api.client.ApiProxyHandler
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.RelayList
import net.obmevia.aws.api.entity.ApiCookies
import net.obmevia.aws.api.entity.PackageInfo
import net.obmevia.aws.api.entity.RequestTokenResponse
import net.obmevia.utility.ASCAPIUtility
import util.bytes.Base64Util

class OneTimeTicketValidator {

    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Copies each token field into a new RequestTokenResponse, so the rest of the app only sees
     * its own model.
     */
    private fun convertResponse(response: com.brireria.ascapi.model.response.RequestTokenResponse): RequestTokenResponse {
        val tokenModel = response.aaa
        val ret = RequestTokenResponse().apply {
            userId = tokenModel.userid
            token = tokenModel.token
            timeToLive = tokenModel.timetolive
            webrelay = tokenModel.webrelay
            wopi = tokenModel.wopi
            filerelay = tokenModel.filerelay
            searchserver = tokenModel.searchserver
            spsUrl = tokenModel.SPS
            omniSearch = tokenModel.omnisearch
            inforelay = tokenModel.inforelay
            dpm = tokenModel.DPM
            startOnUrl = tokenModel.starton
            navigate = tokenModel.navigate
            mailrelay = tokenModel.mailrelay
            time = tokenModel.time
            val pkg = tokenModel.`package`
            val info = PackageInfo().apply {
                pkg?.let {
                    id = it.id
                    display = it.display
                    capacity = it.capacity
                    maxfilesize = it.maxfilesize
                    sharegroup = it.sharegroup
                    expire = it.expire
                }
            }
            // The PackageInfo is always built, but it is only attached when the reply has a
            // package; otherwise packageinfo keeps its default.
            if (pkg != null) packageinfo = info
        }

        // Each relay list is built with listOf from one reply field, so every list holds exactly
        // one entry.
        ret.relayList = RelayList().apply {
            infoRelays = ArrayList(listOf(tokenModel.inforelay))
            fileRelays = ArrayList(listOf(tokenModel.filerelay))
            webRelays = ArrayList(listOf(tokenModel.webrelay))
            mailRelays = ArrayList(listOf(tokenModel.mailrelay))
            searchServers = ArrayList(listOf(tokenModel.searchserver))
            omniSearchs = ArrayList(listOf(tokenModel.omnisearch))
        }

        return ret
    }

    /**
     * Returns at once, and the network work runs on the IO dispatcher. The callback is the only
     * way a caller learns the result, and it is called exactly once, on the main thread.
     */
    fun validateTicket(
        apiConfig: ApiConfig,
        midwayToken: String,
        oneTimeTicket: String,
        context: Context,
        callback: (Int) -> Unit
    ) {
        val r = OneTimeTicketValidateRequest(apiConfig.userid, midwayToken, oneTimeTicket)
        val gson = Gson()
        // This exact string is both signed and sent as the body, so it must not be serialized
        // again after signing.
        val requestBody = gson.toJson(r)
        val header = HashMap<String, String>()
        val timestamp = Date()
        // Basic ISO 8601 form with a literal T and Z, in GMT; the same string goes into x-asc-date
        // and into the signature.
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
        val dateStr = simpleDateFormat.format(timestamp)
        val sid = ASCAPIUtility.getInstance().getProductSID(ApiCookies.productName, ApiCookies.deviceType)
        header["Content-Type"] = "application/json; charset=utf-8"
        // The Host header drops "/sg" from sgHost, while the signed URL below still uses the full
        // sgHost.
        val host = AscApiConfig.sgHost.replace("/sg", "")
        header["Host"] = host
        header["x-asc-sid"] = sid
        header["x-asc-date"] = dateStr
        val deviceName = Build.DEVICE
        // Only the device name is Base64-encoded; model, OS release and maker are sent as they
        // are.
        val encodedDeviceName = Base64Util.encodeToBase64String(deviceName)
        header["x-asc-device-name"] = encodedDeviceName
        header["x-asc-device-model"] = android.os.Build.MODEL
        header["x-asc-os-version"] = android.os.Build.VERSION.RELEASE.toString()
        header["x-asc-sid-version"] = ApiCookies.v_ClientVersion
        header["x-asc-device-id"] = ApiCookies.deviceId
        header["x-asc-device-maker"] = android.os.Build.MANUFACTURER
        header["x-asc-user-id"] = apiConfig.userid
        // The signature is computed over the method, URL, the header map as filled so far, the
        // body and the date. Any header the signature should cover must be added above this call.
        val authorization = ASCAPIUtility.getInstance().getServerAuthorization(
            "awsv4", ApiCookies.productName, ApiCookies.deviceType, "POST",
            "https://" + AscApiConfig.sgHost + "/rest/2fa/one-time-ticket/validate",
            header, requestBody, dateStr
        )
        header["Authorization"] = authorization
        scope.launch {
            // Only the proxy call sits inside runCatching, so a thrown network error leads to
            // onFailure.
            kotlin.runCatching{
                ApiProxyHandler.apiInterface.validateOneTimeTicket(header, requestBody)
            }.onSuccess { response ->
                if(response.aaa?.status == 0){
                    val ret = convertResponse(response)
                    val getRefreshTicketApi = RefreshTicketApi()
                    // The refresh ticket is optional: it is stored only when its own status is 0,
                    // and login goes on without it otherwise.
                    val getrefreshticket = getRefreshTicketApi.getRefreshTicket(ret.userId, ret.token)
                    if(getrefreshticket?.getrefreshticket?.status == 0){
                        ret.refreshticket = getrefreshticket.getrefreshticket.refreshticket
                    }
                    LoginHelper.applyAccountInfo(ret, apiConfig)
                    // deviceId is stored empty, and the original password is kept only in
                    // encrypted form.
                    val account = AuthInfo().apply {
                        userId = apiConfig.userid
                        hashPwd = apiConfig.hashedPwd
                        deviceId = ""
                        encryptPwd = WifiKeyCipher(context).encrypt(apiConfig.orgPwd)
                    }
                    val asOps = AwsAccountStore.ops
                    asOps.saveAccount(context, account)
                    val acOps = AccountConfigStore.ops
                    // The config is saved under "0" here and again below, once the quota fields
                    // are known.
                    acOps.saveConfig(context, apiConfig, "0")
                    // currentUser is read back from the store right after saveAccount, so it
                    // reflects what was just saved; token is set to the user id.
                    AppSession.getInstance().currentUser = asOps.getAccount(ASUSWebstorage.appContext, apiConfig.userid)
                    AppSession.getInstance().token = apiConfig.userid
                    AppSession.getInstance().account = ""
                    AppSession.getInstance().apiConfig = apiConfig
                    AppSession.getInstance().currentUser.setHasShowCameraUploadGuide("N")
                    ASUSWebstorage.getOrCreateAccount(apiConfig.userid)
                    val pref = AppPreferences(context, "aws")
                    pref.saveBoolean("is_first_offline", true)
                    pref.saveBoolean("wifi_limit",  true)
                    val api = GetInfoApi()
                    // A blocking call, run on the IO thread. If the reply has no package, the
                    // quota fields stay as they are and the config is not saved again.
                    val info = api.getInfo(apiConfig);
                    if( info.getinfo.`package`!=null){
                        apiConfig.capacity = info.getinfo.`package`!!.capacity
                        apiConfig.maxFileSize = info.getinfo.`package`!!.maxfilesize.toLong()
                        apiConfig.usedquota = info.getinfo.usedcapacity.toString()
                        acOps.saveConfig(context, apiConfig, "0")
                        AppSession.getInstance().apiConfig = apiConfig
                    }
                }
                // Callers get the raw server status, where 0 means the ticket was accepted. A reply
                // without one (no connection) gives its own status, 999.
                withContext(Dispatchers.Main) {
                    // Prefers the status nested in aaa and falls back to the reply's top-level
                    // status.
                    callback(response.aaa?.status ?: response.status)
                }
            }.onFailure {
                withContext(Dispatchers.Main) {
                    // Fixed code for an exception from the proxy call.
                    callback(999)
                }
            }
        }
    }
}
