/*
 * Checks an entry's sharing ACLs against the server and reports the outcome on the main thread.
 * callApi starts on an IO scope, gathers each ACL's user id and runs AclsValidateHelper. It sorts
 * each per-user result into OK, NOT_SHARABLE_FOR_OWNER or everything else. If either failing group
 * has users, it shows a dialog listing them and calls neither listener. Otherwise it prunes the
 * entry's ACL list in place to the validated users and hands their ids to successListener.
 * Exceptions go to failedListener as an error code.
 */
package com.zallenor.asuswebstorage.api

import android.app.Activity
import com.asus.userprivatestorage.R
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.model.EntryInfo2
import com.zallenor.asuswebstorage.model.error.ApiErrorException
import com.zallenor.asuswebstorage.view.component.DialogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.AclsValidateResponse
import net.obmevia.aws.api.helper.AclsValidateHelper
import net.obmevia.aws.api.helper.BaseHelper

class AclsValidateCoroutine {
    private val scope = CoroutineScope(Dispatchers.IO)

    fun formatNames(list: ArrayList<String>): String {
        // Wraps each name in corner brackets and joins them with the ideographic comma, so
        // ["a","b"] gives 「a」、「b」. An empty list gives an empty string.
        return list.joinToString("、") { "「$it」" }
    }

    fun callApi(
        activity: Activity,
        avo: EntryInfo2,
        successListener: (List<String>) -> Unit,
        failedListener: (Int) -> Unit
    ) {
        // The helper call runs on the IO dispatcher, and each UI call below switches back with
        // withContext(Dispatchers.Main).
        scope.launch {
            val shareForUserId = ArrayList<String>()
            for (acl in avo.acls) {
                shareForUserId.add(acl.shareForUserid)
            }

            val oneHelper: BaseHelper = AclsValidateHelper(avo.path, avo.isFolder, shareForUserId)
            val config: ApiConfig = ASUSWebstorage.getApiConfig("0")

            runCatching {
                // A response of another type throws ClassCastException here, which runCatching
                // sends to onFailure with code 999.
                oneHelper.process(config) as AclsValidateResponse
            }.onSuccess { resp ->
                val results = resp.validationResults

                val shareableUserIds = ArrayList<String>()
                // The set gives quick lookups while pruning ACLs, and the list keeps the server's
                // order for successListener.
                val shareableSet = HashSet<String>()
                val nonShareableUserIds = ArrayList<String>()
                val notFriendUserIds = ArrayList<String>()

                for (result in results) {
                    val res = result.result
                    // Any result string other than the two named ones, including unknown values,
                    // counts as non-shareable.
                    when (res) {
                        "OK" -> {
                            shareableSet.add(result.userId)
                            shareableUserIds.add(result.userId)
                        }
                        "NOT_SHARABLE_FOR_OWNER" -> {
                            notFriendUserIds.add(result.userId)
                        }
                        else -> {
                            nonShareableUserIds.add(result.userId)
                        }
                    }
                }

                // Non-shareable users take precedence: when both groups are non-empty, only this
                // dialog appears and the NOT_SHARABLE_FOR_OWNER users go unreported.
                if (nonShareableUserIds.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        val message = formatNames(nonShareableUserIds)
                        DialogUtils.showNamedButtonDialog(
                            activity,
                            activity.getString(R.string.share_validation_result_not_for_owner),
                            message,
                            activity.getString(R.string.Btn_confirm),
                            null
                        )
                    }
                } else if (notFriendUserIds.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        val message = formatNames(notFriendUserIds)
                        DialogUtils.showNamedButtonDialog(
                            activity,
                            activity.getString(R.string.share_validation_result_not_for_owner),
                            message,
                            activity.getString(R.string.Btn_confirm),
                            null
                        )
                    }
                } else {
                    // Keep only the ACLs whose users passed validation
                    val tempShareList = avo.acls
                    // Removing through the iterator allows changes during the loop, and it mutates
                    // avo.acls itself, so the caller's entry keeps only validated users.
                    val it = tempShareList.iterator()
                    while (it.hasNext()) {
                        val model = it.next()
                        if (!shareableSet.contains(model.shareForUserid)) {
                            it.remove()
                        }
                    }

                    withContext(Dispatchers.Main) {
                        successListener(shareableUserIds)
                    }
                }
            }.onFailure { e ->
                withContext(Dispatchers.Main) {
                    // Any throwable that is not an ApiErrorException maps to 999.
                    failedListener(if (e is ApiErrorException) e.errorCode else 999)
                }
            }
        }
    }
}
