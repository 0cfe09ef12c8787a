/*
 * Starts camera, video, document picker and in-app activities for a result, and reads back the
 * name and size of what they return. Each launcher uses a fixed request code: 0 for image capture,
 * 1 for video capture, 2 and 3 for the two in-app launchers, and 8 for the document picker.
 * getFileName and getFileSize take that same code to pick the resolver column, or to fall back to
 * plain file paths. createCaptureUri records the capture destination in the static pendingUri,
 * exposed through getPendingUri.
 */
package com.zallenor.asuswebstorage.utility;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.view.component.AlertDialogHelper;

import java.io.File;

public class MediaIntentHelper {
    /**
     * Static, so one location is held for the whole class and each createCaptureUri call replaces
     * it. On API 29+ it is the MediaStore row URI, or null if the insert gave none. Below that it
     * is the absolute cache path parsed as a Uri, not the FileProvider URI handed to the camera.
     * It keeps its earlier value when no mounted storage file is available.
     */
    private static Uri pendingUri;

    public MediaIntentHelper() {
    }

    /**
     * Places the file in the cache directory from StorageDirs and returns null unless that
     * location's storage state is "mounted"; createCaptureUri then has no output to offer.
     */
    private static File getStorageFile(Context context, String fileName) {
        File storageFile = new File(StorageDirs.getCacheDir(context), fileName);
        return "mounted".equals(EnvironmentCompat.getStorageState(storageFile)) ? storageFile : null;
    }

    /**
     * Inserts a MediaStore row carrying only the display name and returns its URI. mediaType 0 is
     * image, 1 video and 2 audio (tagged audio/amr); any other value returns null without
     * inserting. These numbers differ from FileTypeHelper.MediaType codes, where 1 is IMAGE. The
     * external collection is used when external storage is mounted, otherwise the internal one.
     */
    private static Uri insertMediaUri(Context context, int mediaType, String fileName) {
        ContentValues values = new ContentValues();
        ContentResolver cr;
        if (mediaType == 0) { // image
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            boolean isExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            cr = context.getContentResolver();
            Uri imageUri = isExternalStorage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            return cr.insert(imageUri, values);
        } else if (mediaType == 1) {
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            boolean isExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            cr = context.getContentResolver();
            Uri videoUri = isExternalStorage ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.INTERNAL_CONTENT_URI;
            return cr.insert(videoUri, values);
        } else if (mediaType == 2) {
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/amr");
            boolean isExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            cr = context.getContentResolver();
            Uri audioUri = isExternalStorage ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
            return cr.insert(audioUri, values);
        }

        return null;
    }

    public static String getFileName(Activity activity, Uri uri, int requestCode) {
        // && binds tighter than ||, so this reads (API 29+ and code not 3) or code 8. The picker
        // code 8 always queries the resolver, code 3 never does, and codes 0 to 2 query only on
        // API 29+. For example, code 1 on API 28 takes the else branch and returns the last
        // segment of the URI string.
        if (Build.VERSION.SDK_INT >= 29 && requestCode != 3 || requestCode == 8) {
            String[] projection = new String[1];
            if (requestCode == 0) {
                projection[0] = MediaStore.Images.Media.DISPLAY_NAME;
            } else if (requestCode == 1) {
                projection[0] = MediaStore.Video.Media.DISPLAY_NAME;
            } else if (requestCode == 2) {
                projection[0] = MediaStore.Audio.Media.DISPLAY_NAME;
            } else if (requestCode == 8) {
                projection[0] = MediaStore.MediaColumns.DISPLAY_NAME;
            }

            Cursor cursor = activity.getContentResolver().query(
                    uri,
                    projection,
                    null,
                    null,
                    null);

            if (cursor == null) {
                return new File(uri.toString()).getName();
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return new File(uri.toString()).getName();
            }
            int nameIndex = cursor.getColumnIndex(projection[0]);
            String fileName = cursor.getString(nameIndex);
            cursor.close();

            return fileName;
        } else {
            // Treats the URI string as a file path, which fits the absolute-path form
            // createCaptureUri stores in pendingUri below API 29.
            File file = new File(uri.toString());
            return file.getName();
        }
    }

    public static Uri getPendingUri() {
        return pendingUri;
    }

    /**
     * Same branch rule and column choice as getFileName, reading the size column instead. A
     * missing cursor or row yields 0, and in the path branch File.length() also gives 0 for a
     * nonexistent path, so 0 cannot tell an empty file from a failed lookup.
     */
    public static long getFileSize(Activity activity, Uri uri, int requestCode) {
        if (Build.VERSION.SDK_INT >= 29 && requestCode != 3 || requestCode == 8) {
            String[] projection = new String[1];
            if (requestCode == 0) {
                projection[0] = MediaStore.Images.Media.SIZE;
            } else if (requestCode == 1) {
                projection[0] = MediaStore.Video.Media.SIZE;
            } else if (requestCode == 2) {
                projection[0] = MediaStore.Audio.Media.SIZE;
            } else if (requestCode == 8) {
                projection[0] = MediaStore.MediaColumns.SIZE;
            }

            Cursor cursor = activity.getContentResolver().query(
                    uri,
                    projection,
                    null,
                    null,
                    null);

            if (cursor == null) {
                return 0;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return 0;
            }
            int sizeIndex = cursor.getColumnIndex(projection[0]);
            long fileSize = cursor.getLong(sizeIndex);
            cursor.close();

            return fileSize;
        } else {
            File file = new File(uri.toString());
            return file.length();
        }
    }

    public static Uri createCaptureUri(Activity activity, int mediaType, String fileName) {
        Uri insertUri = null;
        if (Build.VERSION.SDK_INT >= 29) {
            insertUri = insertMediaUri(activity, mediaType, fileName);
            pendingUri = insertUri;
        } else {
            File storageFile = getStorageFile(activity, fileName);
            if (storageFile != null) {
                pendingUri = Uri.parse(storageFile.getAbsolutePath());
                if (Build.VERSION.SDK_INT >= 24) {
                    insertUri = FileProvider.getUriForFile(activity, "com.asus.userprivatestorage.fileProvider", storageFile);
                } else {
                    insertUri = Uri.fromFile(storageFile);
                }
            }
        }

        return insertUri;
    }

    /**
     * Uses request code 2, the number getFileName and getFileSize read as the audio column.
     */
    public static void launchActivity(Activity activity, Class aActivity) {
        activity.startActivityForResult(new Intent(activity, aActivity), 2);
    }

    /**
     * Does nothing when no installed app handles the capture intent or no output URI could be
     * made, so no result arrives in those cases. Only read access to the output is granted here,
     * while startVideoCapture grants write access as well.
     */
    public static void startImageCapture(Activity activity, String fileName) {
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        ComponentName componentName = captureIntent.resolveActivity(activity.getPackageManager());

        if (componentName != null) {
            Uri outputUri = createCaptureUri(activity, 0, fileName);
            if (outputUri != null) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(captureIntent, 0);
            }
        }
    }

    /**
     * Request code 3 makes getFileName and getFileSize treat returned URIs as file paths on every
     * API level.
     */
    public static void launchSecondaryActivity(Activity activity, Class aActivity) {
        activity.startActivityForResult(new Intent(activity, aActivity), 3);
    }

    public static void startVideoCapture(Activity activity, String fileName) {
        Intent captureIntent = new Intent("android.media.action.VIDEO_CAPTURE");
        ComponentName componentName = captureIntent.resolveActivity(activity.getPackageManager());

        if (componentName != null) {
            Uri outputUri = createCaptureUri(activity, 1, fileName);
            if (outputUri != null) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(captureIntent, 1);
            }
        }
    }

    /**
     * Opens the system document picker for any type with multiple selection, under request code 8.
     * While AppPreferences.isFilePickerNoticeShown is false, a notice dialog comes first and the
     * picker opens only from its confirm button. Ticking the checkbox stores file_picker_notice in
     * the "aws" preferences.
     */
    public static void openFilePicker(Activity activity, int resultCode, long fileSizeLimit) {
        if (!AppPreferences.isFilePickerNoticeShown(activity)) {
            final AlertDialogHelper adHelper = new AlertDialogHelper(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_file_picker_notice, null);

            final CheckBox noticeCb = view.findViewById(R.id.cb_picker_notice);

            adHelper.showViewDialogWithTitle(view, null, activity.getString(R.string.button_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (noticeCb.isChecked()) {
                        AppPreferences prefs = new AppPreferences(activity, "aws");
                        prefs.saveBoolean("file_picker_notice", true);
                    }

                    // Built the same way as the intent in the else branch; keep both in step. A
                    // launch failure is caught and reported with a toast rather than propagated,
                    // and the dialog is dismissed whether or not the picker started.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.addFlags(1);
                    intent.addFlags(64);
                    intent.addFlags(2);
                    intent.setType("*/*");

                    try {
                        activity.startActivityForResult(intent, 8);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(activity, activity.getString(R.string.cannot_open_file_format_message), Toast.LENGTH_LONG).show();
                    }

                    adHelper.dismiss();
                }
            });
            adHelper.show();
        } else {
            // Skips the notice and launches directly; the literal category and extra strings are
            // the values of the Intent constants used in the dialog branch.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory("android.intent.category.OPENABLE");
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            intent.addFlags(1);
            intent.addFlags(64);
            intent.addFlags(2);
            intent.setType("*/*");

            try {
                activity.startActivityForResult(intent, 8);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(activity, activity.getString(R.string.cannot_open_file_format_message), Toast.LENGTH_LONG).show();
            }
        }
    }
}
