/*
 * Exposes entry points that start background work for previewing and handling a file entry, and
 * downloads a file for offline use. The AsyncTask starters wrap existing task classes in small
 * subclasses that forward one completion hook to a listener interface. Preview URL loads are
 * tracked in `currentTask`, and results reach the listener only while that task is still live. The
 * current file and the API config both come from the `ASUSWebstorage` application object.
 * `loadOfflineFile` streams a URL into one fixed cache file on an IO coroutine and reports the
 * path or a failure.
 */
package com.zallenor.asuswebstorage.preview

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.callback.TaskCallback
import com.zallenor.asuswebstorage.data.records.UploadRecord
import com.zallenor.asuswebstorage.fileentry.FileEntry
import com.zallenor.asuswebstorage.task.FileConvertTask
import com.zallenor.asuswebstorage.task.FileRemoveTask
import com.zallenor.asuswebstorage.task.FolderRemoveTask
import com.zallenor.asuswebstorage.task.PreviewUrlTask
import com.zallenor.asuswebstorage.task.UrlTextLoadTask
import com.zallenor.asuswebstorage.utility.StorageDirs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.obmevia.aws.api.ApiConfig
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class FilePreviewRepository(private val appContext: Context) {
    @SuppressLint("StaticFieldLeak")
    fun startRemoteLoad(frTaskListener: TaskCompleteListener, context: Context, apiConfig: ApiConfig, fsInfo: FileEntry): AsyncTask<Void?, Int?, Void?>? {
        // Runs a `PreviewLoadTask`, which is a `FileRemoveTask` whose remove-success hook also
        // calls `frTaskListener.onComplete`. The started AsyncTask is returned so the caller can
        // keep it or cancel it.
        return PreviewLoadTask(context, apiConfig, fsInfo, frTaskListener).execute()
    }

    /**
     * Reads the application's `activeTasks` list at `lastOpenedIndex`. A null or empty list yields
     * a fresh `FileEntry()` rather than null, so callers get an entry in both cases.
     */
    fun getCurrentFileInfo() : FileEntry {
        val appContext = appContext as ASUSWebstorage
        val tab = appContext.activeTasks
        val currentTabIndex = appContext.lastOpenedIndex
        return if (tab != null && tab.size > 0) {
            tab[currentTabIndex]
        } else {
            FileEntry()
        }
    }

    @SuppressLint("StaticFieldLeak")
    fun startTextLoad(
        giTaskListener: TextBuilderListener,
        context: Context,
        url: String
    ): AsyncTask<Void?, Int?, Void?>? {
        return TextLoadTask(context, url, giTaskListener).execute()
    }

    fun getApiConfig(): ApiConfig {
        // Uses the config stored under key "0", the same key the upload service reads.
        return ASUSWebstorage.getApiConfig("0")
    }

    @SuppressLint("StaticFieldLeak")
    fun startPreviewUrlLoad(
        pvTaskListener: PreviewUrlListener,
        context: Context,
        apiConfig: ApiConfig,
        fsInfo: FileEntry
    ) {
        val appContext = appContext as ASUSWebstorage
        val currentTabIndex = appContext.lastOpenedIndex
        // The task is stored before it runs because `PreviewUrlLoadTask` checks
        // `repository.currentTask` when its URL arrives. `lastOpenedIndex` is passed as the task's
        // `mode` argument.
        currentTask = PreviewUrlLoadTask(context, apiConfig, fsInfo, this, pvTaskListener, currentTabIndex)
        currentTask!!.execute()
    }

    /**
     * A version of -1 selects the `FileConvertTask` constructor without a version, and any other
     * value, e.g. 3, is passed as the third argument. The `let` block attaches `asyncTaskListener`
     * and returns the same task, so `execute` runs on it.
     */
    fun startVersionLoad(
        asyncTaskListener: TaskCallback,
        context: Context,
        fsInfo: FileEntry
    ) {
        (if (fsInfo.version.toInt() == -1) FileConvertTask(
            context,
            fsInfo.fileId
        ) else  FileConvertTask(
            context,
            fsInfo.fileId,
            fsInfo.version.toInt()
        )).let{
            it.setCallback(asyncTaskListener)
            it
        }.execute()
    }

    @SuppressLint("StaticFieldLeak")
    fun startFileAction(
        context: Context,
        currentPath: String,
        di: UploadRecord,
        userid: String,
        newName: String
    ): AsyncTask<Void?, Int?, Void?>? {
        // `FileActionTask` adds nothing to `FolderRemoveTask`, so this starts that task with the
        // given path, record, user id and name.
        return FileActionTask(context, currentPath, di, userid, newName).execute()
    }

    /**
     * Holds only the task from the most recent `startPreviewUrlLoad` call, and each call replaces
     * it.
     */
    private var currentTask: PreviewUrlTask? = null
    /**
     * `withContext` waits for its launched child to finish, so this suspends until the download
     * ends and then returns an already completed Job. Listener callbacks run on an IO dispatcher
     * thread.
     */
    suspend fun loadOfflineFile(listener: DownloadListener, context: Context?, fsInfo: FileEntry, url: String): Job = withContext(Dispatchers.IO) {
        launch {
            // Every download goes to the same path, offline/star_tag_offline/tempFileMy, so each
            // call overwrites the previous file.
            var fCache = File(
                StorageDirs.getSubDir(
                    context,
                    "offline"
                ), "star_tag_offline"
            )
            if (!fCache.exists()) fCache.mkdirs()
            fCache = File(fCache.absolutePath, "tempFileMy")
            if (!fCache.exists()) fCache.createNewFile()
            var filePath = fCache.absolutePath
            try {
                val downloadUrl = URL(url)
                val conection = downloadUrl.openConnection() as HttpURLConnection
                conection.requestMethod = "GET"
                conection.doOutput = false
                conection.connect()
                val fileOutput = FileOutputStream(filePath)
                val inputStream: InputStream = conection.inputStream
                var bufferSize = 1024
                val buffer = ByteArray(bufferSize)
                var bufferLength = 0
                // Copies in 1024-byte chunks. `read` returns -1 at end of stream, which ends the
                // loop.
                while (inputStream.read(buffer).also { bufferLength = it } > 0) {
                    fileOutput.write(buffer, 0, bufferLength)
                }
                fileOutput.close()
                listener.onSuccess(filePath)
            } catch (e: Exception) {
                e.printStackTrace()
                listener.onFailure()
            }
        }
    }

    interface DownloadListener {
        fun onSuccess(filePath: String)
        fun onFailure()
    }

    interface TaskCompleteListener {
        fun onComplete()
    }

    class PreviewLoadTask(
        context: Context,
        config: ApiConfig,
        fileEntry: FileEntry,
        private val listener: TaskCompleteListener
    ) : FileRemoveTask(context, config, fileEntry) {
        /**
         * Runs the base removal handling first, then notifies the listener.
         */
        override fun onRemoveSuccess() {
            super.onRemoveSuccess()
            listener.onComplete()
        }
    }

    class TextLoadTask(
        context: Context,
        url: String,
        private val listener: TextBuilderListener
    ) : UrlTextLoadTask(context, url) {
        /**
         * After the base handling, hands the same StringBuilder the base task loaded to the
         * listener.
         */
        override fun onContentLoaded(sb: StringBuilder) {
            super.onContentLoaded(sb)
            listener.onTextReady(sb)
        }
    }

    class PreviewUrlLoadTask(
        context: Context, config: ApiConfig, fileEntry: FileEntry, private val repository: FilePreviewRepository,
        private val listener: PreviewUrlListener,
        mode: Int
    ) : PreviewUrlTask(context, config, fileEntry, mode) {
        override fun onPreviewReady(previewUrl: String, mimeType: String) {
            super.onPreviewReady(previewUrl, mimeType)
            // Forwards the URL only while the repository's latest preview task exists and is not
            // cancelled. Cancelling that task, or having none, drops results that are still
            // arriving.
            if (repository.currentTask != null && !repository.currentTask!!.isCancelled) {
                listener.onUrlReady(previewUrl, mimeType)
            }
        }

    }

    interface TextBuilderListener {
        fun onTextReady(text: StringBuilder)
    }

    interface PreviewUrlListener {
        fun onUrlReady(previewUrl: String, mimeType: String)
    }

    class FileActionTask(
        context: Context,
        currentPath: String,
        di: UploadRecord,
        userid: String,
        newName: String
    ) : FolderRemoveTask(context, currentPath, di, userid, newName)
}
