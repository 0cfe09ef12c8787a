/*
 * Copies a file from the app's internal folderBrowseCache directory into a folder chosen through a
 * Storage Access Framework tree URI. copyFile opens the tree and walks down to the target folder
 * by name, using either the URI's encoded path or the file-system paths reported by UriUtils. It
 * then replaces any file of the same name and streams the bytes across. The outcome is reported as
 * Downloader.DownloadResult Success or Fail.
 */
package com.zallenor.asuswebstorage.model;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import com.zallenor.asuswebstorage.utility.StorageDirs;
import com.zallenor.asuswebstorage.utility.UriUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriFileCopier {
    private String cachePath;
    private Context context;
    private String sourceUri;
    private String fileName;
    private InputStream input;
    private OutputStream output;


    public UriFileCopier(Context context, String sourceUri, String fileName) {
        this.cachePath = StorageDirs.getInternalSubDir(context, "folderBrowseCache").getAbsolutePath();
        this.context = context;
        this.sourceUri = sourceUri;
        this.fileName = fileName;
    }

    /**
     * Extracts the folder names below "Download" from the document id at the end of the URI,
     * splitting on the encoded colon and then the encoded slash. For example,
     * "raw%3A%2Fstorage%2Femulated%2F0%2FDownload%2FA%2FB" splits into "", storage, emulated, 0,
     * Download, A, B and returns A and B. Returns null for the bare downloads root, an id without
     * a colon, or a path with no Download element, and an empty array when Download is last.
     */
    private String[] getDownloadSegments(DocumentFile doc, String uri) {
        try {
            String[] segments = uri.split("/");
            String lastSegment = segments[segments.length - 1];
            if (lastSegment.equals("downloads")) {
                return null;
            }
            String[] idParts = lastSegment.split("%3A");
            if (idParts.length < 2) {
                return null;
            }
            String[] downloadSegments = idParts[1].split("%2F");
            int starIndex = -1;
            for (int i = 0; i < downloadSegments.length; i++) {
                if (downloadSegments[i].equals("Download")) {
                    starIndex = i + 1;
                    break;
                }
            }
            if (starIndex == -1) {
                return null;
            } else {
                String[] subPathSegments = new String[downloadSegments.length - starIndex];
                int k = 0;
                for (int j = starIndex; j < downloadSegments.length; j++) {
                    subPathSegments[k] = downloadSegments[j];
                    k++;
                }
                return subPathSegments;
            }
        } catch (UnsupportedOperationException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the tree's file-system path and one leading slash from the source's path and splits
     * the rest on "/": tree /storage/emulated/0/Docs and source /storage/emulated/0/Docs/A/B give
     * A and B. Returns null when the source path cannot be resolved.
     */
    private String[] getRelativeSegments(DocumentFile documentFile, String sourceUri) {
        try {
            String baseUri = UriUtils.getPath(context, documentFile.getUri());
            String fullPath = UriUtils.getPath(context, Uri.parse(sourceUri));
            if (fullPath != null) {
                String path = fullPath.replace(baseUri, "");
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                return path.split("/");
            }
        } catch (UnsupportedOperationException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Downloader.DownloadResult copyFile() {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.getPersistedUriPermissions();

        // Despite its name, this points at the cached local file, which is opened below as the
        // input stream.
        Uri destinationUri = Uri.fromFile(new File(cachePath + "/" + fileName));
        DocumentFile sDoc = DocumentFile.fromTreeUri(context, Uri.parse(sourceUri));
        if (UriUtils.isDocumentUri(Uri.parse(sourceUri))) {
            String[] segments = null;
            // The downloads tree root takes its segments from getDownloadSegments. Otherwise the
            // tree URI string is removed from sourceUri and the rest is split on the encoded slash
            // "%2F"; a bare tree URI (the picked folder itself) leaves nothing to walk.
            if (sDoc != null && sDoc.getUri().toString().equals("content://com.android.providers.downloads.documents/tree/downloads/document/downloads")) {
                segments = getDownloadSegments(sDoc, sourceUri);
            } else if (sDoc != null) {
                String path = sDoc.getUri().toString().startsWith(sourceUri) ? "" : sourceUri.replace(sDoc.getUri().toString(), "");
                segments = path.split("%2F");
            }
            if (segments != null) {
                for (String segment : segments) {
                    // Empty pieces, such as the one before a leading %2F, are skipped. If findFile
                    // finds no child, sDoc becomes null, the remaining segments are ignored and
                    // the copy ends in Fail.
                    if (sDoc != null && !segment.equals("")) {
                        sDoc = sDoc.findFile(segment);
                    }
                }
            }
        } else {
            // Non-document URIs are resolved through file-system paths instead, and here every
            // segment is looked up, empty ones included.
            if (sDoc != null) {
                String[] segments = getRelativeSegments(sDoc, sourceUri);
                if (segments != null) {
                    for (String segment : segments) {
                        if (sDoc != null) {
                            sDoc = sDoc.findFile(segment);
                        }
                    }
                }
            }
        }
        if (sDoc != null) {
            try {

                // An existing file with the same name is deleted first; the new file is then
                // created and looked up again by name to get the URI to write to.
                if (sDoc.findFile(fileName) != null) {
                    sDoc.findFile(fileName).delete();
                }
                sDoc.createFile("*/*", fileName);
                DocumentFile desDoc = sDoc.findFile(fileName);
                input = contentResolver.openInputStream(destinationUri);
                output = contentResolver.openOutputStream(desDoc.getUri());
                // Bytes are copied in 1024-byte chunks until read returns 0 or less.
                byte[] buffer = new byte[1024];
                int read = 0;
                while ((read = input.read(buffer)) > 0) {
                    output.write(buffer, 0, read);
                }
                input.close();
                output.close();
                return Downloader.DownloadResult.Success;
            } catch (IOException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                // A null desDoc or input stream, for instance when createFile fails, surfaces here
                // as a NullPointerException and leads to Fail.
                e.printStackTrace();
            }
            return Downloader.DownloadResult.Fail;
        } else {
            return Downloader.DownloadResult.Fail;
        }
    }


}
