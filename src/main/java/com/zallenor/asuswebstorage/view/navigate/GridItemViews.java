/*
 * Fills one grid cell of the file browser from a FileEntry and turns the cell's buttons into
 * callbacks on the adapter's listener. The owning holder calls initViews once to look up the child
 * views, then calls bind each time the cell is reused. bind resets the shared visibility and then
 * picks one of three paths: upload progress for local entries, transfer state for cached entries,
 * or selection plus icon for the rest. Row state is read from the application-wide taskCache and
 * fileCache, the upload queue and the uploader's current item. The fileId field and the fileImage
 * tag persist between binds, so icon and thumbnail work is skipped when the same file is bound
 * again.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.ShareKey;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.data.records.UploadRecord;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.obmevia.aws.api.ApiConfig;

public class GridItemViews {

    private RelativeLayout background;
    private ProgressBar progressBar;
    private RelativeLayout imageGroup;
    private ImageView checkImage;
    private ImageView fileImage;
    private ImageView image;
    private RelativeLayout infoGroup;
    private TextView title;
    private TextView subtitle;
    private ImageButton actionButton;
    private RelativeLayout uploadGroup;
    private ProgressBar uploadProgressBar;
    private TextView uploadStatusTitle;
    private ImageButton uploadButton;
    /**
     * Fixed when initViews runs; bindSelection reads it on every bind, so switching select mode
     * needs cells that are set up again.
     */
    private boolean selectMode;
    private CardView cardView;
    /**
     * Set by every non-placeholder bind and read later by thumbnail URLs, the icon tag keys and
     * the offline-wait close button.
     */
    private String fileId;
    /**
     * Supplies the click-time adapter position to the upload-row handlers, unlike the action
     * listener in bind, which keeps the position it was bound with.
     */
    private GridItemViewHolder gridHolder;
    private LinearLayout virusImage;
    private LinearLayout privacyRiskImage;
    private TextView privacyRiskText;
    private TextView modifiedDate;

    GridItemViews(GridItemViewHolder gridHolder) {
        this.gridHolder = gridHolder;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }


    /**
     * Placeholder rows (search more, browse more, in process) show only the spinner. Other rows
     * take one of three paths: local entries show upload progress, cached entries with downloadStatus 0 show
     * transfer state, and the rest show selection and icon. p is the position at bind time and is
     * what the action listener reports.
     */
    public void bind(BrowseAdapter adapter, int p, FileEntry item, ApiConfig user) {
        // Placeholder rows return after this with only the spinner shown; none of the other views
        // are reset for them.
        if (item.isSearchMore() || item.isBrowseMore() || item.isProcess()) {
            showLoading();
        } else {
            uploadGroup.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
            fileImage.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            setFileId(item.fileId);
            // The lambda keeps p, so it reports the bound position even if the item has moved
            // since. Later paths may replace this listener.
            actionButton.setOnClickListener(view -> {
                if (adapter.listener != null) {
                    adapter.listener.onItemAction(p);
                }
            });
            bindTitle(item);
            virusImage.setVisibility(View.GONE);
            privacyRiskImage.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            uploadGroup.setVisibility(View.GONE);
            // Both caches are keyed by the entry's file id. The task record is only used on the
            // cached-download path.
            UploadRecord record = ASUSWebstorage.taskCache.get(item.fileId);
            OfflineFileItem cacheFileEntry = ASUSWebstorage.fileCache.get(item.fileId);

            // Local entries take precedence over the cache check. A cached entry with
            // downloadStatus 0 skips bindSelection and bindIcon, so its check mark and icon come
            // only from bindUploadState.
            if(item.fromLocal){
                bindUploadProgress(adapter, item, adapter.context);
                bindSelection(adapter, p, item);
            }else if (cacheFileEntry != null && cacheFileEntry.downloadStatus == 0) {
                bindUploadState(adapter.context, adapter, record);
            } else {
                bindSelection(adapter, p, item);
                bindIcon(adapter.context, item, user);
            }
        }
    }

    /**
     * Must run before bind, because bind dereferences these fields without null checks.
     */
    void initViews(View view, boolean isSelectMode) {
        cardView = view.findViewById(R.id.item_grid_card_view);
        background = view.findViewById(R.id.item_grid_background);
        progressBar = view.findViewById(R.id.item_grid_progressBar);
        imageGroup = view.findViewById(R.id.item_grid_image_group);
        checkImage = view.findViewById(R.id.item_grid_check_image);
        image = view.findViewById(R.id.item_grid_image);
        fileImage = view.findViewById(R.id.item_grid_file_image);
        infoGroup = view.findViewById(R.id.item_grid_info_group);
        title = view.findViewById(R.id.item_grid_title);
        subtitle = view.findViewById(R.id.bottom_subtitle);
        modifiedDate = view.findViewById(R.id.bottom_modifieddate);
        actionButton = view.findViewById(R.id.item_grid_btn);
        uploadGroup = view.findViewById(R.id.item_grid_upload_group);
        uploadProgressBar = view.findViewById(R.id.item_grid_upload_progressbar);
        uploadStatusTitle = view.findViewById(R.id.item_grid_upload_status_title);
        uploadButton = view.findViewById(R.id.item_grid_upload_btn);
        selectMode = isSelectMode;

        virusImage = (LinearLayout) view.findViewById(R.id.s_browse_item_virus_img);
        privacyRiskImage = (LinearLayout) view.findViewById(R.id.s_browse_item_privacyrisk_img);
        privacyRiskText = (TextView) view.findViewById(R.id.tvPrivacyrisk);
    }

    private void bindTitle(FileEntry fileEntry) {
        // The empty string is written back into the entry itself, so later readers such as
        // ShareKey in bindIcon never see null.
        if (fileEntry.displayName == null)
            fileEntry.displayName = "";
        // Share-collection names are parsed by ShareKey; its path is shown when present, otherwise
        // the raw name.
        if (fileEntry.isShareCollection()) {
            ShareKey shareKey = new ShareKey(fileEntry.displayName);
            if (shareKey.getPath() == null) {
                title.setText(Html.fromHtml(fileEntry.displayName), TextView.BufferType.SPANNABLE);
            } else {
                title.setText(Html.fromHtml(shareKey.getPath()), TextView.BufferType.SPANNABLE);
            }
        } else {
            // Local names are tried as Base64 first. Any decode failure falls back to showing the
            // stored name as it is.
            if (fileEntry.fromLocal) {
                try {
                    title.setText(Html.fromHtml(new String(Base64Util.decode(fileEntry.displayName))));
                } catch (Exception ignored) {
                    title.setText(Html.fromHtml(fileEntry.displayName));
                }
            } else {
                title.setText(Html.fromHtml(fileEntry.displayName));
            }
        }
    }

    /**
     * In select mode the action and upload buttons are hidden. Local entries never show a check
     * mark and keep the normal background.
     */
    private void bindSelection(BrowseAdapter adapter, int p, FileEntry fileEntry) {
        if (selectMode) {
            uploadButton.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            if(fileEntry.fromLocal){
                checkImage.setVisibility(View.GONE);
                background.setBackgroundResource(R.drawable.bg_grid_cardview_inside_normal);
            }else{
                checkImage.setVisibility(View.VISIBLE);
                subtitle.setVisibility(View.VISIBLE);
                // Selection is looked up by position p, so a non-null value at p marks the cell as
                // chosen whatever the entry is.
                if ((adapter.getSelectedItems() != null)
                        && (adapter.getSelectedItems().get(p) != null)) {
                    background.setBackgroundResource(R.drawable.bg_grid_cardview_inside_select);
                    checkImage.setImageResource(R.drawable.icon_choose_checked);
                } else {
                    background.setBackgroundResource(R.drawable.bg_grid_cardview_inside_normal);
                    checkImage.setImageResource(R.drawable.icon_choose_notchecked);
                }
            }
        } else {
            // The action button becomes visible here, but only remote entries get the more icon
            // and a visible subtitle. Local entries keep the icon set by bindUploadProgress.
            checkImage.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            if(!fileEntry.fromLocal) {
                actionButton.setImageResource(R.drawable.icon_more);
                subtitle.setVisibility(View.VISIBLE);
            }
        }
    }




    public String getFileId() {

        return fileId;
    }


    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.GONE);
    }

    /**
     * A share-collection entry takes its folder-or-file type from its parsed ShareKey, so it
     * follows the same two branches as ordinary folders and files.
     */
    private void bindIcon(Context context, FileEntry fileEntry, ApiConfig user) {
        FileEntry.EntryType shareType = null;
        if (fileEntry.isShareCollection())
            shareType = new ShareKey(fileEntry.displayName).getType();
        if (fileEntry.isFolder() || shareType == FileEntry.EntryType.Folder) {
            // The fileImage tag remembers what was last drawn for this file id. For example,
            // binding id 42 twice leaves the tag at "folder icon42", so the second bind skips the
            // icon work.
            if (fileImage.getTag() == null || !fileImage.getTag().equals("folder icon" + getFileId())) {
                // A null id, or the account's root folder, always gets the plain folder icon.
                // The root is the account's stored root id. Flag priority is
                // bulletin, then collaboration, then plain, then project space.
                if (fileEntry.fileId != null && !fileEntry.fileId.equals(ASUSWebstorage.getOrCreateAccount(user.userid).homePath)) {
                    fileEntry.iconRes = R.drawable.icon_folder;
                    if (fileEntry.bulletin) {
                        image.setImageResource(R.drawable.icon_folder_post);
                    } else if (fileEntry.collaboration) {
                        image.setImageResource(R.drawable.icon_folder_collaboration);
                    } else if (!fileEntry.projectSpace) {
                        image.setImageResource(R.drawable.icon_folder);
                    } else {
                        image.setImageResource(R.drawable.icon_folder_projectspace);
                    }
                } else {
                    fileEntry.iconRes = R.drawable.icon_folder;
                    image.setImageResource(R.drawable.icon_folder);
                }
                fileImage.setTag("folder icon" + getFileId());
            }
        } else if (fileEntry.isFile() || shareType == FileEntry.EntryType.File) {
            // Image and video entries swap to fileImage for the thumbnail even when the tag check
            // below skips reloading, because bind has just reset fileImage to gone.
            if (fileEntry.iconRes == R.drawable.icon_file_image || fileEntry.iconRes == R.drawable.icon_file_video) {
                fileImage.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
            }
            // Folders and files use different tag prefixes, so an id that changes between folder
            // and file is always redrawn.
            if (fileImage.getTag() == null || !fileImage.getTag().equals("icon" + getFileId())) {
                if (fileEntry.iconRes == R.drawable.icon_file_image) {
                    loadPhotoThumbnail(context, user);
                } else if (fileEntry.iconRes == R.drawable.icon_file_video) {
                    loadVideoThumbnail(context, user);
                } else if (fileEntry.isShareCollection() || fileEntry.isFolder()) {
                    // This branch is reached only by share-collection or folder entries whose
                    // ShareKey says File. It sets the generic file icon only when iconRes is 0 and
                    // otherwise leaves the image as it was.
                    if (fileEntry.iconRes == 0) {
                        image.setImageResource(R.drawable.icon_file);
                    }
                } else {
                    image.setImageResource(fileEntry.iconRes);
                }
                // Set after the load is started, so a later bind with the same id skips a new
                // Glide request.
                fileImage.setTag("icon" + getFileId());
            }
        }
        virusImage.setVisibility(View.GONE);
        privacyRiskImage.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        // Badges are reset first because cells are reused. The privacy badge takes precedence over
        // the virus badge, and privacyRisk chooses its text over privacySuspect. Either badge
        // hides the title.
        if (fileEntry.privacySuspect || fileEntry.privacyRisk) {
            privacyRiskImage.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            privacyRiskText.setText(fileEntry.privacyRisk ? ASUSWebstorage.appContext.getString(R.string.msg_file_contain_sensitive) : ASUSWebstorage.appContext.getString(R.string.omniprotect_a_doubtsdata));
        } else if (fileEntry.infected) {
            virusImage.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
        }
    }


    /**
     * Reports the cell's file id through onPathAction, the same callback the failed-download close
     * button uses with a record index.
     */
    private void onOfflineWaitClick(BrowseAdapter adapter, View view) {
        if (adapter.listener != null) {
            adapter.listener.onPathAction(String.valueOf(fileId));
        }
    }


    /**
     * Draws a black file icon and clears the fileImage tag so the next regular bind for this cell
     * reloads its real icon.
     */
    private void bindUploadState(Context context, BrowseAdapter adapter, UploadRecord record) {
        uploadGroup.setVisibility(View.VISIBLE);
        uploadProgressBar.setVisibility(View.VISIBLE);

        image.setVisibility(View.VISIBLE);
        image.setImageResource(R.drawable.icon_file_black);
        fileImage.setTag(null);
        fileImage.setVisibility(View.GONE);

        // A missing task record is treated like a queued download: progress 0, waiting text, and a
        // close button.
        if (record == null || (record.status == -1 && record.uploadType == 0)) {
            uploadProgressBar.setProgress(0);
            uploadStatusTitle.setText(R.string.brireria_offline_waiting);
            uploadButton.setVisibility(View.GONE);

            actionButton.setVisibility(View.VISIBLE);
            actionButton.setImageResource(R.drawable.icon_close);
            actionButton.setOnClickListener(view -> onOfflineWaitClick(adapter, view));
        } else if (record.status == -1 && record.uploadType > 0) {
            actionButton.setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);

            uploadStatusTitle.setText(R.string.dialog_downloading);

            if (record.uploadType >= 0) {
                uploadProgressBar.setProgress(record.uploadType);
            }
        } else if (((BaseDrawerActivity)adapter.context).browseType == -526 && record.status != Downloader.DownloadResult.Success.getCode()) {


            uploadProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.item_grid_upload_progressbar_fail));
            image.setImageResource(R.drawable.icon_file_failed);

            // NotEnoughSpace gets its own message; every other failure code shows the generic
            // download-failed text.
            if (record.status == Downloader.DownloadResult.NotEnoughSpace.getCode()) {
                uploadStatusTitle.setText(context.getString(R.string.cloud_status_224));
            } else {
                uploadStatusTitle.setText(context.getString(R.string.dialog_download_failed));
            }

            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.icon_menu_reload_white));
            // Retry reports the record index through onNameAction and close reports it through
            // onPathAction. The index is captured now, so the record as bound is what gets
            // reported.
            uploadButton.setOnClickListener(v -> {
                if (adapter.listener != null) {
                    adapter.listener.onNameAction(String.valueOf(record.index));
                }
            });

            actionButton.setVisibility(View.VISIBLE);
            actionButton.setImageResource(R.drawable.icon_close);
            actionButton.setOnClickListener(view -> {
                if (adapter.listener != null) {
                    adapter.listener.onPathAction(String.valueOf(record.index));
                }
            });
        }
    }

    private void loadPhotoThumbnail(Context context, ApiConfig user) {
        // getFileId must parse as a long, and parseLong throws on a non-numeric id. Type 0 builds
        // the resized-photo URL.
        String url = buildThumbnailUrl(resolveConfig(user), Long.parseLong(getFileId()), 0);
        // Memory caching is skipped while disk caching stays automatic. The generic image icon
        // covers placeholder, error and null URL alike.
        Glide.with(context)
                .load(url)
                .error(R.drawable.icon_file_image)
                .fallback(R.drawable.icon_file_image)
                .placeholder(R.drawable.icon_file_image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .into(fileImage);
    }

    private void loadVideoThumbnail(Context context, ApiConfig user) {
        // Same as the photo load but with type 1, which builds the video-snapshot URL.
        String url = buildThumbnailUrl(resolveConfig(user), Long.parseLong(getFileId()), 1);
        Glide.with(context)
                .load(url)
                .error(R.drawable.icon_file_image)
                .fallback(R.drawable.icon_file_image)
                .placeholder(R.drawable.icon_file_image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .into(fileImage);
    }

    /**
     * Without a config or token, the account config returned by getApiConfig("0") is used instead.
     */
    private ApiConfig resolveConfig(ApiConfig user) {
        if (user == null || user.getToken() == null) {
            return ASUSWebstorage.getApiConfig("0");
        }
        return user;
    }

    private String buildThumbnailUrl(ApiConfig user, long fileId, int type) {
        StringBuilder urlBuilder = new StringBuilder();
        if (user != null) {
            try {
                urlBuilder.append("https://");
                urlBuilder.append(user.getWebRelay());
                if (type == 0) {
                    urlBuilder.append("/webrelay/getresizedphoto/");
                } else if (type == 1) {
                    urlBuilder.append("/webrelay/getvideosnapshot/");
                }
                urlBuilder.append(user.getToken());
                urlBuilder.append("/");
                // The payload text is Base64-encoded and then URL-decoded. The photo form uses the
                // fileId argument and the video form reads getFileId() directly.
                if (type == 0) {
                    urlBuilder.append(URLDecoder.decode(Base64Util.encode("pfd=" + fileId + ",st=3,pv=1"), "UTF-8"));
                } else if (type == 1) {
                    urlBuilder.append(URLDecoder.decode(Base64Util.encode("fi=" + getFileId() + ",pv=1"), "UTF-8"));
                }
                urlBuilder.append(".jpg?dis=");
                urlBuilder.append(ASUSWebstorage.getProductSid());
                urlBuilder.append("&ecd=1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return urlBuilder.toString();
    }

    /**
     * Reports the current adapter position through onItemChanged. It does nothing when the holder
     * is no longer laid out at a position.
     */
    private void onPauseUploadClick(BrowseAdapter adapter, View view) {
        if (adapter.listener != null && gridHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            adapter.listener.onItemChanged(gridHolder.getAdapterPosition());
        }
    }


    /**
     * Leaves the upload group visible only when one of the early returns below is taken. Every
     * other path falls through to the final hide.
     */
    private void bindUploadProgress(BrowseAdapter adapter, FileEntry item, Context context) {
        uploadGroup.setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);
        fileImage.setVisibility(View.GONE);
        item.iconRes = R.drawable.icon_file_black;
        image.setImageResource(R.drawable.icon_file_black);

        modifiedDate.setVisibility(View.GONE);

        // Local uploads carry the negated upload queue id as their file id
        if (Long.parseLong(item.fileId) <= 0) {
            // For example, fileId "-42" becomes queue id 42. An id of "0" also enters here and
            // looks up queue id 0.
            long fileId = Long.parseLong(item.fileId) * -1;
            UploadItem uploadItem = UploadQueueManager2.getItemById(context, fileId);
            // Read once: the upload thread clears it when the upload ends.
            UploadItem current = Uploader.getCurrentUpload();
            if (current != null && current.index == fileId) {
                uploadGroup.setVisibility(View.VISIBLE);
                // A positive uploadFlag is the percent sent. At 100 the title and subtitle switch
                // to the processing message.
                if (current.uploadFlag > 0) {
                    uploadProgressBar.setProgress(current.uploadFlag);
                    if (current.uploadFlag == 100) {
                        uploadStatusTitle.setText(context.getString(R.string.file_processing_message));
                        subtitle.setText(context.getString(R.string.file_processing_message));
                        modifiedDate.setVisibility(View.GONE);

                    }

                } else if (uploadItem.uploadStatus == -1) {
                    uploadStatusTitle.setText(R.string.dialog_uploading);
                }
                uploadButton.setVisibility(View.GONE);

                actionButton.setImageResource(R.drawable.icon_upload_pause);
                actionButton.setOnClickListener(view -> onPauseUploadClick(adapter, view));
            } else if (uploadItem.uploadStatus == -1) {
                uploadProgressBar.setProgress(0);
                uploadStatusTitle.setText(ASUSWebstorage.getCloudStatusMessage(context, uploadItem.uploadStatus, "Uploader"));
                uploadButton.setVisibility(View.GONE);

                actionButton.setImageResource(R.drawable.icon_close);
                subtitle.setText(context.getString(R.string.dialog_waiting));
                modifiedDate.setVisibility(View.GONE);

                actionButton.setOnClickListener(view -> onCancelUploadClick(adapter, view));
            }


            // Only items with no upload time are checked for failure or pause; an item with a
            // positive time drops to the final hide.
            if (uploadItem.uploadTime <= 0) {
                // Any positive status is a failure: red bar, retry and remove buttons, and a
                // return so the group stays shown. The listed codes pick their own strings, and
                // all others get the generic failure title.
                if (uploadItem.uploadStatus > 0) {
                    uploadProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.item_grid_upload_progressbar_fail));
                    uploadStatusTitle.setText(ASUSWebstorage.getCloudStatusMessage(context, uploadItem.uploadStatus, "Uploader"));
                    uploadButton.setVisibility(View.VISIBLE);
                    uploadButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_menu_reload_white));
                    uploadButton.setOnClickListener(view -> onRetryClick(adapter, view));
                    actionButton.setImageResource(R.drawable.icon_close);

                    actionButton.setOnClickListener(view -> onRemoveClick(adapter, view));
                    if(uploadItem.uploadStatus == 224){
                        uploadStatusTitle.setText(context.getString(R.string.cloud_status_224));
                        // setSelected on these labels lets a marquee ellipsize, if the layout sets
                        // one, scroll the long message.
                        uploadStatusTitle.setSelected(true);
                        subtitle.setText(context.getString(R.string.cloud_status_224));
                        subtitle.setSelected(true);
                        modifiedDate.setVisibility(View.GONE);
                    }else if (uploadItem.uploadStatus == 245) {
                        subtitle.setText(context.getString(R.string.add_office_document_message));
                        subtitle.setSelected(true);
                        modifiedDate.setVisibility(View.GONE);

                    }else if (uploadItem.uploadStatus == 550) {
                        uploadStatusTitle.setText(context.getString(R.string.virus_cannot_upload));
                        uploadStatusTitle.setSelected(true);
                        subtitle.setText(context.getString(R.string.virus_cannot_upload));
                        subtitle.setSelected(true);
                        modifiedDate.setVisibility(View.GONE);

                    }else if (uploadItem.uploadStatus == 551) {
                        uploadStatusTitle.setText(context.getString(R.string.risk_cannot_upload));
                        uploadStatusTitle.setSelected(true);
                        subtitle.setText(context.getString(R.string.risk_cannot_upload));
                        subtitle.setSelected(true);
                        modifiedDate.setVisibility(View.GONE);

                    }else if (uploadItem.uploadStatus == 552 || uploadItem.uploadStatus == 553) {
                        uploadStatusTitle.setText(context.getString(R.string.dlp_module_unknow_error_message));
                        uploadStatusTitle.setSelected(true);
                        subtitle.setText(context.getString(R.string.dlp_module_unknow_error_message));
                        subtitle.setSelected(true);
                        modifiedDate.setVisibility(View.GONE);

                    }else {
                        uploadStatusTitle.setText(R.string.dialog_upload_fail_title);
                        subtitle.setText(R.string.dialog_upload_fail_title);
                        modifiedDate.setVisibility(View.GONE);

                    }
                    return;
                } else if(uploadItem.uploadStatus == -2){

                    uploadStatusTitle.setText(ASUSWebstorage.getCloudStatusMessage(context, uploadItem.uploadStatus, "Uploader"));
                    uploadProgressBar.setProgress(0);
                    uploadButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_menu_reload_white));
                    uploadButton.setVisibility(View.VISIBLE);
                    uploadButton.setOnClickListener(view -> onResumeClick(adapter, view));
                    subtitle.setText(context.getString(R.string.queue_stop));
                    modifiedDate.setVisibility(View.GONE);
                    actionButton.setImageResource(R.drawable.icon_close);
                    actionButton.setOnClickListener(view -> onCancelDownloadClick(adapter, view));
                    return;
                } else if (uploadItem.uploadStatus != 0) {
                    return;
                }
            }
        }
        // Reached for positive ids, items with a positive upload time, and status 0.
        uploadGroup.setVisibility(View.GONE);
    }

    /**
     * Retry reports through onItemRefresh. Remove, cancel upload and cancel download all report
     * through onItemRemove.
     */
    private void onRetryClick(BrowseAdapter adapter, View view) {
        if (adapter.listener != null && gridHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            adapter.listener.onItemRefresh(gridHolder.getAdapterPosition());
        }
    }

    private void onRemoveClick(BrowseAdapter adapter, View view) {
        if (adapter.listener != null && gridHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            adapter.listener.onItemRemove(gridHolder.getAdapterPosition());
        }
    }

    private void onCancelUploadClick(BrowseAdapter adapter, View view) {
        if (adapter.listener != null && gridHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            adapter.listener.onItemRemove(gridHolder.getAdapterPosition());
        }
    }

    /**
     * The resume button on a stopped upload reports through onItemDelete, not through a
     * resume-specific callback.
     */
    private void onResumeClick(BrowseAdapter adapter, View view) {
        if (adapter.listener != null && gridHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            adapter.listener.onItemDelete(gridHolder.getAdapterPosition());
        }
    }

    private void onCancelDownloadClick(BrowseAdapter adapter, View view) {
        if (adapter.listener != null && gridHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            adapter.listener.onItemRemove(gridHolder.getAdapterPosition());
        }
    }


}
