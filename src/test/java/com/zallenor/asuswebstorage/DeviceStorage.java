/*
 * Stands in for the device's shared-storage documents provider, keeping files in a temporary
 * folder so the app's downloads can be read back as ordinary files. A document id is "primary:"
 * followed by a '/'-separated path below that folder, and file() and id() convert between the two
 * forms. query() answers both single-document and children URIs, call() handles document creation
 * and deletion, and openFile() hands out file descriptors. install() must run before any URI is
 * used, because it is install() that sets base.
 */
package com.zallenor.asuswebstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The host's part the app hands its downloads to: the system's external storage documents
 * provider (the folder picker hands back its tree URIs), here over a temporary folder that
 * stands for the device's shared storage. Document ids are "primary:" and a path below it. It
 * answers the document URIs and calls DocumentsContract makes (Robolectric hands a provider the
 * older query form, which the framework's DocumentsProvider refuses).
 */
public class DeviceStorage extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * The columns a query returns when the caller passes no projection.
     */
    private static final String[] DOC_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};
    /**
     * Set only by install(), not by onCreate, so every method that resolves an id needs install()
     * to have run first.
     */
    private File base;

    /** Registers the provider over a new empty folder, which it returns. */
    public static File install() throws IOException {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // Creating the provider with this ProviderInfo registers it under AUTHORITY, so
        // DocumentsContract calls on tree URIs reach this instance.
        DeviceStorage p = Robolectric.buildContentProvider(DeviceStorage.class).create(info).get();
        p.base = Files.createTempDirectory("device-storage").toFile();
        return p.base;
    }

    /** The tree URI the folder picker hands back for a folder (made if missing) under the storage. */
    public static Uri tree(File base, String folder) {
        // Makes the folder, so the picked tree exists before the app writes into it.
        new File(base, folder).mkdirs();
        // For example, folder "Download" gives a tree URI whose document id is "primary:Download".
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + folder);
    }

    private File file(String docId) throws FileNotFoundException {
        // Ids without the "primary:" prefix are rejected as missing; query() turns that into an
        // empty cursor.
        if (!docId.startsWith("primary:")) throw new FileNotFoundException(docId);
        // "primary:Download/notes.txt" maps to base/Download/notes.txt.
        return new File(base, docId.substring("primary:".length()));
    }

    private String id(File f) {
        // The inverse of file(): base/Download/Trip becomes "primary:Download/Trip", with platform
        // separators replaced by '/'.
        return "primary:" + base.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private void row(MatrixCursor c, File f) {
        boolean dir = f.isDirectory();
        // Folders only advertise that children can be created in them, while files can be written
        // and deleted; every file reports the generic binary MIME type.
        c.newRow().add(Document.COLUMN_DOCUMENT_ID, id(f)).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                .add(Document.COLUMN_MIME_TYPE, dir ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, dir ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE)
                .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A document (tree/T/document/D) or its children (.../children). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection falls back to DOC_COLUMNS.
        MatrixCursor c = new MatrixCursor(projection == null ? DOC_COLUMNS : projection);
        List<String> path = uri.getPathSegments();
        try {
            File f = file(DocumentsContract.getDocumentId(uri));
            // A URI ending in "children" lists the folder's entries rather than describing the
            // folder itself.
            if (path.get(path.size() - 1).equals("children")) {
                File[] children = f.listFiles();
                // listFiles() returns null for a non-folder or a missing path, which leaves the
                // cursor empty.
                for (int i = 0; children != null && i < children.length; i++) row(c, children[i]);
            } else if (f.exists()) {
                row(c, f);
            }
        } catch (FileNotFoundException e) {
            // An unknown id answers with an empty cursor rather than an error.
            return c;
        }
        return c;
    }

    /** The calls DocumentsContract makes: create and delete a document. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The target document's URI arrives in the "uri" extra: for a create it is the parent
        // folder, and for a delete it is the document itself.
        Uri uri = extras.getParcelable("uri");
        Bundle out = new Bundle();
        try {
            File f = file(DocumentsContract.getDocumentId(uri));
            if ("android:createDocument".equals(method)) {
                File made = new File(f, extras.getString(Document.COLUMN_DISPLAY_NAME));
                // A folder MIME type makes a directory and any other type makes an empty file;
                // both return false if the name already exists, so a duplicate name throws.
                boolean ok = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? made.mkdir() : made.createNewFile();
                if (!ok) throw new IllegalStateException("exists: " + made);
                // The new document's URI is built under the caller's tree, so the app keeps its
                // access to the child through the same grant.
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, id(made)));
            } else if ("android:deleteDocument".equals(method)) {
                if (!f.delete()) throw new IllegalStateException("not deleted: " + f);
            } else {
                // Any other method goes to ContentProvider's default handling.
                return super.call(method, arg, extras);
            }
        } catch (IOException e) {
            // IOExceptions, including the missing-id FileNotFoundException, come out as an
            // unchecked IllegalStateException, because call() can throw no checked exception.
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string, such as "w" or "r", is converted to ParcelFileDescriptor flags and
        // applied to the mapped file.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
