/*
 * Uploads one queued item to the storage server in three API steps: init, resume (streaming the
 * bytes) and finish. upload() first decodes the item's Base64 name and path. For some upload types
 * it copies a content-URI source into a cache file. It then hashes the content with SHA-512 unless
 * a checksum is already stored, and calls init. A positive file id from init ends the upload as a
 * duplicate; otherwise the transaction id and offset are saved to the queue database, bytes are
 * streamed with progress broadcasts, and finish is sent. Results come back in a TransferResult
 * whose code is 0 on success, and getFileId reads the id that upload leaves in instance state.
 */
package com.zallenor.asuswebstorage.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.LinkUtils;
import com.zallenor.asuswebstorage.utility.Logger;
import com.zallenor.asuswebstorage.utility.StorageDirs;

import util.bytes.Base64Util;
import util.bytes.ByteUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.FinishBinaryUploadResponse;
import net.obmevia.aws.api.entity.InitBinaryUploadResponse;
import net.obmevia.aws.api.entity.ResumeBinaryUploadResponse;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.FinishBinaryUploadHelper;
import net.obmevia.aws.api.helper.InitBinaryUploadHelper;
import net.obmevia.aws.api.helper.ResumeBinaryUploadHelper;

public class BinaryUploader {
    /**
     * Tag passed to every Logger and Log call in this class.
     */
    private static final String TAG = "i";
    private Context context;
    private ApiConfig apiConfig;
    /**
     * Stays null until init reports an existing file or finish returns an id; it is never reset,
     * so a reused instance keeps the id from its previous upload.
     */
    private Long fileId = null;
    /**
     * Checksum returned by init; finish sends this value, not the locally computed checksum.
     */
    private String latestChecksum;
    /**
     * Static, so one intent is created lazily and shared by all instances; each broadcast
     * overwrites its extras, and setPackage limits delivery to this app.
     */
    private static Intent progressIntent;

    public BinaryUploader(Context context, ApiConfig apiConfig) {
        this.context = context;
        this.apiConfig = apiConfig;
    }

    /**
     * Opens the URI through the content resolver and copies the whole stream into the cache
     * directory under fileName, replacing any file of that name. FileNotFoundException is rethrown
     * so upload can map it to code 219. Other exceptions are printed and give null, as does a null
     * stream from the resolver.
     */
    private File copyUriToCacheFile(Uri uri, String fileName) throws FileNotFoundException {
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            if (input != null) {
                File cache = new File(StorageDirs.getCacheDirPath(context), fileName);
                FileUtils.copyInputStreamToFile(input, cache);
                return cache;
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every outcome, so the resolver stream is closed even when the copy fails.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void sendProgressBroadcast(long fileId, String databaseIndex, int percentage) {
        if(null == progressIntent) {
            progressIntent = new Intent();
            progressIntent.setAction(Uploader.UPLOAD_PERCENT_ACTION);
            progressIntent.setPackage(context.getPackageName());
        }
        // The same intent carries percent, transfer id and queue index; receivers see only the
        // values of the latest call.
        progressIntent.putExtra("percent", percentage);
        progressIntent.putExtra("upid", fileId);
        progressIntent.putExtra("file", databaseIndex);
        // Also mirrors the percentage into the current Uploader task's uploadFlag, so that field
        // tracks the last broadcast value.
        if(Uploader.getCurrentUpload() != null)
            Uploader.getCurrentUpload().uploadFlag = percentage;

        if(context != null){
            context.sendBroadcast(progressIntent);
        }
    }

    /**
     * Runs the full upload for one queue item and never throws for the handled failures; each exit
     * reports its outcome in code. Code starts at 999 and size at -999, so any exit that sets
     * neither, such as a size mismatch or a removed queue item, reports 999.
     */
    @SuppressWarnings("resource")
    public FileTransferTask.TransferResult upload(UploadItem file) {
        String transId = null;
        long offSet = 0;
        FileTransferTask.TransferResult uploadRet = new FileTransferTask.TransferResult();
        uploadRet.size = -999L;
        uploadRet.code = 999;
        LinkUtils.isNullOrEmpty(file.uploadTag);

        String formatFileName = "";
        try {
            // If Base64 decoding throws, the stored name is used as is; decoded bytes become a
            // String with the platform default charset.
            byte[] data = Base64Util.decode(file.uploadFileName);
            formatFileName = new String(data);
        } catch (Exception e) {
            formatFileName = file.uploadFileName;
        }
        String filePath = "";
        try {
            byte[] path = Base64Util.decode(file.path);
            filePath = new String(path);
        } catch (Exception e) {
            filePath = file.path;
        }

        File fileFromUri = null;
        // For upTypes 6, 3 and 5 the path is treated as a URI and copied to the cache. filePath
        // then points at the copy. If the copy returns null, filePath stays the URI text and
        // fileFromUri stays null.
        if (file.upType == 6 || file.upType == 3 || file.upType == 5) {
            try {
                fileFromUri = copyUriToCacheFile(Uri.parse(filePath), formatFileName);
                if (fileFromUri != null)
                    filePath = fileFromUri.getAbsolutePath();
            } catch (FileNotFoundException e) {
                Logger.error(false, TAG, String.format("Uploading file ( %s )  is not existed!", file.uploadTime), null);
                uploadRet.code = 219;
                return uploadRet;
            } catch (NullPointerException e) {
                Logger.error(false, TAG, String.format("Uploading file ( %s )  is not existed!", file.uploadTime), null);
                uploadRet.code = 219;
                return uploadRet;
            } catch (Exception e) {
                Logger.error(false, TAG, String.format("Uploading file ( %s )  is not existed!", file.uploadTime), null);
                uploadRet.code = 999;
                return uploadRet;
            }
        }

        // True only when a cache copy exists; it gates the size check in step 2.
        boolean bPathAllowed = fileFromUri != null;
        String checksum;
        // The checksum is computed only when uploadExtra is empty; otherwise the stored value is
        // sent unchanged.
        if (LinkUtils.isNullOrEmpty(file.uploadExtra)) {
            MessageDigest digest = null;
            DigestInputStream dis = null;
            InputStream is = null;

            // 1.Calc upload file checksum
            int bufferSize = 1024 * 1024;
            // One 1 MiB buffer is reused for every read.
            byte[] buffer = new byte[bufferSize];
            try {
                digest = MessageDigest.getInstance("SHA-512");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            try {
                // On Android Q and later, upTypes 0 and 1 read the path as a content URI. Other
                // items read the cache copy or the plain file path. Step 4 repeats this choice, so
                // both passes read the same source.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && (file.upType == 0 || file.upType == 1)) {
                    is = context.getContentResolver().openInputStream(Uri.parse(filePath));
                } else if (fileFromUri != null) {
                    is = (new FileInputStream(fileFromUri));
                } else {
                    File f = new File(filePath);
                    is = (new FileInputStream(f));
                }
                // Bytes read through dis update the digest, so reading to EOF both counts the size
                // and hashes the content.
                dis = new DigestInputStream(is, digest);
                Logger.info(true, TAG, "Calculator File Checksum", null);

                long readSize = 0;

				/* Read decorated stream (dis) to EOF as normal... */
                int lengthRead = -1;
                boolean bStop = false;
                boolean bDouble = false;
                // Files over 52,428,800 bytes (50 MiB) get the periodic queue check below.
                if( file.size > 50*1024*1024 )
                    bDouble = true;

                while ((lengthRead = dis.read(buffer, 0, bufferSize)) != -1) {
                    readSize += lengthRead;

                    // For large files, every 50 MB check whether the queue item was cancelled or removed
                    if( bDouble && readSize%(50*1024*1024) == 0 ) {
                        UploadItem databaseManager = UploadQueueManager2.getItemById(context, file.index);
                        // Status -2 in the queue returns code -2. A missing queue item also stops
                        // the hashing, but keeps the default code 999.
                        if( databaseManager != null && databaseManager.uploadStatus == -2  ) {
                            uploadRet.code = -2;
                            bStop = true;
                            break;
                        }
                        if( databaseManager == null ) {
                            bStop = true;
                            break;
                        }
                    }
                }
                if( bStop )
                    return uploadRet;

                Logger.info(true, TAG, String.format("File Checksum length = %s ", readSize), null);
                // The hex text of the 64-byte SHA-512 digest becomes the checksum sent to init.
                checksum = ByteUtil.toHex(digest.digest());
            } catch (FileNotFoundException e) {
                Logger.error(false, TAG, String.format("Uploading file ( %s )  is not existed!", file.uploadTime), e);
                uploadRet.code = 219;
                return uploadRet;
            } catch (IOException e) {
                Logger.error(false, TAG, String.format("Calculating file checksum error: %s ", e.getMessage()), e);
                uploadRet.code = 999;
                return uploadRet;
            } finally {
                // Both streams are closed in every outcome; closing dis after is is harmless.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (dis != null) {
                        dis.close();
                    }

                } catch (IOException e) {
                    Logger.error(false, TAG, "close stream error", e);
                }
            }
        } else {
            checksum = file.uploadExtra;
        }

        //2.Check that the copied file size matches
        File checkFile = null;
        long checkFileSize = 0;
        if (fileFromUri != null)
            checkFile = fileFromUri;

        // Only a cache copy is measured. For example, file.size 1000 and a copy of 998 bytes
        // returns 999 before any API call.
        if (bPathAllowed && checkFile != null) {
            checkFileSize = checkFile.length();
        }
        if(bPathAllowed && checkFileSize != file.size) {
            return uploadRet;
        }

        //3.Init Binary Upload
        Logger.info(true, TAG, "Initial Binary Uploading...", null);
        InitBinaryUploadResponse initBinaryUploadResponse;
        try {
            // Sends the decoded name, size and checksum; the helper's response status becomes the
            // result code.
            initBinaryUploadResponse = (InitBinaryUploadResponse) new InitBinaryUploadHelper(
                    apiConfig.getToken(),
                    file.uploadFolder, formatFileName,
                    file.attr, file.size, checksum, null, file.retryCount).process(apiConfig);

            // A null response is treated as failure 999; any nonzero status is returned as is.
            if (initBinaryUploadResponse == null)
                uploadRet.code = 999;
            else
                uploadRet.code = initBinaryUploadResponse.getStatus();

            if (uploadRet.code != 0) {
                Logger.warn(true, TAG, String.format("InitBinaryUpload fail, status: %s ", uploadRet.code), null);
                return uploadRet;
            }
            if (initBinaryUploadResponse == null) {
                return uploadRet;
            }

            transId = initBinaryUploadResponse.getTransactionId();
            offSet = initBinaryUploadResponse.getOffSet();
            latestChecksum = initBinaryUploadResponse.getLatestChecksum();
            Logger.info(true, TAG, String.format("transid: %s ,offset: %s", transId, offSet), null);
        } catch (APIException e) {
            // The code starts from the exception status. Messages that match the helper name plus
            // 214, 224, 220 or 251 override it with that number.
            uploadRet.code = e.status;
            String msg = e.getMessage();
            if (msg != null)
                Logger.error(false, TAG, String.format("InitBinaryUpload error:( %s ) %s", uploadRet.code, msg), e);

            if ("InitBinaryUploadHelper214".equals(msg)) {
                Logger.error(false, TAG, "InitBinaryUpload error:214", null);

                uploadRet.code = 214;
            }
            if ("InitBinaryUploadHelper224".equals(msg)) {
                Logger.error(false, TAG, "InitBinaryUpload error:224", null);
                uploadRet.code = 224;
            }
            if ("InitBinaryUploadHelper220".equals(msg)) {
                Logger.error(false, TAG, "InitBinaryUpload error:220", null);
                uploadRet.code = 220;
            }
            if ("InitBinaryUploadHelper251".equals(msg)) {
                Logger.error(false, TAG, "InitBinaryUpload error:251", null);
                uploadRet.code = 251;
            }
            return uploadRet;
        }

        //If init binary upload is not duplicated, fileId will be null
        if(initBinaryUploadResponse.getFileId() != null && initBinaryUploadResponse.getFileId() > 0) {
            // file already exists
            fileId = initBinaryUploadResponse.getFileId();
            // On a duplicate, size carries the server's file id, duplicated is set and no bytes
            // are sent.
            Logger.info(true, TAG, String.format("Get FileId:%s", fileId), null);
            uploadRet.code = 0;
            uploadRet.size = initBinaryUploadResponse.getFileId();
            uploadRet.duplicated = true;
            return uploadRet;
        }

        // An empty or blank transaction id ends with 999, and neither resume nor finish is called.
        if (transId != null && transId.trim().length() != 0) {
            // Saves the transaction id, offset and checksum to the queue row before any bytes are
            // streamed.
            UploadQueueManager2.updateTransIdAndOffset(context, file.index, transId, offSet, checksum);

            InputStream uploadCacheFileIs = null;
            //4.Resume Binary Upload
            Logger.info(true, TAG, "Resume Binary Uploading...", null);
            try {
                // A fresh stream is opened because the hashing stream was closed in step 1.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && (file.upType == 0 || file.upType == 1)) {
                    uploadCacheFileIs = context.getContentResolver().openInputStream(Uri.parse(filePath));
                } else if (fileFromUri != null) {
                    uploadCacheFileIs = (new FileInputStream(fileFromUri));
                } else {
                    File f = new File(filePath);
                    uploadCacheFileIs = (new FileInputStream(f));
                }
                // Streaming starts at the offset from init; priority 1 is passed as 1, any other
                // value as 0.
                ResumeBinaryUploadHelper resumeBinaryUploadHelper = new ResumeBinaryUploadHelper(
                        apiConfig.getToken(),
                        file.index,
                        formatFileName, file.size,
                        transId, offSet, file.retryCount, file.priority == 1 ? 1 : 0,
                        uploadCacheFileIs);
                // Each progress callback is forwarded as a broadcast and mirrored into the current
                // upload's flag.
                resumeBinaryUploadHelper.setUploadTaskListener((long fileId, String databaseIndex, int percentage) -> {
                            sendProgressBroadcast(fileId, databaseIndex, percentage);
                        });
                ResumeBinaryUploadResponse resumeBinaryUploadResponse = (ResumeBinaryUploadResponse) resumeBinaryUploadHelper
                        .process(apiConfig);

                // A nonzero resume status returns at once, so finish runs only after a fully
                // accepted transfer.
                uploadRet.code = resumeBinaryUploadResponse.getStatus();
                if (uploadRet.code != 0) {
                    Logger.warn(true, TAG, String.format("ResumeBinaryUpload fail, status: %s", uploadRet.code), null);
                    return uploadRet;
                }
            } catch (FileNotFoundException e) {
                uploadRet.code = 219;
                Logger.error(false, TAG, String.format("Uploading file ( %s ) is not existed!", file.uploadTime), e);
                return uploadRet;
            }  catch (APIException e) {
                uploadRet.code = e.status;
                String msg = e.getMessage();
                if (msg != null)
                    Logger.error(false, TAG, String.format("ResumeBinaryUpload error:(%s) %s", uploadRet.code, msg), e);
                return uploadRet;
            }finally {
                try {
                    // Closes the source stream before finish, on success and on failure.
                    if (uploadCacheFileIs != null) {
                        uploadCacheFileIs.close();
                    }
                } catch (IOException e) {
                    Logger.error(false, TAG, "close stream error", e);
                }
            }

            try {
                //5.Finish Binary Upload
                Logger.info(true, TAG, "Finish Binary Uploading...", null);
                // Finish is sent with the transaction id and the checksum from init.
                FinishBinaryUploadResponse finishBinaryUploadResponse = (FinishBinaryUploadResponse) new FinishBinaryUploadHelper(
                        apiConfig.getToken(), transId, latestChecksum, file.retryCount)
                        .process(apiConfig);
                uploadRet.code = finishBinaryUploadResponse.getStatus();
                if (uploadRet.code != 0) {
                    Logger.warn(true, TAG, String.format("FinishBinaryUpload fail, status: %s", uploadRet.code), null);
                    return uploadRet;
                }
                // On success, size holds the new server file id, which getFileId also returns.
                uploadRet.size = finishBinaryUploadResponse.getFileId();
                fileId = finishBinaryUploadResponse.getFileId();

                // Upload mode 1 removes the local source after a successful finish. When a cache
                // copy was used, filePath already points at it, so the first branch deletes it and
                // the second finds nothing left.
                if (file.uploadMode == 1) {
                    File defaultLocation = new File(filePath);
                    if (defaultLocation.exists() && defaultLocation.isFile()) {
                        try {
                            boolean isDelete = defaultLocation.delete();
                            if (isDelete) {
                                Log.d(TAG, "isDelete" + isDelete);
                            }
                        } catch (Exception e) {
                            Logger.warn(true, TAG, "delete uploaded file failed", e);
                        }
                    }
                    if (fileFromUri != null && fileFromUri.exists() && fileFromUri.isFile()) {
                        try {
                            boolean isDelete = fileFromUri.delete();
                            if (isDelete) {
                                Log.d(TAG, "isDelete" + isDelete);
                            }
                        } catch (Exception e) {
                            Logger.warn(true, TAG, "delete uploaded file failed", e);
                        }
                    }
                }
            } catch (APIException e) {
                // A finish exception reports its status; size keeps -999.
                uploadRet.code = e.status;
                Logger.error(false, TAG, String.format("FinishBinaryUpload error:(%s)", uploadRet.code), e);
                return uploadRet;
            }
        } else {
            uploadRet.code = 999;
            Logger.info(true, TAG, "Fetching transactionId fail!", null);
            return uploadRet;
        }
        // Reached only after finish returned status 0.
        return uploadRet;
    }

    /**
     * Returns the id from the last duplicate or finished upload, or null if neither has happened
     * on this instance.
     */
    public Long getFileId() {
        return fileId;
    }

}
