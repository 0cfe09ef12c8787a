/*
 * Turns storage-picker URIs into plain file paths. isDocumentUri recognises content URIs whose
 * first path segment is tree or document. getPath maps only file URIs and the external-storage
 * provider's document IDs onto storage paths; other providers give null.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.util.List;

/**
 * File paths behind the document URIs of the storage picker.
 */
public class UriUtils {

    /** A document or tree URI of a provider ("content://…/tree/…" or "…/document/…"). */
    public static boolean isDocumentUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        // Requiring two segments guarantees that segments.get(1), read as the document ID in
        // getPath, exists.
        return "content".equals(uri.getScheme()) && segments.size() >= 2
                && ("tree".equals(segments.get(0)) || "document".equals(segments.get(0)));
    }

    /**
     * The file path of a file URI, or of a document/tree URI of external storage ("primary:Docs/a"
     * gives "<external storage>/Docs/a"); null for anything else.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!isDocumentUri(uri) || !"com.android.externalstorage.documents".equals(uri.getAuthority())) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        // A tree URI with a child document (tree/<id>/document/<id>) uses the child's ID, e.g.
        // tree/primary:Docs/document/primary:Docs/a gives primary:Docs/a; a plain tree or document
        // URI uses segment 1.
        String docId = segments.size() >= 4 && "document".equals(segments.get(2))
                ? DocumentsContract.getDocumentId(uri) : segments.get(1);
        int colon = docId.indexOf(':');
        String volume = colon < 0 ? docId : docId.substring(0, colon);
        String relative = colon < 0 ? "" : docId.substring(colon + 1);
        // Volumes other than primary map under /storage, e.g. "1234-ABCD:Pics" gives
        // "/storage/1234-ABCD/Pics"; primary is matched without regard to case.
        String root = "primary".equalsIgnoreCase(volume)
                ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/storage/" + volume;
        // An ID with no colon, or nothing after it, yields the volume root alone.
        return relative.length() == 0 ? root : root + "/" + relative;
    }
}
