/*
 * Automatically uploads the device's photos and videos to a camera-upload folder in the user's
 * cloud storage. startUpload checks the network and account settings, then works on an IO
 * coroutine: it resolves the target folder, queues MediaStore entries whose _ID is above a stored
 * watermark, and hands the queue to five parallel workers. Each worker copies a content URI to a
 * cache file, hashes it with SHA-512, and runs the init, resume and finish upload calls, recording
 * success in the queue database. Shared counters and a step value feed a status broadcast sent
 * once a second and a notification. stopUpload cancels the timer, the coroutine scope and that
 * notification.
 */
package com.zallenor.asuswebstorage.upload

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import androidx.core.app.NotificationCompat

import com.asus.userprivatestorage.R
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.api.BinaryUploadFinishApi
import com.zallenor.asuswebstorage.api.InitBinaryUploadApi
import com.zallenor.asuswebstorage.api.RestBrowseApi
import com.zallenor.asuswebstorage.api.ResumeBinaryUploadApi
import com.zallenor.asuswebstorage.data.records.AccountSettings
import com.zallenor.asuswebstorage.data.records.UploadItem
import com.zallenor.asuswebstorage.database.SettingRepository
import com.zallenor.asuswebstorage.database.UploadItemInserter
import com.zallenor.asuswebstorage.database.UploadQueueManager
import com.zallenor.asuswebstorage.fileentry.FileEntry
import com.zallenor.asuswebstorage.filebrowser.LoginHelper
import com.zallenor.asuswebstorage.model.FolderIdResolver
import com.zallenor.asuswebstorage.utility.AppPreferences
import com.zallenor.asuswebstorage.utility.LinkUtils
import com.zallenor.asuswebstorage.utility.ServiceConfigUtil
import com.zallenor.asuswebstorage.utility.StorageDirs
import com.zallenor.asuswebstorage.view.UploadQueueFragment
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity

import util.bytes.ByteUtil
import util.bytes.Base64Util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import net.obmevia.aws.api.ApiConfig

import java.io.FileInputStream
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.Random
import java.util.Timer
import java.util.TimerTask

/**
 * One instance holds all run state in plain fields. Five worker coroutines and the timer thread
 * read and write these fields, so the counters and state describe the whole run, not a single
 * item.
 */
class FileUploadManager {

    // ── State ─────────────────────────────────────────────────────────────

    private var uploading        = false
    /**
     * Number of items whose upload calls began in this run. It is shown as the badge number on the
     * uploading notification.
     */
    private var inProgressCount  = 0
    /**
     * Size of the active queue, used as the denominator in titles such as "3/10".
     * collectUploadItems sets it to the count it queued, and startMultiThreadUpload resets it to
     * the number of queue rows.
     */
    private var totalCount       = 0
    /**
     * Counts every item a worker finished looking at, whether it succeeded or failed. An item
     * skipped because the network is down or uploading is false is not counted.
     */
    private var uploadedCount    = 0
    /**
     * Counts only items recorded as uploaded, through markItemDone.
     */
    private var handledCount     = 0
    /**
     * Always recomputed as uploadedCount minus handledCount, which gives the number of attempted
     * items that did not succeed. For example, 5 attempted and 3 succeeded gives 2.
     */
    private var remainingCount   = 0
    /**
     * Step values that sendStatusBroadcast maps to a title and message and sends as the "status"
     * extra. Idle is 0.
     */
    private var stepIdle         = 0
    /**
     * Started by startProgressTimer and cancelled, then cleared, by stopUpload.
     */
    private var timer: Timer?    = null
    private var progressTask: TimerTask? = null
    /**
     * Counts responses that handleErrorCode treated as code 2 since the last startUpload. The
     * first triggers a re-login; later ones reset app state.
     */
    private var retryCount       = 0

    // ── Coroutine scope ───────────────────────────────────────────────────

    private var scope    = CoroutineScope(Dispatchers.IO)
    /**
     * Notification channel id. showUploadNotification recreates the channels when this id is
     * missing or the language has changed.
     */
    private val channelId = "uploadChannel"

    // ── Upload steps ──────────────────────────────────────────────────────

    private var stepProcessing  = 1
    /**
     * The run moves through these steps in this order: processing while collecting media,
     * uploading once items are queued, finishing when the workers start, retry while each item is
     * handled, and upload-count at the end.
     */
    private var stepUploading   = 2
    private var stepFinishing   = 3
    private var stepRetry       = 4
    private var stepUploadCount = 5

    /**
     * Written by the upload coroutines and read every second by the timer thread for the status
     * broadcast.
     */
    private var state = stepIdle

    // ── Folder resolution ─────────────────────────────────────────────────

    private fun prepareSyncFolder(apiConfig: ApiConfig, current: AccountSettings, userId: String, uploadHomeId: String): Boolean
    {
        // Uses the cached sync folder id when present. Otherwise it tries to resolve the id once
        // and stores it back on apiConfig for later calls.
        var syncId  = apiConfig.MySyncFolderId
        // Sentinel meaning "no upload folder found". The return value compares against this same
        // constant.
        var iniCode = -999L

        // A failed lookup is swallowed, so syncId stays empty and the folder step below is
        // skipped.
        if (LinkUtils.isNullOrEmpty(syncId)) {
            try {
                val result = FolderIdResolver.getMySyncFolderId(ASUSWebstorage.appContext, apiConfig)
                apiConfig.MySyncFolderId = result
                syncId = result
            } catch (_: Throwable) {
            }
        }

        // Finds or creates the camera-upload folder under the sync folder. The folder name is the
        // localized string resource, and "system.folder" is passed as its type.
        if (!LinkUtils.isNullOrEmpty(syncId)) {
            var resolved = false
            try {
                iniCode = FolderIdResolver.findOrCreateFolder(
                    ASUSWebstorage.appContext,
                    apiConfig,
                    syncId!!.toLong(),
                    ASUSWebstorage.appContext.getString(R.string.brireria_cameraupload_dirname),
                    "system.folder"
                )
                resolved = true
            } catch (_: Throwable) {
            }
            // Only a successful call updates the settings and the queued rows, so a failure keeps
            // the previous photoUploadFolder everywhere.
            if (resolved) {
                current.photoUploadFolder = iniCode
                SettingRepository.saveSetting(ASUSWebstorage.appContext, current)
                // Re-points existing queue rows for this user and home folder at the new folder
                // id, so items queued earlier go to the same place.
                UploadQueueManager.helper.updatePhotoUploadFolder(
                    ASUSWebstorage.appContext, userId, uploadHomeId, iniCode.toString()
                )
            }
        }

        // True only when a folder id other than -999 was obtained. startUpload uses this result
        // both as the uploading flag and to decide whether any workers start.
        return iniCode != -999L
    }

    private fun loadUploadItems(apiConfig: ApiConfig, current: AccountSettings): ArrayList<FileEntry>
    {
        // Lists the entries already in the account through the REST browse API. collectUploadItems
        // matches against this list by display name plus size to spot duplicates.
        return RestBrowseApi().browse(apiConfig, current)
    }

    // ── Multi-thread upload ───────────────────────────────────────────────

    private fun startMultiThreadUpload(apiConfig: ApiConfig)
    {
        // Runs on the shared IO scope, so stopUpload's scope.cancel() also cancels this coroutine
        // and the five child workers below.
        scope.launch {
            val userId = apiConfig.userid
            val deviceId = apiConfig.deviceId
            val deferreds: List<Deferred<Unit>>

            // Reads the pending queue rows that collectUploadItems (and earlier runs) inserted for
            // this user and device.
            val uploadList = UploadQueueManager.helper.getActiveQueueItems(
                ASUSWebstorage.appContext, userId, deviceId
            )
            val list1 = ArrayList<UploadItem>()
            val list2 = ArrayList<UploadItem>()
            val list3 = ArrayList<UploadItem>()
            val list4 = ArrayList<UploadItem>()
            val list5 = ArrayList<UploadItem>()

            // Counters restart for each dispatch, so progress reflects only this batch of queue
            // rows.
            inProgressCount = 0
            totalCount      = uploadList.size
            uploadedCount   = 0
            handledCount    = 0
            remainingCount  = 0

            // With nothing queued, the timer and notification are stopped and one final
            // upload-count broadcast reports 0/0. That broadcast still goes out because nothing
            // between the cancel and the send suspends.
            if (uploadList.size == 0) {
                stopUpload()
                state = stepUploadCount
                sendStatusBroadcast(state)
                return@launch
            }

            // Items over 50 MB all go to the first worker; the rest are spread over five.
            for ((index, item) in uploadList.withIndex()) {
                // Smaller items are dealt round-robin by queue position. For example, positions
                // 0,5,10 go to list1 and 1,6 to list2. A 60 MB item at position 3 goes to list1,
                // not list4.
                if (item.size <= 50 * 1024 * 1024) {
                    when (index % 5) {
                        0 -> list1.add(item)
                        1 -> list2.add(item)
                        2 -> list3.add(item)
                        3 -> list4.add(item)
                        4 -> list5.add(item)
                    }
                } else {
                    list1.add(item)
                }
            }

            // Set before the workers start. Each worker then switches it to the retry step as it
            // handles an item.
            state = stepFinishing
            // async builders run as children of this launch, so awaitAll returns only after all
            // five lists are done. A thrown exception fails the parent.
            deferreds = listOf(
                async { uploadItems(apiConfig, list1) },
                async { uploadItems(apiConfig, list2) },
                async { uploadItems(apiConfig, list3) },
                async { uploadItems(apiConfig, list4) },
                async { uploadItems(apiConfig, list5) }
            )
            deferreds.awaitAll()

            // Upload is finished. stopUpload cancels the scope, but the lines after it still run
            // because none of them suspends.
            uploading = false
            stopUpload()
            state = stepUploadCount
            sendStatusBroadcast(state)

            // Anything counted but not successfully uploaded is reported as remaining. For
            // example, total 10 with uploadedCount 7 gives remaining 3.
            val remaining = totalCount - uploadedCount
            val text = ASUSWebstorage.appContext.getString(R.string.cloud_status_0) +
                ":" + uploadedCount + " " +
                ASUSWebstorage.appContext.getString(R.string.cloud_status_999) +
                ":" + remaining
            // Passing done=true lets the user dismiss the final summary notification by tapping
            // it.
            showUploadNotification(
                R.drawable.icon_uploading_done, text,
                BaseDrawerActivity::class.java, userId, deviceId, true
            )
        }
    }

    // ── Media collection ──────────────────────────────────────────────────

    /**
     * Reads MediaStore image and video entries with an id above [AccountSettings.lastUploadTime]
     * and partitions them into index items and queue items using the caller-supplied
     * [uploadList] to detect duplicates.
     */
    private fun collectUploadItems(
        userId: String,
        current: AccountSettings,
        sourceType: Int,
        uploadList: ArrayList<FileEntry>
    ) {
        // Despite its name, this field holds a MediaStore _ID, and the query keeps rows whose _ID
        // is strictly greater. For example, a stored 120 returns ids 121 and up.
        val lastTs   = current.lastUploadTime
        val cResolver = ASUSWebstorage.appContext.contentResolver

        // Both projections carry DISPLAY_NAME and SIZE, which form the duplicate key, and _ID,
        // which is both the watermark and the content URI suffix.
        val photoProjection = arrayOf(
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.MediaColumns.DISPLAY_NAME
        )
        val videoProjection = arrayOf(
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.MediaColumns.DISPLAY_NAME
        )
        val selection     = MediaStore.MediaColumns._ID + " >?"
        // The _ID watermark is passed as a bound selection argument. Rows come back in ascending
        // _ID order, so the last row read has the highest id.
        val selectionArgs = arrayOf(lastTs.toString())

        val photoCursor = cResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            photoProjection, selection, selectionArgs, MediaStore.MediaColumns._ID
        )
        val videoCursor = cResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            videoProjection, selection, selectionArgs, MediaStore.MediaColumns._ID
        )

        val indexItems  = ArrayList<UploadItem>()
        val queueItems  = ArrayList<UploadItem>()
        var currentTs   = lastTs

        // Index existing entries by display name and size
        val existingKeys = HashMap<String, FileEntry>()
        for (entry in uploadList) {
            existingKeys[entry.displayName + entry.size] = entry
        }

        // Videos are read only when sourceType is 1 or 2. Images below are read whatever the
        // source type.
        if (videoCursor != null &&
            (sourceType == 1 || sourceType == 2) &&
            videoCursor.moveToFirst()) {
            do {
                val filePath = videoCursor.getString(
                    videoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                )
                // currentTs is updated for every row read, including skipped ones. The saved
                // watermark is the higher of the last video _ID and the last image _ID.
                currentTs = videoCursor.getInt(
                    videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                ).toLong()

                // A row is skipped when its folder contains a .nomedia file, or when the file is
                // missing, empty, hidden or not a regular file.
                val file = java.io.File(filePath)
                val nomedia = java.io.File(file.parent, ".nomedia")
                if (currentTs > lastTs &&
                    !nomedia.exists() &&
                    file.exists() &&
                    file.length() > 0 &&
                    file.isFile && !file.isHidden
                ) {
                    val item = UploadItem()
                    // path stores the Base64 of the content URI string built from the row id.
                    // prepareUploadFile decodes it back and opens the file through the content
                    // resolver.
                    item.path           = Base64Util.encode(
                        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, currentTs).toString().toByteArray()
                    )
                    item.uploadFileName = Base64Util.encode(file.name.toByteArray())
                    item.size           = file.length()
                    // Every collected item gets the same upType, uploadMode and priority values.
                    // Only the path, name, size and target folders differ.
                    item.upType         = 6
                    item.userId         = userId
                    item.homeId         = current.homeFolder
                    item.uploadFolder   = current.photoUploadFolder
                    item.uploadMode     = 1
                    item.priority       = 1

                    val name = videoCursor.getString(
                        videoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                    )
                    val size = videoCursor.getLong(
                        videoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
                    )
                    // A name-plus-size match against the server listing sends the item to
                    // indexItems, which records it without queueing an upload. Anything unmatched
                    // goes to the upload queue.
                    if (existingKeys[name + size] != null) {
                        indexItems.add(item)
                    } else {
                        queueItems.add(item)
                    }
                }
            } while (videoCursor.moveToNext())
        }
        // Captured before the image loop reuses currentTs, so the video watermark isn't lost.
        videoCursor?.close()
        val videoTs = currentTs

        // Each image row goes through the same filters and item building as the video loop, with
        // the item's URI built on the images content URI.
        photoCursor?.let { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val filePath = cursor.getString(
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    )
                    currentTs = cursor.getInt(
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    ).toLong()

                    val file = java.io.File(filePath)
                    val nomedia = java.io.File(file.parent, ".nomedia")
                    if (currentTs > lastTs &&
                        !nomedia.exists() &&
                        file.exists() &&
                        file.length() > 0 &&
                        file.isFile && !file.isHidden
                    ) {
                        val item = UploadItem()
                        item.path           = Base64Util.encode(
                            ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, currentTs).toString().toByteArray()
                        )
                        item.uploadFileName = Base64Util.encode(file.name.toByteArray())
                        item.size           = file.length()
                        item.upType         = 6
                        item.userId         = userId
                        item.homeId         = current.homeFolder
                        item.uploadFolder   = current.photoUploadFolder
                        item.uploadMode     = 1
                        item.priority       = 1

                        val name = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                        )
                        val size = cursor.getLong(
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
                        )
                        if (existingKeys[name + size] != null) {
                            indexItems.add(item)
                        } else {
                            queueItems.add(item)
                        }
                    }
                } while (cursor.moveToNext())
            }
        }
        photoCursor?.close()

        // Only newly queued items count toward the total shown while collecting. Items matched as
        // duplicates are not included.
        totalCount = queueItems.size
        state      = stepUploading

        if (indexItems.size > 0) {
            // Duplicates go to UploadItemInserter, which markItemDone also uses for finished
            // uploads, so they are recorded without being uploaded.
            UploadItemInserter.insertUploadItems(ASUSWebstorage.appContext, indexItems)
        }
        if (queueItems.size > 0) {
            UploadQueueManager.helper.insertUploadItems(ASUSWebstorage.appContext, queueItems)
        }
        // The new watermark is the larger of the last video id and the last image id. With no
        // rows, it stays at the old value. For example, video 300 and image 250 give 300.
        currentTs = maxOf(currentTs, videoTs)
        if (currentTs > 0) {
            // The watermark is saved and the current account is replaced, so the next run queries
            // only ids above it.
            current.lastUploadTime = currentTs
            SettingRepository.saveMediaAutoUpload(ASUSWebstorage.appContext, current)
            ASUSWebstorage.setCurrentAccount(current)
        }
    }

    // ── Single item upload ────────────────────────────────────────────────

    private fun markItemDone(
        id: Long,
        uploadFileName: String,
        fileId: Long,
        item: UploadItem,
        cacheFile: java.io.File
    ) {
        // Marks the queue row as status 0 with the server file id, records the item, and deletes
        // the cache copy. The -999 id is passed when the server answered 214.
        UploadQueueManager.helper.updateUploadItemStatus(ASUSWebstorage.appContext, id, 0, uploadFileName, fileId)
        UploadItemInserter.insertUploadItem(ASUSWebstorage.appContext, item)
        item.uploadStatus = 0
        cacheFile.delete()
        // A success raises both uploadedCount and handledCount, so remainingCount stays unchanged.
        uploadedCount++; handledCount++; remainingCount = uploadedCount - handledCount
    }

    private fun uploadItems(apiConfig: ApiConfig, items: ArrayList<UploadItem>)
    {
        for (item in items) {
            // When the network drops or stopUpload clears uploading, later items are skipped
            // without counting, and they stay queued for the next run.
            if (!ASUSWebstorage.isNetworkAvailable() || !uploading) continue

            state = stepRetry
            // An empty map from prepareUploadFile means the copy or the hash failed. The item is
            // then counted at the bottom without any network call.
            val prep = prepareUploadFile(item)
            val checkSum = if (prep.containsKey("checkSum")) prep["checkSum"] as String else ""
            val file = if (prep.containsKey("cacheFile")) prep["cacheFile"] as java.io.File else null

            if (checkSum.isNotEmpty() && file != null) {
                val userId   = apiConfig.userid
                val deviceId = apiConfig.deviceId

                inProgressCount++
                val message = ASUSWebstorage.appContext.getString(R.string.dialog_uploading)
                showUploadNotification(
                    R.drawable.ic_uploading, message,
                    BaseDrawerActivity::class.java, userId, deviceId, false
                )

                val id = item.index
                val uploadFileName = item.uploadFileName

                // Size is refreshed from the cache copy so the init call reports the bytes
                // actually sent.
                item.size = file.length()
                val response = InitBinaryUploadApi().initBinaryUpload(apiConfig, item, checkSum)!!
                // The reply keeps its root element, so the status is read inside it (a failed call
                // carries it at the top level).
                val initStatus = response.initbinaryupload?.status ?: response.status
                // Status 0 continues the upload. Status 214 is treated as already present on the
                // server and recorded as done with no file id.
                if (initStatus == 0 || initStatus == 214) {
                    if (initStatus == 214) {
                        markItemDone(id, uploadFileName, -999L, item, file)
                        continue
                    }

                    val respPart = response.initbinaryupload!!
                    val fileId  = respPart.fileid
                    // A positive fileid in the init reply means the server already holds the
                    // content, so no bytes are sent.
                    if (fileId != null && fileId > 0) {
                        markItemDone(id, uploadFileName, fileId, item, file)
                        continue
                    }

                    val transId   = respPart.transid
                    val digest    = respPart.latestchecksum
                    // Without a transaction id the item falls through: its cache file is deleted,
                    // it is counted as not uploaded, and it stays in the queue.
                    if (transId != null && transId.isNotEmpty()) {
                        val resumeApi = ResumeBinaryUploadApi()
                        val resume    = resumeApi.resumeBinaryUpload(apiConfig, item, transId, file)!!
                        // The status is read from the nested element first and from the top level
                        // otherwise, the same way as the init reply.
                        if ((resume.resumebinaryupload?.status ?: resume.status) == 0) {
                            val finishApi     = BinaryUploadFinishApi()
                            val finishResponse = finishApi.finishBinaryUpload(apiConfig, item, transId, digest)
                            val finished      = finishResponse.finishbinaryupload
                            if (finished != null) {
                                // An HTTP 403 on finish is mapped to code 2, so handleErrorCode
                                // refreshes the login. finish status 0 or 214 records success; any
                                // other status is passed through unchanged.
                                val code = when {
                                    finishResponse.httpStatus == 403 -> 2
                                    finished.status == 0 || finished.status == 214 -> {
                                        markItemDone(id, uploadFileName, finished.fileid, item, file)
                                        continue
                                    }
                                    else -> finished.status
                                }
                                handleErrorCode(apiConfig, code)
                            }
                        }
                    }
                } else {
                    // Init statuses other than 0 and 214 go to handleErrorCode, which acts only on
                    // 2.
                    handleErrorCode(apiConfig, initStatus)
                }

                // Every failed path that got a cache file deletes it here. Successful paths
                // deleted it already in markItemDone.
                file.delete()
            }

            // Reached only when the item did not succeed, so remainingCount grows by one. For
            // example, uploaded 4 and handled 3 give remaining 1.
            uploadedCount++; remainingCount = uploadedCount - handledCount
        }
    }

    private fun handleErrorCode(apiConfig: ApiConfig, code: Int) {
        // Code 2 is the only one acted on. The first occurrence logs in again and copies the new
        // token and refresh ticket into the shared apiConfig, so the other workers pick them up.
        if (code == 2) {
            if (retryCount == 0) {
                LoginHelper.loginAndNotify(ASUSWebstorage.appContext, apiConfig, {
                    apiConfig.token = it.token
                    apiConfig.refreshticket = it.refreshticket
                }, null)
            } else {
                // Any later code 2 in the same run resets app state instead of retrying the login.
                ASUSWebstorage.resetAppState(ASUSWebstorage.appContext)
            }
            retryCount++
        }
    }

    /**
     * Copies the content behind the URI into the app cache directory under the given name, so it
     * can be hashed and uploaded as a plain file.
     */
    private fun copyUriToCache(uri: Uri, uploadFileName: String): java.io.File {
        val inputStream = ASUSWebstorage.appContext.contentResolver.openInputStream(uri)
        val cacheFile   = java.io.File(
            StorageDirs.getCacheDirPath(ASUSWebstorage.appContext),
            uploadFileName
        )
        org.apache.commons.io.FileUtils.copyInputStreamToFile(inputStream, cacheFile)
        return cacheFile
    }

    private fun prepareUploadFile(item: UploadItem): HashMap<String, Any> {
        var path           = item.path
        var uploadFileName = item.uploadFileName
        val result         = HashMap<String, Any>()

        try { path = String(Base64Util.decode(path)) } catch (_: Throwable) {}
        // A random int is appended to the cache file name so that two workers uploading same-named
        // files don't overwrite each other's copy.
        try { uploadFileName = String(Base64Util.decode(uploadFileName)) + Random().nextInt() } catch (_: Throwable) {}

        var cacheFile: java.io.File? = null
        // Any copy failure leaves cacheFile null, and the result map stays empty.
        try { cacheFile = copyUriToCache(Uri.parse(path), uploadFileName); cacheFile.absolutePath } catch (_: Throwable) {}

        try {
            cacheFile?.let { f ->
                val digest = MessageDigest.getInstance("SHA-512")
                val fis    = FileInputStream(f)
                val dis    = DigestInputStream(fis, digest)
                val buffer = ByteArray(1_048_576)
                while (dis.read(buffer, 0, 1_048_576) != -1) {}
                val checksum = ByteUtil.toHex(digest.digest())
                fis.close(); dis.close()
                // Both keys are set together and only after hashing succeeds. uploadItems checks
                // for both before uploading.
                result["checkSum"]  = checksum
                result["cacheFile"] = f
            }
        } catch (_: Throwable) {}

        return result
    }

    // ── Progress timer ────────────────────────────────────────────────────

    private fun startProgressTimer() {
        // Fires immediately and then every second, reporting whatever state holds at that moment.
        progressTask = object : TimerTask() {
            override fun run() { sendStatusBroadcast(state) }
        }
        timer = Timer().also { it.schedule(progressTask!!, 0, 1_000) }
    }

    // ── Notifications ─────────────────────────────────────────────────────

    @SuppressLint("WrongConstant")
    private fun showUploadNotification(
        icon: Int,
        text: CharSequence,
        activityCls: Class<BaseDrawerActivity>,
        userId: String,
        deviceId: String,
        done: Boolean
    )
    {
        val appName = ASUSWebstorage.appContext.getString(R.string.app_name)
        // The extras tell the opened activity which account and device to show and which queue tag
        // to open.
        val intent  = Intent(ASUSWebstorage.appContext, activityCls).apply {
            putExtra("from_notifi", true)
            putExtra("userId",      userId)
            putExtra("deviceId",    deviceId)
            putExtra("taskTAG",     UploadQueueFragment.TAG17)
        }

        // On Android 12 and above a mutability flag is required, so FLAG_MUTABLE is used there.
        // Older versions use FLAG_CANCEL_CURRENT.
        val pendingFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }
        val pendingIntent = PendingIntent.getActivity(ASUSWebstorage.appContext, 0, intent, pendingFlag)

        val notificationManager =
            ASUSWebstorage.appContext.getSystemService(Context.NOTIFICATION_SERVICE)
                    as android.app.NotificationManager

        // Channels exist only from Android 8. The channel is recreated when missing or after a
        // language change, so its labels follow the current locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ASUSWebstorage.isLanguageChanged() ||
                notificationManager.getNotificationChannel(channelId) == null) {
                ASUSWebstorage.createNotificationChannels(true, false, false, false)
            }
        }

        val builder = NotificationCompat.Builder(ASUSWebstorage.appContext, channelId).apply {
            // Only the final summary notification is auto-cancelled. The in-progress one stays
            // until it is replaced or stopUpload cancels it.
            setAutoCancel(done)
            setContentTitle(appName)
            setContentText(text)
            setSmallIcon(icon)
            setWhen(System.currentTimeMillis())
            setNumber(inProgressCount)

            // From Android 10 the intent is attached as a full-screen intent; below that it is the
            // normal tap action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setFullScreenIntent(pendingIntent, true)
            } else {
                setContentIntent(pendingIntent)
            }
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
        }

        // The drawable resource id doubles as the notification id, so each call replaces the
        // previous upload notification and stopUpload can cancel it by the same id.
        notificationManager.notify(R.drawable.icon_uploading_done, builder.build())
    }

    // ── Broadcast ─────────────────────────────────────────────────────────

    private fun sendStatusBroadcast(step: Int) {
        var title   = ""
        var message = ""

        // Each step value picks a localized title and message. The upload steps add counters, such
        // as a title of "upload 3/10" and a message from handledCount and remainingCount.
        if (step == stepIdle) {
            title   = ASUSWebstorage.appContext.getString(R.string.setting_camera_step1_check)
            message = ASUSWebstorage.appContext.getString(R.string.setting_camera_step1_check_message)
        } else if (step == stepProcessing) {
            title   = ASUSWebstorage.appContext.getString(R.string.setting_camera_step2_processing)
            message = ASUSWebstorage.appContext.getString(R.string.setting_camera_step2_2_processing)
        } else if (step == stepUploading) {
            title   = ASUSWebstorage.appContext.getString(R.string.setting_camera_upload_title) + uploadedCount + "/" + totalCount
            message = String.format(
                ASUSWebstorage.appContext.getString(R.string.setting_camera_step_upload_count),
                handledCount.toString(), remainingCount.toString()
            )
        } else if (step == stepFinishing) {
            title   = ASUSWebstorage.appContext.getString(R.string.setting_camera_upload_title) + uploadedCount + "/" + totalCount
            message = String.format(
                ASUSWebstorage.appContext.getString(R.string.setting_camera_step_upload_count),
                handledCount.toString(), remainingCount.toString()
            )
        } else if (step == stepRetry) {
            title   = ASUSWebstorage.appContext.getString(R.string.setting_camera_upload_title) + uploadedCount + "/" + totalCount
            message = String.format(
                ASUSWebstorage.appContext.getString(R.string.setting_camera_step_upload_count),
                handledCount.toString(), remainingCount.toString()
            )
        } else if (step == stepUploadCount) {
            // The final step's title is just the counts, without the upload title prefix.
            title   = uploadedCount.toString() + "/" + totalCount.toString()
            message = String.format(
                ASUSWebstorage.appContext.getString(R.string.setting_camera_step_upload_count),
                handledCount.toString(), remainingCount.toString()
            )
        }

        // The explicit package limits delivery to this app's receivers for the action named on
        // Uploader.
        val broadcastIntent = Intent().apply {
            action = Uploader.FILE_UPLOAD_OPTIMIZATION_ACTION
            `package` = ASUSWebstorage.appContext.packageName
            putExtra("status", step)
            putExtra("title",  title)
            putExtra("text",   message)
        }
        ASUSWebstorage.appContext.sendBroadcast(broadcastIntent)
    }

    // ── Public API ────────────────────────────────────────────────────────

    fun startUpload()
    {
        // The re-login allowance resets at the start of each run.
        retryCount = 0

        val isWifiLimit   = AppPreferences.isWifiLimit(ASUSWebstorage.appContext)
        val isWifiOk      = ServiceConfigUtil.isWifiConnected(ASUSWebstorage.appContext)
        val isNetworkOk   = ASUSWebstorage.isNetworkAvailable()
        // With the Wi-Fi-only preference on, an active Wi-Fi connection is required; otherwise any
        // network is enough.
        val isAllowed     = if (isWifiLimit) isWifiOk else true
        val apiConfig     = ASUSWebstorage.getApiConfig("0")

        // Does nothing when a run is already active, the network rules fail, or the account config
        // lacks a user id or service gateway.
        if (uploading || !isAllowed || !isNetworkOk || apiConfig == null ||
            LinkUtils.isNullOrEmpty(apiConfig.userid) ||
            LinkUtils.isNullOrEmpty(apiConfig.ServiceGateway)) {
            return
        }

        val userId   = apiConfig.userid
        val deviceId = apiConfig.deviceId
        val current  = ASUSWebstorage.getOrCreateAccount(userId)
        val sourceType     = current.autoUploadPhoto
        val currentHomeId  = current.homeFolder

        scope.launch {
            // A value of zero or below means auto upload is off, so the coroutine ends before the
            // timer starts.
            if (sourceType <= 0) return@launch

            state = stepIdle
            startProgressTimer()

            // Set before the folder step and then replaced by its result, so a missing folder
            // stops the workers from uploading anything.
            uploading = true
            val syncReady = prepareSyncFolder(apiConfig, current, userId, currentHomeId)
            uploading = syncReady

            var uploadList = ArrayList<FileEntry>()

            // This flag marks a fresh start. The finished and non-pending queue rows are cleared,
            // and the watermark is reset before being chosen again below.
            if (ASUSWebstorage.isUploadRunning) {
                UploadQueueManager.helper.deleteAllSuccessFinishItems(ASUSWebstorage.appContext, userId, deviceId)
                UploadQueueManager.helper.deleteAllNonPendingbItems(ASUSWebstorage.appContext, userId, deviceId)

                current.lastUploadTime = 0L

                // For settings other than 2 and 4, existing media is skipped. The watermark is set
                // to the highest image _ID returned by the DATE_ADDED query, so only later items
                // are collected.
                if (current.autoUploadPhoto != 2 && current.autoUploadPhoto != 4) {
                    // Upload from now without history.
                    val cResolver = ASUSWebstorage.appContext.contentResolver
                    val projection = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID)
                    val cursor = cResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Images.ImageColumns.DATE_ADDED + "<?",
                        arrayOf(System.currentTimeMillis().toString() + ""),
                        MediaStore.MediaColumns._ID
                    )

                    // The cursor is sorted by _ID, so moveToLast gives the highest id. If there
                    // are no rows, lastUploadTime stays 0 and all media qualifies.
                    if (cursor != null && cursor.moveToLast()) {
                        current.lastUploadTime = cursor.getInt(
                            cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                        ).toLong()
                        current.lastBrowseTime = current.lastUploadTime
                        SettingRepository.saveSetting(ASUSWebstorage.appContext, current)
                    }
                    cursor?.close()
                } else {
                    // Upload all historical items; existing entries are loaded to detect duplicates.
                    uploadList = loadUploadItems(apiConfig, current)
                }

                // Cleared so later runs keep the saved watermark instead of resetting it again.
                ASUSWebstorage.isUploadRunning = false
            }

            state = stepProcessing
            // Runs even when the folder step failed, so new media is still queued. Only the upload
            // is skipped.
            collectUploadItems(userId, current, sourceType, uploadList)

            if (syncReady) {
                startMultiThreadUpload(apiConfig)
            } else {
                stopUpload()
            }
        }
    }

    fun stopUpload() {
        timer?.cancel()
        timer = null
        scope.cancel()
        // A cancelled scope can't run new coroutines, so a fresh one is created for the next
        // startUpload.
        scope     = CoroutineScope(Dispatchers.IO)
        uploading = false
        val notificationManager =
            ASUSWebstorage.appContext.getSystemService(Context.NOTIFICATION_SERVICE)
                    as android.app.NotificationManager
        // Uses the same id that showUploadNotification posts with.
        notificationManager.cancel(R.drawable.icon_uploading_done)
    }
}
