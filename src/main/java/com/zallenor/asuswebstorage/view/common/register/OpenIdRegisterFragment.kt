/*
 * Collects the remaining sign-up details for a user who arrived through an OpenID provider: an
 * email address (only when the user id is not already one), a country, a birthday and a news
 * opt-in, and sends them as an OIDCRegisterRequest. The user id and provider come in through the
 * arguments that create builds, and onCreate reads them back. onViewCreated binds the views, fills
 * the labels and today's date, then loads the country list from the host on a main-thread
 * coroutine. The picker dialogs and the loader write shared fields (selected index, country code,
 * birth parts and birthday string) that the complete button reads when it validates and builds the
 * request. The host must be a RegisterActivity, which supplies the country list, age checks, API
 * config and the registration call.
 */
package com.zallenor.asuswebstorage.view.common.register

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.asus.userprivatestorage.R
import com.zallenor.asuswebstorage.utility.AppPreferences
import com.zallenor.asuswebstorage.utility.LocaleHelper
import com.zallenor.asuswebstorage.view.IntroActivity
import com.zallenor.asuswebstorage.view.component.DialogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.obmevia.aws.api.entity.CountryInfo
import net.obmevia.aws.api.entity.OIDCRegisterRequest
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * @desc OpenID 註冊
 */
class OpenIdRegisterFragment : Fragment(R.layout.fragment_open_id_register), View.OnClickListener {

    companion object {

        private const val ARG_USERID = "UserId"
        private const val ARG_IDP = "IDP"

        /**
         * The values travel in the arguments bundle so they survive fragment re-creation. onCreate
         * reads them back, with "" as the default when a key is absent.
         */
        fun create(userid: String, idp: String): OpenIdRegisterFragment {
            val openIdFragment = OpenIdRegisterFragment()
            val bundle = Bundle().apply {
                putString(ARG_USERID, userid)
                putString(ARG_IDP, idp)
            }
            openIdFragment.arguments = bundle
            return openIdFragment
        }

    }

    /** UI  */
    private lateinit var tvRegisterId: TextView
    private lateinit var tvRegisterEmail: TextView
    private lateinit var tvRegisterCountry: TextView
    private lateinit var tvRegisterBirthday: TextView
    private lateinit var llRegisterEmailBlock: LinearLayout
    private lateinit var edEmail: EditText
    private lateinit var btnCountrySelector: Button
    private lateinit var btnBirthdaySelector: Button
    private lateinit var cbAgreeBrireriaNews: CheckBox
    private lateinit var btnComplete: Button

    /** view  */
    private var registerActivity: RegisterActivity? = null

    /**
     * This is null once onDestroyView has run. The loader coroutine checks it before touching the
     * host or any dialog.
     */
    val basedActivity: RegisterActivity?
        get() = registerActivity

    /** Variable  */
    private var userId = ""
    private var idp = ""

    /**
     * countryList and countryNames are parallel lists, so index i in one is the same country in
     * the other. The picker's which value and selectedCountryIndex index both lists.
     */
    private var countryList: List<CountryInfo> = mutableListOf()

    private var loadJob: Job? = null

    /** 國家地區  */
    private val countryNames = ArrayList<String>()
    /**
     * The index stays 0 when no country matches the device locale. In that case countryCode stays
     * "", and the complete button opens the picker instead of registering.
     */
    private var selectedCountryIndex = 0 // 選取的國家地區
    private var countryCode = ""

    /** 地區日期  */
    private var birthYear = 0
    private var birthMonth = 0
    private var birthDay = 0
    /**
     * The current* fields keep Calendar's zero-based month, while birthMonth is one-based. The
     * date picker always opens on the current* date.
     */
    private var currentYear = 0
    private var currentMonth = 0
    private var currentDay = 0
    /**
     * The birthday string is formatted as year/MM/dd with zero padding, so year 2001, month 3, day
     * 7 becomes "2001/03/07".
     */
    private var birthday = ""

    /**
     * This throws unless the host is a RegisterActivity, so the registerActivity!! calls hold
     * while the fragment is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RegisterActivity) {
            registerActivity = context
        } else {
            throw RuntimeException("$context must implement RegisterActivity")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            userId = getString(ARG_USERID, "")
            idp = getString(ARG_IDP, "")
        }
    }

    /**
     * The host reference is cleared before the job is cancelled, so a loader branch still running
     * sees null and skips its UI work.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        registerActivity = null
        loadJob?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        initViews()

        // This runs after bindViews because the success branch writes btnCountrySelector.
        loadCountryList()
    }

    private fun bindViews(view: View) {
        view.apply {
            tvRegisterId = findViewById(R.id.tv_register_id)
            tvRegisterEmail = findViewById(R.id.tv_register_email)
            tvRegisterCountry = findViewById(R.id.tv_register_country)
            tvRegisterBirthday = findViewById(R.id.tv_register_birthday)
            llRegisterEmailBlock = findViewById(R.id.ll_register_email_block)
            edEmail = findViewById(R.id.ed_register_email)

            btnCountrySelector = findViewById(R.id.btn_register_country_selector)
            btnCountrySelector.setOnClickListener(this@OpenIdRegisterFragment)

            btnBirthdaySelector = findViewById(R.id.btn_register_birthday_selector)
            btnBirthdaySelector.setOnClickListener(this@OpenIdRegisterFragment)

            cbAgreeBrireriaNews = findViewById(R.id.cb_register_agree_brireria_edm)

            btnComplete = findViewById(R.id.btn_register_complete)
            btnComplete.setOnClickListener(this@OpenIdRegisterFragment)
        }
    }

    /**
     * @desc 取得支援的國家清單
     */
    private fun loadCountryList() {
        // The scope is not tied to the fragment lifecycle. It stops only when onDestroyView
        // cancels loadJob.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            val loading = DialogUtils.showProgressDialog(
                basedActivity!!,
                getString(R.string.app_name),
                "",
                false
            )
            // Any throw from getCountryCode, cancellation included, lands in onFailure rather than
            // escaping the coroutine.
            runCatching {
                countryList = basedActivity!!.getCountryCode()
            }.onSuccess {
                // The view may have been destroyed while the list was loading, so the host is
                // checked again before any UI work.
                if (basedActivity == null) return@onSuccess
                // Configuration.locales exists from API 24. Older releases only offer the single
                // locale field.
                val defaultLocale =
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        basedActivity!!.resources.configuration.locales[0]
                    } else {
                        basedActivity!!.resources.configuration.locale
                    })

                // Each code is shown by its country name in the default display locale. The
                // default country is found by comparing names, and if several countries match, the
                // last one wins.
                countryList.forEachIndexed { i, country ->
                    val l = Locale("", country.countryCode2)
                    countryNames.add(l.displayCountry)

                    if (l.displayCountry == defaultLocale.displayCountry) {
                        selectedCountryIndex = i
                        countryCode = country.countryCode2
                        btnCountrySelector.text = l.displayCountry
                    }
                }

            }.onFailure {
                if (basedActivity == null) return@onFailure

                // The only button goes back to IntroActivity and finishes the host, which abandons
                // the registration.
                DialogUtils.showNamedButtonDialog(
                    basedActivity!!,
                    getString(R.string.dialog_error),
                    getString(R.string.dialog_na_server),  //抓國別API錯誤
                    getString(R.string.btn_back)
                ) { _, _ ->
                    val intent = Intent(basedActivity!!, IntroActivity::class.java)
                    startActivity(intent)
                    basedActivity!!.finish()
                }
            }
            // This runs after either branch, so the error dialog appears before the progress
            // dialog is dismissed. After onDestroyView the host's windows are already gone, and
            // dismissing the leaked dialog would throw.
            if (basedActivity != null) loading.dismiss()
        }
    }

    private fun initViews() {

        tvRegisterId.text = userId

        // The span covers only index 0, so just the leading "*" is drawn red.
        val sbEmail = SpannableString("*${getString(R.string.email_address)}") //紅色必填符號
        sbEmail.setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvRegisterEmail.text = sbEmail

        val sbCountry = SpannableString("*${getString(R.string.country_region)}")  //紅色必填符號
        sbCountry.setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvRegisterCountry.text = sbCountry

        val sbBirth = SpannableString("*${getString(R.string.date_of_birth)}")  //紅色必填符號
        sbBirth.setSpan(ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvRegisterBirthday.text = sbBirth

        // When the user id is already a valid address, the email block is hidden. onClick then
        // uses the user id as the email.
        if (isValidEmail(userId)) { // the user id already is an e-mail address
            llRegisterEmailBlock.visibility = View.GONE
        } else {
            llRegisterEmailBlock.visibility = View.VISIBLE
        }

        val calendar = Calendar.getInstance()
        currentYear = calendar.get(Calendar.YEAR)
        currentMonth = calendar.get(Calendar.MONTH)
        // Calendar.DATE is the day of the month.
        currentDay = calendar.get(Calendar.DATE)
        birthYear = currentYear
        birthMonth = currentMonth + 1
        birthDay = currentDay
        birthday =
            "$birthYear/${String.format(Locale.US, "%02d", birthMonth)}/${String.format(Locale.US, "%02d", birthDay)}"
        btnBirthdaySelector.text = birthday

    }

    /** 驗證  */
    private fun isValidEmail(email: String): Boolean {
        // Blank input is rejected before it reaches the pattern matcher.
        return if (email.isBlank()) false else {
            Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
    }

    /**
     * @desc 註冊完成
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_register_country_selector -> showCountryPicker()

            R.id.btn_register_birthday_selector -> showBirthdayPicker()

            R.id.btn_register_complete -> {

                // The email source follows the block's visibility. A visible block must hold a
                // valid typed address, or a message is shown and nothing is sent.
                val email =
                    if (llRegisterEmailBlock.visibility == View.GONE) {
                        userId
                    } else {
                        val typeInEmail = edEmail.text.toString()
                        if (typeInEmail.isBlank() || !isValidEmail(typeInEmail)) {
                            DialogUtils.showMessageDialog(
                                registerActivity,
                                null,
                                getString(R.string.common_register_email_fail)
                            )
                            return
                        }
                        typeInEmail
                    }
                // The email is lowercased here, and the user id is lowercased separately when the
                // request is filled.
                val loginEmail = email.lowercase()

                // An empty code means no country was matched or picked. The picker opens instead,
                // and the user must press complete again.
                if (countryCode.isEmpty()) {
                    showCountryPicker()
                    return
                }
                // calculateAge receives the one-based birthMonth.
                val age = registerActivity!!.calculateAge(birthYear, birthMonth, birthDay)
                // The age rule is checked against the CountryInfo at the selected index. When it
                // fails, no request is sent.
                if (!registerActivity!!.isAgeAllowed(age, countryList[selectedCountryIndex])) {
                    return
                }

                val reqObj = OIDCRegisterRequest()
                reqObj.keycloak = registerActivity!!.apiConfig.keycloakRelay
                reqObj.accessToken = AppPreferences.getOidcToken(registerActivity!!).accessToken
                reqObj.userId = userId.lowercase()
                reqObj.email = loginEmail
                reqObj.country = countryCode
                reqObj.birthday = birthday
                // The checkbox is sent as 1 or 0, while edmforasus is fixed at 0.
                reqObj.isnewssubscribed = if (cbAgreeBrireriaNews.isChecked) 1 else 0
                reqObj.edmforasus = 0
                reqObj.language = LocaleHelper.getLocaleString(registerActivity!!)

                // The provider id read from the arguments goes alongside the request.
                registerActivity!!.registerOidc(reqObj, idp)
            }

            else -> {
                // Do nothing
            }
        }
    }

    /** Country */
    private fun showCountryPicker() {
        // The dialog lists countryNames, so which maps straight to countryList for the code.
        DialogUtils.showListDialog(registerActivity!!, null, countryNames.toTypedArray()) { _, which ->
            btnCountrySelector.text = countryNames[which]
            selectedCountryIndex = which
            countryCode = countryList[which].countryCode2
        }
    }

    /** Birthday */
    private fun showBirthdayPicker() {
        // DatePicker reports a zero-based month, so 1 is added to match calculateAge and the
        // birthday string.
        val listener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            birthYear = year
            birthMonth = month + 1
            birthDay = day
            birthday =
                "$birthYear/${String.format(Locale.US, "%02d", birthMonth)}/${String.format(Locale.US, "%02d", birthDay)}"
            btnBirthdaySelector.text = birthday
        }
        // maxDate set to the current time keeps future birthdays out of the picker.
        val picker = DatePickerDialog(registerActivity!!, AlertDialog.THEME_HOLO_LIGHT, listener, currentYear, currentMonth, currentDay)
        picker.datePicker.maxDate = Date().time
        picker.show()
    }
}
