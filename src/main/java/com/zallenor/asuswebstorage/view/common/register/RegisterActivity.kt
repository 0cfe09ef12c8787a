/*
 * Runs account registration and OpenID sign-in in one activity that hosts its step fragments in
 * the fcv_register container. onCreate chooses one of three paths from the intent. With the
 * "isOIDC" extra it fetches the relay and loads the provider login in an in-app web fragment. With
 * an ACTION_VIEW intent it exchanges the returned code for a user state, then registers, binds or
 * logs in. Otherwise it starts the email registration pages. The fragments call back into the
 * public methods and share the birthday fields, the fetched country list with its selected index,
 * and the client id and secret; each OpenID path ends in loginWithOidc, which may route through
 * the terms and privacy dialogs before it stores the account.
 */
package com.zallenor.asuswebstorage.view.common.register

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Patterns

import androidx.appcompat.app.AppCompatActivity

import com.asus.userprivatestorage.R
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.AppSession
import com.zallenor.asuswebstorage.api.OIDCBindTask
import com.zallenor.asuswebstorage.api.LoginThenValidateTask
import com.zallenor.asuswebstorage.api.OIDCRegisterTask
import com.zallenor.asuswebstorage.api.GetRelayTask
import com.zallenor.asuswebstorage.api.OpenIdConnectTokenTask
import com.zallenor.asuswebstorage.model.KeyCloakInfo
import com.zallenor.asuswebstorage.preview.ApiResult
import com.zallenor.asuswebstorage.data.records.AuthInfo
import com.zallenor.asuswebstorage.database.AwsAccountStore
import com.zallenor.asuswebstorage.database.AccountConfigStore
import com.zallenor.asuswebstorage.database.LocalSettingHelper
import com.zallenor.asuswebstorage.task.RegisterTask
import com.zallenor.asuswebstorage.task.UpdateConsentTermsTask
import com.zallenor.asuswebstorage.utility.Logger
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil
import com.zallenor.asuswebstorage.utility.ConfigResources
import com.zallenor.asuswebstorage.utility.AppPreferences
import com.zallenor.asuswebstorage.utility.WifiKeyCipher
import com.zallenor.asuswebstorage.task.DownloadServiceBindTask
import com.zallenor.asuswebstorage.view.IntroActivity
import com.zallenor.asuswebstorage.view.component.MaterialDialogBuilder
import com.zallenor.asuswebstorage.view.component.DialogUtils
import com.google.gson.Gson

import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.CountryInfo
import net.obmevia.aws.api.entity.GetCountryInfoListResponse
import net.obmevia.aws.api.entity.GetRelayResponse
import net.obmevia.aws.api.entity.GetUserStateResponse
import net.obmevia.aws.api.entity.OIDCBindRequest
import net.obmevia.aws.api.entity.OIDCLoginRequest
import net.obmevia.aws.api.entity.OIDCRegisterRequest
import net.obmevia.aws.api.entity.OpenIdConnectTokenRequest
import net.obmevia.aws.api.helper.GetCountryInfoListHelper

/**
 * progressDialog is only assigned in onCreate, so any method that shows or dismisses it must run
 * after onCreate.
 */
class RegisterActivity : AppCompatActivity() {

    /**
     * Set by formatBirthday with a 1-based month and read by showAccountStep for the age check;
     * they stay 0 until a date is picked.
     */
    private var birthYear = 0
    private var birthMonth = 0
    private var birthDay = 0

    /**
     * Starting date for showDatePicker, with a 0-based month as DatePickerDialog expects; each
     * stays 0 until formatBirthday has run.
     */
    private var pickerYear = 0
    private var pickerMonth = 0
    private var pickerDay = 0

    /**
     * Created already showing in onCreate; the other methods show and dismiss this same instance
     * rather than creating new ones.
     */
    lateinit var progressDialog: ProgressDialog

    /**
     * Taken from the "isOIDC" extra; when true, onCreate follows the in-app provider login path
     * even if the intent also has an action.
     */
    private var isOidc = false
    lateinit var strIdpHint: String

    /**
     * Index into both countryInfoList2 and listCountryCode; it defaults to 0, the first fetched
     * country, when no pick or locale match has set it.
     */
    private var selectedCountryIndex = 0

    /**
     * Loaded on first use with key "0", the same key that loginWithOidc passes when it saves the
     * account config.
     */
    val apiConfig: ApiConfig by lazy {
        ASUSWebstorage.getApiConfig("0")
    }

    /**
     * Filled in onCreate from intent extras, or from the stored keycloak info when the extra is
     * blank, and sent with the code exchange; loadOidcRelay overwrites clientSecret.
     */
    private var clientId: String = ""
    private var clientSecret: String = ""

    /**
     * Plain holders that the fragments write and read through the setters and getters below; the
     * country picker and the locale match in getCountryList also set countryCode2.
     */
    private var countryName: String = ""
    private var birthday: String = ""
    private var countryCode2: String = ""

    /**
     * The birthday last formatted by formatBirthday, as "yyyy/MM/dd".
     */
    private var dateString: String = ""
    /**
     * Replaced by getCountryList; listCountryCode holds the display names in the same order.
     */
    private var countryInfoList2: List<CountryInfo> = ArrayList()
    private val listCountryCode = ArrayList<String>()

    companion object {
        private val TAG = RegisterActivity::class.simpleName
    }

    /**
     * For each relay named "keycloak", collects the hosts that have both a client id and a secret,
     * stores them as KeyCloakInfo JSON under "keycloak_info" in the "aws" preferences, and sets
     * the session's keycloak relay to the joined host names. The browser is then opened on the
     * authorization endpoint of the first host of the first relay, using that host's client id.
     */
    private fun redirectToKeycloak(relayResponse: GetRelayResponse.Data, idpHint: String) {
        val targetScheme = "asuscloudwebstorage"
        val targetHost = "openidlogin"

        // This redirect_uri has to match the one onCreate sends with the code exchange, since the
        // code is issued for this redirect.
        val redirect = "${targetScheme}://${targetHost}/"
        Log.d(TAG, "redirect:$redirect")
        for (it in relayResponse.relays) {
            if (it.name == "keycloak") {
                val client = StringBuilder()
                // Keyed by host name, so a repeated host keeps its last entry in the map, although
                // the joined string lists it twice; for hosts a and b, client becomes "@@a@@b".
                val hosts = HashMap<String, GetRelayResponse.Host>()
                for (host in it.hosts) {
                    // Only hosts that carry both a client secret and a client id are kept
                    if (!host.clientSecret.isNullOrBlank() && !host.clientId.isNullOrBlank() && host.clientSecret != null) {
                        client.append("@@")
                        client.append(host.host)
                        hosts[host.host] = host
                    }
                }

                // Drops the leading "@@"; for example, "@@a@@b" becomes "a@@b". A relay with no
                // qualifying host is skipped.
                if (client.isEmpty()) continue
                val keycloakUrls = client.substring(2)
                val keycloakInfo = KeyCloakInfo(keycloakUrls, hosts)
                val save = AppPreferences(this, "aws")
                // onCreate reads this record back through AppPreferences.getKeycloakInfo when no
                // client secret comes with the intent.
                save.saveString("keycloak_info", Gson().toJson(keycloakInfo))

                AppSession.getInstance().apiConfig.setKeycloakRelay(keycloakUrls)
            }

        }
        val authUri =
            Uri.Builder().scheme("https").encodedAuthority(relayResponse.relays[0].hosts[0].host)
                .appendEncodedPath("auth/realms").appendPath("omnistor")
                .appendEncodedPath("protocol/openid-connect/auth")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", "openid")
                .appendQueryParameter("client_id", relayResponse.relays[0].hosts[0].clientId)
                .appendQueryParameter("kc_idp_hint", idpHint)
                .appendQueryParameter("prompt", "select_account")
                .appendQueryParameter("state", "android-" + System.currentTimeMillis())
                .appendQueryParameter("redirect_uri", redirect).build()

        // Hands the URL to whichever app handles ACTION_VIEW for https; when the redirect comes
        // back to this activity as an ACTION_VIEW intent, onCreate reads its code parameter.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = authUri
        startActivity(intent)

    }

    /**
     * The in-app variant of the provider login. It takes the secret and the relay host from the
     * first host of the first relay, uses the fixed client_id "broker", and loads the URL in
     * OidcWebFragment instead of an external browser. On failure an alert whose button returns to
     * IntroActivity closes this activity.
     */
    private fun loadOidcRelay(idpHint: String) {
        GetRelayTask().execute { response ->
            if (response is ApiResult.Success) {
                val relayData = response.data.data
                val redirect = "asuscloudwebstorage://openidlogin/"
                Log.d(TAG, "redirect:$redirect")
                clientSecret = relayData.relays[0].hosts[0].clientSecret
                // Sets the relay on this activity's apiConfig, which later requests read as
                // keycloakRelay.
                apiConfig.setKeycloakRelay(relayData.relays[0].hosts[0].host)
                val authUri =
                    Uri.Builder().scheme("https").encodedAuthority(relayData.relays[0].hosts[0].host)
                        .appendEncodedPath("auth/realms").appendPath("omnistor")
                        .appendEncodedPath("protocol/openid-connect/auth")
                        .appendQueryParameter("response_type", "code")
                        .appendQueryParameter("scope", "openid")
                        .appendQueryParameter("client_id", "broker")
                        .appendQueryParameter("kc_idp_hint", idpHint)
                        .appendQueryParameter("prompt", "select_account")
                        .appendQueryParameter("state", "android-" + System.currentTimeMillis())
                        .appendQueryParameter("redirect_uri", redirect).build()
                // The fragment is added, not replaced, and is kept off the back stack, so back
                // handling does not pop it.
                OidcWebFragment.newInstance(authUri.toString()).also {
                    supportFragmentManager.beginTransaction().add(R.id.fcv_register, it).commit()
                }
            } else if (response is ApiResult.Failure) {
                DialogUtils.showAlertDialog(this, "", getString(R.string.device_bind_verificate_error)) { _, _ ->
                    startActivity(Intent(this, IntroActivity::class.java))
                    this.finish()
                }
            }
        }

    }

    /**
     * Shown when the user state reports no existing account; added without a back stack entry, on
     * top of any fragment already in the container.
     */
    private fun showRegisterFragment(userId: String, idP: String) {
        supportFragmentManager.beginTransaction()
            .add(
                R.id.fcv_register,
                OpenIdRegisterFragment.create(userId, idP)
            )
            .commit()
    }

    /**
     * The picked position indexes listCountryCode for the label passed to selected and
     * countryInfoList2 for the stored code, so both lists must stay aligned.
     */
    fun showCountryPicker(selected: (String) -> Unit) {
        DialogUtils.showListDialog(this, null, listCountryCode.toTypedArray()) { dialog, which ->
            selected(listCountryCode[which])
            selectedCountryIndex = which
            setCountryCode2(countryInfoList2[which].countryCode2)
        }
    }

    /**
     * Opens at the last picked date and does not allow future dates; the callback gets the
     * formatted "yyyy/MM/dd" text.
     */
    fun showDatePicker(selected: (String) -> Unit) {
        val datePickerDialog = DatePickerDialog(
            this,
            R.style.RegisterDialogStyle,
            { view, year, month, dayOfMonth ->
                val birthday = formatBirthday(year, month + 1, dayOfMonth)
                selected(birthday)
            },
            pickerYear, pickerMonth, pickerDay
        )
        // With future dates blocked, calculateAge's -1 result for a date after now cannot come
        // from this picker.
        datePickerDialog.datePicker.maxDate = Date().time
        datePickerDialog.show()
    }

    /**
     * Reached from loginWithOidc when login needs privacy consent. The negative button opens the
     * policy page, and the positive one records the consent through UpdateConsentTermsTask with 1,
     * where showTermsDialog passes 0. It then retries loginWithOidc with the same request, so one
     * login can pass through the terms dialog, the privacy dialog and a final retry in turn.
     */
    fun showPrivacyDialog(request: OIDCLoginRequest) {
        // The spinner from the login attempt is hidden while the user reads the dialog.
        progressDialog.dismiss()
        val dialog = MaterialDialogBuilder(this)
        dialog.setTitle(R.string.agree_with_privacy_policy)
        dialog.setMessage(R.string.agree_privacy_to_use)
        dialog.setNegativeButton(R.string.view_terms, R.color.md_blue_700) {
            dialog.dismiss()
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://service.asuswebstorage.com/privacy/")
            // An ActivityNotFoundException, when no app can open the page, is turned into an error
            // dialog and this dialog stays closed.
            try {
                startActivity(i)
            } catch (e: ActivityNotFoundException) {
                DialogUtils.showMessageDialog(
                    this,
                    this.getString(R.string.dialog_error),
                    this.getString(R.string.cannot_open_file_format_message)
                )
            }
        }
        dialog.setPositiveButton(R.string.agree_with_terms, R.color.md_red_A700) {
            dialog.dismiss()
            object : UpdateConsentTermsTask(
                this,
                request.userId,
                request.hashpwd,
                1,
                request.authType,
                request.keycloak,
                request.accessToken
            ) {
                override fun onTermsUpdated() {
                    super.onTermsUpdated()
                    // The flag is saved before the retry, so it is already stored when the next
                    // login result arrives.
                    val sp = AppPreferences(this@RegisterActivity, "aws")
                    sp.saveBoolean("is_privacy_agreement", true)

                    loginWithOidc(this@RegisterActivity.apiConfig, request)
                }
            }.execute()
        }
        dialog.show()
    }

    /**
     * Mirror of showPrivacyDialog for the terms of service: it opens the terms page, records
     * consent with 0, saves "is_service_agreement" and then retries loginWithOidc.
     */
    fun showTermsDialog(request: OIDCLoginRequest) {
        progressDialog.dismiss()
        val dialog = MaterialDialogBuilder(this)
        dialog.setTitle(R.string.terms_of_service)
        dialog.setMessage(R.string.agree_to_use)
        dialog.setNegativeButton(R.string.view_terms, R.color.md_blue_700) {
            dialog.dismiss()
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://service.asuswebstorage.com/eula/")
            try {
                startActivity(i)
            } catch (e: ActivityNotFoundException) {
                DialogUtils.showMessageDialog(
                    this,
                    this.getString(R.string.dialog_error),
                    this.getString(R.string.cannot_open_file_format_message)
                )
            }
        }
        dialog.setPositiveButton(R.string.agree_with_terms, R.color.md_red_A700) {
            dialog.dismiss()
            object : UpdateConsentTermsTask(
                this,
                request.userId,
                request.hashpwd,
                0,
                request.authType,
                request.keycloak,
                request.accessToken
            ) {
                override fun onTermsUpdated() {
                    super.onTermsUpdated()
                    val sp = AppPreferences(this@RegisterActivity, "aws")
                    sp.saveBoolean("is_service_agreement", true)

                    loginWithOidc(this@RegisterActivity.apiConfig, request)
                }
            }.execute()
        }
        dialog.show()
    }

    /**
     * LoginThenValidateTask takes four handlers in order: terms needed, privacy needed, failure,
     * and success with the user's ApiConfig. On success it marks the login as OIDC, stores the
     * account with its encrypted original password, saves the config under "0", fills AppSession,
     * restores the settings, then resets transfers, binds the download service and checks the
     * session for sync. This activity is not finished here.
     */
    private fun loginWithOidc(apiConfig: ApiConfig, request: OIDCLoginRequest) {
        LoginThenValidateTask().execute(apiConfig, request,
            {
                this.showTermsDialog(request)
            },
            {
                this.showPrivacyDialog(request)
            },
            this::showOidcFailure
        ) {
            AppPreferences(this, "aws").saveBoolean("isLoginByOIDC", true)
            val account = AuthInfo()
            account.userId = it.userid
            account.hashPwd = it.hashedPwd
            account.deviceId = ""
            // Only orgPwd is encrypted with WifiKeyCipher; hashPwd is stored as received.
            val securitItool = WifiKeyCipher(this).encrypt(it.orgPwd)
            account.encryptPwd = securitItool
            AwsAccountStore.saveAccount(this@RegisterActivity, account)

            AccountConfigStore.saveAccountConfig(this@RegisterActivity, it, "0")
            AppSession.getInstance().currentUser = account
            // The session token is the user id and the account name is left empty.
            AppSession.getInstance().token = it.userid
            AppSession.getInstance().account = ""
            AppSession.getInstance().apiConfig = it

            // Settings are reloaded after restoreAccount, then the enabled options are forced to 1 and
            // saved back before services start.
            ASUSWebstorage.restoreAccount()
            ASUSWebstorage.sessionInfo = ASUSWebstorage.getOrCreateSession()
            if (ConfigResources.isDefaultBackupFlag(this@RegisterActivity))
                ASUSWebstorage.sessionInfo.showMyBackup = 1
            if (ConfigResources.isDefaultCollFlag(this@RegisterActivity))
                ASUSWebstorage.sessionInfo.showMyCollection = 1
            LocalSettingHelper.saveSetting(this@RegisterActivity, ASUSWebstorage.sessionInfo)
            progressDialog.dismiss()
            // Transfers are reset before the download service is bound and the session is checked,
            // so the restored session starts with no leftover transfers.
            ASUSWebstorage.resetTransfers()
            DownloadServiceBindTask(this, false).executeOn(null)
            ServiceConfigUtil.checkSessionAndSync(this)
        }
    }

    /**
     * Runs the blocking helper on the IO dispatcher and resumes on the caller's dispatcher; a
     * failed request or a response of another type throws, and getCountryList's runCatching
     * catches it.
     */
    suspend fun getCountryCode(): List<CountryInfo> {
        return withContext(Dispatchers.IO) {
            val response = GetCountryInfoListHelper().process(apiConfig) as GetCountryInfoListResponse
            response.countryInfoList
        }
    }

    /**
     * Relies on listCountryCode and countryInfoList2 staying index-aligned, because
     * showCountryPicker's position is used as selectedCountryIndex for both. The names are
     * rebuilt on each call, as the fetched list replaces countryInfoList2.
     */
    fun getCountryList(onFinished: (String) -> Unit) {

        // Runs on the main thread, so the list fields and the callbacks below are updated on the
        // UI thread while the fetch itself runs on IO.
        CoroutineScope(Dispatchers.Main).launch {
            val dialog = DialogUtils.showProgressDialog(
                this@RegisterActivity,
                getString(R.string.app_name), "", false
            )
            // Any exception from the fetch lands in onFailure, whose only button leaves for
            // IntroActivity.
            runCatching {
                countryInfoList2 = getCountryCode()
            }.onSuccess {
                // API 24 and newer read the first entry of the locale list; older versions use the
                // single deprecated locale field.
                val locale = if (Build.VERSION.SDK_INT >= 24) {
                    resources.configuration.locales[0]
                } else {
                    resources.configuration.locale
                }
                listCountryCode.clear()
                countryInfoList2.forEachIndexed { index, element ->
                    val local = Locale("", element.countryCode2)
                    listCountryCode.add(local.displayCountry)
                    // Preselect the country that matches the device locale
                    if (local.displayCountry.equals(locale.displayCountry)) {
                        selectedCountryIndex = index
                        setCountryCode2(element.countryCode2)
                        onFinished(local.displayCountry)
                    }
                }
            }.onFailure {
                DialogUtils.showNamedButtonDialog(
                    this@RegisterActivity,
                    getString(R.string.dialog_error),
                    getString(R.string.dialog_na_server),
                    getString(R.string.btn_back)
                ) { _, _ ->
                    startActivity(Intent(this@RegisterActivity, IntroActivity::class.java))
                    finish()
                }
            }
            // Reached after either outcome, so the spinner closes whether the fetch succeeded or
            // failed.
            dialog.dismiss()
        }
    }

    /**
     * Existence 0 opens the registration form. Otherwise, for "google" or "facebook", a nonzero
     * SSO state for that provider logs in straight away and 0 asks the user to bind the provider
     * first. For other idP values no branch runs and the progress dialog stays shown.
     */
    private fun processUserState(data: GetUserStateResponse.Data) {
        when(data.existence) {
            0 -> {
                // Register a new account
                progressDialog.dismiss()

                showRegisterFragment(data.userId, data.idP)
            }
            else -> {
                when (data.idP) {
                    "google" -> {
                        if (data.googlessoState != 0) {
                            // Every OIDC login request here uses authType 2, the current keycloak
                            // relay and the access token saved by the code exchange.
                            loginWithOidc(apiConfig, OIDCLoginRequest().also {
                                it.userId = data.userId
                                it.authType = 2
                                it.keycloak = apiConfig.keycloakRelay
                                it.accessToken = AppPreferences.getOidcToken(this).accessToken
                            })
                        }
                        else {
                            showOidcBindConfirm(data.userId, data.idP)
                        }
                    }
                    "facebook" -> {
                        if (data.facebookssoState != 0) {
                            loginWithOidc(apiConfig, OIDCLoginRequest().also {
                                it.userId = data.userId
                                it.authType = 2
                                it.keycloak = apiConfig.keycloakRelay
                                it.accessToken = AppPreferences.getOidcToken(this).accessToken
                            })
                        } else {
                            showOidcBindConfirm(data.userId, data.idP)
                        }
                    }
                }
            }
        }
    }

    /**
     * The provider name fills the message's last two format slots and the user id the first.
     * Confirm binds the provider and then logs in with the same access token; cancel wipes the
     * "aws" preferences and resets the app state.
     */
    private fun showOidcBindConfirm(userId: String, idP: String) {
        progressDialog.dismiss()
        val sso = when(idP) {
            "google" -> getString(R.string.open_id_google)
            "facebook" -> getString(R.string.open_id_facebook)
            else -> {
                idP
            }
        }
        val message = String.format(getString(R.string.new_open_id_bind_confirm_message), userId, sso, sso)

        DialogUtils.showNamedTwoButtonDialog(this, getString(R.string.new_open_id_connect_account), message,
            getString(R.string.button_confirm), { dialog, which ->
                println("綁定")
                // Shown again because this method dismissed it on entry.
                progressDialog.show()
                val token = AppPreferences.getOidcToken(this)
                val request = OIDCBindRequest().also {
                    it.userId = userId
                    it.keycloak = apiConfig.keycloakRelay
                    it.accessToken = token.accessToken
                }
                // A bind failure goes to showOidcFailure; on success the same token is reused for
                // the login.
                OIDCBindTask().execute(request, idP, this::showOidcFailure) { _ ->
                    loginWithOidc(apiConfig, OIDCLoginRequest().also {
                        it.userId = userId
                        it.authType = 2
                        it.keycloak = apiConfig.keycloakRelay
                        it.accessToken = token.accessToken
                    })
                }
            },
            getString(R.string.app_cancel), { dialog, which ->
                getSharedPreferences("aws", Context.MODE_PRIVATE).edit().clear().apply()
                ASUSWebstorage.resetAppState(this)
            })
    }

    /**
     * showNextStep puts the first page on the back stack, so with one entry back leaves for
     * IntroActivity; with two or more, one page is popped.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
            startActivity(Intent(this, IntroActivity::class.java))
            finish()
        }
    }



    /**
     * The spinner is shown right after the layout is set, and each path below has to dismiss it,
     * either directly or through processUserState or showOidcFailure.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Records which screen is in front for code elsewhere that reads currentActivityName.
        ASUSWebstorage.currentActivityName = localClassName
        setContentView(R.layout.activity_register)

        val searchParam = intent.getBooleanExtra("isOIDC",false)

        isOidc = searchParam
        strIdpHint = intent.getStringExtra("IDP_HINT") ?: ""

        clientSecret = intent.getStringExtra("IDP_CLIENT") ?: ""
        clientId = intent.getStringExtra("IDP_CLIENT_ID")?:""

        progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.app_name), "", false)

        // Fall back to the stored keycloak client when none came with the intent
        if(clientSecret.isBlank()){
            // Any exception while reading the stored keycloak info is printed and the id and
            // secret stay blank.
            runCatching {
                // Looks up the client stored by redirectToKeycloak under the host name equal to
                // the current keycloak relay.
                clientSecret = AppPreferences.getKeycloakInfo(this).client[apiConfig.keycloakRelay]?.clientSecret?:""
                clientId = AppPreferences.getKeycloakInfo(this).client[apiConfig.keycloakRelay]?.clientId?:""
            }.onSuccess {
                println(it)
            }.onFailure { ex ->
                println(ex.message)
            }
        }


        val action = intent.action
        // With a blank hint no relay is fetched; the spinner is dismissed at once either way,
        // while loadOidcRelay continues asynchronously.
        if (isOidc) {
            if(strIdpHint.isNotBlank())
                loadOidcRelay(strIdpHint)
            progressDialog.dismiss()
        } else if (action != null) {
            if (Intent.ACTION_VIEW == action) {
                val data = intent.data
                // The query is cleared before logging, so the authorization code is kept out of
                // the log.
                Logger.log(
                    true,
                    "Register Url",
                    data?.buildUpon()?.clearQuery()?.build().toString(), null
                )
                val entity = OpenIdConnectTokenRequest().also { entity ->
                    entity.setCode(data?.getQueryParameter("code"))
                    entity.setRedirect_uri("asuscloudwebstorage://openidlogin/")
                    entity.setClient_secret(clientSecret)
                    entity.setClient_id(clientId)
                }
                // The progress dialog stays up on this path until processUserState or
                // showOidcFailure dismisses it.
                OpenIdConnectTokenTask().execute(this, apiConfig, entity, this::showOidcFailure) { astate: GetUserStateResponse ->
                    val stateData = astate.data
                    processUserState(stateData)
                }
            }
        } else {
            progressDialog.dismiss()
            showNextStep();
        }

    }

    /**
     * Returns this same list instance, which getCountryList clears and refills in place.
     */
    fun getListCountryCode(): ArrayList<String> = listCountryCode

    fun getCountryInfoList2(): List<CountryInfo> = countryInfoList2

    /**
     * Replaces the list that selectedCountryIndex points into, so the index and listCountryCode
     * must be kept in step by the caller.
     */
    fun setCountryInfoList(list: List<CountryInfo>) {
        countryInfoList2 = list
    }

    fun getBirthday(): String = birthday
    fun setBirthday(value: String) { birthday = value }


    fun getCountryCode2(): String = countryCode2
    fun setCountryCode2(value: String) { countryCode2 = value }

    fun getCountryName(): String = countryName
    fun setCountryName(value: String) { countryName = value }

    fun getDateString(): String = dateString


    fun getClientSecret(): String = clientSecret
    fun setClientSecret(value: String) { clientSecret = value }

    /**
     * Uses replace with a back stack entry; the first call makes the entry count 1, which
     * onBackPressed treats as the first page.
     */
    fun showNextStep() {
        // Navigate to the next step
        supportFragmentManager.beginTransaction()
            .addToBackStack(null) // Add to back stack
            .replace(R.id.fcv_register, RegisterPage1Fragment.factory.newInstance())
            .commit()
    }

    /**
     * Requires countryInfoList2 to have an entry at selectedCountryIndex and a picked birthday;
     * when the check fails, isAgeAllowed has already shown the reason and the page stays.
     */
    fun showAccountStep() {
        // Continue only when the chosen birthday meets the country's age limit
        if (!isAgeAllowed(calculateAge(birthYear, birthMonth, birthDay), countryInfoList2[selectedCountryIndex])) {
            return
        }
        supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.fcv_register, RegisterAccountFragment.factory.create())
            .commit()
    }

    /**
     * Pushed on the back stack like the earlier steps, so back returns to the account page.
     */
    fun showFinalStep() {
        // Navigate to the final confirmation or success screen
        supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.fcv_register, RegisterConfirmFragment.factory.create())
            .commit()
    }

    /**
     * For 2001, 3, 7 it stores birth month 3 and picker month 2 and returns "2001/03/07";
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    fun formatBirthday(year: Int, month: Int, day: Int): String {
        birthYear = year
        birthMonth = month
        birthDay = day

        pickerYear = year
        pickerMonth = month - 1
        pickerDay = day

        val formatMonth = String.format(Locale.US, "%02d", birthMonth)
        val formatDay = String.format(Locale.US, "%02d", birthDay)
        dateString = "$birthYear/$formatMonth/$formatDay"

        return dateString
    }

    /**
     * Takes a 1-based month. For someone born on the 11th of this month ten years ago, the age is
     * 10 before the 11th and only after the 1 subtracted below is undone by reaching that day; on
     * the 10th it gives 9.
     */
    fun calculateAge(year: Int, month: Int, day: Int): Int {
        val birth = Calendar.getInstance()
        birth.set(year, month - 1, day) // Subtract 1 from month, as Calendar months are 0-indexed

        val today = Calendar.getInstance()

        // A birth time at or after now returns -1, which isAgeAllowed treats as an invalid date.
        if (birth.timeInMillis >= today.timeInMillis) {
            return -1
        }

        val todayYear = today.get(Calendar.YEAR)
        val todayMonth = today.get(Calendar.MONTH)
        val todayDay = today.get(Calendar.DAY_OF_MONTH)

        val birthYear = birth.get(Calendar.YEAR)
        val birthMonth = birth.get(Calendar.MONTH)
        val birthDay = birth.get(Calendar.DAY_OF_MONTH)

        var age = todayYear - birthYear
        // Adjust age if today's month/day hasn't reached birth month/day
        if (todayMonth < birthMonth || (todayMonth == birthMonth && todayDay < birthDay)) {
            age--
        }

        return age
    }

    /**
     * Blank input is rejected before the platform email pattern is applied.
     */
    fun isValidEmail(account: String): Boolean {
        return account.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(account).matches()
    }

    /**
     * A limit of 0 accepts any age, even -1. Otherwise -1 shows an error dialog and a lower age
     * shows the age requirement dialog; both return false. With limit 13, age 12 is refused and 13
     * is accepted.
     */
    fun isAgeAllowed(age: Int, countryInfo: CountryInfo): Boolean {
        val requiredAge = countryInfo.countryAgeLimit.toInt()

        return if (requiredAge == 0) {
            // No age requirement
            true
        } else if (age < 0) {
            // Invalid birth date

            val errorMessage = getString(R.string.dialog_error)
            val btnBack = getString(R.string.btn_back)

            DialogUtils.showNamedButtonDialog(this, null, errorMessage, btnBack, null)
            false;
        } else if (age < requiredAge) {
            // User is under the age requirement

            val requirementMessage = getString(R.string.age_requirement)
            val btnBack = getString(R.string.btn_back)

            DialogUtils.showNamedButtonDialog(this, null, requirementMessage, btnBack){ dialog, which ->

            }
            false
        } else {
            // User meets the age requirement
            true
        }
    }

    /**
     * Shows the spinner, registers the user with the provider, then logs in with the same user id
     * and the stored access token; failures go to showOidcFailure.
     */
    fun registerOidc(request: OIDCRegisterRequest, idp: String) {
        progressDialog.show()
        OIDCRegisterTask().execute(request, idp, this::showOidcFailure) { response ->
                val s = "Register res :" + response.binaryData
                println(s)
                loginWithOidc(apiConfig, OIDCLoginRequest().also {
                    it.userId = request.userId
                    it.authType = 2
                    it.keycloak = apiConfig.keycloakRelay
                    it.accessToken = AppPreferences.getOidcToken(this).accessToken
                })
        }
    }

    /** A failed OpenID step: the spinner goes, the failure is shown, and OK goes back to the intro. */
    private fun showOidcFailure(e: Throwable) {
        progressDialog.dismiss()
        DialogUtils.showAlertDialog(this, "", getString(R.string.device_bind_verificate_error)) { _, _ ->
            startActivity(Intent(this, IntroActivity::class.java))
            this.finish()
        }
    }

    // MARK: - Actions

    // 點單一登入來源 -> 取得 idp 來源
    fun loginWithProvider(key: String) {
        // idp becomes "facebook" for "FB", "google" for "Google", and an empty hint for any other
        // key.
        progressDialog.show()
        val idp = when (key) {
            "FB" -> {
                Log.d(TAG, "FB");
                "facebook"
            }
            "Google" -> {
                Log.d(TAG, "Google");
                "google"
            }
            else -> {
                ""
            }
        }

        GetRelayTask().execute { response ->
            progressDialog.dismiss()
            if (response is ApiResult.Success) {
                val relayData = response.data.data
                redirectToKeycloak(relayData, idp)
            } else if (response is ApiResult.Failure) {
                DialogUtils.showAlertDialog(this, "", getString(R.string.device_bind_verificate_error)) { _, _ ->
                    startActivity(Intent(this, IntroActivity::class.java))
                    this.finish()
                }
            }
        }
    }

    /**
     * Hands the form values to RegisterTask unchanged and starts it; this activity adds no checks
     * of its own here.
     */
    fun registerAccount(
        uid: String,
        pwd: String,
        country: String,
        birthday: String,
        acceptTerms: Boolean,
        acceptPrivacy: Boolean
    ) {
        RegisterTask(
            this,
            uid,
            pwd,
            country,
            birthday,
            acceptTerms,
            acceptPrivacy
        ).execute()
    }
}
