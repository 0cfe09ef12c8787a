/*
 * Shows the upload queue as list rows, reading from and writing to the shared static list
 * ASUSWebstorage.pendingTasks rather than the list given to the constructor. add, remove, getItem
 * and getCount all go to that shared list, so any other code that changes it changes what this
 * adapter shows. getView reuses rows through a holder and fills in a name, an icon and either a
 * progress bar with a percentage or a status message. For rows with no upload in progress, it
 * reads the item again from UploadQueueManager2 to get a current status. notifyDataSetChanged
 * sorts the shared list before the views are redrawn.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.Glide;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.utility.AppPreferences;

import java.io.File;
import java.util.List;

import util.bytes.Base64Util;

@SuppressWarnings("unchecked")
public class DownloadListAdapter extends ArrayAdapter<UploadItem> {
    public static final String TAG = DownloadListAdapter.class.getSimpleName();
    /**
     * Image thumbnails are loaded in getView only while this is false; while it is true, every row
     * shows the generic file icon.
     */
    public boolean showThumbnails = false;
    private LayoutInflater inflater;
    private int resourceId;
    private Context context;

    public DownloadListAdapter(Context context, int textViewResourceId,
                               List<UploadItem> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
        this.resourceId = textViewResourceId;
        this.context = context;
    }

    /**
     * Writes to the shared pendingTasks list and not to the ArrayAdapter's own backing list, so
     * the superclass's list stays as the constructor left it.
     */
    @Override
    public void add(UploadItem object) {
        ASUSWebstorage.pendingTasks.add(object);
    }

    @Override
    public UploadItem getItem(int position) {
        return ASUSWebstorage.pendingTasks.get(position);
    }

    @Override
    public void remove(UploadItem entry) {
        ASUSWebstorage.pendingTasks.remove(entry);
    }

    /**
     * Counts the shared list, so getView and getItem index that list too.
     */
    @Override
    public int getCount() {
        return ASUSWebstorage.pendingTasks.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A position past the end of the shared list returns convertView untouched, which may be
        // null if no row is being reused.
        if (position < ASUSWebstorage.pendingTasks.size()) {
            String itemName = "";
            final UploadItem entry = ASUSWebstorage.pendingTasks.get(position);

            DownloadItemHolder holder = null;
            if (convertView == null) {
                view = inflater.inflate(resourceId, null);

                holder = new DownloadItemHolder();
                holder.nameView = (TextView) view.findViewById(R.id.toptext);
                holder.percentView = (TextView) view.findViewById(R.id.percent);
                holder.progressBar = (ProgressBar) view
                        .findViewById(R.id.progressbar);
                holder.iconView = (ImageView) view.findViewById(R.id.iv_item_icon);

                // The entry is stored only when a row is first inflated, so a reused row keeps the
                // item it was created for and not the one now shown.
                holder.entry = entry;
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (DownloadItemHolder) view.getTag();
            }

            try {
                // Names are normally stored Base64-encoded; if decoding throws, the raw stored
                // name is shown instead.
                itemName = new String(Base64Util.decode(entry.uploadFileName));

            } catch (Exception ex) {
                itemName = entry.uploadFileName;
            }
            holder.nameView.setText(itemName);

            // load thumbnail
            File tmpFile = new File(entry.path);
            String path = tmpFile.getName().toLowerCase();
            // The file name is lowercased before the extension test, so "IMG.JPG" counts as an
            // image, but only if the local file still exists.
            if (!showThumbnails && tmpFile.exists() && (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".bmp") || path.endsWith(".png") || path.endsWith(".gif"))) {
                holder.iconView.setTag(tmpFile.getAbsolutePath());
                Glide.with(context).load("file:///" + tmpFile.getAbsolutePath()).into(holder.iconView);
            } else {
                // Clearing the Glide request stops an image load from an earlier row from landing
                // in this reused ImageView.
                Glide.with(context).clear(holder.iconView);
                holder.iconView.setImageResource(R.drawable.icon_file);
            }

            // uploadFlag holds the percentage. For example, flag 42 with status -1 shows "42%" and
            // a bar at 42. A flag above 100 with status -1 shows a status message. A flag of 0 or
            // 100, or any other status, goes to the database branch.
            if (entry.uploadFlag > 0 && entry.uploadFlag != 100 &&
                    entry.uploadStatus == -1) {
                if (entry.uploadFlag < 100) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.percentView.setText(entry.uploadFlag + "%");
                    holder.progressBar.setProgress(entry.uploadFlag);
                } else {
                    holder.percentView.setText(ASUSWebstorage.getCloudStatusMessage(context, entry.uploadStatus, "Uploader"));

                    holder.progressBar.setVisibility(View.GONE);
                }
            } else {
                // Looks up the queued item by its index. If it is no longer stored, the row keeps
                // the name set above and whatever percent text and bar state it had before.
                UploadItem entry1 = UploadQueueManager2.getItemById(context, entry.index);
                if (entry1 == null)
                    return view;

                // Copies the stored status into the shared entry, so later redraws and other
                // readers of pendingTasks see it.
                entry.uploadStatus = entry1.uploadStatus;
                holder.nameView.setText(itemName);
                // For upType 6, a nonzero status shows the wait-for-Wi-Fi text while the Wi-Fi
                // limit preference is on, and the normal status message when it is off.
                if (entry.upType == 6) {
                    if (entry.uploadStatus == 0)
                        holder.percentView.setText(ASUSWebstorage.getCloudStatusMessage(context, entry.uploadStatus, "Uploader"));
                    else {
                        if (AppPreferences.isWifiLimitActive(context))
                            holder.percentView.setText(R.string.upload_status_pospone_wait_wifi);
                        else
                            holder.percentView.setText(ASUSWebstorage.getCloudStatusMessage(context, entry.uploadStatus, "Uploader"));
                    }
                } else
                    holder.percentView.setText(ASUSWebstorage.getCloudStatusMessage(context, entry.uploadStatus, "Uploader"));
                holder.progressBar.setVisibility(View.GONE);
            }

        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // sort
        UploadQueueManager2.sortUploadList(ASUSWebstorage.pendingTasks);

        super.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views in the row tag, so findViewById runs only once per inflated row.
     */
    public static class DownloadItemHolder {
        public UploadItem entry;
        public TextView nameView;
        public TextView percentView;
        public ProgressBar progressBar;
        ImageView iconView;
    }
}
