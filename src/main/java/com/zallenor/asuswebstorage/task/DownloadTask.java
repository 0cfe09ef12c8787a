/*
 * Downloads one remote file into a private cache folder and opens it once the background step
 * finishes. doInBackground picks the MIME type and the cached file name, and reuses a cached copy
 * when its size and modification time still match. Otherwise it calls downloadFile, which trims
 * the cache, opens the HTTP stream through openConnection2 and copies it with progress in
 * writeRange and copyWithProgress. The numeric resultCode left behind, together with outputFile,
 * decides what onPostExecute does: record the cache row and open the file, or show the matching
 * dialog or toast.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.FileMetaInfo;
import com.zallenor.asuswebstorage.database.CacheManager;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.model.error.ApiErrorException;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.StorageDirs;
import com.zallenor.asuswebstorage.view.common.SettingActivity;
import com.zallenor.asuswebstorage.view.component.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.GetEntryInfoResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.exception.NotInDownloadWhiteListException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.GetEntryInfoHelper;
import util.bytes.Base64Util;

public class DownloadTask extends ApiTask implements DialogInterface.OnClickListener {
	public static final String TAG = DownloadTask.class.getSimpleName();

    private int serverId;
    private long fileId;
    private String fileName;
    private String extension;
    private long fileCount;
    private long expectedSize;
    private long lastModified;
    /**
     * Set by openConnection2 and disconnected in writeRange's finally block, so the two run as a
     * pair for each request.
     */
    private HttpURLConnection connection;

	private File outputFile;
	/**
	 * Root for outputFile and for the size limit in downloadFile; the version constructor points
	 * it at a "history" or "cache" subfolder.
	 */
	private File cacheDir;

	/**
	 * Progress in hundredths of a percent from copyWithProgress; a new report is published only
	 * when this value changes.
	 */
	private int lastPercent;

	/**
	 * Each read from the response stream fills at most these 5120 bytes before they are written
	 * out.
	 */
	private byte[] buffer = new byte[5120];

	private MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

	/**
	 * Cache row looked up for fileId when a file already exists on disk; its size and
	 * lastModifyTime decide whether that file is reused.
	 */
	private FileMetaInfo cacheEntry = null;

	/**
	 * Running byte count for the download, reset to 0 in downloadFile and used as the numerator of
	 * the progress ratio.
	 */
	private long bytesRead;
    /**
     * A value above 0 adds "&ve=" to the URL and a "_v" suffix to the saved name; above 1 it also
     * selects the "history" folder.
     */
    private int version = 0;
    private boolean overwrite = false;
    /**
     * When true, doInBackground refreshes expectedSize from the server before a fresh download,
     * and writeRange accepts a byte count that differs from it.
     */
    private boolean checkSize;

	/**
	 * Optional listener that replaces the no-network toast when resultCode is -10.
	 */
	private Callback callback2;

	public interface  Callback {
		public void onFinished();
	}


    /**
     * Stores the file description and uses the cache root directly, with version 0 and overwrite
     * off.
     */
    public DownloadTask(Context context, int serverId, ApiConfig apiConfig, long fileId, String fileName, long expectedSize, long lastModified) {
        this.fileCount = 0;
        this.version = 0;
        this.overwrite = false;

		this.context = context;
        this.apiConfig = apiConfig;
        this.fileId = fileId;
        this.fileName = fileName;
        this.expectedSize = expectedSize;
        this.lastModified = lastModified;
        this.serverId = serverId;

        this.cacheDir = StorageDirs.getCacheDir(context);
        this.checkSize = false;
	}

    /**
     * Same as the first constructor but for a given version; version 2 or more goes to "history",
     * while 0 or 1 goes to "cache", both below the cache root.
     */
    public DownloadTask(Context context, int serverId, ApiConfig apiConfig, long fileId, String fileName, long expectedSize, long lastModified, int version) {
        this.fileCount = 0;
        this.version = 0;
        this.overwrite = false;

        this.context = context;
        this.apiConfig = apiConfig;
        this.fileId = fileId;
        this.fileName = fileName;
        this.expectedSize = expectedSize;
        this.lastModified = lastModified;
        this.serverId = serverId;
        this.version = version;

        String cacheDirName = this.version > 1 ? "history" : "cache";
        this.cacheDir = new File(StorageDirs.getCacheDir(context), cacheDirName);
        this.checkSize = false;
    }

    /**
     * Cache-root constructor that also sets overwrite; with overwrite on, an existing file is
     * downloaded again and onPostExecute neither records nor opens it.
     */
    public DownloadTask(Context context, int serverId, ApiConfig apiConfig, long fileId, String fileName, long expectedSize, long lastModified, boolean isOverwrite) {
        this.fileCount = 0;
        this.version = 0;
        this.overwrite = false;

        this.context = context;
        this.apiConfig = apiConfig;
        this.fileId = fileId;
        this.fileName = fileName;
        this.expectedSize = expectedSize;
        this.lastModified = lastModified;
        this.serverId = serverId;

        this.cacheDir = StorageDirs.getCacheDir(context);
        this.checkSize = false;
        this.overwrite = isOverwrite;
    }

    // Deletes everything below the given file except ".nomedia" entries
    private boolean deleteRecursively(File file) {
        // Only regular files are deleted; directories, including the one passed in, stay in place,
        // and the walk stops at the first file that can't be removed, returning false.
        if (file.isDirectory()) {
            for(String child : file.list()) {
                if(!child.equals(".nomedia")){
                    if (!deleteRecursively(new File(file, child)))
                        return false;
                }
            }
            return true;
        } else {
            return file.delete();
        }
    }

    /**
     * Returns 1 on a verified transfer, the ApiErrorException code such as 403, the
     * not-in-whitelist code, or 0 when the cache can't be trimmed or an I/O or size error occurs.
     */
    private int downloadFile() {
		bytesRead = 0;
		int rc = 0;
		FileOutputStream out = null;

		try {
            // 500 * 1024 * 1024 is 524,288,000 bytes and fits in an int; for example, 400 MB
            // already cached plus a 150 MB file gives 550 MB, which exceeds it and clears the
            // whole cache first.
            long allowSize = 500*1024*1024;
            long currlen = this.calculateDirSize(this.cacheDir);
            long threshold = currlen + expectedSize;
            if (threshold > allowSize) {
                // Low Cache Capacity
                boolean result = deleteRecursively(cacheDir);
                // Files are wiped before their database rows, so a failed wipe leaves the rows in
                // place and returns 0.
                if (result) {
                    CacheManager.deleteAllCacheItems(context);
                    boolean isCreate = outputFile.createNewFile();
                    if(isCreate){
                        Log.d(TAG, "isCreate" + isCreate);
                    }
                    out = new FileOutputStream(outputFile, false);
                } else {
                    return rc;
                }

            }else{
                // Only this file's cache row is dropped here; insertCache in onPostExecute writes
                // a fresh one after success.
                CacheManager.deleteCacheItem(context, fileId);
                boolean isCreate = outputFile.createNewFile();
                if(isCreate){
                    Log.d(TAG, "isCreate" + isCreate);
                }
                // Opening with append false truncates any earlier content so the new bytes start
                // at offset 0.
                out = new FileOutputStream(outputFile, false);
            }

		    String url = buildDownloadUrl(serverId, apiConfig.getWebRelay(), fileId);
		    // Offset 0 means the whole file is requested from the start in one plain GET.
		    rc = writeRange(url, out, 0, expectedSize);
		} catch (ApiErrorException e) {
            rc = e.errorCode;
		} catch (IOException f) {
			f.printStackTrace();
		} catch (DownloadException f) {
			f.printStackTrace();
		} finally {
			// Runs on every path, including the early return where out is still null; a close
			// failure is ignored so it can't replace rc.
			if (out != null) {
				try {
                    out.close();
                } catch (IOException ignore) {

                }
			}
		}
		return rc;
	}

    /**
     * Returns 1 when expectedLength is 0 or more and the byte count passes or checkSize waives it,
     * 0 when expectedLength is negative, and the not-in-whitelist code when openConnection2
     * reports it.
     */
    private int writeRange(String url, FileOutputStream out, long startOffset, long expectedLength) throws ApiErrorException,
                    DownloadException, IOException {
		InputStream in = null;

		boolean hasExpectedLength = expectedLength >= 0;

		if (startOffset < 0)
			throw new IllegalArgumentException("Negative startOffset:"
					+ startOffset);

		// For example, start 0 with length 1000 passes, while start 2000 with length 1000 throws.
		if (hasExpectedLength && startOffset > expectedLength)
			throw new IllegalArgumentException("startOffset > expectedLength"
					+ startOffset + " " + expectedLength);

		try {
			in = openConnection2(url, startOffset, expectedLength);

			long bytesReceived = copyWithProgress(in, out);

                if (hasExpectedLength) {
                    // For a download from offset 0 this equals expectedLength; e.g. 1000 expected
                    // but 900 received fails unless checkSize is set.
                    long expectedBytes = expectedLength - startOffset;

                    // Zero-length requests return no content, so don't try to verify them
                    if (expectedLength != 0 && bytesReceived != 0 && expectedBytes != bytesReceived) {
                        // With checkSize set the mismatch is tolerated and the method still
                        // returns 1.
                        if (!this.checkSize) {
                            Logger.error(false, TAG, "Bad file transfer from server: Expected " + expectedBytes + " Received " + bytesReceived, null);
                            throw new DownloadException("Incorrect number of bytes received from server");
                        }
                    }

                    return 1;
                }

                return 0;
        } catch (NotInDownloadWhiteListException ne) {
            return Downloader.DownloadResult.NotInDownloadWhiteList.getCode();
        } finally {
            // Disconnects the connection that openConnection2 stored in the field during this
            // call.
            connection.disconnect();
            if (in != null) {
                in.close();
            }

		}
    }

	/**
	 * Reads until end of stream, writing each chunk and returning the bytes copied by this call,
	 * while bytesRead keeps the running total for progress.
	 */
	private long copyWithProgress(InputStream in, FileOutputStream out)
			throws IOException {
		long total = 0;

		while (true) {

			int read = in.read(buffer);
			if (read < 0)
				return total;
			total += read;
			out.write(buffer, 0, read);
			bytesRead += read;

			// Report to any listeners
			long numerator = bytesRead * 10000 / Math.max(1, expectedSize);
			int percentage = (int) Math.min(expectedSize, numerator);

			if (percentage != lastPercent) {
				lastPercent = percentage;
				// Dividing by 100 publishes whole percent, so 2500 is reported as 25; several
				// hundredth steps can publish the same whole number.
				DownloadTask.this.publishProgress(percentage / 100);
			}

		}
	}

	private String buildDownloadUrl(int serverId, String ip, long fileId) {
		ApiConfig config = ASUSWebstorage.getApiConfig(String.valueOf(serverId));
        String deviceName = Build.DEVICE;
        try {
            // The device name is Base64-encoded and then URL-encoded so it can sit in the query
            // string; if an encoding is rejected, the value reached so far is kept.
            deviceName = Base64Util.encodeWithCharset(deviceName, "UTF-8");
            deviceName = URLEncoder.encode(deviceName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String deviceInfo = "&x-asc-device-name=" + deviceName +
                "&x-asc-sid-version=" + ApiCookies.v_ClientVersion +
                "&v="+ApiCookies.v_ClientVersion;


		String url = "https://" + ip + "/webrelay/directdownload/" + config.getToken() + "/?"
				+ "dis=" + ASUSWebstorage.getProductSid() + "&" + "fi=" + fileId +"&pv=0";
		// Version 0 omits the ve parameter.
		if (this.version > 0) {
			url += "&ve=" + this.version;
		}
        url += deviceInfo;
		return url;
	}

	/**
	 * Sends the GET with client and device headers and returns the response stream only for status
	 * 200; 403 becomes ApiErrorException, 302 or a final URL ending in "1900" becomes
	 * NotInDownloadWhiteListException, and any other status is an IOException.
	 */
	private InputStream openConnection2(String url, long startOffset,
			long expectedLength) throws ApiErrorException, IOException, NotInDownloadWhiteListException {
		int expectedCode = 200;

		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		connection.setRequestProperty("X-Omni-Parameter", "sid="
				+ ASUSWebstorage.getProductSid());
		connection.setRequestProperty("x-asc-sid", ASUSWebstorage.getProductSid());
		connection.setRequestProperty("x-asc-os-version", String.valueOf(Build.VERSION.RELEASE));
		connection.setRequestProperty("x-asc-sid-version", ApiCookies.v_ClientVersion);
		connection.setRequestProperty("x-asc-device-name", Base64Util.encode(Build.DEVICE));
		connection.setRequestProperty("x-asc-device-maker", Build.MANUFACTURER);
		connection.setRequestProperty("x-asc-device-model", Build.MODEL);

		// E.g. offset 100 with length 1000 gives "bytes=100-999" and expects 206; downloadFile
		// always passes offset 0, so that path skips this block.
		if (startOffset > 0) {
			String byteRange = "bytes=" + startOffset + "-";

			if (expectedLength >= 0)
				byteRange = byteRange + (expectedLength - 1);

			connection.setRequestProperty("Content-Range", byteRange);
			expectedCode = 206;
		}

		int code = connection.getResponseCode();

		if (code == 200) {
			String locationString = "";
			// getURL reflects the URL after any followed redirect, and its last path segment is
			// compared with "1900".
			if (connection != null && connection.getURL() != null) {
				locationString = connection.getURL().toString();
				if (locationString != null && !locationString.equals("")) {
					locationString = locationString.substring(locationString.lastIndexOf("/") + 1);
					if (locationString != null && !locationString.equals("")) {
						if (locationString.equals("1900")) {
							throw new NotInDownloadWhiteListException("Unexpected Http status code "
									+ code);
						}
					}
				}
			}
			InputStream in = connection.getInputStream();
			// After a 200 response the stream starts at byte 0, so any requested offset is skipped
			// locally.
			if (startOffset > 0)
				in.skip(startOffset);
			return in;
		} else if (code == 403) {
			throw new ApiErrorException(code);
		} else if (code == 302) {
			throw new NotInDownloadWhiteListException("Unexpected Http status code "
					+ code);
		} else {
			throw new IOException("Unexpected Http status code " + code + " expected " + expectedCode);
		}
	}

	/**
	 * Maps doInBackground's resultCode to an outcome: 1 records the cache row and opens the file
	 * unless overwrite is set, -1 offers clearing the cache, -2 reports missing storage, -10 calls
	 * the callback or shows a toast, -20 reports an unsupported format, and 302 calls onRedirect;
	 * other codes, such as 0 or 403, show the failure dialog.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (this.resultCode == 1) {
			if (!this.overwrite) {
				ASUSWebstorage.lastError = null;
                // The server time passed to the constructor wins when positive; otherwise the
                // file's own timestamp is stored.
                long lastModified = outputFile.lastModified();
                if (this.lastModified > 0) {
                    lastModified = this.lastModified;
                }
				CacheManager.insertCache(context, fileId, outputFile.length(), lastModified, fileName);
				ASUSWebstorage.openFile(this.context, outputFile, fileName);
			}
		} else if (this.resultCode == -1) {
			showClearCacheDialog();
		} else if (this.resultCode == -2) {
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.str_err_nosd), Toast.LENGTH_LONG).show();
		} else if (this.resultCode == -10) {
			if (callback2 != null) {
				callback2.onFinished();
			} else {
				Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_msg_file_open), Toast.LENGTH_LONG).show();
			}
		} else if (this.resultCode == -20) {
			DialogUtils.showNamedButtonDialog(context, context.getString(R.string.cannot_open_file_format_title), context.getString(R.string.cannot_open_file_format_message), context.getString(R.string.Btn_confirm), null);
        } else if (this.resultCode == 302) {
            onRedirect();
        } else if (this.resultCode == Downloader.DownloadResult.NotInDownloadWhiteList.getCode()) {
			DialogUtils.showNamedButtonDialog(context, null, context.getString(R.string.package_not_allow_download_message), context.getString(R.string.Btn_confirm), null);
		} else {
			showFailDialog();
		}
	}

    /**
     * Empty hook for a 302 result; a subclass can override it.
     */
    protected void onRedirect(){

    }

    @Override
	protected Void doInBackground(Void... arg0) {
        // A missing or disabled apiConfig leaves 0, which onPostExecute turns into the failure
        // dialog.
        this.resultCode = 0;
        if (this.apiConfig == null || this.apiConfig.enableDownloadAndOpen != 1) {
            return null;
        }
        publishProgress(0);
        //prepare for saving to private storage
        boolean isSuccess = true;
        if (!this.cacheDir.exists()) {
            try {
                isSuccess = this.cacheDir.mkdirs();
            } catch (Exception e) {
                isSuccess = false;
            }
        }
        if (!isSuccess) {
            this.resultCode = -2;
            return null;
        }

        // The ".nomedia" marker is created once and kept by deleteRecursively; a failure to create
        // it is logged and does not stop the download.
        File createNomedia = new File(cacheDir.getAbsolutePath(), ".nomedia");
        try {
            if (!createNomedia.exists()) {
                boolean isCreate = createNomedia.createNewFile();
                if(isCreate){
                    Log.d(TAG, "isCreate" + isCreate);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        int dotIndex = this.fileName.lastIndexOf(".");
        // E.g. "Report.XLSX" gives "xlsx", while a name with no dot or only a leading dot, such as
        // ".profile", gives "".
        this.extension = dotIndex > 0 ? this.fileName.substring(dotIndex + 1).toLowerCase() : "";
        String mimeType = "";
        // Excel extensions are mapped directly; others go through MimeTypeMap, and no match leads
        // to -20.
        if(this.extension.equals("xls") || this.extension.equals("xlsx") || this.extension.equals("xlsm")){
            mimeType = "application/vnd.ms-excel";
        }else {
            mimeType = this.mimeTypeMap
                    .getMimeTypeFromExtension(this.extension);
        }

        if (mimeType == null || mimeType.length() == 0) {
            this.resultCode = -20;
            return null;
        }

        FileTypeHelper.MediaType mediaType = FileTypeHelper.getExtensionMediaType(this.fileName);
        if (mediaType == FileTypeHelper.MediaType.AUDIO) {
            // Audio files keep their original name, so their freshness is judged only by the cache
            // row's time.
            outputFile = resolveInCacheDir(fileName);
        } else {
            if (this.version > 0 && dotIndex >= 0) {
                this.fileName = fileName.substring(0, dotIndex) + "_v"
                        + version + "." + extension;
            }
            // E.g. fileId 123, lastModified 5000 and "a.pdf" give "123.5000.pdf"; with version 3
            // the name becomes "a_v3.pdf" and the file "123.a_v3.pdf".
            outputFile = resolveInCacheDir(this.fileId + "." + this.lastModified + "." + extension);
            if (this.version > 0) {
                outputFile = resolveInCacheDir(this.fileId + "." + this.fileName);
            }
        }
        // resolveInCacheDir returns null for a name that lands outside cacheDir, and the task then
        // ends with 0.
        if (outputFile == null) {
            this.resultCode = 0;
            return null;
        }
        // check file cache exist
        if (outputFile.exists() && !this.overwrite) {
            // A versioned file is treated as unchanging, so an existing copy is used without
            // checks.
            if (this.version > 0) {
                this.resultCode = 1;
                return null;
            }

            cacheEntry = CacheManager.getCacheItem(context, fileId);
            if (cacheEntry != null && outputFile.length() == cacheEntry.size) {
                boolean mediaVailid;
                if (mediaType == FileTypeHelper.MediaType.AUDIO) {
                    mediaVailid = cacheEntry.lastModifyTime == this.lastModified;
                } else {
                    // get last modify time from file name
                    String cacheFileTime = outputFile.getName().substring(String.valueOf(fileId).length() + 1, outputFile.getName().lastIndexOf(".")).toLowerCase();
                    mediaVailid = (cacheEntry.lastModifyTime == this.lastModified ||
                            cacheFileTime.equals(String.valueOf(this.lastModified)));
                }

                // Reuse needs the disk length to match both the cache row and expectedSize;
                // otherwise the file is deleted and fetched again.
                if (outputFile.length() == expectedSize && mediaVailid) {
                    this.resultCode = 1;
                    return null;
                } else {
                    // delete the file
                    boolean isDelete = outputFile.delete();
                    if(isDelete){
                        Log.d(TAG, "isDelete" + isDelete);
                    }
                }
            } else {
                // delete the file
                boolean isDelete = outputFile.delete();
                if(isDelete){
                    Log.d(TAG, "isDelete" + isDelete);
                }
            }

            // This path downloads again without the network check used when the file is missing.
            this.resultCode = this.downloadFile();
            if(this.lastModified > 0 && this.resultCode == 1){
                // Stamps the server time on the file so a later run compares the same value.
                boolean isModified = outputFile.setLastModified(this.lastModified);
                if(isModified){
                    Log.d(TAG, "isModified" + isModified);
                }
            }

            return null;
        } else {
            // file not exist
            //check network status
            if (!ASUSWebstorage.isNetworkAvailable()) {
                this.resultCode = -10;
                return null;
            }

            // With checkSize set and no version, expectedSize is replaced by the size GetEntryInfo
            // reports; a failed call keeps the constructor value.
            if (this.checkSize) {
                if (version < 1) {
                    BaseHelper helper = new GetEntryInfoHelper(false, fileId);
                    GetEntryInfoResponse apiResponse = null;
                    try {
                        Object obj = helper.process(apiConfig);
                        apiResponse = (GetEntryInfoResponse) obj;
                    } catch (APIException ex) {
                        ex.printStackTrace();
                    }
                    if (apiResponse != null) {
                        this.expectedSize = apiResponse.getFileSize();
                    }
                }
            }

            this.resultCode = this.downloadFile();
            if(this.lastModified > 0 && this.resultCode == 1){
                boolean isModified = outputFile.setLastModified(this.lastModified);
                if(isModified){
                    Log.d(TAG, "isModified" + isModified);
                }
            }
            return null;
        }
    }


    /**
     * Returns the file only when its canonical path starts with the canonical cacheDir plus a
     * separator; e.g. "../x" resolves outside and gives null, as does an I/O error.
     */
    private File resolveInCacheDir(String name) {
        File file = new File(cacheDir.getAbsolutePath(), name);
        try {
            String basePath = cacheDir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sums file lengths recursively, adding 1 to fileCount for each directory visited, the top one
     * included.
     */
    public long calculateDirSize(File directory) {
        this.fileCount++;

        long dirSize = 0;
        for(File file:directory.listFiles()) {
            if(file.isDirectory()) {
                dirSize += calculateDirSize(file);
            } else {
                dirSize += file.length();
            }
        }
        return dirSize;
    }

	/**
	 * Any dialog button wired to this listener cancels the task.
	 */
	@Override
	public void onClick(DialogInterface views, int clicks) {
		cancel(true);
	}

    private void cancelDownload(DialogInterface views, int clicks) {
        cancel(true);
    }

    private void openSettings(DialogInterface views, int clicks) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * Hides the progress display and offers a Yes button that opens SettingActivity.
     */
    private void showClearCacheDialog() {
		dismissProgress();
		DialogUtils.showNamedButtonDialog(context,
				context.getString(R.string.present_clear_cache),
				null, context.getString(R.string.app_yes), (dialog, which) -> {
					openSettings(dialog, which);
				});
	}

	private void showFailDialog() {
		// The cache row and any partial file are removed before the dialog, so a failed download
		// leaves nothing for the next reuse check.
		dismissProgress();
		CacheManager.deleteCacheItem(context, fileId);
		if (outputFile!= null && outputFile.exists()) {
			boolean isDelete = outputFile.delete();
			if(isDelete){
				Log.d(TAG, "isDelete" + isDelete);
			}
		}

		DialogUtils.showNamedButtonDialog(context, null, context.getString(R.string.fail_msg), context.getString(R.string.button_confirm), (dialog, which) -> {
			cancelDownload(dialog, which);
		});
	}

	/**
	 * Raised by writeRange for a byte-count mismatch; downloadFile catches it and returns 0.
	 */
	@SuppressWarnings("serial")
	private class DownloadException extends Exception {
        public DownloadException(String detailMessage) {
            super(detailMessage);
        }
	}

	public void setCallback(Callback callback) {
		// Read only in onPostExecute, for a -10 result.
		this.callback2 = callback;
	}

	public void setOverwrite(boolean overwrite) {
		// Has to be set before doInBackground runs to change whether an existing file is reused.
		this.overwrite = overwrite;
	}

	public void setCheckSize(boolean checkSize) {
		// Read by doInBackground and writeRange, so it has to be set before the task runs.
		this.checkSize = checkSize;
	}

}
