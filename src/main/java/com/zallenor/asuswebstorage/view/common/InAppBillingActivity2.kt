/*
 * Shows subscription products from the store API split into yearly and monthly tabs, and buys the
 * selected one through Google Play Billing. Control starts in loadProducts; the product-list
 * callback builds productMap and starts GooglePlayBillingHelper, whose SKU details fill the two
 * tab lists and apply the current tab. The confirm button asks the store API to create an order,
 * and the Play purchase flow is launched only after that call succeeds. Play purchase updates are
 * reported back as order updates, whose success passes the purchase to the helper; once it is
 * acknowledged, a success dialog is shown. productMap, the tab lists, currentProductId and
 * paymentId are state carried between these asynchronous steps.
 */
package com.zallenor.asuswebstorage.view.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.asus.userprivatestorage.R
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.callback.TaskCallback
import com.zallenor.asuswebstorage.databinding.ActivityIab2Binding
import com.zallenor.asuswebstorage.model.InAppBillingModel
import com.zallenor.asuswebstorage.task.IABCreateOrderTask
import com.zallenor.asuswebstorage.task.IABProductListTask
import com.zallenor.asuswebstorage.task.IabUpdateOrderTask
import com.zallenor.asuswebstorage.task.SetAccessLogTask
import com.zallenor.asuswebstorage.task.SyncFolderTask
import com.zallenor.asuswebstorage.utility.AppPreferences
import com.zallenor.asuswebstorage.utility.GooglePlayBillingHelper
import com.zallenor.asuswebstorage.utility.LocaleHelper
import com.zallenor.asuswebstorage.utility.Logger
import com.zallenor.asuswebstorage.view.adapter.ProductTypeAdapter
import com.zallenor.asuswebstorage.view.component.DialogUtils
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.IABCreateOrderRequest
import net.obmevia.aws.api.entity.IABCreateOrderResponse
import net.obmevia.aws.api.entity.IABProductListRequest
import net.obmevia.aws.api.entity.IABProductListResponse
import net.obmevia.aws.api.entity.IABUpdateOrderRequest
import net.obmevia.aws.api.entity.IABUpdateOrderResponse

/**
 * Handles its own clicks through onClick for the close icon, the two tab layouts and the confirm
 * text.
 */
class InAppBillingActivity2 : AppCompatActivity(), View.OnClickListener {
    private val TAG = InAppBillingActivity2::class.java.simpleName
    private lateinit var binding: ActivityIab2Binding
    private lateinit var apiConfig: ApiConfig
    private var billingHelper: GooglePlayBillingHelper? = null
    private lateinit var adapter: ProductTypeAdapter

    private var yearlyTab = 0 // 年方案
    private val monthlyTab = 1 // 月方案
    /**
     * Starts at -1, but onCreate sets it to yearlyTab before any product loads.
     * runApplyTabSelection changes it only when productMap is not empty, and the adapter's tap
     * handler compares it with yearlyTab to pick which list to refocus.
     */
    private var selectedTab = -1 // 當前選取

    /**
     * Keyed by the lowercased product id from the store API, in insertion order. Once SKU details
     * arrive, each model's tab value "Y" or "M" decides which of the two lists below it joins; a
     * model with any other tab value joins neither.
     */
    private val productMap = LinkedHashMap<String, InAppBillingModel>()
    /**
     * These lists hold the same model objects as productMap, so focus changes made through a list
     * are also seen through productMap.
     */
    private val yearlyItems = ArrayList<InAppBillingModel>()
    private val monthlyItems = ArrayList<InAppBillingModel>()

    /**
     * Filled from the chosen section's content and written to the description text each time a tab
     * is applied.
     */
    private var sectionTitle = ""
    /**
     * Payment id returned by a successful create-order call; it is sent with every order update
     * and saved to preferences before each update request.
     */
    private var paymentId: String? = null
    /**
     * Set only from a focused item when a tab is applied or from a tap in the list; until then the
     * confirm button does nothing.
     */
    private var currentProductId: String? = null

    /**
     * Order matters here: binding must be inflated before initViews wires the listeners, and
     * apiConfig must be set before loadProducts or any click builds a request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ASUSWebstorage.setTransparentStatusBar(this)
        binding = ActivityIab2Binding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        selectedTab = yearlyTab
        apiConfig = ASUSWebstorage.getApiConfig("0")

        initViews()
        loadProducts()
    }

    /**
     * Runs its work on the UI thread because it is reached from billing listener callbacks as well
     * as from clicks. Before any product is mapped, only the description text is updated and the
     * tab state stays unchanged. Otherwise it recolors the two tab headers, swaps the adapter to
     * that tab's list and takes currentProductId from the focused item. If several items are
     * focused the last one wins; if none is, currentProductId keeps its earlier value.
     */
    @SuppressLint("SetTextI18n")
    private fun runApplyTabSelection(newTab: Int) {
        runOnUiThread {
            binding.descriptionText.text = sectionTitle

            when {
                productMap.isEmpty() -> return@runOnUiThread
                else -> {
                    selectedTab = newTab
                    // Tab 0 is logged as "YYY"; any other tab value is logged as "MMM".
                    val tabName = if (newTab == 0) "YYY" else "MMM"
                    // Logs the tab choice every time a tab is applied, including the first call
                    // from onProductsLoaded.
                    SetAccessLogTask(this, apiConfig, "/iap/select_buyingtype/", newTab.toString(), tabName, true).execute()
                    if (newTab == yearlyTab) {
                        binding.yearText.setTextColor(ContextCompat.getColor(this, R.color.Main))
                        binding.yearIcon.setBackgroundColor(ContextCompat.getColor(this, R.color.Main))
                        binding.monthText.setTextColor(ContextCompat.getColor(this, R.color.Dark_grey))
                        binding.monthIcon.background = null
                        adapter.setItems(yearlyItems)

                        yearlyItems.forEach {
                            if (it.focus) {
                                currentProductId = it.productId
                            }
                        }
                    }
                    else {
                        binding.yearText.setTextColor(ContextCompat.getColor(this, R.color.Dark_grey))
                        binding.yearIcon.background = null
                        binding.monthText.setTextColor(ContextCompat.getColor(this, R.color.Main))
                        binding.monthIcon.setBackgroundColor(ContextCompat.getColor(this, R.color.Main))
                        adapter.setItems(monthlyItems)

                        monthlyItems.forEach {
                            if (it.focus) {
                                currentProductId = it.productId
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only wires listeners and the list; the adapter stays empty until runApplyTabSelection gives
     * it a tab's items.
     */
    @SuppressLint("SetTextI18n")
    private fun initViews() {
        binding.closeIcon.setOnClickListener(this)
        binding.yearLayout.setOnClickListener(this)
        binding.monthLayout.setOnClickListener(this)
        binding.confirmText.setOnClickListener(this)
        // A tapped product becomes the one to order and the only focused item in the current tab's
        // list. Resetting the items redraws the list with the new focus. For example, tapping the
        // second of three yearly items sets their focus flags to false, true, false.
        adapter = ProductTypeAdapter({ productModel ->
            val tag = productModel.groupName
            SetAccessLogTask(this, apiConfig, "/iap/select_capacity/", tag, true).execute()
            currentProductId = productModel.productId
            when {
                selectedTab == yearlyTab -> {
                    yearlyItems.forEach {
                        it.focus = it.productId == productModel.productId
                    }
                    adapter.setItems(yearlyItems)
                }

                else -> {
                    monthlyItems.forEach {
                        it.focus = it.productId == productModel.productId
                    }
                    adapter.setItems(monthlyItems)
                }
            }
        })
        binding.dayList.layoutManager = LinearLayoutManager(this)
        binding.dayList.adapter = adapter
    }

    override fun onClick(v: View) {
        when (v) {
            binding.closeIcon -> finish()
            binding.yearLayout -> runApplyTabSelection(yearlyTab)
            binding.monthLayout -> runApplyTabSelection(monthlyTab)
            // Confirm goes straight to createOrder, which returns without a message when no
            // product with SKU details is selected.
            binding.confirmText -> {
                createOrder()
            }
        }
    }

    /**
     * Builds the store API order from the Play SKU details of the selected product. The purchase
     * flow itself starts only in the create-order success branch of getApiCallback.
     */
    private fun createOrder() {
        val msg = "[INFO | $TAG.doCreateOrderFunction] create order by store api"
        Logger.info(false, TAG, msg)
        // Only a selected product whose SKU details came back from Play can be ordered; products
        // with no matching SKU keep googleData null.
        val product = productMap[currentProductId]?.googleData ?: return
        val info = IABCreateOrderRequest().apply {
            userId = apiConfig.userid
            token = apiConfig.token
            productId = product.sku
            currency = product.priceCurrencyCode
            // Play prices are in micros, so 1990000 becomes 1.99.
            price = product.priceAmountMicros / 1E6
            country = LocaleHelper.getLocale(this@InAppBillingActivity2).country
            val locale = LocaleHelper.getLocale(this@InAppBillingActivity2)
            // Language is sent as the language and country joined by an underscore, for example
            // en_US.
            language = locale.language + "_" + locale.country
            trackCode = ""
            subUnit = product.subscriptionPeriod
            productName = product.title
            // A free trial takes precedence over an introductory price. With neither, paymentMode,
            // offerUnit and offerPrice are not assigned here.
            if (product.freeTrialPeriod != "") {
                paymentMode = "FREETRIAL"
                offerUnit = product.freeTrialPeriod
            } else if (product.introductoryPricePeriod != "") {
                paymentMode = "INTRODUCTORY"
                offerUnit = product.introductoryPricePeriod
                offerPrice = product.introductoryPriceAmountMicros / 1E6
            }
        }
        IABCreateOrderTask(this@InAppBillingActivity2, apiConfig, info).also {
            it.setCallback(getApiCallback())
        }.execute()
    }

    /**
     * Starts the chain: the product list arrives in getApiCallback's success branch, which then
     * connects the billing helper.
     */
    private fun loadProducts() {
        val msg = "[INFO | $TAG.getProductInfoFunction] get product detail from store api"
        Logger.info(false, TAG, msg)
        val request = IABProductListRequest()
        request.userId = apiConfig.userid
        request.token = apiConfig.token
        val locale = LocaleHelper.getLocale(this)
        request.language = locale.language + "_" + locale.country
        IABProductListTask(this@InAppBillingActivity2, apiConfig, request).also {
            it.setCallback(getApiCallback())
        }.execute()
    }

    /**
     * Routes helper events into this activity. SKU details fill the tabs, purchase updates become
     * order updates, acknowledgement shows success, and billing errors show an error dialog.
     */
    private fun createBillingListener(): GooglePlayBillingHelper.BillingListener {
        return object : GooglePlayBillingHelper.BillingListener {
            override fun onSkuDetailsReceived(skuDetails: ArrayList<SkuDetails>) {
                onProductsLoaded(skuDetails)
            }

            override fun onPurchasesQueried(purchases: List<Purchase>) {

            }

            override fun onAcknowledged(status: BillingResult, purchaseToken: Any?) {
                onPurchaseCompleted()
            }

            override fun onBillingError(sdkErrorCode: Int) {
                onPurchaseError(sdkErrorCode)
            }

            override fun onPurchasesUpdated(purchases: List<Purchase>) {
                updateOrders(purchases)
            }
        }
    }

    /**
     * Attaches SKU details to each product by looking up its lowercased product id among the SKU
     * strings. A product without an exact match keeps googleData null and cannot be ordered. Items
     * are appended to the tab lists in productMap order.
     */
    private fun onProductsLoaded(skuDetails: ArrayList<SkuDetails>) {
        val skuMap = HashMap<String, SkuDetails?>()

        for (item in skuDetails) {
            skuMap[item!!.sku] = item
        }

        productMap.values.forEach {
            it.googleData = skuMap[it.productId]
            if (it.tab == "Y") {
                yearlyItems.add(it)
            } else if (it.tab == "M") {
                monthlyItems.add(it)
            }
        }

        // clear focus when more than one product is focused
        var same = false
        var focus = false
        // For example, yearly focus flags true, false, true set same, so every yearly item loses
        // focus and none is preselected; a single focused item is kept.
        yearlyItems.forEach {
            if (it.focus && focus) {
                same = true
            } else if (it.focus) {
                focus = true
            }
        }
        if (same) {
            yearlyItems.forEach {
                it.focus = false
            }
        }

        same = false
        focus = false
        monthlyItems.forEach {
            if (it.focus && focus) {
                same = true
            } else if (it.focus) {
                focus = true
            }
        }
        if (same) {
            monthlyItems.forEach {
                it.focus = false
            }
        }

        // Re-applies the tab chosen so far, which fills the list and picks up any preselected
        // product.
        runApplyTabSelection(selectedTab)
    }

    /**
     * Reached after the helper reports acknowledgement. Dismissing the success dialog starts a
     * folder sync without finishing this activity.
     */
    private fun onPurchaseCompleted() {
        val msg = "[INFO | $TAG.onPurchaseCompleted] purchase success"
        Logger.info(false, TAG, msg)
        runOnUiThread {
            DialogUtils.showMessageDialogWithListener(this, "", getString(R.string.iab_purchase_success)) { _, _ ->
                SyncFolderTask(this, apiConfig, true, true, false).execute()
            }
        }
    }

    /**
     * The code-to-text mapping only feeds the log. The user always sees the same generic IAP
     * error, and dismissing that dialog finishes the activity.
     */
    private fun onPurchaseError(billingResponseCode: Int) {
        // For example, -3 logs "service timeout", and any code not listed, such as 6, logs
        // "general error".
        val errorMsg = when (billingResponseCode) {
            1 -> "user cancel"
            2 -> "service unavailable"
            3 -> "billing unavailable"
            4 -> "item unavailable"
            5 -> "developer error"
            7 -> "item already owner"
            8 -> "item not owner"
            10 -> "signature verify error"
            -3 -> "service timeout"
            -2 -> "feature not support"
            else -> "general error"
        }
        Logger.error(false, GooglePlayBillingHelper.TAG, "[ERROR | $TAG.onPurchaseError] status = $billingResponseCode, message = $errorMsg")
        val errorResId = R.string.platformProductConfig_error_IAP
        showMessage(getString(errorResId))
    }

    /**
     * Sends one update request per purchase, each tagged with the paymentId from the last
     * create-order call. The payment and order ids are saved under "payment_id" and "order_id"
     * before each request and reset to empty only in the update success branch, so after a failed
     * or unfinished update they remain stored.
     */
    private fun updateOrders(purchases: List<Purchase?>) {
        Logger.info(false, TAG, "[INFO | $TAG.doUpdateOrderFunction] update order by store api")

        val preferences = AppPreferences(this@InAppBillingActivity2, "aws")
        for (purchase in purchases) {
            val info = IABUpdateOrderRequest().apply {
                paymentId = this@InAppBillingActivity2.paymentId
                status = 0
                userId = apiConfig.userid
                postData = purchase!!.purchaseToken
                originalTxnId = purchase.orderId
                txnId = purchase.orderId
            }
            preferences.saveString("payment_id", paymentId)
            preferences.saveString("order_id", purchase!!.orderId)
            IabUpdateOrderTask(this@InAppBillingActivity2, apiConfig, purchase, info).also {
                it.setCallback(getApiCallback())
            }.execute()
        }
    }

    /**
     * Every error dialog finishes the activity when dismissed, so any failure shown here closes
     * the purchase screen.
     */
    private fun showMessage(text: String) {
        runOnUiThread {
            DialogUtils.showMessageDialogWithListener(this, getString(R.string.dialog_error), text) { _, _ ->
                finish()
            }
        }
    }

    /**
     * billingHelper exists only after the product list loaded successfully, hence the null-safe
     * call.
     */
    override fun onDestroy() {
        super.onDestroy()
        billingHelper?.endConnection()
    }

    /**
     * One callback object serves all three store tasks and dispatches on the task's TAG; each call
     * to this method creates a new object.
     */
    private fun getApiCallback(): TaskCallback {
        return object : TaskCallback {
            override fun taskSuccess(taskType: Any?, obj: Any?) {
                val msg = "[INFO | $TAG.taskSuccess] ${taskType as String} call api success"
                Logger.info(false, TAG, msg)
                when (taskType) {
                    IABProductListTask.TAG -> {
                        if (obj != null) {
                            obj as IABProductListResponse
                            if (obj.data != null && obj.data.pages.isNotEmpty()) {
                                // Only the first page is used: its section named by the link's "section"
                                // extra, else its first section.
                                val sections = (obj.data.pages as List<IABProductListResponse.Page?>)[0]!!.sections
                                val section = sections.firstOrNull { it?.sectionKey == intent.getStringExtra("section") } ?: sections[0]
                                val groups = section!!.groups
                                sectionTitle = section.sectionContent
                                val products = ArrayList<IABProductListResponse.Product>()
                                for (group in groups) {
                                    products.addAll(group.products)
                                    for (product in group.products) {
                                        val model = InAppBillingModel()
                                        model.groupName = group.groupName
                                        model.groupContent = group.groupContent
                                        // Lowercasing here matches the productMap key and the SKU
                                        // lookup in onProductsLoaded.
                                        model.productId = product.productId.lowercase()
                                        model.focus = product.isFocus
                                        model.showTitle = product.isShowTitle
                                        model.specialTheme = product.isSpecialTheme
                                        model.isSubscribe = product.isSubscribe
                                        model.tab = product.tab
                                        model.titleKey = product.titleKey
                                        productMap[product.productId.lowercase()] = model
                                    }
                                }

                                // Entering the section and selecting it are both logged at once,
                                // with the same section key.
                                SetAccessLogTask(this@InAppBillingActivity2, apiConfig, "/iap/getinto_group/", section.sectionKey, true).execute()
                                SetAccessLogTask(this@InAppBillingActivity2, apiConfig, "/iap/select_group/", section.sectionKey, true).execute()

                                // The helper gets the raw product entries, not the models, and its
                                // SKU details come back through createBillingListener.
                                billingHelper = GooglePlayBillingHelper(this@InAppBillingActivity2, createBillingListener(), products)
                                billingHelper!!.startConnection()
                            } else {
                                showMessage(getString(R.string.cloud_status_999))
                            }
                        }
                    }
                    IABCreateOrderTask.TAG -> {
                        if (obj != null) {
                            obj as IABCreateOrderResponse
                            // Only status 0 starts the Play purchase; any other status reaching
                            // this branch does nothing.
                            if (obj.status == 0) {
                                paymentId = obj.data.paymentId
                                // Reads currentProductId when the response arrives, so the product
                                // bought is whatever is selected at that moment.
                                val product = productMap[currentProductId]!!.googleData!!
                                billingHelper!!.launchPurchaseFlow(product, apiConfig.accountid)
                            }
                        }
                    }
                    IabUpdateOrderTask.TAG -> {
                        val preferences = AppPreferences(this@InAppBillingActivity2, "aws")
                        // Clearing the saved ids marks the order update as delivered to the store
                        // API.
                        preferences.saveString("payment_id", "")
                        preferences.saveString("order_id", "")

                        if (obj != null) {
                            // The task's result is handed on as the Purchase to acknowledge;
                            // acknowledgement then leads to onPurchaseCompleted.
                            billingHelper!!.handlePurchase(obj as Purchase)
                        }
                    }
                }
            }

            /**
             * Only logs: no dialog is shown and the screen stays as it is.
             */
            override fun taskFail(taskType: Any?) {
                Logger.error(false, GooglePlayBillingHelper.TAG, "[ERROR | $TAG.taskFail] ${taskType as String} call api error")
            }

            override fun taskOtherProblem(taskType: Any?, obj: Any?) {
                Logger.error(false, GooglePlayBillingHelper.TAG, "[ERROR | $TAG.taskOtherProblem] ${taskType as String} call api other problem")
                // Stays -1 when the response is not of the type expected for its task.
                var status = -1
                // With no response object, the server-failure message is shown and no status is
                // logged.
                if (obj == null) {
                    showMessage(getString(R.string.dialog_na_server_fail))
                    return
                } else {
                    // A task type not listed below shows nothing and logs status -1.
                    when (taskType) {
                        IABProductListTask.TAG -> {
                            showMessage(getString(R.string.platformProductConfig_error_Store))
                            if (obj is IABProductListResponse) {
                                    status = obj.status
                            }
                        }
                        IABCreateOrderTask.TAG -> {
                            showMessage(getString(R.string.iab_purchase_fail))
                            if (obj is IABCreateOrderResponse) {
                                status = obj.status
                            }
                        }
                        IabUpdateOrderTask.TAG -> {
                            showMessage(getString(R.string.iab_purchase_fail))
                            if (obj is IABUpdateOrderResponse) {
                                status = obj.status
                            }
                        }
                    }
                }
                Logger.error(false, GooglePlayBillingHelper.TAG, "[ERROR | $TAG.taskOtherProblem] status = $status")
            }
        }
    }
}
