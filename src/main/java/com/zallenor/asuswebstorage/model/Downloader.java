/*
 * Downloads one remote file over HTTP into local storage and turns every exception into a
 * DownloadResult. download first calls probeSize, which sends a GET to learn the Content-Length
 * and turns server redirects and status codes into specific exceptions. downloadToFile then opens
 * a second connection, writes the body into a temporary file named filename plus suffix, checks
 * the byte count and renames the file to its final name. Previews are written to the internal
 * browse cache, then copied to the requested folder and removed from the cache. The running flag,
 * the byte counter and both connection fields are shared across these steps, and subclasses
 * observe them through three empty protected hooks.
 */
package com.zallenor.asuswebstorage.model;

import android.os.Build;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.model.error.ApiErrorException;
import com.zallenor.asuswebstorage.utility.AnalyticsUtil;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.StorageDirs;
import util.bytes.Base64Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.exception.DownloadExhaustedException;
import net.obmevia.aws.api.exception.NoPriorityException;
import net.obmevia.aws.api.exception.NotInDownloadWhiteListException;
import net.obmevia.aws.api.exception.SharingException;

public class Downloader {

    /**
     * Content-Length found by probeSize, or -1 when there was no target, no header or an
     * unparsable one; download returns IncorrectSize for a negative value, and writeStream divides
     * by it for progress.
     */
    private long totalSize = 0;
    private boolean autoRename;
    private boolean notifyFinished;
    private String suffix;
    private String saveDir;
    /**
     * Bytes written across all writeStream calls on this instance; it is never reset, and it feeds
     * the progress percentage.
     */
    private int bytesRead = 0;
    /**
     * Cleared only by cancel; nothing in this class sets it back to true.
     */
    private boolean running = true;
    /**
     * Connection for the body transfer, set by openStream and disconnected by writeStream once the
     * copy ends.
     */
    private HttpURLConnection conn;
    /**
     * Connection of the size probe; probeSize disconnects it on its normal path and cancel drops
     * the reference.
     */
    private HttpURLConnection headConn;

    /**
     * Outcome of download; each code equals the constant's position in declaration order, from
     * Success at 0 to CountExhausted at 13.
     */
    public enum DownloadResult {
        Success(0),
        Fail(1),
        IncorrectSize(2),
        FileExist(3),
        SaveDirectoryError(4),
        OverLimit(5),
        CopyFail(6),
        FileLimitError(7),
        NotEnoughSpace(8),
        NoNetwork(9),
        NotInDownloadWhiteList(10),
        NoPriority(11),
        SharingExpired(12),
        CountExhausted(13);

        private final int code;

        DownloadResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }

    /**
     * autoRename and notifyFinished arrive as ints and count as true when nonzero; suffix is
     * appended to filename to form the temporary name that the body is written to before the
     * rename.
     */
    public Downloader(String suffix, String saveDir, int autoRename, int notifyFinished) {
        this.suffix = suffix;
        this.saveDir = saveDir;
        this.autoRename = (autoRename != 0);
        this.notifyFinished = (notifyFinished != 0);
    }

    /**
     * Returns whatever result UriFileCopier.copyFile gives for the target folder and file name.
     */
    private DownloadResult copyToFolder(String srcPath, String desPath) {
        UriFileCopier copier = new UriFileCopier(ASUSWebstorage.appContext, srcPath, desPath);
        return copier.copyFile();
    }

    /**
     * Deletes desPath inside the internal folderBrowseCache directory; the result is Success only
     * when File.delete returns true, so a missing cache file gives Fail.
     */
    private DownloadResult deleteCache(String desPath) {
        DownloadResult result = DownloadResult.Fail;
        File cacheFile = new File(StorageDirs.getInternalSubDir(ASUSWebstorage.appContext,
                "folderBrowseCache"), desPath);
        if (cacheFile.delete()) {
            result = DownloadResult.Success;
        }
        return result;
    }

    /**
     * A non-null cacheDir marks the preview path and holds the original saveDir as the later copy
     * target. The parent of saveDir/filename+suffix is created first, which also covers a filename
     * with subfolders, and openOutputFile checks it again and throws if it is still absent.
     */
    private DownloadResult downloadToFile(long rid, String saveDir, String filename, String suffix, long size, boolean autorename, boolean download, String target) throws DownloadException, IOException {
        DownloadResult result;
        String cacheDir = null;
        if (!download) {
            // Previews go to the browse cache first and are copied to the target folder afterwards
            cacheDir = saveDir;
            saveDir = StorageDirs.getInternalSubDir(ASUSWebstorage.appContext,
                    "folderBrowseCache")
                    .getAbsolutePath();
        }
        String file = new File(saveDir, filename + suffix).getParent();
        File fileUrl = new File(file);
        if (!fileUrl.exists()) {
            fileUrl.mkdirs();
        }
        FileOutputStream fvs = openOutputFile(saveDir, filename, suffix);

        // finishDownload writes the body, checks the size and renames the temporary file; only a
        // Success goes on to the cache copy, so a failed preview is not copied.
        result = finishDownload(rid, fvs, size, saveDir,
                filename, suffix, autorename, target);
        if (result == DownloadResult.Success && cacheDir != null) {
            result = copyAndDeleteCache(cacheDir, filename);
        }
        // Closed last, after the rename and any cache copy have run.
        closeOutputStream(fvs);


        return result;
    }

    /**
     * Sends a GET with the product sid and device headers to learn the size and to map server
     * answers to exceptions; a null or blank target skips the request and leaves totalSize at -1.
     * Example: a 200 whose final URL ends in /414 throws SharingException, a 302 throws
     * NotInDownloadWhiteListException, and a 404 throws IOException.
     */
    private void probeSize(String target) throws IOException, DownloadExhaustedException, NoPriorityException, NotInDownloadWhiteListException, SharingException {
        int status;
        long size = -1;
        StringBuilder sb = null;

        InputStream pvs  = null;
        if (target != null && target.trim().length() > 0) {
            URL url = new URL(target);
            headConn = (HttpURLConnection) url.openConnection();
            headConn.setRequestMethod("GET");
            headConn.setRequestProperty("X-Omni-Parameter", "sid=" + ASUSWebstorage.getProductSid());
            headConn.setRequestProperty("x-asc-sid", ASUSWebstorage.getProductSid());
            headConn.setRequestProperty("x-asc-os-version", String.valueOf(Build.VERSION.RELEASE));
            headConn.setRequestProperty("x-asc-sid-version", ApiCookies.v_ClientVersion);
            // Build.DEVICE goes through Base64Util; the other device fields are sent as they are.
            headConn.setRequestProperty("x-asc-device-name", Base64Util.encode(Build.DEVICE));
            headConn.setRequestProperty("x-asc-device-maker", Build.MANUFACTURER);
            headConn.setRequestProperty("x-asc-device-model", Build.MODEL);
            // 60-second connect and read timeouts; a timeout surfaces as an IOException from
            // getResponseCode, which download reports as Fail.
            headConn.setConnectTimeout(60000);
            headConn.setReadTimeout(60000);
            status = headConn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                // getURL gives the URL after any redirect the connection followed, so the last
                // path segment of the redirect target is checked against four ids.
                if (headConn != null && headConn.getURL() != null) {
                    String strUrl = headConn.getURL().toString();
                    if (strUrl != null && !strUrl.equals("")) {
                        // Takes the text after the last slash, so .../error/245 gives 245; a URL
                        // that ends in a slash gives an empty id, and no id check applies.
                        String id = strUrl.substring(strUrl.lastIndexOf("/") + 1);
                        if (id != null && !id.equals("")) {
                            if (id.equals("1900")) {//receive 1900, then gives 1900=NotInDownloadWhiteList
                                throw new NotInDownloadWhiteListException("Unexpected Http status code " + status);
                            } else if (id.equals("245")) {//receive 245, then gives 245=NoPriority
                                throw new NoPriorityException("Unexpected Http status code " + status);
                            } else if (id.equals("414")) {//receive 414, then gives 414=Share period has expired
                                throw new SharingException("Share period has expired " + status);
                            } else if (id.equals("415")) {//receive 415, then gives 415=Download count is exhausted
                                throw new DownloadExhaustedException("Download count is exhausted " + status);
                            }
                        }
                    }
                    // Opened here only to be closed at the end of the method; the body is read
                    // later through the separate connection from openStream.
                    pvs = headConn.getInputStream();
                }
            } else if (status == HttpURLConnection.HTTP_MOVED_TEMP) {
                throw new NotInDownloadWhiteListException("Unexpected Http status code " + status);
            } else if (status == 245) {
                throw new NoPriorityException("Unexpected Http status code " + status);
            } else {
                throw new IOException("Unexpected Http status code " + status);
            }
            // A missing Content-Length leaves size at -1, and a non-numeric one is logged and also
            // leaves -1; download then returns IncorrectSize.
            try {
                if (headConn != null && headConn.getHeaderField("Content-Length") != null) {
                    size = Long.parseLong(headConn.getHeaderField("Content-Length"));
                }
            } catch (NumberFormatException ex) {
                sb = new StringBuilder();
                sb.append("format error");
                Logger.error(false, "Downloader", sb.toString(), null);
            } catch (Exception e) {
                Logger.error(false, "Downloader", e.getMessage(), null);
            }
        }
        totalSize = size;

        // The probe connection is released before download opens the transfer connection.
        if (headConn != null) {
            headConn.disconnect();
            headConn = null;
        }

        closeInputStream(pvs);
    }

    /**
     * Copies the cached preview to the target folder and then removes it from the cache. Only a
     * Fail from the copy returns early; any other copy result is replaced by the outcome of
     * deleteCache.
     */
    private DownloadResult copyAndDeleteCache(String targetDirPath, String fileName) {
        DownloadResult result;
        result = copyToFolder(targetDirPath, fileName);
        if (result == DownloadResult.Fail) {
            return result;
        } else {
            result = deleteCache(fileName);
        }
        return result;
    }

    /**
     * Opens the temporary file for writing and truncates any existing file of that name. A
     * directory that still cannot be created raises DownloadException, which download maps to
     * SaveDirectoryError by its message text.
     */
    private FileOutputStream openOutputFile(String saveDir, String filename, String suffix) throws DownloadException, FileNotFoundException {
        File targetFile = new File(saveDir, filename + suffix);
        File targetDir = targetFile.getParentFile();
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        if (!targetDir.exists()) {
            throw new DownloadException("Could not create directory " + targetDir.toString());
        }
        FileOutputStream pvs = new FileOutputStream(targetFile);
        return pvs;
    }

    /**
     * Both close helpers accept null and discard close errors, so cleanup here never throws.
     */
    private static void closeInputStream(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ex) {
        }
    }

    private static void closeOutputStream(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ex) {
        }
    }

    /**
     * The messages thrown with this exception and the texts download matches against must stay
     * identical, or the mapping falls back to Fail.
     */
    static class DownloadException extends Exception {
        public DownloadException(String result) {
            super(result);
        }
    }

    /**
     * When size is negative, nothing is checked or renamed and the result stays Fail; download
     * only reaches this with a size of zero or more.
     */
    private DownloadResult finishDownload(long rid, FileOutputStream out, long size,
                                          String parent, String filename, String suffix, boolean autorename, String target)
            throws DownloadException, IOException {

        DownloadResult result = DownloadResult.Fail;
        final boolean sizeValid = size >= 0;

        // If openStream got no stream, received is 0. With a nonzero expected size that raises
        // DownloadException and gives IncorrectSize, and a stop through cancel ends the same way
        // once bytes are short.
        long received = writeStream(out, target);
        if (sizeValid) {
            if (received != size) {
                out.close();
                throw new DownloadException("Incorrect number of bytes received from server");
            }

            int index = 0;
            File fromFile, toFile;
            fromFile = new File(parent, filename + suffix);
            toFile = new File(parent, filename);

            // Splits the final name at its last dot, and a name with no dot or only a leading dot
            // counts as all base name. Example: report.pdf gives base report and ext .pdf, so
            // autorename tries report-1.pdf, then report-2.pdf, until one is free; .profile keeps
            // ext empty and becomes .profile-1.
            int startOfExtension = toFile.getName().lastIndexOf(".");
            int endOfBaseName = startOfExtension <= 0 ? toFile.getName().length() : startOfExtension;
            String baseName = toFile.getName().substring(0, endOfBaseName);
            String ext = toFile.getName().substring(baseName.length());
            if (autorename) {
                while (toFile.exists()) {
                    index++;
                    toFile = new File(toFile.getParent(), baseName + "-" + index + ext);
                }
            } else if (toFile.exists()) {
                boolean isDelete = toFile.delete();
                if (isDelete) {
                    Log.d("Downloader", "isDelete" + String.valueOf(isDelete));
                }
            }


            // If renameTo fails, the result is Fail and onFileSaved is not called.
            boolean isRename = fromFile.renameTo(toFile);
            if (isRename) {
                Log.d("Downloader", "isRename" + String.valueOf(isRename));
            } else {
                return result;
            }
            if (notifyFinished) {
                onFileSaved(rid, toFile);
            }
            result = DownloadResult.Success;
        }

        return result;
    }

    /**
     * Copies the response body into out in 5120-byte chunks until end of stream or until running
     * is cleared, and returns the bytes written in this call.
     */
    private long writeStream(FileOutputStream out, String target) throws IOException {
        long total = 0;
        InputStream in = openStream(target);
        if (in != null) {
            byte[] buf = new byte[5120];
            while (running) {
                int length = in.read(buf);
                if (length < 0) {
                    break;
                }
                total += length;
                out.write(buf, 0, length);
                bytesRead += length;
                // Percentage of totalSize, computed in long so the multiplication cannot overflow
                // int, with max(1, ...) keeping a zero size from dividing by zero. Example:
                // totalSize 2000 and bytesRead 500 give 500 * 100 / 2000 = 25, and the min with
                // totalSize yields 0 when the size is 0.
                final int i = (int) Math.min(totalSize, (bytesRead * 100L) / Math.max(1, totalSize));
                onProgress(i);
            }
            // Disconnect and close run only when a stream was opened.
            conn.disconnect();
            conn = null;
            closeInputStream(in);
        }

        return total;
    }

    /**
     * Opens a second GET to the same target with the same headers as probeSize and returns the
     * body stream only for HTTP 200; any other status or any exception yields null, which
     * writeStream treats as zero bytes.
     */
    private InputStream openStream(String target) {
        InputStream in = null;

        try {
            URL url = new URL(target);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("X-Omni-Parameter", "sid=" + ASUSWebstorage.getProductSid());
            conn.setRequestProperty("x-asc-sid", String.valueOf(ASUSWebstorage.getProductSid()));
            conn.setRequestProperty("x-asc-os-version", String.valueOf(Build.VERSION.RELEASE));
            conn.setRequestProperty("x-asc-sid-version", ApiCookies.v_ClientVersion);
            conn.setRequestProperty("x-asc-device-name", Base64Util.encode(Build.DEVICE));
            conn.setRequestProperty("x-asc-device-maker", Build.MANUFACTURER);
            conn.setRequestProperty("x-asc-device-model", Build.MODEL);
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * Stops the write loop at its next check and drops the probe connection reference;
     * Thread.interrupted clears the current thread's interrupt flag rather than interrupting
     * anything.
     */
    public void cancel() {
        running = false;
        headConn = null;
        Thread.interrupted();
    }

    /**
     * A fileSize of -1 means the caller does not know the size, so onSizeKnown reports the probed
     * one. A downloadSize of -1 means no limit; otherwise a file whose size reaches the limit
     * gives FileLimitError without any transfer. Example: a downloadSize of 1000 blocks a probed
     * size of 1000 and lets 999 through. The limit applies only when download is true, not to
     * previews.
     */
    public DownloadResult download(final long rid, String target, String filename, long fileSize, boolean download, long downloadSize) {

        DownloadResult result = DownloadResult.Fail;
        try {

            probeSize(target);

            if (totalSize >= 0) {

                if (fileSize == -1) {
                    this.onSizeKnown(totalSize);
                }


                if (download) {
                    if (downloadSize != -1 && totalSize >= downloadSize) {
                        result = DownloadResult.FileLimitError;
                    } else {
                        result = downloadToFile(rid, saveDir, filename, suffix, totalSize, autoRename, download, target);
                    }
                } else {
                    result = downloadToFile(rid, saveDir, filename, suffix, totalSize, autoRename, download, target);
                }
            } else {
                result = DownloadResult.IncorrectSize;
            }
        } catch (IOException ex) {
            ArrayMap<String, String> extra = new ArrayMap<>();
            extra.put("狀態", ex.getMessage());
            AnalyticsUtil.logEvent(ASUSWebstorage.appContext, extra, "結束下載");
            Logger.error(false, "Downloader", ex.getMessage(), ex);
        } catch (DownloadException ex) {
            ArrayMap<String, String> extra = new ArrayMap<>();
            extra.put("狀態", ex.getMessage());
            AnalyticsUtil.logEvent(ASUSWebstorage.appContext, extra, "結束下載");
            // DownloadException carries no code, so the result is chosen by message text. Other
            // messages stay Fail.
            if (ex.toString().contains("Could not create directory")) {
                result = DownloadResult.SaveDirectoryError;
            } else if (ex.toString().contains("Incorrect number of bytes received from server")) {
                result = DownloadResult.IncorrectSize;
            }
        } catch (IllegalArgumentException ex) {
            ArrayMap<String, String> extra = new ArrayMap<>();
            extra.put("狀態", ex.getMessage());
            AnalyticsUtil.logEvent(ASUSWebstorage.appContext, extra, "結束下載");
            ex.printStackTrace();
        } catch (NotInDownloadWhiteListException ex) {
            ArrayMap<String, String> extra = new ArrayMap<>();
            extra.put("狀態", ex.getMessage());
            AnalyticsUtil.logEvent(ASUSWebstorage.appContext, extra, "結束下載");
            result = DownloadResult.NotInDownloadWhiteList;
        } catch (NoPriorityException ex) {
            ArrayMap<String, String> extra = new ArrayMap<>();
            extra.put("狀態", ex.getMessage());
            AnalyticsUtil.logEvent(ASUSWebstorage.appContext, extra, "結束下載");
            result = DownloadResult.NoPriority;
        } catch (SharingException ex) {
            ArrayMap<String, String> extra = new ArrayMap<>();
            extra.put("狀態", ex.getMessage());
            AnalyticsUtil.logEvent(ASUSWebstorage.appContext, extra, "結束下載");
            result = DownloadResult.SharingExpired;
        } catch (DownloadExhaustedException ex) {
            ArrayMap<String, String> extra = new ArrayMap<>();
            extra.put("狀態", ex.getMessage());
            AnalyticsUtil.logEvent(ASUSWebstorage.appContext, extra, "結束下載");
            result = DownloadResult.CountExhausted;
        } catch (Exception ex) {
            ArrayMap<String, String> extra = new ArrayMap<>();
            extra.put("狀態", ex.getMessage());
            AnalyticsUtil.logEvent(ASUSWebstorage.appContext, extra, "結束下載");
        }finally {
            // The finally block runs cancel after every call, so running is false once download
            // returns.
            cancel();
        }




        // Success logs its own analytics event with status 1. Failures raised as exceptions were
        // logged in their catch blocks, while results returned without an exception, such as
        // FileLimitError, log nothing.
        if (result == DownloadResult.Success) {
            ArrayMap<String, String> extra = new ArrayMap<>();
            extra.put("狀態", "1");
            AnalyticsUtil.logEvent(ASUSWebstorage.appContext, extra, "結束下載");
        }

        return result;
    }

    /**
     * These hooks are empty for subclasses to fill: onSizeKnown gets the probed size, onProgress
     * gets the percentage after each chunk, and onFileSaved gets the final file when
     * notifyFinished is set, all on the thread that calls download.
     */
    protected void onSizeKnown(long totalSize) {
    }

    protected void onProgress(int i) {
    }

    protected void onFileSaved(long rid, File file) {
    }


}
