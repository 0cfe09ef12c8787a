/*
 * Shows transfer records as a ListView of rows, one per record, each with a file name, an icon,
 * and either a status message or a progress bar. The data lives in the static
 * ASUSWebstorage.transferTasks: the constructor points it at the given list, and count, lookup,
 * add and remove all use it instead of ArrayAdapter's own copy. For image files, getView loads a
 * thumbnail with Glide from a web relay URL built from the record's area config and file id.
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
import com.zallenor.asuswebstorage.data.records.UploadRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import util.bytes.Base64Util;

public class FileListAdapter extends ArrayAdapter<UploadRecord> {
    public boolean thumbnailsDisabled = false;
    private int layoutResId;
    private Context context;
    private LayoutInflater inflater;

    public FileListAdapter(Context context, int textViewResourceId,
                           List<UploadRecord> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = LayoutInflater.from(context);
        // The static list is shared, so another adapter made later replaces the list this one
        // reads.
        ASUSWebstorage.transferTasks = objects;
        this.layoutResId = textViewResourceId;
        this.context = context;
    }

    private String buildThumbnailUrl(ApiConfig apiConfig, long fileId) {
        if (apiConfig != null) {
            try {
                // The URL is the relay host, the token, then the Base64 of
                // "pfd=<fileId>,st=2,preview=1" passed through URLDecoder, ".jpg", and the product
                // sid as a query value. For fileId 42 the encoded text is "pfd=42,st=2,preview=1".
                return "https://" + apiConfig.getWebRelay() + "/webrelay/getresizedphoto/" + apiConfig.getToken() + "/" +

                        URLDecoder.decode(Base64Util.encode("pfd=" + fileId + ",st=2,preview=1"), "UTF-8") + ".jpg?dis=" +
                        ASUSWebstorage.getProductSid() + "&ecd=1";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // An empty URL is returned when there is no config or decoding fails.
        return "";
    }

    @Override
    public void add(UploadRecord object) {
        // Writes straight to the shared list without notifying; rows refresh only after
        // notifyDataSetChanged is called.
        ASUSWebstorage.transferTasks.add(object);
    }

    @Override
    public int getCount() {
        return ASUSWebstorage.transferTasks.size();
    }

    @Override
    public UploadRecord getItem(int position) {
        return ASUSWebstorage.transferTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when records are added or removed.
        return position;
    }

    @Override
    public void remove(UploadRecord object) {
        ASUSWebstorage.transferTasks.remove(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of the list returns convertView untouched, which may be null.
        if (position < ASUSWebstorage.transferTasks.size()) {
            ViewHolder holder = null;
            UploadRecord item = ASUSWebstorage.transferTasks.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(layoutResId, null);

                holder = new ViewHolder();
                holder.topText = (TextView) convertView.findViewById(R.id.toptext);
                holder.percentText = (TextView) convertView.findViewById(R.id.percent);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);

                holder.item = item;
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.item = item;
            holder.topText.setText(item.fileName);
            String filename = item.fileName;
            String lowerfilename = filename.toLowerCase();

            // The extension check ignores case, so "PHOTO.JPG" also gets a thumbnail.
            if (!thumbnailsDisabled && (lowerfilename.endsWith(".jpg") || lowerfilename.endsWith(".jpeg") || lowerfilename.endsWith(".bmp") || lowerfilename.endsWith(".png") || lowerfilename.endsWith(".gif"))) {
                ApiConfig apiConfig = ASUSWebstorage.getApiConfig(String.valueOf(item.areaId));
                // With no config or token the icon is not changed, so a recycled row keeps its
                // previous image.
                if (apiConfig != null && apiConfig.getToken() != null) {
                    String url = buildThumbnailUrl(apiConfig, item.fileId);
                    // The tag ties the icon view to the file it shows.
                    holder.icon.setTag("icon" + item.fileId);
                    Glide.with(context).load(url).into(holder.icon);
                }
            } else {
                // Clearing cancels any pending Glide load, so an earlier load cannot replace the
                // generic icon on a recycled row.
                Glide.with(context).clear(holder.icon);
                holder.icon.setImageResource(R.drawable.icon_file);
            }

            // uploadType holds the progress percentage shown for this row.
            int percentage = ASUSWebstorage.transferTasks.get(position).uploadType;

            // A status message replaces the bar unless the transfer is mid-way with status -1;
            // e.g. uploadType 37 with status -1 shows "37%", while 100, 0 or any other status
            // shows the message.
            if (percentage <= 0 || percentage == 100
                    || item.status != -1) {
                String status = ASUSWebstorage.getCloudStatusMessage(context, item.status, "Downloader");
                // The upload-failure title is swapped for the download-failed text, since these
                // messages are requested for the downloader.
                if (status.equals(context.getString(R.string.dialog_upload_fail_title))) {
                    status = context.getString(R.string.dialog_download_failed);
                }
                holder.percentText.setText(status);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.percentText.setText(String.valueOf(percentage) + "%");
                holder.progressBar.setProgress(percentage);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches a row's views and the record it shows, so getView skips the findViewById lookups; the
     * getters expose them to other code.
     */
    public static class ViewHolder {
        TextView topText;
        TextView percentText;
        ProgressBar progressBar;
        ImageView icon;
        UploadRecord item;

        public UploadRecord getItem2() {
            return item;
        }

        public TextView getPercentText() {
            return percentText;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }
    }
}
