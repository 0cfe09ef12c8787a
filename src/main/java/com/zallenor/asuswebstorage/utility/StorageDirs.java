/*
 * Resolves the app's directories. It prefers external storage whenever Environment reports it
 * mounted, and falls back to internal storage when it is not mounted or the system returns no
 * external directory. Subfolder getters create the folder on demand through made, which only logs
 * on failure, so callers always get a File back even when it could not be created. copyChannel
 * copies one open file stream into another with FileChannel.transferTo.
 */
package com.zallenor.asuswebstorage.utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The app's folders: the cache (previews, downloads in progress), private folders by name, and
 * folders on external storage when it is mounted.
 */
public class StorageDirs {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getCacheDir(Context context) {
        // getExternalCacheDir can still return null while storage is mounted, hence the second
        // null check.
        File dir = isExternalStorageAvailable() ? context.getExternalCacheDir() : null;
        return dir != null ? dir : context.getCacheDir();
    }

    public static String getCacheDirPath(Context context) {
        return getCacheDir(context).getAbsolutePath();
    }

    /** A folder of the app's private storage, created when missing. */
    public static File getInternalSubDir(Context context, String name) {
        // name may contain slashes; mkdirs creates every missing level.
        return made(new File(context.getFilesDir(), name));
    }

    /** A folder of the app's external storage (private storage without it), created when missing. */
    public static File getSubDir(Context context, String name) {
        File root = isExternalStorageAvailable() ? context.getExternalFilesDir(null) : null;
        return made(new File(root != null ? root : context.getFilesDir(), name));
    }

    public static String getSubDirPath(Context context, String name) {
        return getSubDir(context, name).getAbsolutePath();
    }

    private static File made(File dir) {
        // isDirectory first skips mkdirs for an existing folder; a plain file of the same name
        // makes mkdirs fail, and then only a warning is logged and the File is still returned.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.warn(false, "StorageDirs", "cannot create " + dir, null);
        }
        return dir;
    }

    /** Copies the whole input file into the output; both are closed. False when it fails. */
    public static boolean copyChannel(FileOutputStream out, FileInputStream in) {
        // try-with-resources closes both channels, which also closes their streams, on success or
        // failure.
        try (FileChannel src = in.getChannel(); FileChannel dst = out.getChannel()) {
            long size = src.size();
            // transferTo may move fewer bytes than asked, so the loop resumes from the running
            // offset; e.g. a 10 MB file copied as 8 MB then 2 MB ends when done reaches size. Size
            // is read once, so bytes appended during the copy are not taken.
            for (long done = 0; done < size; ) {
                done += src.transferTo(done, size - done, dst);
            }
            return true;
        } catch (IOException e) {
            Logger.error(false, "StorageDirs", e.getMessage(), e);
            return false;
        }
    }
}
