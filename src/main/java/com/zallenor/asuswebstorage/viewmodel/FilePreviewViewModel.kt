/*
 * Holds the state of a file preview screen as LiveData and hands each load to
 * FilePreviewRepository, passing itself as the listener so the repository's callbacks land back in
 * these fields. refreshState must run before loadFileInfo, loadPreview and startPreviewTask,
 * because those cast apiConfig and fsInfo to non-null types. taskSuccess builds the direct
 * download URL that prepareDownload later reads, so prepareDownload depends on it having run.
 * Callbacks that use setValue must arrive on the main thread, while onSuccess and onFailure use
 * postValue and may come from any thread.
 */
package com.zallenor.asuswebstorage.viewmodel

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.callback.TaskCallback
import com.zallenor.asuswebstorage.data.records.UploadRecord
import com.zallenor.asuswebstorage.fileentry.FileEntry
import com.zallenor.asuswebstorage.model.PreviewData
import com.zallenor.asuswebstorage.preview.FilePreviewRepository
import com.zallenor.asuswebstorage.preview.FilePreviewRepository.DownloadListener
import com.zallenor.asuswebstorage.preview.FilePreviewRepository.PreviewUrlListener
import com.zallenor.asuswebstorage.preview.FilePreviewRepository.TaskCompleteListener
import com.zallenor.asuswebstorage.preview.FilePreviewRepository.TextBuilderListener
import kotlinx.coroutines.Job
import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.ApiCookies
import net.obmevia.aws.api.entity.FileConvertFormatResponse
import util.bytes.Base64Util
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class FilePreviewViewModel : ViewModel(), PreviewUrlListener, TaskCallback, TextBuilderListener, TaskCompleteListener,
    DownloadListener {
    lateinit var repository: FilePreviewRepository

    val pageNumber: MutableLiveData<Int?> = MutableLiveData<Int?>()

    val apiConfig: MutableLiveData<ApiConfig?> = MutableLiveData<ApiConfig?>()

    val fsInfo: MutableLiveData<FileEntry?> = MutableLiveData<FileEntry?>()

    val previewData: MutableLiveData<PreviewData> = MutableLiveData<PreviewData>()

    /**
     * Written only by taskSuccess and read only by prepareDownload.
     */
    private val downloadUrl: MutableLiveData<String?> = MutableLiveData<String?>()

    val currentPath: MutableLiveData<String> = MutableLiveData<String>()

    val progressVisible: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()

    val failed: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()

    val otherProblem: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()

    val previewReady: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()

    val loading: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()

    val message: MutableLiveData<String> = MutableLiveData<String>()

    /**
     * Starts at 1 rather than null.
     */
    val zoomLevel: MutableLiveData<Int?> = MutableLiveData<Int?>(1)

    override fun onUrlReady(previewUrl: String, mimeType: String) {
        this.previewData.value = PreviewData(previewUrl, mimeType)
    }

    override fun onTextReady(sb: StringBuilder) {
        this.message.setValue(sb.toString())
    }

    override fun onSuccess(path: String) {
        this.currentPath.postValue(path)
    }

    override fun onFailure() {
        this.previewReady.postValue(true)
    }

    override fun onComplete() {
        this.loading.setValue(true)
    }

    fun refreshState() {
        // Snapshots the repository's config and current file; the later loads read these fields,
        // not the repository.
        this.apiConfig.setValue(repository.getApiConfig())
        this.fsInfo.setValue(repository.getCurrentFileInfo())
    }

    fun loadFileInfo(context: Context) {
        repository.startPreviewUrlLoad(
            this, context, this.apiConfig.getValue() as ApiConfig, this.fsInfo.getValue() as FileEntry
        )
    }

    fun loadTextFile(context: Context, url: String): AsyncTask<Void?, Int?, Void?>? {
        return repository.startTextLoad(this, context, url)
    }

    fun renameFile(
        context: Context, currentPath: String, di: UploadRecord, userid: String, newName: String
    ): AsyncTask<Void?, Int?, Void?>? {
        return repository.startFileAction(context, currentPath, di, userid, newName)
    }

    fun loadPreview(context: Context) {
        repository.startVersionLoad(this, context, this.fsInfo.getValue() as FileEntry)
    }

    suspend fun prepareDownload(context: Context?): Job? {
        // Throws if fsInfo or downloadUrl is still null, as it is before refreshState and
        // taskSuccess have run.
        return repository.loadOfflineFile(
            this, context, this.fsInfo.getValue() as FileEntry, this.downloadUrl.getValue() as String
        )
    }

    fun startPreviewTask(context: Context): AsyncTask<Void?, Int?, Void?>? {
        return repository.startRemoteLoad(
            this, context, this.apiConfig.getValue() as ApiConfig, this.fsInfo.getValue() as FileEntry
        )
    }

    public override fun taskFail(task: Any?) {
        this.failed.setValue(true)
    }

    public override fun taskOtherProblem(task: Any?, problem: Any?) {
        this.otherProblem.setValue(true)
    }

    public override fun taskSuccess(task: Any?, task2: Any?) {
        // The second argument must be a FileConvertFormatResponse; its file id and version go into
        // the URL.
        val fileConvertFormatResponse = task2 as FileConvertFormatResponse
        var str = Build.DEVICE
        // The device name is Base64-encoded then URL-encoded; if either step throws, str keeps its
        // last value, so the raw or only Base64-encoded name is used.
        try {
            str = Base64Util.encode(str, "UTF-8")
            str = URLEncoder.encode(str, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Direct download address on the relay host from apiConfig, carrying the token, product
        // sid, file id, version, encoded device name and the client version twice, as
        // x-asc-sid-version and as v.
        val str3 =
            "https://" + (this.apiConfig.getValue() as ApiConfig).webRelay + "/webrelay/directdownload/" + (this.apiConfig.getValue() as ApiConfig).token + "/?dis=" + ASUSWebstorage.getProductSid() + "&fi=" + fileConvertFormatResponse.fileId + "&pv=1&queryMode=pft&ve=" + fileConvertFormatResponse.version + "&x-asc-device-name=" + str + "&x-asc-sid-version=" + ApiCookies.v_ClientVersion + "&v=" + ApiCookies.v_ClientVersion
        this.downloadUrl.setValue(str3)
        // The preview opens the bundled pdf.js viewer with the download URL URL-encoded as its
        // file parameter, so the URL's own query string is not split into the viewer's; the MIME
        // type is left empty.
        this.previewData.setValue(
            PreviewData(
                "file:///android_asset/pdfjs/web/viewer.html?file=" + str3?.let { URLEncoder.encode(it, "UTF-8") },
                ""
            )
        )
    }
}
