/*
 * Wraps a Google Play BillingClient to connect to the billing service, look up product details,
 * start purchases, and verify and acknowledge completed purchases, reporting each outcome through
 * a BillingListener. A caller builds it with the three-argument constructor and then calls
 * startConnection. A successful setup queries active subscriptions and then product details, and
 * the SkuDetails that come back feed launchPurchaseFlow. Purchase results return through
 * purchasesUpdatedListener, and the caller passes each Purchase to handlePurchase, which checks
 * its RSA signature against PUBLIC_KEY before acknowledging it.
 */
package com.zallenor.asuswebstorage.utility

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import net.obmevia.aws.api.entity.IABProductListResponse

class GooglePlayBillingHelper {

    /**
     * Products to look up in querySkuDetails; each entry's isSubscribe flag picks the subscription
     * or in-app list, and its productId is lowercased before it is added.
     */
    public lateinit var productIDList: List<IABProductListResponse.Product>

    /**
     * Set only by the three-argument constructor; after the one-argument constructor, any method
     * that uses it throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Results leave this class only through these callbacks, which are invoked from the billing
     * library's asynchronous callbacks rather than returned to the caller.
     */
    interface BillingListener {
        fun onAcknowledged(billingResult: BillingResult, extra: Any?)
        fun onBillingError(responseCode: Int)
        fun onPurchasesUpdated(purchases: List<Purchase>)
        fun onPurchasesQueried(purchases: List<Purchase>)
        fun onSkuDetailsReceived(billingSkuDetailsList: ArrayList<SkuDetails>)
    }

    /**
     * Used both to build the BillingClient and, cast to Activity, to launch the purchase flow, so
     * it must be an Activity before launchPurchaseFlow is called.
     */
    private val context: Context?

    companion object {
        val TAG = GooglePlayBillingHelper::class.simpleName
        fun getTag() = TAG

        // Base64-encoded RSA public key used to verify purchase signatures
        private const val PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgu5vOearhoa8PXsjPG2cQvfNdeAlanjfXq2me+LRK1ELqOqsYRoeojpB8gHxenuWQqZOl5Fz4W+I0B8DX8zaZ1Mm3ZqpkNVyE70PlxJHTPmurqnITimzx2Z9uDCivjdFIkfsIf75wHA+kpWRL9xnMgoYHDu6iCW/5rBVwffd/VDly63C9yvpkXrCwMIKCWzbmgS1TCR2IoHzUTR8bdc988IDY8twnKK5ql3mM/eRMtNbtgt4C0xGcQ3D4ODoHcsh0L0Q6X2BtbnR4Nxyc+u6HoqYfHrocX6A2jm7pbmXSrIONiK6t/MlkwFuLuMZ7g9zZxIF9zvUAS4iukj87VjydQIDAQAB"
    }

    private lateinit var iabHelperListener: BillingListener

    enum class ProductType {
        INAPP,
        SUBS,
    }


    /**
     * Receives the results of flows started by launchPurchaseFlow. OK with a list forwards that
     * list, while OK without a list and any unlisted code go to onBillingError. A user cancel is
     * only logged, and a disconnect triggers a reconnect.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchased ->
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchased != null) {
                    iabHelperListener.onPurchasesUpdated(purchased)
                } else {
                    iabHelperListener.onBillingError(billingResult.responseCode)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Logger.error(false, TAG, "[ERROR | ${TAG}.purchasesUpdatedListener] user cancel purchase", null)
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                Logger.error(false, TAG, "[ERROR | ${TAG}.purchasesUpdatedListener] service disconnected", null)
                // Reconnecting also reruns both queries once setup succeeds, because
                // startConnection's setup callback issues them.
                startConnection()

            }
            else -> {
                iabHelperListener.onBillingError(billingResult.responseCode)
            }

        }

    }

    constructor(context: Context) {
        this.context = context
    }

    constructor(
        context: Context,
        iabHelperListener: BillingListener,
        productIDList: List<IABProductListResponse.Product>,
    ) : this(context) {
        this.iabHelperListener = iabHelperListener
        this.productIDList = productIDList

        // enablePendingPurchases is set before build; handlePurchase acts only on PURCHASED, so a
        // pending purchase gets no acknowledgement until it is passed in again after its state
        // changes.
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()


    }

    public fun endConnection() {
        // The isReady check skips closing a client that never connected or is already closed.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }


    fun queryActiveSubscriptions() {
        // The result code is ignored, and an empty list sends no callback, so listeners hear
        // nothing when there are no active subscriptions.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, activeSubscriptionList ->
            if (activeSubscriptionList.size > 0) {
                iabHelperListener.onPurchasesQueried(activeSubscriptionList)
            }
        }
    }


    /**
     * Does nothing, and reports no error, when the client is not ready; accountID is attached to
     * the flow parameters so the purchase is tied to that account.
     */
    fun launchPurchaseFlow(productDetail: SkuDetails, accountID: String) {
        billingClient.let { billingClient ->

            if (billingClient.isReady) {

                val flowParams = BillingFlowParams.newBuilder().setSkuDetails(productDetail).setObfuscatedAccountId(accountID).build()

                billingClient.launchBillingFlow(context as Activity, flowParams)
            }

        }

    }

    fun querySkuDetails() {
        val productList = hashMapOf<ProductType, MutableList<String>>()
        val inAppProductList = mutableListOf<String>()
        val subProductList = mutableListOf<String>()

        for (model in productIDList) {
            if (model.isSubscribe) {
                subProductList.add(model.productId.lowercase())
            } else {
                inAppProductList.add(model.productId.lowercase())
            }
        }
        // Only one list is stored, and subscriptions win when both kinds exist: with two
        // subscriptions and one in-app product, only the two subscriptions are queried.
        if (subProductList.size > 0) {
            productList[ProductType.SUBS] = subProductList
        } else if (inAppProductList.size > 0) {
            productList[ProductType.INAPP] = inAppProductList
        }

        // An empty productIDList leaves both lists empty, so this is null and the !! below throws
        // NullPointerException.
        val queryProducer = if (productList.contains(ProductType.INAPP)) {
            SkuDetailsParams.newBuilder().setSkusList(productList[ProductType.INAPP]!!)
                .setType(BillingClient.SkuType.INAPP)
        } else if (productList.contains(ProductType.SUBS)) {
            SkuDetailsParams.newBuilder().setSkusList(productList[ProductType.SUBS]!!)
                .setType(BillingClient.SkuType.SUBS)
        } else {
            null
        }

        // On OK with a list, the details are copied into a new ArrayList for onSkuDetailsReceived;
        // any other code, or a null list, goes to onBillingError.
        billingClient.querySkuDetailsAsync(queryProducer!!.build()) { billingResult, skuDetailList ->
            Logger.info(false, TAG, "[INFO | ${TAG}.querySkuDetailsAsync] query products details : ${billingResult.responseCode}", null)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailList != null) {

                val tempList = ArrayList<SkuDetails>()

                for (detail in skuDetailList) {
                    tempList.add(detail)
                }
                tempList.let { iabHelperListener.onSkuDetailsReceived(it) }

            } else {
                iabHelperListener.onBillingError(billingResult.responseCode)
                Logger.error(false, TAG, "[ERROR | ${TAG}.querySkuDetailsAsync] products is empty", null)
            }
        }

    }


    /**
     * Connects only when the client is not ready, so repeated calls while connected do nothing. On
     * setup OK it runs queryActiveSubscriptions before querySkuDetails. Other setup codes are only
     * logged, and a later disconnect is logged without a retry.
     */
    public fun startConnection() {
        billingClient.let { billingClient ->

            if (!billingClient.isReady) {

                billingClient.startConnection(object : BillingClientStateListener {

                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        val connectionStatus = billingResult.responseCode
                        Logger.info(false, TAG, "[INFO | ${TAG}.startConnection] connection google play billing service status : $connectionStatus", null)
                        if (connectionStatus == BillingClient.BillingResponseCode.OK) {
                            queryActiveSubscriptions()
                            querySkuDetails()
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        Logger.error(false, TAG, "[ERROR | ${TAG}.startConnection] disconnection google play billing", null)
                    }
                })
            }

        }


    }

    /**
     * Only PURCHASED purchases are handled; other states fall through the when without any
     * callback. A valid signature leads to acknowledgePurchase, whose OK result reaches
     * onAcknowledged; other acknowledgement codes send no callback.
     */
    public fun handlePurchase(purchase: Purchase) {

        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                val isValid = isPurchaseValid(purchase)

                if (isValid) {
                    val params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                    billingClient.acknowledgePurchase(params) { billingResult ->

                        Logger.info(false, TAG, "[INFO | ${TAG}.acknowledgePurchase] purchase acknowledged", null)

                        when (billingResult.responseCode) {
                            BillingClient.BillingResponseCode.OK -> {
                                iabHelperListener.onAcknowledged(billingResult, null)
                            }
                        }

                    }
                } else {
                    // A failed signature check is reported as this fixed code, and the purchase is
                    // not acknowledged.
                    iabHelperListener.onBillingError(10)
                }

            }
        }
    }

    /**
     * Checks the signature that came with the purchase against its original JSON, using the
     * built-in key.
     */
    private fun isPurchaseValid(purchase: Purchase): Boolean {
        val purchaseOriginalData = purchase.originalJson
        val purchaseSignature = purchase.signature
        val result = verifyPurchase(PUBLIC_KEY, purchaseOriginalData, purchaseSignature)
        return result
    }

    /**
     * Empty signed data fails before any key work, while an empty signature is left to
     * verifySignature. A key that cannot be decoded throws from decodePublicKey rather than
     * returning false.
     */
    private fun verifyPurchase(PUBLIC_KEY: String, signedData: String, signature: String): Boolean {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(PUBLIC_KEY)) {
            Logger.error(false, TAG, "[ERROR | ${TAG}.verifyPurchase] purchase verification failed: missing data. ", null)
            return false
        }

        val key: PublicKey = decodePublicKey(PUBLIC_KEY)

        return verifySignature(key, signedData, signature)
    }

    /**
     * Verifies the SHA1withRSA signature over the UTF-8 bytes of the signed data. Each caught
     * exception is logged and ends in false, so callers see only true or false from this step.
     */
    private fun verifySignature(key: PublicKey, signedData: String, signature: String): Boolean {
        try {
            val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
            val sig: Signature = Signature.getInstance("SHA1withRSA")

            sig.initVerify(key)
            sig.update(signedData.toByteArray(Charsets.UTF_8))

            if (!sig.verify(signatureBytes)) {
                Log.e(TAG, "Signature verification failed.")
                return false
            }
            return true
        } catch (e: IllegalArgumentException) {
            Logger.error(false, TAG, "[ERROR | ${TAG}.verify] Base64 decoding failed. ", null)
            // Base64 decoding failed.
        } catch (e: NoSuchAlgorithmException) {
            Logger.error(false, TAG, "[ERROR | ${TAG}.verify] No Such Algorithm Exception. ", null)
        } catch (e: InvalidKeySpecException) {
            Logger.error(false, TAG, "[ERROR | ${TAG}.verify] Invalid KeySpec Exception. ", null)
        } catch (e: SignatureException) {
            Logger.error(false, TAG, "[ERROR | ${TAG}.verify] Signature exception. ", null)
        }
        return false
    }

    /**
     * Decodes the Base64 text to X.509 bytes and builds an RSA key from them. An unavailable
     * algorithm becomes RuntimeException and a malformed key becomes IllegalArgumentException;
     * verifyPurchase catches neither.
     */
    private fun decodePublicKey(publicKey: String): PublicKey {
        try {
            val decodedKey: ByteArray = Base64.decode(publicKey, Base64.DEFAULT)
            val keyFactory: KeyFactory = KeyFactory.getInstance("RSA")
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {

            throw IllegalArgumentException(e)
        }
    }
}
