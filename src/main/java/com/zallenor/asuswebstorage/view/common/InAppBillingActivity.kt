/*
 * Runs an in-app purchase screen: it fetches a catalog of pages, sections and groups from the
 * store API, shows the first page's sections in a spinner and the chosen section's groups in a
 * list, then asks Google Play for the SKU details of a tapped group's products. After the user
 * confirms one SKU in a checkout dialog, an order is created on the store API and the Play
 * purchase flow is launched. Each resulting purchase is reported back with an update-order request
 * and then handed to the billing helper, whose acknowledgement ends in a success dialog and a
 * folder sync. The activity's public lists are the shared state: API and billing callbacks clear
 * and refill them, then rebuild the views that read them. The order of calls matters, because
 * createOrder needs productDetailsList and selectedCheckoutPosition, and the create-order success
 * path needs the billingManager built by queryProductDetails.
 */
package com.zallenor.asuswebstorage.view.common

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.asus.userprivatestorage.R
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.callback.TaskCallback
import com.zallenor.asuswebstorage.task.IABCreateOrderTask
import com.zallenor.asuswebstorage.task.IABProductListTask
import com.zallenor.asuswebstorage.task.IabUpdateOrderTask
import com.zallenor.asuswebstorage.task.SetAccessLogTask
import com.zallenor.asuswebstorage.task.SyncFolderTask
import com.zallenor.asuswebstorage.utility.AppPreferences
import com.zallenor.asuswebstorage.utility.GooglePlayBillingHelper
import com.zallenor.asuswebstorage.utility.LocaleHelper
import com.zallenor.asuswebstorage.utility.Logger
import com.zallenor.asuswebstorage.view.adapter.IabProductAdapter
import com.zallenor.asuswebstorage.view.adapter.SkuAdapter
import com.zallenor.asuswebstorage.view.component.DialogUtils

import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.IABCreateOrderRequest
import net.obmevia.aws.api.entity.IABCreateOrderResponse
import net.obmevia.aws.api.entity.IABProductListRequest
import net.obmevia.aws.api.entity.IABProductListResponse
import net.obmevia.aws.api.entity.IABUpdateOrderRequest
import net.obmevia.aws.api.entity.IABUpdateOrderResponse

class InAppBillingActivity : AppCompatActivity(R.layout.activity_iab) {

    /**
     * Assigned in onCreate before any task runs; every request copies its user id and token from
     * here, and the purchase flow uses its account id.
     */
    lateinit var apiConfig: ApiConfig

    /**
     * Rebuilt each time the checkout dialog opens; confirmCheckout reads its selectedIndex, which
     * indexes productDetailsList.
     */
    private var productAdapter: SkuAdapter? = null
    private var groupAdapter: IabProductAdapter? = null
    private lateinit var programSpinner: Spinner
    private lateinit var messageText: TextView
    private lateinit var productRecyclerView: RecyclerView
    private lateinit var closeButton: ImageButton
    /**
     * Kept so a second SKU callback cannot stack a second checkout dialog, and so onDestroy can
     * dismiss it.
     */
    private var checkoutDialog: AlertDialog? = null
    private var errorDialog: AlertDialog? = null

    /**
     * The catalog levels are cleared and refilled in place rather than reassigned, so any adapter
     * or billing helper given one of these lists keeps the same list object.
     */
    val pageList: MutableList<IABProductListResponse.Page> = mutableListOf()
    val sectionList: MutableList<IABProductListResponse.Section> = mutableListOf()
    val groupList: MutableList<IABProductListResponse.Group> = mutableListOf()
    val productList: MutableList<IABProductListResponse.Product> = mutableListOf()
    /**
     * Filled by onSkuDetailsReceived in the order the billing helper returns; SkuAdapter shows
     * this same list, so a row index is also an index into it.
     */
    val productDetailsList: ArrayList<SkuDetails> = arrayListOf()
    private var checkoutTitle: String = ""
    /**
     * Stays -1 until confirmCheckout copies a real selection; createOrder and the create-order
     * callback both index productDetailsList with it.
     */
    var selectedCheckoutPosition = -1

    /**
     * Replaced by a new helper on every group tap; the old helper is not ended there, and only the
     * last one is ended in onDestroy.
     */
    var billingManager: GooglePlayBillingHelper? = null
        private set

    /**
     * Comes from the latest create-order response and is attached to every update-order request
     * that follows.
     */
    private var paymentId: String? = null

    private fun initViews() {
        programSpinner = findViewById(R.id.sp_iab_programs)
        messageText = findViewById(R.id.tv_iab_message)
        productRecyclerView = findViewById(R.id.rv_iab_products)
        closeButton = findViewById(R.id.iBtn_iab_close)

        closeButton.setOnClickListener { closeActivity() }
    }

    /**
     * Sends the product-list request; the response is handled in createApiCallback under
     * IABProductListTask.TAG, which fills the catalog lists.
     */
    private fun loadProductInfo() {
        Logger.info(false, logTag, "[INFO | $logTag.getProductInfoFunction] get product detail from store api", null)

        val productListRequest = IABProductListRequest()
        productListRequest.userId = apiConfig.userid
        productListRequest.token = apiConfig.token
        val locale = LocaleHelper.getLocale(this)
        // Builds a tag such as "en_US" from a locale with language "en" and country "US".
        productListRequest.language = locale.language + "_" + locale.country

        val productListTask = IABProductListTask(this, apiConfig, productListRequest)
        productListTask.setCallback(createApiCallback(this))
        productListTask.execute()
    }

    /**
     * Precondition: selectedCheckoutPosition must be a valid index into productDetailsList, which
     * confirmCheckout sets just before calling this.
     */
    private fun createOrder() {
        Logger.info(false, logTag, "[INFO | $logTag.doCreateOrderFunction] create order by store api", null)

        val productDetails = productDetailsList[selectedCheckoutPosition]
        val createOrderRequest = IABCreateOrderRequest()
        createOrderRequest.userId = apiConfig.userid
        createOrderRequest.token = apiConfig.token
        createOrderRequest.productId = productDetails.sku
        createOrderRequest.currency = productDetails.priceCurrencyCode
        // Play reports prices in micros, so 1990000 micros becomes a price of 1.99.
        createOrderRequest.price = productDetails.priceAmountMicros / 1000000.0
        createOrderRequest.country = LocaleHelper.getLocale(this).country
        val locale = LocaleHelper.getLocale(this)
        createOrderRequest.language = locale.language + "_" + locale.country
        createOrderRequest.trackCode = ""
        createOrderRequest.subUnit = productDetails.subscriptionPeriod
        createOrderRequest.productName = productDetails.title
        // A free trial takes precedence when both offer periods are non-empty; when both are
        // empty, paymentMode, offerUnit and offerPrice are left as the request's defaults.
        if (productDetails.freeTrialPeriod != "") {
            createOrderRequest.paymentMode = "FREETRIAL"
            createOrderRequest.offerUnit = productDetails.freeTrialPeriod
        } else if (productDetails.introductoryPricePeriod != "") {
            createOrderRequest.paymentMode = "INTRODUCTORY"
            createOrderRequest.offerUnit = productDetails.introductoryPricePeriod
            createOrderRequest.offerPrice = productDetails.introductoryPriceAmountMicros / 1000000.0
        }

        // Logs the chosen offer unit and subscription unit before the order task starts; the log
        // task is not awaited.
        SetAccessLogTask(this, apiConfig, "/iap/select_buyingtype/",
            createOrderRequest.offerUnit, createOrderRequest.subUnit).execute()

        val orderTask = IABCreateOrderTask(this, apiConfig, createOrderRequest)
        orderTask.setCallback(createApiCallback(this))
        orderTask.execute()
    }

    /**
     * Creates a new adapter over groupList with the group click listener each time it is called,
     * so the list shows whatever groupList holds at that moment.
     */
    fun refreshProductList() {
        Logger.info(false, logTag, "[INFO | $logTag.setGroupFunction] update recyclerView data", null)

        productRecyclerView.apply {
            val adapter = IabProductAdapter(groupList)
            adapter.setOnItemClickListener(createGroupSelectListener(this@InAppBillingActivity))
            this@InAppBillingActivity.groupAdapter = adapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            setHasFixedSize(true)
            this.adapter = this@InAppBillingActivity.groupAdapter
            val dividerItemDecoration = DividerItemDecoration(context, LinearLayoutManager.VERTICAL)
            addItemDecoration(dividerItemDecoration)
        }
    }

    fun setPaymentId(id: String?) {
        paymentId = id
    }

    fun setSectionContent(content: String) {
        Logger.info(false, logTag, "[INFO | $logTag.setSectionContentFunction] update section content", null)

        // The two-argument fromHtml exists only from API 24 (N); older devices use the deprecated
        // one-argument form.
        messageText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(content)
        }
    }

    /**
     * Spinner labels are copied from sectionList in order, so a spinner position is also an index
     * into sectionList for the section listener.
     */
    fun refreshSectionSpinner() {
        Logger.info(false, logTag, "[INFO | $logTag.setSectionSpinnerFunction] update spinner data", null)
        programSpinner.apply {
            val strings = ArrayList<String>()
            for (section in sectionList) {
                strings.add(section.getSectionName())
            }
            adapter = ArrayAdapter(this@InAppBillingActivity, android.R.layout.simple_list_item_1, strings)
            onItemSelectedListener = createSectionSelectListener(this@InAppBillingActivity)
            // Selecting position 0 lets the section listener load the first section's groups and
            // build the product list.
            setSelection(0)
        }
    }

    /**
     * Connects a new billing helper for the current productList; the SKU details arrive through
     * onSkuDetailsReceived, which opens the checkout dialog.
     */
    fun queryProductDetails() {
        Logger.info(false, logTag, "[INFO | $logTag.getProductDetailFunction] get product detail from google play api", null)

        billingManager = GooglePlayBillingHelper(this, createBillingCallback(this), productList)
        billingManager!!.startConnection()
    }

    fun setCheckoutTitle(title: String) {
        checkoutTitle = title
    }

    fun showCheckoutDialog() {
        Logger.info(false, logTag, "[INFO | $logTag.showCheckoutAlert] show checkout alert", null)
        // Returns early when the dialog is already up, so repeated SKU callbacks do not open
        // another one.
        if (checkoutDialog?.isShowing == true) {
            return
        }

        val customView = LayoutInflater.from(this).inflate(R.layout.dialog_iab_product, null)
        checkoutDialog = DialogUtils.showCustomView(this, customView, checkoutTitle)
        val productListView = customView.findViewById<RecyclerView>(R.id.rv_product_list)

        productListView.apply {
            // The adapter wraps productDetailsList itself, so its row positions match the indexes
            // that createOrder uses.
            productAdapter = SkuAdapter(context, productDetailsList)
            layoutManager = LinearLayoutManager(context)
            adapter = productAdapter
        }

        customView.findViewById<Button>(R.id.btn_iab_cancel).setOnClickListener { dismissCheckoutDialog() }
        customView.findViewById<Button>(R.id.btn_iab_confirm).setOnClickListener { confirmCheckout() }
    }

    /**
     * Any error dialog ends the activity once the user dismisses it, through closeAfterError.
     */
    fun showErrorDialog(message: String) {
        if (errorDialog?.isShowing == true) {
            errorDialog?.dismiss()
        }

        DialogUtils.showMessageDialogWithListener(this, getString(R.string.dialog_error),
            message) { _, _ -> closeAfterError() }
    }

    private fun closeActivity() {
        finish()
    }

    private fun dismissCheckoutDialog() {
        checkoutDialog?.dismiss()
    }

    /**
     * With an adapter but no row chosen, it returns before the dismiss, so the dialog stays open;
     * otherwise the order is created and the dialog closes.
     */
    private fun confirmCheckout() {
        if (productAdapter != null) {
            if (productAdapter!!.selectedIndex == -1) {
                return
            }

            selectedCheckoutPosition = productAdapter!!.selectedIndex
            createOrder()
        }

        checkoutDialog?.dismiss()
    }

    private fun closeAfterError() {
        finish()
    }

    /**
     * Runs after the user dismisses the purchase success dialog.
     */
    private fun restoreAfterPurchase() {
        SyncFolderTask(this, apiConfig, true, true, false).execute()
    }

    /**
     * Dispatches every API task result by its tag string; the product-list, create-order and
     * update-order tasks all share this callback shape.
     */
    fun createApiCallback(context: InAppBillingActivity): TaskCallback {
        return object:TaskCallback {
            override fun taskSuccess(taskName: Any?, data: Any?) {
                Logger.info(false, getTag(), "[INFO | ${getTag()}.taskSuccess] $taskName call api success", null)
                when (taskName as String) {
                    IABProductListTask.TAG -> if (data != null) {
                        val response = data as IABProductListResponse
                        // Only the first page is used, and its first section's groups are shown at
                        // first; null data or an empty page list leads to the error dialog
                        // instead.
                        if (response.getData() != null && response.getData().getPages().isNotEmpty()) {
                            context.pageList.clear()
                            context.pageList.addAll(response.getData().getPages())
                            context.sectionList.clear()
                            context.sectionList.addAll(context.pageList[0].getSections())
                            context.groupList.clear()
                            context.groupList.addAll(context.sectionList[0].getGroups())
                            context.refreshSectionSpinner()
                            context.setSectionContent(context.sectionList[0].getSectionContent())
                            // Records entry into the first section by its key.
                            SetAccessLogTask(this@InAppBillingActivity, context.apiConfig, "/iap/getinto_group/", context.sectionList[0].getSectionKey()
                            ).execute()
                        } else {
                            context.showErrorDialog(context.getString(R.string.cloud_status_999))
                        }
                    }
                    IABCreateOrderTask.TAG -> {
                        if (data != null) {
                            val response = data as IABCreateOrderResponse
                            // Only status 0 goes on to the purchase; any other status in a success
                            // callback is not acted on here.
                            if (response.status == 0) {
                                context.setPaymentId(response.getData().getPaymentId())
                                if (context.productDetailsList.isNotEmpty()) {
                                    // Launches the Play flow for the confirmed SKU under the
                                    // account id; results come back through onPurchasesUpdated.
                                    context.billingManager!!.launchPurchaseFlow(context.productDetailsList[context.selectedCheckoutPosition],
                                            context.apiConfig.accountid)
                                }
                            }
                        }
                    }
                    IabUpdateOrderTask.TAG -> {
                        // The server has accepted the update, so the payment and order ids saved
                        // by updateOrders are cleared before the purchase goes to handlePurchase,
                        // whose acknowledgement reaches onAcknowledged.
                        val appPreferences = AppPreferences(this@InAppBillingActivity, "aws")
                        appPreferences.saveString("payment_id", "")
                        appPreferences.saveString("order_id", "")
                        if (data != null) {
                            context.billingManager!!.handlePurchase(data as Purchase)
                        }
                    }
                }
            }

            /**
             * Every task failure shows the same server-failure dialog, and that dialog closes the
             * activity.
             */
            override fun taskFail(taskName: Any?) {
                Logger.error(false, GooglePlayBillingHelper.getTag(), "[ERROR | ${getTag()}.taskFail] ${taskName as String} call api error", null)
                context.showErrorDialog(context.getString(R.string.dialog_na_server_fail))
            }

            override fun taskOtherProblem(taskName: Any?, data: Any?) {
                Logger.error(false, GooglePlayBillingHelper.getTag(), "[ERROR | ${getTag()}.taskOtherProblem] ${taskName as String} call api other problem", null)
                if (data == null) {
                    context.showErrorDialog(context.getString(R.string.dialog_na_server_fail))
                } else {
                    // The status stays -1 when data is not the expected response type or the tag
                    // matches no branch; it is only logged.
                    var status = -1
                    when (taskName) {
                        IABProductListTask.TAG -> {
                            context.showErrorDialog(context.getString(R.string.cloud_status_999))
                            status = (data as? IABProductListResponse)?.status ?: -1
                        }
                        IABCreateOrderTask.TAG -> {
                            context.showErrorDialog(context.getString(R.string.iab_purchase_fail))
                            status = (data as? IABCreateOrderResponse)?.status ?: -1
                        }
                        IabUpdateOrderTask.TAG -> {
                            context.showErrorDialog(context.getString(R.string.iab_purchase_fail))
                            status = (data as? IABUpdateOrderResponse)?.status ?: -1
                        }
                    }
                    Logger.error(false, GooglePlayBillingHelper.getTag(), "[ERROR | ${getTag()}.taskOtherProblem] status = $status", null)
                }
            }
        }
    }

    /**
     * Sends one update-order request per purchase, each with its own task and the shared API
     * callback.
     */
    fun updateOrders(purchaseList: List<Purchase>) {
        Logger.info(false, logTag, "[INFO | $logTag.doUpdateOrderFunction] update order by store api", null)

        val preferences = AppPreferences(this, "aws")
        for (purchase in purchaseList) {
            val request = IABUpdateOrderRequest()
            // Every purchase in the list is sent with the same paymentId, the one from the last
            // create-order response. The same orderId value fills both transaction fields.
            request.paymentId = paymentId
            request.status = 0
            request.userId = apiConfig.userid
            request.postData = purchase.purchaseToken
            request.originalTxnId = purchase.orderId
            request.txnId = purchase.orderId

            // These ids are saved before the request is sent and are cleared only in the
            // update-order success branch.
            preferences.saveString("payment_id", paymentId)
            preferences.saveString("order_id", purchase.orderId)

            val commitTask = IabUpdateOrderTask(this, apiConfig, purchase, request)
            commitTask.setCallback(createApiCallback(this))
            commitTask.execute()
        }
    }

    fun showPurchaseSuccess() {
        Logger.info(false, logTag, "[INFO | $logTag.onPurchaseCompleted] purchase success", null)
        DialogUtils.showMessageDialogWithListener(this, "", getString(R.string.iab_purchase_success)) {
            _, _ -> restoreAfterPurchase()
        }
    }

    /**
     * Connects Play billing events to the activity: SKU details open checkout, purchase updates go
     * to the store API, and acknowledgement shows success.
     */
    fun createBillingCallback(context: InAppBillingActivity): GooglePlayBillingHelper.BillingListener {
        return object : GooglePlayBillingHelper.BillingListener {
            override fun onSkuDetailsReceived(list: ArrayList<SkuDetails>) {
                context.productDetailsList.clear()
                context.productDetailsList.addAll(list)
                context.showCheckoutDialog()
            }

            override fun onPurchasesUpdated(list: List<Purchase>) {
                context.updateOrders(list)
            }

            override fun onBillingError(statusCode: Int) {
                // The message is only logged; the user sees the same dialog for every code, and
                // codes not listed fall to "general error".
                val message = when (statusCode) {
                    1 -> "user cancel"
                    3 -> "billing unavailable"
                    4 -> "item unavailable"
                    5 -> "developer error"
                    7 -> "item already owner"
                    8 -> "item not owner"
                    10 -> "signature verify error"
                    -2 -> "feature not support"
                    -3 -> "service timeout"
                    2 -> "service unavailable"
                    else -> "general error"
                }
                Logger.error(false, GooglePlayBillingHelper.getTag(), "[ERROR | $logTag.onPurchaseError] status = $statusCode, message = $message",null)
                context.showErrorDialog(context.getString(R.string.cloud_status_999))
            }

            override fun onPurchasesQueried(list: List<Purchase>) {
                // Need to do nothing
            }

            /**
             * Shows the success dialog without inspecting billingResult.
             */
            override fun onAcknowledged(billingResult: BillingResult, o: Any?) {
                context.apply {
                    context.showPurchaseSuccess()
                }
            }
        }
    }

    /**
     * Uses the spinner position as an index into sectionList, which matches because the labels
     * were built from that list in the same order.
     */
    fun createSectionSelectListener(context: InAppBillingActivity): AdapterView.OnItemSelectedListener {
        return object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                context.groupList.clear()
                context.groupList.addAll(context.sectionList[position].getGroups())
                context.setSectionContent(context.sectionList[position].getSectionContent())
                SetAccessLogTask(context, context.apiConfig, "/iap/select_group/", context.sectionList[position].getSectionKey()).execute()
                context.refreshProductList()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Need to do nothing
            }
        }
    }

    /**
     * The tapped group's products replace productList before queryProductDetails hands that list
     * to a new billing helper; the group name serves as both the dialog title and the access-log
     * value.
     */
    fun createGroupSelectListener(context: InAppBillingActivity): IabProductAdapter.OnItemClickListener {
        return object : IabProductAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                context.productList.clear()
                context.productList.addAll(context.groupList[position].getProducts())
                context.setCheckoutTitle(context.groupList[position].getGroupName())
                SetAccessLogTask(context, context.apiConfig, "/iap/select_capacity/", context.groupList[position].getGroupName()).execute()
                context.queryProductDetails()
            }
        }
    }

    /**
     * apiConfig is set before initViews and loadProductInfo, because the product-list request
     * reads its user id and token.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ASUSWebstorage.setTransparentStatusBar(this)
        apiConfig = ASUSWebstorage.getApiConfig("0")

        initViews()
        loadProductInfo()
    }

    /**
     * Closes the dialogs and the last billing connection so they do not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        checkoutDialog?.dismiss()
        errorDialog?.dismiss()
        billingManager?.endConnection()
    }

    companion object {
        private val logTag = InAppBillingActivity::class.java.simpleName

        /**
         * Gives the anonymous callbacks the activity's log tag.
         */
        fun getTag(): String {
            return logTag
        }
    }
}
