/*
 * Supplies ViewPager pages that preview remote files, one page for each FileEntry in entries.
 * instantiateItem inflates a page, fills a PreviewHolder with its views and a size and date line,
 * and for File entries starts a PreviewLoadTask. When that task reports a URL and MIME type,
 * onPreviewReady picks the display. Images and videos load through Glide into a zoomable image
 * view, GIFs also load through a direct-download URL, and videos get a play button plus a
 * conversion check. Text loads through TextPreviewTask, and audio and other types show icons. The
 * adapter field task is shared by all pages: each load replaces it, and cancelLoading and
 * onPreviewReady check it.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.SearchQuery;
import com.zallenor.asuswebstorage.task.GetVideoConvertProgressTask;
import com.zallenor.asuswebstorage.task.LoginTask2;
import com.zallenor.asuswebstorage.task.PreviewUrlTask;
import com.zallenor.asuswebstorage.task.UrlTextLoadTask;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.FileSizeUtils;
import com.zallenor.asuswebstorage.view.component.DialogUtils;
import com.zallenor.asuswebstorage.view.component.TouchImageView;
import com.zallenor.asuswebstorage.view.component.VideoPlayerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.ApiCookies;
import net.obmevia.aws.api.entity.Video;
import net.obmevia.aws.api.entity.VideoConvertProgressResponse;

import util.bytes.Base64Util;

@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
public class PreviewPagerAdapter extends PagerAdapter {
    public List<FileEntry> entries;
    protected ApiConfig apiConfig;
    protected Context context;
    // Holds only the most recently started load, whichever page started it; each loadPreview call
    // overwrites it.
    PreviewUrlTask task;

    public PreviewPagerAdapter(Context context, List<FileEntry> fileEntries, ApiConfig apiConfig) {
        this.entries = fileEntries;
        this.apiConfig = apiConfig;
        this.context = context;
    }

    // The view argument is ignored. The load is simply restarted for the holder's stored position.
    private void retryLoad(PreviewHolder holder, FileEntry entry, View view) {
        loadPreview(holder, holder.position, entry);
    }

    // Builds a direct-download URL from the relay host, token, product sid and file id. The device
    // name is Base64-encoded and then URL-encoded; if encoding throws, the raw device name is
    // used. Glide loads the URL straight into the holder's image view. lastError is cleared before
    // the URL is built.
    final void loadDirectImage(final PreviewHolder holder, FileEntry entry1) {
        ASUSWebstorage.lastError = null;
        String encodeStr = android.os.Build.DEVICE;
        try {
            encodeStr = Base64Util.encode(encodeStr, "UTF-8");
            encodeStr = URLEncoder.encode(encodeStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String encode = "&x-asc-device-name=" + encodeStr + "&x-asc-sid-version=" + ApiCookies.v_ClientVersion + "&v=" + ApiCookies.v_ClientVersion;

        final Uri uri = Uri
                .parse("https://" + apiConfig.getWebRelay() + "/webrelay/directdownload/" + apiConfig.getToken() + "/?dis=" + ASUSWebstorage
                        .getProductSid() + "" + "&fi=" + entry1.fileId + encode);

        Glide.with(context).load(uri).into(holder.imagePreview);

    }

    // Each call replaces the play button's click handler. The click builds the same
    // direct-download URL as loadDirectImage with "&pv=1" added.
    final void bindVideoPlay(final PreviewHolder holder, final FileEntry entry, VideoConvertProgressResponse progress) {
        holder.videoPlay.setOnClickListener(new View.OnClickListener() {
            private void playVideo() {
                try {
                    ASUSWebstorage.lastError = null;
                    String encodeStr = android.os.Build.DEVICE;
                    try {
                        encodeStr = Base64Util.encode(encodeStr, "UTF-8");
                        encodeStr = URLEncoder.encode(encodeStr, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String encode =
                            "&x-asc-device-name=" + encodeStr + "&x-asc-sid-version=" + ApiCookies.v_ClientVersion + "&v=" + ApiCookies.v_ClientVersion;

                    final Uri uri = Uri
                            .parse("https://" + apiConfig.getWebRelay() + "/webrelay/directdownload/" + apiConfig.getToken() + "/?dis=" + ASUSWebstorage
                                    .getProductSid() + "" + "&fi=" + entry.fileId + "" + "&pv=1" + encode);

                    // The player opens only when fileId parses to a positive number. A non-numeric
                    // fileId throws, the catch below swallows it, and the click does nothing.
                    if (entry.fileId != null && entry.fileId.trim().length() > 0 && Long.parseLong(entry.fileId) > 0)
                    {
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
    }

    // The type label is the text after the last dot, uppercased: "report.pdf" gives "PDF", and a
    // name with no dot, such as "README", gives the whole name.
    private void loadPreview(final PreviewHolder holder, final int position, final FileEntry entry) {

        String code = entry.displayName;
        code = code.substring(code.lastIndexOf(".") + 1);

        code = code.toUpperCase();
        holder.entryType.setText(code);

        holder.disconnectLayout.setVisibility(View.GONE);
        holder.loading.setVisibility(View.VISIBLE);
        // Replaces the shared task field, so cancelLoading affects only this newest load.
        task = new PreviewLoadTask(this, context, apiConfig, entry, position, holder, entry);
        task.executeOn(null, null);
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Null entries yields zero pages instead of throwing.
        return entries != null ? entries.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        View v = (View) object;
        // The page view's tag is looked up in entries. With no match, POSITION_NONE makes
        // ViewPager destroy the page and create it again.
        int index = entries.indexOf(v.getTag());
        if (index == -1)
        {
            return POSITION_NONE;
        }
        // position where the view has moved to
        return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without attaching, because the view is added at the end at index 0.
        View ll = inflater.inflate(R.layout.activity_preview_pager, container, false);

        final FileEntry entry = entries.get(position);

        final PreviewHolder previewHolder = new PreviewHolder();

        previewHolder.loading = (ProgressBar) ll.findViewById(R.id.loading);
        previewHolder.previewText = (TextView) ll.findViewById(R.id.txtPreview);
        previewHolder.noPreview = (ImageView) ll.findViewById(R.id.noPreview);
        previewHolder.musicIcon = (ImageView) ll.findViewById(R.id.musicPlayerIcon);

        previewHolder.imagePreview = (TouchImageView) ll.findViewById(R.id.imgPreview);
        previewHolder.nonImgArea = ll.findViewById(R.id.nonImgArea);
        previewHolder.entryInfo = (TextView) ll.findViewById(R.id.entry_info);
        previewHolder.entryType = (TextView) ll.findViewById(R.id.entryType);
        previewHolder.entryIcon = (ImageView) ll.findViewById(R.id.entryIcon);
        previewHolder.contentArea = ll.findViewById(R.id.contentArea);
        previewHolder.videoPlay = ll.findViewById(R.id.videoPlay);
        previewHolder.disconnectLayout = (LinearLayout) ll.findViewById(R.id.layoutDisconnect);
        previewHolder.errorText = (TextView) ll.findViewById(R.id.tv_error_text1);

        // The hosting context must implement TouchImageView.OnSingleTapListener, or this cast
        // throws.
        previewHolder.imagePreview.setOnSingleTabListener((TouchImageView.OnSingleTapListener) context);

        String dateText = " ";
        try {
            long l = 0;
            // The timestamp comes from lastwritetime, then creationtime, then lastaccesstime,
            // using the first that is non-blank. It is read as seconds, so a value of 60 becomes
            // 60000 ms. A parse error leaves dateText as a single space.
            if (entry.attribute != null && entry.attribute.getLastwritetime() != null && entry.attribute.getLastwritetime().trim().length() > 0) {
                l = Long.parseLong(entry.attribute.getLastwritetime());
            } else if (entry.attribute != null && entry.attribute.getCreationtime() != null && entry.attribute.getCreationtime().trim().length() > 0) {
                l = Long.parseLong(entry.attribute.getCreationtime());
            } else if (entry.attribute != null && entry.attribute.getLastaccesstime() != null && entry.attribute.getLastaccesstime().trim().length() > 0) {
                l = Long.parseLong(entry.attribute.getLastaccesstime());
            } else {
                l = 0;
            }
            if (l > 0) {
                Date dateTaken = new Date(l * 1000);
                dateText = " " + DateFormats.dateTimeFormat.format(dateTaken);
            }
        } catch (Exception ex) {

        }

        // trim drops the separating space when there is no date, leaving only the size.
        previewHolder.entryInfo.setText((FileSizeUtils.formatFileSize(entry.size) + dateText).trim());
        previewHolder.mimeType = entry.entryType.getCodeText();
        previewHolder.fileId = entry.fileId;
        previewHolder.position = position;

        // Only File entries start a preview load and get the retry click handler. Other types show
        // only the info line.
        if (entry.entryType == FileEntry.EntryType.SavedSearch) {
            new SearchQuery(entry.displayName);
        } else if (entry.entryType == FileEntry.EntryType.File) {
            loadPreview(previewHolder, position, entry);

            previewHolder.disconnectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad(previewHolder, entry, v);
                }
            });
        }

        // The tag is the fileId as a string, so a null fileId becomes "null".
        ll.setTag("" + entry.fileId);
        container.addView(ll, 0);
        return ll;

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page's view object itself serves as the key ViewPager tracks.
        return arg0.equals(arg1);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    // No pager state is saved, and restoreState does nothing, so pages are rebuilt from entries.
    @Override
    public Parcelable saveState() {
        return null;
    }

    /** Redraws every page, after entries has changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    // Only the latest load can be cancelled here; loads started earlier for other pages keep
    // running.
    public void cancelLoading() {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    // Holds a page's views and the values the load callbacks need, such as the audio URL and the
    // position used for retries.
    public static class PreviewHolder {
        ImageView noPreview, musicIcon, entryIcon;
        TextView previewText, entryInfo, entryType, errorText;
        ProgressBar loading;
        View nonImgArea, contentArea, videoPlay;
        LinearLayout disconnectLayout;
        TouchImageView imagePreview;
        String audioPath, mimeType, fileId;
        int position;
    }

    // A load for one page that switches the page's display based on the URL and MIME type it gets
    // back. It keeps its adapter, holder and entry so that callbacks on other threads can update
    // that page.
    class PreviewLoadTask extends PreviewUrlTask {
        final PreviewPagerAdapter adapter;
        final FileEntry entry;
        final PreviewHolder holder;

        PreviewLoadTask(PreviewPagerAdapter paramPreviewPagerAdapter, Context paramContext, ApiConfig paramApiConfig, FileEntry paramFileEntry, int paramInt, PreviewHolder paramPreviewHolder, FileEntry entry) {
            super(paramContext, paramApiConfig, paramFileEntry, paramInt);
            adapter = paramPreviewPagerAdapter;
            holder = paramPreviewHolder;
            this.entry = entry;
        }

        /**
         * Hides the spinner and shows the failure text in the retry layout; clicking that layout
         * calls retryLoad.
         */
        private void showError(PreviewHolder holder) {
            holder.loading.setVisibility(View.GONE);
            holder.errorText.setText(context.getString(R.string.shift_failed_message));
            holder.disconnectLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreviewFailed() {
            super.onPreviewFailed();
            // The context is cast to Activity, so failures can only be shown when the pager is
            // hosted by an Activity.
            Toast.makeText(adapter.context, context.getString(R.string.shift_failed_message), Toast.LENGTH_LONG).show();
            ((Activity) adapter.context).runOnUiThread(() -> showError(holder));
        }

        @Override
        protected void onPreviewForbidden(int paramInt) {
            super.onPreviewForbidden(paramInt);

            // A forbidden response starts a login task with the stored user id and passwords, sent
            // through the configured service gateway.
            UnbindLogoutTask unbindtask = new UnbindLogoutTask(this, context, adapter.apiConfig.userid, adapter.apiConfig.orgPwd, apiConfig.hashedPwd);
            unbindtask.serviceGateway = adapter.apiConfig.ServiceGateway;
            unbindtask.executeOn(null, null);
        }

        @Override
        protected void onPreviewReady(String paramString1, String MimiType) {
            super.onPreviewReady(paramString1, MimiType);
            // Nothing is shown unless the context is an Activity that is neither finishing nor
            // destroyed.
            if ((adapter.context != null) && ((adapter.context instanceof Activity)) && (!((Activity) adapter.context).isFinishing()) && (!((Activity) adapter.context).isDestroyed())) {
                // This checks the adapter's latest task, not necessarily this one, so cancelling a
                // newer load also stops this result from being shown.
                if (adapter.task.isCancelled()) {
                    return;
                }
                if (("image/*".equals(MimiType)) || ("video/*".equals(MimiType))) {

                    // Non-GIF images get an "l"-prefixed file-id tag on the image view; GIFs are
                    // not tagged.
                    if (!fileItem.displayName.toLowerCase().endsWith("gif")) {
                        holder.imagePreview.setTag("l" + fileItem.fileId);
                    }
                    // submit() loads with no view target. ImageLoadListener receives the drawable
                    // and puts it in the view on the UI thread.
                    Glide.with(adapter.context).load(paramString1).listener(new ImageLoadListener(this)).submit();

                    if (fileItem.displayName.toLowerCase().endsWith("gif")) {
                        // GIFs are also loaded from the direct-download URL straight into the
                        // image view.
                        adapter.loadDirectImage(holder, fileItem);
                    }

                    if ("video/*".equals(MimiType)) {
                        if (holder.videoPlay != null) {
                            // The play button is bound at once with no progress data;
                            // VideoProgressTask may bind it again after checking conversion.
                            adapter.bindVideoPlay(holder, fileItem, null);
                            holder.videoPlay.setVisibility(View.VISIBLE);
                        }
                    }

                    if (ASUSWebstorage.isNetworkAvailable() && "video/*".equals(MimiType)) {
                        if (holder.videoPlay != null) {
                            // fileId is parsed as a long here, so a non-numeric id throws inside
                            // this callback.
                            new VideoProgressTask(this, adapter.context, adapter.apiConfig, Long.parseLong(fileItem.fileId)).executeOn(null, null);
                        }
                    }
                    return;
                }

                if ("text/*".equals(MimiType)) {
                    holder.entryType.setVisibility(View.VISIBLE);
                    new TextPreviewTask(this, adapter.context, paramString1).executeOn(null, null);
                } else {
                    holder.loading.setVisibility(View.GONE);

                    // For audio, the URL is stored for playback. With count at or below zero, the
                    // play icon and content area are shown and the method returns. Otherwise the
                    // icon is hidden and the content area is hidden below.
                    if (MimiType.startsWith("audio/")) {
                        holder.entryIcon.setImageResource(R.drawable.icon_file_voice);
                        holder.nonImgArea.setVisibility(View.VISIBLE);
                        holder.audioPath = paramString1;
                        holder.musicIcon.setImageResource(R.drawable.btn_preview_play);
                        if (entry.count <= 0) {
                            holder.musicIcon.setVisibility(View.VISIBLE);
                            holder.contentArea.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            holder.musicIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.entryIcon.setImageResource(R.drawable.icon_file);
                        holder.entryType.setVisibility(View.VISIBLE);
                        holder.nonImgArea.setVisibility(View.VISIBLE);
                    }
                    holder.contentArea.setVisibility(View.GONE);
                    return;
                }
            }

        }

        /**
         * Returns false from both callbacks, so Glide carries on with its normal handling after
         * the page is updated.
         */
        class ImageLoadListener implements RequestListener<Drawable> {
            final PreviewLoadTask loadTask;

            ImageLoadListener(PreviewLoadTask paramPreviewLoadTask) {
                this.loadTask = paramPreviewLoadTask;
            }

            private void showLoadError(PreviewHolder holder) {
                holder.loading.setVisibility(View.GONE);
                holder.errorText.setText(loadTask.adapter.context.getString(R.string.hint_cannot_connect_title));
                holder.disconnectLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                ((Activity) loadTask.adapter.context).runOnUiThread(() -> {
                    // The drawable is applied here because the load was submitted without a view
                    // target.
                    holder.loading.setVisibility(View.GONE);
                    holder.imagePreview.setVisibility(View.VISIBLE);
                    holder.imagePreview.setImageDrawable(drawable);
                });
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                ((Activity) loadTask.adapter.context).runOnUiThread(() -> {
                    showLoadError(holder);
                });
                return false;
            }
        }

        /**
         * Shows the downloaded text in the page. When content is null, it shows the generic file
         * icon and hides the content area instead.
         */
        class TextPreviewTask extends UrlTextLoadTask {
            final PreviewLoadTask loadTask;

            TextPreviewTask(PreviewLoadTask paramPreviewLoadTask, Context paramContext, String paramString) {
                super(paramContext, paramString);
                this.loadTask = paramPreviewLoadTask;
            }

            @Override
            protected void onContentLoaded(StringBuilder content) {
                super.onContentLoaded(content);
                loadTask.holder.loading.setVisibility(View.GONE);
                loadTask.holder.nonImgArea.setVisibility(View.VISIBLE);
                if (content != null) {
                    loadTask.holder.previewText.setText(content.toString());
                    loadTask.holder.previewText.setVisibility(View.VISIBLE);
                    loadTask.holder.contentArea.setVisibility(View.VISIBLE);
                } else {
                    loadTask.holder.entryIcon.setImageResource(R.drawable.icon_file);
                    loadTask.holder.nonImgArea.setVisibility(View.VISIBLE);
                    loadTask.holder.contentArea.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... paramVarArgs) {
            }
        }


        /**
         * A login task whose MFA-required callback shows a dialog that cannot be cancelled; its
         * button resets the app state through ASUSWebstorage.resetAppState.
         */
        class UnbindLogoutTask extends LoginTask2 {
            final PreviewLoadTask loadTask;

            UnbindLogoutTask(PreviewLoadTask paramPreviewLoadTask, Context paramContext, String s1, String s2, String s3,
                             String... s) {
                super(paramContext, s1, s2, s3, s);
                loadTask = paramPreviewLoadTask;
            }

            private void onLogoutConfirmed(DialogInterface paramDialogInterface, int paramInt) {
                ASUSWebstorage.resetAppState(context);
            }

            @Override
            protected void onMfaRequired(String paramString1, String paramString2, String paramString3) {
                DialogUtils.showMessageDialogWithListener(
                        context, null, context.getString(R.string.unbind_logut_message), (dialog, which) -> {
                            onLogoutConfirmed(dialog, which);
                        }
                ).setCancelable(false); // Prevent cancel dialog.
            }
        }

        class VideoProgressTask extends GetVideoConvertProgressTask {
            final PreviewLoadTask loadTask;

            VideoProgressTask(PreviewLoadTask paramPreviewLoadTask, Context paramContext, ApiConfig paramApiConfig, long fileid) {
                super(paramContext, paramApiConfig, fileid);
                loadTask = paramPreviewLoadTask;
            }

            @Override
            protected void onCancelled() {
            }

            /**
             * The video counts as converted if any listed video has progressstate "0" after
             * trimming, so states "1" and " 0 " give converted. An empty or null list changes
             * nothing.
             */
            @Override
            protected void onProgress(VideoConvertProgressResponse progress) {
                if (progress.getVideoList() != null && progress.getVideoList().size() > 0) {
                    boolean converted = false;
                    for (int i = 0; i < progress.getVideoList().size(); i++) {
                        if (((Video) progress.getVideoList().get(i)).getProgressstate().trim().equalsIgnoreCase("0")) {
                            converted = true;
                        }
                    }

                    if (converted) {
                        loadTask.holder.videoPlay.setVisibility(View.VISIBLE);
                        // Binds the play button again, this time passing the progress response.
                        loadTask.adapter.bindVideoPlay(loadTask.holder, loadTask.fileItem, progress);
                    }
                }


            }

            @Override
            protected void onProgressUpdate(Integer... paramVarArgs) {
            }
        }

    }
}
