/*
 * Shows a preview of the file in the view model's fsInfo, using a web page, a PDF viewer, an
 * image, a text view or an ExoPlayer stream chosen from the file name and the server's MIME type.
 * onViewCreated sets up the views and observers before asking the view model to load anything, so
 * every LiveData result lands in an observer already in place. Moving between files goes through
 * the activeTasks list and lastOpenedIndex held on the ASUSWebstorage application object. Each
 * move replaces this fragment with a new instance, and the new instance runs the whole setup
 * again.
 */
package com.zallenor.asuswebstorage.view.folder

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.asus.userprivatestorage.R
import com.zallenor.asuswebstorage.ASUSWebstorage
import com.zallenor.asuswebstorage.databinding.FragmentFilePreviewBinding
import com.zallenor.asuswebstorage.filebrowser.ShareHelper
import com.zallenor.asuswebstorage.fileentry.FileEntry
import com.zallenor.asuswebstorage.model.PreviewData
import com.zallenor.asuswebstorage.services.DownloadService
import com.zallenor.asuswebstorage.utility.ConfigResources
import com.zallenor.asuswebstorage.utility.FileTypeHelper
import com.zallenor.asuswebstorage.view.common.OxOfficeActivity
import com.zallenor.asuswebstorage.view.component.DialogUtils
import com.zallenor.asuswebstorage.viewmodel.FilePreviewViewModel
import com.zallenor.asuswebstorage.data.records.UploadRecord
import com.google.android.exoplayer2.upstream.DataSource

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.Player

import net.obmevia.aws.api.ApiConfig
import net.obmevia.aws.api.entity.ApiCookies

import kotlinx.coroutines.launch

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class FilePreviewFragment : HiltFragment(), View.OnClickListener {
    private lateinit var binding: FragmentFilePreviewBinding
    private lateinit var activityContext: Context
    /**
     * player, dataSourceFactory and mediaSource are all set together in startPlayback and stay
     * null for non-media previews. onResume reuses mediaSource, and onDestroyView clears the
     * player and mediaSource.
     */
    private var player: SimpleExoPlayer? = null
    private var dataSourceFactory: DataSource.Factory? = null
    private var mediaSource: MediaSource? = null
    /**
     * Toggled each time the player view is tapped and passed to applyFullscreenLayout.
     */
    private var fullscreen = false
    /**
     * Filled by clone in startPlayback. applyFullscreenLayout(false) relies on that snapshot to
     * put the layout back.
     */
    private var constraintSet = ConstraintSet()

    private val viewModel by viewModels<FilePreviewViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFilePreviewBinding.inflate(inflater)
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activityContext = activity as Context
        // Observers are registered before initViewModelState starts the loads, so values it sets,
        // such as pageNumber, reach updateMenuVisibility. advancePlaylist runs last because it
        // reads zoomLevel, which initViewModelState fills from the arguments.
        setupViews()
        observeModel()
        initViewModelState()
        advancePlaylist()
    }

    private fun setupViews() {
        (activity as AppCompatActivity).setSupportActionBar(binding.toolbarLayout.toolbar)
        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_icon_app_arrow_right)
            supportActionBar.setDisplayShowTitleEnabled(true)
        }
        binding.toolbarLayout.toolbar.setNavigationOnClickListener { requireActivity().finish() }

        // JavaScript is on for the online document preview page, while local file access is
        // switched off for this WebView. pdfWebView is configured separately in showPdfViewer.
        binding.officeWebView.settings.javaScriptEnabled = true
        binding.officeWebView.settings.allowFileAccess = false
        binding.officeWebView.settings.allowFileAccessFromFileURLs = false
        binding.officeWebView.settings.allowUniversalAccessFromFileURLs = false
        binding.officeWebView.webChromeClient = WebChromeClient()
        binding.officeWebView.webViewClient = object : WebViewClient() {
            // Whether to continue past a certificate error depends on ConfigResources.isBypassSsl.
            // When it returns false, the WebView is hidden and the load is cancelled.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                if (ConfigResources.isBypassSsl(activityContext)) {
                    handler!!.proceed()
                } else {
                    view!!.visibility = View.GONE
                    handler!!.cancel()
                }
            }

            // Loads every link inside the same WebView and returns true, so navigation never
            // leaves this screen.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        binding.officeWebView.settings.setSupportZoom(true)
        binding.officeWebView.settings.builtInZoomControls = true
        binding.officeWebView.settings.displayZoomControls = false
        // Consuming the long click suppresses the WebView's text-selection and context menu.
        binding.officeWebView.setOnLongClickListener { true }
        binding.officeWebView.isLongClickable = false


        binding.editButton.setOnClickListener(this)
        binding.lastButton.setOnClickListener(this)
        binding.nextButton.setOnClickListener(this)
        binding.shareButton.setOnClickListener(this)
        binding.downloadButton.setOnClickListener(this)
        binding.deleteButton.setOnClickListener(this)
    }

    private fun observeModel() {
        // The menu is recomputed whenever pageNumber changes, which includes the value set in
        // initViewModelState.
        viewModel.pageNumber.observe(viewLifecycleOwner) { updateMenuVisibility() }

        // Documents are split in two. PDFs are downloaded through prepareDownload, and the result
        // later arrives through currentPath. Other documents load the preview URL in the WebView.
        // Every other media type is routed by showPreviewByType.
        viewModel.previewData.observe(viewLifecycleOwner) { previewData ->
            val mediaType = FileTypeHelper.getMediaType((viewModel.fsInfo.value as FileEntry).displayName)
            if (mediaType == FileTypeHelper.MediaType.DOCUMENT) {
                // contains matches ".pdf" anywhere in the name and is case sensitive, so
                // "report.pdf.txt" counts as a PDF here but "REPORT.PDF" does not.
                if ((viewModel.fsInfo.value as FileEntry).displayName.contains(".pdf")) {
                    lifecycleScope.launch {
                        viewModel.prepareDownload(activityContext)
                    }
                } else {
                    showWebPreview(previewData)
                }
            } else {
                showPreviewByType(previewData)
            }
        }

        viewModel.currentPath.observe(viewLifecycleOwner) { showPdfViewer(it) }

        // All four flags show the same reminder layout. A false value never hides it again.
        viewModel.progressVisible.observe(viewLifecycleOwner) { if (it == true) showLoadingView() }

        viewModel.failed.observe(viewLifecycleOwner) { if (it == true) showLoadingView() }

        viewModel.otherProblem.observe(viewLifecycleOwner) { if (it == true) showLoadingView() }

        viewModel.previewReady.observe(viewLifecycleOwner) { if (it == true) showLoadingView() }

        // Drops the current entry from activeTasks and steps back one. For example, with three
        // tasks and lastOpenedIndex 2, removeAt(2) leaves two tasks and the index becomes 1, which
        // then opens. At index 0 the index stays 0, so the entry that slid into slot 0 opens. The
        // activity finishes once the list is empty.
        viewModel.loading.observe(viewLifecycleOwner) {
            if (it == true) {
                val webstorage = activityContext.applicationContext as ASUSWebstorage
                webstorage.activeTasks.removeAt(webstorage.lastOpenedIndex)
                if (webstorage.lastOpenedIndex != 0) {
                    webstorage.lastOpenedIndex = webstorage.lastOpenedIndex - 1
                }
                if (webstorage.activeTasks.size == 0) {
                    requireActivity().finish()
                } else {
                    openNextFragment()
                }
            }
        }

        viewModel.message.observe(viewLifecycleOwner) { showTextPreview(it) }
    }

    private fun initViewModelState() {
        val webstorage = activityContext.applicationContext as ASUSWebstorage
        // Creates the shared list if no other screen has made it yet. advancePlaylist and the
        // observers index into it.
        if (webstorage.activeTasks == null) {
            webstorage.activeTasks = ArrayList()
        }

        // fsInfo and apiConfig are read with non-null casts from here on, so refreshState has to
        // fill them first.
        viewModel.refreshState()

        val fsInfo = viewModel.fsInfo.value as FileEntry

        if (fsInfo.displayName.isEmpty() && fsInfo.fileId.isEmpty()) {
            requireActivity().finish()
            Toast.makeText(activityContext, activityContext.getString(R.string.cloud_status_999), Toast.LENGTH_LONG).show()
        }
        // nowBrowseType defaults to 0 and is later checked against the read-only values in
        // updateMenuVisibility. The move value defaults to 1, meaning forward.
        viewModel.pageNumber.value = arguments?.getInt("nowBrowseType", 0)
        viewModel.zoomLevel.value = arguments?.getInt("move", 1)

        val supportActionBar = (activity as AppCompatActivity).supportActionBar
        if (supportActionBar != null) {
            supportActionBar.title = (viewModel.fsInfo.value as FileEntry).displayName
        }

        // Only documents load a preview, and only images and videos load file info. Any other type
        // shows the unsupported view at once, without a request.
        when (FileTypeHelper.getMediaType((viewModel.fsInfo.value as FileEntry).displayName)) {
            FileTypeHelper.MediaType.DOCUMENT -> {
                viewModel.loadPreview(activityContext)
            }
            FileTypeHelper.MediaType.IMAGE, FileTypeHelper.MediaType.VIDEO -> {
                viewModel.loadFileInfo(activityContext)
            }
            else -> showUnsupportedView()
        }
    }

    private fun showPreviewByType(previewData: PreviewData) {
        // Matching is on the exact MIME string, so a value such as "image/png" falls through to
        // the else branch. There, a name classed as VIDEO still plays, and anything else is
        // unsupported.
        when (previewData.mimeType) {
            "audio/" -> startPlayback()
            "text/*" -> viewModel.loadTextFile(activityContext, previewData.previewUrl)
            "video/*" -> startPlayback()
            "audio/mp3" -> startPlayback()
            "image/*" -> {
                binding.previewImage.visibility = View.VISIBLE
                // Any name containing "gif", in any letter case, bypasses previewUrl. Glide then
                // loads the full file through the web relay direct-download link.
                val glideUrl: RequestBuilder<Drawable> = if ((viewModel.fsInfo.value as FileEntry).displayName.lowercase().contains("gif")) {
                    // The device name is encoded with Base64Util and then URL-encoded. If encoding
                    // throws, the raw Build.DEVICE value is sent.
                    var deviceName = Build.DEVICE
                    try {
                        deviceName = util.bytes.Base64Util.encodeWithCharset(deviceName, "UTF-8")
                        deviceName = URLEncoder.encode(deviceName, "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    val v_URL = "&x-asc-device-name=" + deviceName +
                        "&x-asc-sid-version=" + ApiCookies.v_ClientVersion +
                        "&v=" + ApiCookies.v_ClientVersion

                    // Built from the relay host and token in apiConfig, the product SID and the
                    // file id, followed by the device and client-version query parameters.
                    val url = "https://" + (viewModel.apiConfig.value as ApiConfig).webRelay + "/webrelay/directdownload/" + (viewModel.apiConfig.value as ApiConfig).token + "/?dis=" + ASUSWebstorage.getProductSid() + "&fi=" + (viewModel.fsInfo.value as FileEntry).fileId + v_URL
                    Glide.with(this).load(Uri.parse(url))
                } else {
                    Glide.with(this).load(previewData.previewUrl)
                }
                glideUrl.into(binding.previewImage as ImageView)
            }
            else -> when (FileTypeHelper.getMediaType((viewModel.fsInfo.value as FileEntry).displayName)) {
                FileTypeHelper.MediaType.VIDEO -> startPlayback()
                else -> showUnsupportedView()
            }
        }
    }

    private fun showWebPreview(previewData: PreviewData) {
        binding.officeWebView.visibility = View.VISIBLE
        binding.officeWebView.loadUrl(previewData.previewUrl)
    }

    private fun showPdfViewer(path: String) {
        binding.pdfWebView!!.visibility = View.VISIBLE
        // pdfWebView is made visible even if the file is missing. In that case nothing is loaded
        // into it.
        if (File(path).exists()) {
            val settings = binding.pdfWebView!!.settings
            settings.javaScriptEnabled = true
            settings.allowFileAccess = true
            settings.allowFileAccessFromFileURLs = true
            settings.allowUniversalAccessFromFileURLs = true
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.setSupportZoom(true)
            // Opens the bundled pdf.js viewer from the app assets and passes the local path
            // through its file query parameter. This needs the file-URL access enabled just above.
            binding.pdfWebView!!.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + path)
        }
    }

    private fun showTextPreview(text: String) {
        binding.textView.visibility = View.VISIBLE
        binding.textView.text = text
    }

    private fun updateMenuVisibility() {
        // Only ever hides buttons and never shows them again, so a button hidden once stays hidden
        // for this fragment's lifetime.
        val pageNumber = viewModel.pageNumber.value as Int
        val apiConfig = viewModel.apiConfig.value as ApiConfig
        if (apiConfig.enableCreatePublicShare == 0) {
            binding.shareButton.visibility = View.GONE
        }
        // For the pageNumber values -512 and -522, or for a read-only entry, both delete and edit
        // are hidden.
        if (pageNumber == -512 || pageNumber == -522 || (viewModel.fsInfo.value as FileEntry).readOnly) {
            binding.deleteButton.visibility = View.GONE
            binding.editButton.visibility = View.GONE
        }
        // Editing needs both a DOCUMENT type and enableOfficeDocOnlineEdit equal to 1.
        if (FileTypeHelper.getMediaType((viewModel.fsInfo.value as FileEntry).displayName) != FileTypeHelper.MediaType.DOCUMENT || apiConfig.enableOfficeDocOnlineEdit != 1) {
            binding.editButton.visibility = View.GONE
        }
        // Download needs both the local setting and the server flag enableDownloadAndOpen equal to
        // 1.
        if (!ConfigResources.isOpenDownloadEnabled(activityContext) || apiConfig.enableDownloadAndOpen != 1) {
            binding.downloadButton.visibility = View.GONE
        }
    }

    private fun applyFullscreenLayout(enableFullscreen: Boolean) {
        // Entering fullscreen only stretches the player view to match its parent.
        if (enableFullscreen) {
            binding.mediaPlayer.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        } else {
            // Leaving fullscreen adds one connection to the snapshot from startPlayback and
            // applies it to rootLayout, undoing the MATCH_PARENT parameters.
            constraintSet.connect(R.id.includeToolbar, ConstraintSet.START, R.id.ivBottomBar, ConstraintSet.END)
            constraintSet.applyTo(binding.rootLayout)
        }
    }

    /**
     * The replacement fragment gets the current page type and direction (the "move" value).
     * Because viewModels is scoped to the fragment, the new instance also gets a fresh view model.
     */
    private fun openNextFragment() {
        val bundle = Bundle().apply {
            putInt("nowBrowseType", viewModel.pageNumber.value as Int)
            putInt("move", viewModel.zoomLevel.value as Int)
        }

        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.fragment, FilePreviewFragment().withArguments(bundle))
            .commit()
    }

    private fun requestDownloadFolder() {
        val apiConfig = viewModel.apiConfig.value as ApiConfig
        if (apiConfig.enableDownloadAndOpen == 1) {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            intent.addFlags(195)
            // Request code 48 is what onActivityResult checks before it starts the download.
            startActivityForResult(intent, 48)
        } else {
            DialogUtils.showMessageDialogWithListener(activityContext, null, getString(R.string.package_not_allow_download_message), null)
        }
    }

    /**
     * When the current entry can be previewed, prev/next buttons are hidden if it is the only such
     * entry. When it cannot be previewed, the index moves once in the direction stored in
     * zoomLevel (1 forward, anything else backward), and the next fragment repeats this check,
     * skipping ahead until it reaches a previewable entry.
     */
    private fun advancePlaylist() {
        val fsInfo = viewModel.fsInfo.value as FileEntry
        if (!fsInfo.privacyRisk && !fsInfo.privacySuspect && !fsInfo.infected && fsInfo.entryType != FileEntry.EntryType.Folder && !fsInfo.fileId.isNullOrEmpty()) {
            val webstorage = activityContext.applicationContext as ASUSWebstorage
            var count = 0
            // Counts entries that are not flagged and not folders. Unlike the current-file check,
            // an empty fileId does not exclude an entry here.
            for (file in webstorage.activeTasks) if (!file.privacyRisk && !file.privacySuspect && !file.infected && file.entryType != FileEntry.EntryType.Folder) count++
            if (count == 1) {
                binding.lastButton.visibility = View.GONE
                binding.nextButton.visibility = View.GONE
            }
        } else {
            val webstorage = activityContext.applicationContext as ASUSWebstorage
            if ((viewModel.zoomLevel.value as Int) == 1) {
                if (webstorage.activeTasks.size > 0 && webstorage.lastOpenedIndex + 1 < webstorage.activeTasks.size) {
                    webstorage.lastOpenedIndex = webstorage.lastOpenedIndex + 1
                } else {
                    // Returns with no fragment change if the index is already past the end of the
                    // list.
                    if (webstorage.lastOpenedIndex + 1 != webstorage.activeTasks.size) return
                    // At the last slot the index is set to the last eligible entry. For example,
                    // with 3 tasks, index 2, and only tasks 0 and 1 eligible, the index becomes 1.
                    webstorage.activeTasks.forEachIndexed { index, file ->
                        if (!file.privacyRisk && !file.privacySuspect && !file.infected && file.entryType != FileEntry.EntryType.Folder) webstorage.lastOpenedIndex = index
                    }
                }
            } else {
                if (webstorage.lastOpenedIndex - 1 >= 0) {
                    webstorage.lastOpenedIndex = webstorage.lastOpenedIndex - 1
                } else {
                    var last = false
                    // At the start of the list, last keeps the first eligible entry that has a
                    // fileId. For example, if entries 1 and 2 qualify, the index becomes 1.
                    webstorage.activeTasks.forEachIndexed { index, file ->
                        if (!file.privacyRisk && !file.privacySuspect && !file.infected && file.entryType != FileEntry.EntryType.Folder) {
                            if (!file.fileId.isNullOrEmpty() && !last) {
                                webstorage.lastOpenedIndex = index
                                last = true
                            }
                        }
                    }
                }
            }
            openNextFragment()
        }
    }

    private fun startPlayback() {
        binding.mediaPlayer.visibility = View.VISIBLE
        var deviceName = Build.DEVICE

        try {
            deviceName = util.bytes.Base64Util.encodeWithCharset(deviceName, "UTF-8")
            deviceName = URLEncoder.encode(deviceName, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val v_URL = "&x-asc-device-name=" + deviceName +
                       "&x-asc-sid-version=" + ApiCookies.v_ClientVersion +
                       "&v=" + ApiCookies.v_ClientVersion

        // Same direct-download link as the GIF case, plus "&pv=1".
        val url = "https://" + (viewModel.apiConfig.value as ApiConfig).webRelay + "/webrelay/directdownload/" + (viewModel.apiConfig.value as ApiConfig).token + "/?dis=" + ASUSWebstorage.getProductSid() + "&fi=" + (viewModel.fsInfo.value as FileEntry).fileId + "&pv=1" + v_URL
        player = SimpleExoPlayer.Builder(activityContext).build()
        binding.mediaPlayer.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.black))
        binding.mediaPlayer.resizeMode = 0
        binding.mediaPlayer.player = player

        binding.mediaPlayer.setOnClickListener {
            fullscreen = !fullscreen
            applyFullscreenLayout(fullscreen)
        }

        // Snapshots the current constraints before any tap can call applyFullscreenLayout(false).
        constraintSet.clone(binding.rootLayout)

        dataSourceFactory = com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(activityContext, Util.getUserAgent(activityContext, getString(R.string.app_name)))
        mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory as DataSource.Factory).createMediaSource(Uri.parse(url))
        // Playback starts as soon as the stream is buffered, because playWhenReady is set right
        // after prepare.
        player!!.prepare(mediaSource!!)
        player!!.setPlayWhenReady(true)
        player!!.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(z: Boolean, i: Int) {
                super.onPlayerStateChanged(z, i)
                // Leave fullscreen once playback has ended
                if (i == 4) {
                    applyFullscreenLayout(false)
                }
            }
        })
    }

    /**
     * Returns a new fragment rather than this one, so any instance can be used to build the next
     * one.
     */
    fun withArguments(bundle: Bundle): FilePreviewFragment =
        FilePreviewFragment().also { it.arguments = bundle }

    private fun showLoadingView() { binding.remindLayout!!.root.visibility = View.VISIBLE }

    private fun showUnsupportedView() { binding.errorLayout.root.visibility = View.VISIBLE }

    override fun onPause() {
        super.onPause()
        // stop drops the loaded media, so onResume has to call prepare again.
        player?.apply { setPlayWhenReady(false); stop() }
    }

    override fun onResume() {
        super.onResume()
        // Both flags are false, so prepare keeps the previous playback position and state.
        player?.apply { prepare(mediaSource!!, false, false); setPlayWhenReady(true) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Deletes the local PDF copy that currentPath points to before the view goes away, then
        // releases the player and clears the references that onResume would read.
        val currentPath = viewModel.currentPath.value
        if (currentPath != null) {
            val file = File(currentPath)
            if (file.exists()) { file.delete() }
        }
        player?.apply { release(); player = null; mediaSource = null }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs only for the folder picker started by requestDownloadFolder, and only when a folder
        // was chosen.
        if (resultCode == RESULT_OK && requestCode == 48) {
            val uri = data!!.data
            val uploadRecord = UploadRecord()
            val apiConfig = viewModel.apiConfig.value as ApiConfig
            val fsInfo = viewModel.fsInfo.value as FileEntry

            uploadRecord.apply {
                // toLong and toInt throw if fileId or version is not numeric text.
                fileId = fsInfo.fileId.toLong()
                userId = apiConfig.userid
                homeId = apiConfig.deviceId
                fileName = fsInfo.displayName
                fileSize = fsInfo.size
                fileUploadTime = fsInfo.uploadTime
                areaId = 0
                version = fsInfo.version.toInt()
                // These checks run in order, so a later flag overrides an earlier one. For an
                // entry both suspect and infected, status ends up TYPE_UPLOAD. With no flag set,
                // status keeps UploadRecord's default.
                if (fsInfo.privacySuspect) status = UploadRecord.TYPE_SYNC
                if (fsInfo.privacyRisk) status = UploadRecord.TYPE_DOWNLOAD
                if (fsInfo.infected) status = UploadRecord.TYPE_UPLOAD
            }

            DownloadService.downloadType = 1
            // The picked folder's URI string is handed to renameFile together with the record and
            // the file name.
            viewModel.renameFile(activityContext, uri.toString(), uploadRecord, apiConfig.userid, uploadRecord.fileName)
        }
    }

    override fun onClick(v: View) {
        if (v == binding.editButton) {
            val intent = Intent(activityContext, OxOfficeActivity::class.java).apply {
                putExtra("id", (viewModel.fsInfo.value as FileEntry).fileId)
                putExtra("type", "edit")
            }
            startActivity(intent)
        } else if (v == binding.lastButton) {
            // Stores the direction first, so if the new entry cannot be previewed, its
            // advancePlaylist keeps moving backward. At index 0 nothing happens.
            viewModel.zoomLevel.value = 0
            val webstorage = activityContext.applicationContext as ASUSWebstorage
            if (webstorage.activeTasks.size > 0 && webstorage.lastOpenedIndex - 1 >= 0) {
                webstorage.lastOpenedIndex = webstorage.lastOpenedIndex - 1
                openNextFragment()
            }
        } else if (v == binding.nextButton) {
            viewModel.zoomLevel.value = 1
            val webstorage = activityContext.applicationContext as ASUSWebstorage
            // Moves forward only while a next slot exists. The direction value is set even when no
            // move happens.
            if (webstorage.activeTasks.size > 0 && webstorage.lastOpenedIndex + 1 < webstorage.activeTasks.size) {
                webstorage.lastOpenedIndex = webstorage.lastOpenedIndex + 1
                openNextFragment()
            }
        } else if (v == binding.shareButton) {
            val apiConfig = viewModel.apiConfig.value as ApiConfig?
            val fsInfo = viewModel.fsInfo.value as FileEntry?
            ShareHelper(activityContext, apiConfig).share(fsInfo)
        } else if (v == binding.downloadButton) {
            requestDownloadFolder()
        } else if (v == binding.deleteButton) {
            val dialogTitle = getString(R.string.long_click_delete)
            val dialogMessage = String.format(getString(R.string.dialog_delete_confirm), (viewModel.fsInfo.value as FileEntry).displayName)
            // The confirmation dialog calls startPreviewTask only when its button is pressed.
            DialogUtils.showMessageDialogWithListener(activityContext, dialogTitle, dialogMessage, DialogInterface.OnClickListener { _, _ -> viewModel.startPreviewTask(activityContext) })
        }
    }
}
