/*
 * Shows a folder listing in a RecyclerView, one row per FileEntry, with a title, a size or
 * contributor subtitle and an icon. onCreateViewHolder inflates a row, and its holder looks up
 * every child view once. onBindViewHolder sets a click listener and passes the entry to the
 * holder's bind, which hides all badges and then fills in the text and icon. Folder icons come
 * from drawables, while image and video files get thumbnails through Glide from web relay URLs
 * built with the shared apiConfig token. Binding a "more" sentinel row calls the load-more
 * listener, so reaching the end of the list drives paging.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.FileSizeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

import util.bytes.Base64Util;

public class BrowseAdapter extends RecyclerView.Adapter<BrowseAdapter.BrowseViewHolder> {

    /**
     * Not static, so it can read the adapter's context, apiConfig, viewMode and loadMoreListener.
     */
    public class BrowseViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView modifiedDateView;
        ImageView iconView;

        ImageView starIcon;
        ImageView linkIcon;
        ImageView offlineIcon;
        ImageView versionIcon;
        ImageView virusIcon;
        ImageView privacyRiskIcon;

        RelativeLayout buttonGroup;
        
        /**
         * Id of the entry last bound here. Icon tags and relay URLs are built from it, so bind
         * must set it before bindIcon runs.
         */
        private String fileId;

        public BrowseViewHolder(View v) {
            super(v);
            findViews();
        }

        private void findViews() {
            iconView = itemView.findViewById(R.id.iv_item_icon);
            titleView = itemView.findViewById(R.id.toptext);
            subtitleView = itemView.findViewById(R.id.bottom_subtitle);
            modifiedDateView = itemView.findViewById(R.id.bottom_modifieddate);
            buttonGroup = itemView.findViewById(R.id.browse_item_button_group);
            starIcon = itemView.findViewById(R.id.s_browse_item_star_img);
            linkIcon = itemView.findViewById(R.id.s_browse_item_link_img);
            offlineIcon = itemView.findViewById(R.id.s_browse_item_offline_img);
            versionIcon = itemView.findViewById(R.id.s_browse_item_multiversion_img);
            virusIcon = itemView.findViewById(R.id.s_browse_item_virus_img);
            privacyRiskIcon = itemView.findViewById(R.id.s_browse_item_privacyrisk_img);
        }
        
        public void bind(int pos, FileEntry item) {
            // Binding the sentinel row is what triggers paging. The listener's boolean result is
            // ignored, and the row is still bound like any other entry.
            if (item.isSearchMore() || item.isBrowseMore()) {
               if (loadMoreListener != null)
                   loadMoreListener.onLoadMore();
            }
            // Recycled rows may still hold another entry's state, so every optional view is reset
            // to GONE first.
            buttonGroup.setVisibility(View.GONE);
            modifiedDateView.setVisibility(View.GONE);
            starIcon.setVisibility(View.GONE);
            linkIcon.setVisibility(View.GONE);
            versionIcon.setVisibility(View.GONE);
            offlineIcon.setVisibility(View.GONE);
            virusIcon.setVisibility(View.GONE);
            privacyRiskIcon.setVisibility(View.GONE);

            fileId = item.fileId;

            bindText(item);
            bindIcon(pos, item);

        }

        private void bindText(FileEntry item) {
            // The display name is parsed as HTML, so any markup in it is rendered rather than
            // shown as text.
            titleView.setText(Html.fromHtml(item.displayName), TextView.BufferType.SPANNABLE);
            // When viewMode is 3, project spaces show used/quota, for example "1.2 MB/5 GB", and
            // other entries show the contributor line. Any other mode, including the default -1,
            // shows only the size.
            if (viewMode == 3) {
                if (item.projectSpace)
                    subtitleView.setText(formatSize(item.size) + "/" + formatSize(item.quota));
                else
                    subtitleView.setText(String.format(context.getString(R.string.file_detail_contributor), item.contributor));
            }
            else {
                subtitleView.setText(formatSize(item.size));
            }

            // Files are disabled and greyed out. A disabled itemView does not fire its click
            // listener on touch, so only non-file rows respond to taps.
            if (item.entryType == FileEntry.EntryType.File) {
                itemView.setEnabled(false);
                titleView.setTextColor(ContextCompat.getColor(context, R.color.materialdesign_browse_item_subhead));
            }
            else {
                itemView.setEnabled(true);
                titleView.setTextColor(ContextCompat.getColor(context, R.color.Text));
            }
        }

        private void bindIcon(int position, FileEntry item) {
            if ((item.isFolder() || item.entryType == FileEntry.EntryType.Folder)) {
                iconView.setAlpha(1f);
                // The tag records which entry and position the icon was last set for. When it
                // matches, the icon is left alone and no Glide request is cleared or restarted.
                // Example: fileId "15" at position 3 gives the tag "folder icon153".
                if (iconView.getTag() == null || !iconView.getTag().equals("folder icon" + fileId + position)) {
                    // Cancels any pending Glide load on this recycled view so that a late
                    // thumbnail cannot overwrite the folder icon.
                    Glide.with(context).clear(iconView);
                    if (fileId != null ) {
                        // The root folder (the account's stored root id) always
                        // gets the plain icon; other folders pick bulletin, then collaboration,
                        // then project space.
                        if (!fileId.equals(ASUSWebstorage.getOrCreateAccount(apiConfig.userid).homePath)) {
                            // iconRes on the entry is set to the plain folder icon even when a
                            // bulletin, collaboration or project-space drawable is shown.
                            item.iconRes = R.drawable.icon_folder;
                            if (item.bulletin) {
                                iconView.setImageResource(R.drawable.icon_folder_post);
                            }
                            else if (item.collaboration) {
                                iconView.setImageResource(R.drawable.icon_folder_collaboration);
                            }
                            else if (item.projectSpace) {
                                iconView.setImageResource(R.drawable.icon_folder_projectspace);
                            }
                            else {
                                iconView.setImageResource(R.drawable.icon_folder);
                            }
                        } else {
                            item.iconRes = R.drawable.icon_folder;
                            iconView.setImageResource(R.drawable.icon_folder);
                        }
                    } else {
                        item.iconRes = R.drawable.icon_folder;
                        iconView.setImageResource(R.drawable.icon_folder);
                    }
                    iconView.setTag("folder icon" + fileId + position);
                }
            } else if ((item.isFile() || item.entryType == FileEntry.EntryType.File)
                    && (iconView.getTag() == null || !iconView.getTag().equals("icon" + fileId + position))) {
                // The entry's iconRes picks the source: image and video types load a remote
                // thumbnail, and everything else uses a local drawable.
                if (item.iconRes == R.drawable.icon_file_image) {
                    loadImagePreview();
                } else if (item.iconRes == R.drawable.icon_file_video) {
                    loadVideoSnapshot();
                } else {
                    Glide.with(context).clear(iconView);
                    // For share collections, or entries that also report isFolder, the current
                    // icon is kept unless iconRes is 0, in which case the generic file icon is
                    // set.
                    if (item.isShareCollection() || item.isFolder()) {
                        if (item.iconRes == 0)
                            iconView.setImageResource(R.drawable.icon_file);
                    } else {
                        iconView.setImageResource(item.iconRes);
                    }
                }
                iconView.setTag("icon" + fileId + position);
                // Files are drawn at 40% opacity. Folders are reset to full opacity in the branch
                // above.
                iconView.setAlpha(0.4f);
            }
        }

        private void loadImagePreview() {
            // Overwrites the adapter-wide apiConfig field, so later binds, including the
            // root-folder check, use this config. Long.parseLong throws NumberFormatException if
            // fileId is not numeric.
            apiConfig = ASUSWebstorage.getApiConfig("0");
            String webRelay = buildResizedPhotoUrl(apiConfig, Long.parseLong(fileId), 1);
            RequestBuilder<?> request = Glide.with(context).load(webRelay).error(R.drawable.icon_file_image);
            request = request.fallback(R.drawable.icon_file_image);
            request = request.placeholder(R.drawable.icon_file_image);
            // Error, fallback and placeholder all show the image icon. The memory cache is
            // skipped, so each bind reads from the disk cache or the network.
            request = request.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            request = request.skipMemoryCache(true);
            request.into(iconView);
        }


        private void loadVideoSnapshot() {
            apiConfig = ASUSWebstorage.getApiConfig("0");
            // Example: fileId "15" gives "fi=15,pv=1". This is Base64-encoded and then URL-decoded
            // with the one-argument decode, which uses the platform default charset.
            String jsonData = "fi=" + fileId + "," + "pv=1";
            String encodedBase64 = Base64Util.encode(jsonData);
            String webRelay = "https://" + apiConfig.getWebRelay() + "/webrelay/getvideosnapshot/" + apiConfig.getToken() + "/" + URLDecoder.decode(encodedBase64) + ".jpg?dis=" + ASUSWebstorage.getProductSid() + "&ecd=1";

            RequestBuilder<?> request = Glide.with(context).load(webRelay).error(R.drawable.icon_file_image);
            request = request.fallback(R.drawable.icon_file_image);
            request = request.placeholder(R.drawable.icon_file_image);
            request = request.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            request = request.skipMemoryCache(true);
            request.into(iconView);
        }

        /**
         * Returns an empty string when apiConfig is null or decoding throws. Example: fileId 15
         * and preview 1 encode "pfd=15,st=1,preview=1". The Base64 text is URL-decoded and placed
         * in the path, followed by ".jpg" and the product sid query.
         */
        public String buildResizedPhotoUrl(ApiConfig apiConfig, long fileId, int preview) {
            String webRelay = "";
            if (apiConfig != null) {
                String json = "pfd=" + fileId + ",st=" + preview + ",preview=1";
                String base64 = null;
                try {
                    base64 = URLDecoder.decode(Base64Util.encode(json), "UTF-8");
                    webRelay = "https://" + apiConfig.getWebRelay() + "/webrelay/getresizedphoto/" + apiConfig.getToken() + "/" + base64 + ".jpg?dis=" + ASUSWebstorage.getProductSid() + "&ecd=1";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return webRelay;
        }

        private String formatSize(long size) {
            // Strips surrounding whitespace from the formatter's output before it goes into the
            // subtitle, including the "size/quota" form.
            return FileSizeUtils.formatFileSize(size).trim();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public interface LoadMoreListener {
        /**
         * The holder calls this from bind and does not use the returned value.
         */
        boolean onLoadMore();
    }

    /**
     * Holds the caller's list by reference, so changes made to it show up on the next bind.
     */
    private List<FileEntry> items;
    public Context context;
    public OnItemClickListener listener;
    public com.zallenor.asuswebstorage.view.adapter.BrowseAdapter.LoadMoreListener loadMoreListener;
    public ApiConfig apiConfig;

    /**
     * Stays -1 until setViewMode is called, and -1 selects the size-only subtitle.
     */
    private int viewMode = -1;

    public BrowseAdapter(Context context, List<FileEntry> items, ApiConfig apiConfig) {
        this.items = items;
        this.context = context;
        this.apiConfig = apiConfig;
    }

    public void setItems(List<FileEntry> items) {
        // Swaps the list without notifying the adapter, so the caller must trigger a refresh for
        // rows to change.
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        if (null == this.items)
            return 0;
        else if (this.items.size() == 0)
            return 0;
        else
            return this.items.size();
    }

    public List<FileEntry> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull BrowseViewHolder holder, int position) {
        final FileEntry item = items.get(position);
        // Re-created on every bind. It reads holder.getAdapterPosition at click time, so it
        // reports the row's current position rather than the one it was bound at.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(holder.getAdapterPosition(), v);
            }
        });
        holder.bind(position, item);
    }

    @NonNull
    @Override
    public BrowseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView attaches the view itself while the
        // parent's layout params still apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_browse, parent, false);
        return new BrowseViewHolder(v);
    }

    public void setLoadMoreListener(com.zallenor.asuswebstorage.view.adapter.BrowseAdapter.LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

}
