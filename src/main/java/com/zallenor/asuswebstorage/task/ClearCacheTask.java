/*
 * Empties the app's cache trees in the background and refreshes a label that shows the cache size.
 * doInBackground deletes the cache directory and then the internal folderBrowseCache directory
 * through deleteRecursively, setting resultCode to 1 only when both report success. onPostExecute
 * then writes a zero size into the label or shows a failure toast.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.utility.StorageDirs;

import java.io.File;

public class ClearCacheTask extends ApiTask {
    public static final String LOG_TAG = ClearCacheTask.class.getSimpleName();
    private TextView txt_dirsize;
    private File cacheDir;

    public ClearCacheTask(Context context, TextView txt_dirsize){
        this.context = context;
        this.txt_dirsize = txt_dirsize;
    }

    /**
     * Deletes children depth first and stops at the first child that fails. Files named .nomedia
     * are kept, so their directory remains, yet a directory returns true whatever its own delete
     * gives; a plain file or a missing path returns File.delete's result, which is false for a
     * path that does not exist.
     */
    private boolean deleteRecursively(File file){
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    if (child.equals(".nomedia")) continue;
                    boolean success = deleteRecursively(new File(file, child));
                    if (!success) {
                        return false;
                    }
                }
            }

            boolean isDelete = file.delete();
            if (isDelete) {
                Log.d(LOG_TAG, "isDelete"+isDelete);

            }
            return true;
        }
        return file.delete();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(resultCode == 1){
            this.txt_dirsize.setText(context.getString(R.string.present_cache) + " 0 MB");
        }else{
            Toast.makeText(context.getApplicationContext(), "fail...",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        resultCode = 0;

        // Both trees must clear, and the second is skipped when the first fails. Without external
        // storage the cache dir is the internal one.
        if (deleteRecursively(cacheDir = StorageDirs.getCacheDir(context))
                        && deleteRecursively(StorageDirs.getInternalSubDir(context, "folderBrowseCache"))) {
            resultCode = 1;
        }

        return null;
    }


}
