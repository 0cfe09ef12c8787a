/*
 * Turns one DPMApplication into a history row: the decoded file name as title, a thumbnail or type
 * icon, a date line prefixed by the request type, and a colored state badge. bind is the entry
 * point, called by DpmHistoryAdapter on each bind; for image and video files it asks
 * buildPreviewUrl for a web-relay preview URL and loads it with Glide, using the type icon as
 * placeholder, error and fallback image. A "LoadMore" item instead triggers the adapter's
 * loadMoreListener and leaves the row's views as they were.
 */
package com.zallenor.asuswebstorage.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.FileTypeHelper;

import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.DPMApplication;

public class DpmHistoryViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private ApiConfig apiConfig;
    private LinearLayout layoutBlock;
    private ImageView iconView;
    private TextView titleView;
    private TextView stateButton;
    private TextView detailText;


    public DpmHistoryViewHolder(@NonNull View itemView, Context context, ApiConfig apiConfig) {
        super(itemView);
        this.context = context;
        this.apiConfig = apiConfig;
        layoutBlock = itemView.findViewById(R.id.s_dpm_item_block);
        iconView = itemView.findViewById(R.id.iv_dpm_item_icon);
        titleView = itemView.findViewById(R.id.tv_dpm_title);
        stateButton = itemView.findViewById(R.id.btn_dpm_state);
        detailText = itemView.findViewById(R.id.tv_dpm_detail);
    }

    public void bind(DpmHistoryAdapter adapter, DPMApplication item, ApiConfig apiConfig) {
        // The sentinel check runs first, before any field other than type is read.
        if (item.type.equals("LoadMore")) {
            if (adapter.loadMoreListener != null) {
                adapter.loadMoreListener.onLoadMore();
            }
            return;
        }

        // title
        String originFileName = new String(Base64Util.decode(item.filename));
        // The file name arrives Base64-encoded; the decoded bytes become text in the platform
        // default charset.
        titleView.setText(originFileName);
        // icon resId
        int resId = FileTypeHelper.getIconResId(originFileName, FileEntry.EntryType.File);
        int dummyResId = R.drawable.icon_file_image;
        // Only the image and video icons lead to a remote preview, and the icon id tells which one
        // the type helper picked. srcFileId has to be a decimal number string for Long.parseLong.
        if (resId == R.drawable.icon_file_image) {
            String imageUrl = buildPreviewUrl(apiConfig, Long.parseLong(item.srcFileId), 0);
            // The memory cache is skipped for these loads, so each bind is served from the disk
            // cache or the network.
            Glide.with(context)
                    .load(imageUrl)
                    .error(dummyResId)
                    .fallback(dummyResId)
                    .placeholder(dummyResId)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .into(iconView)
            ;
        } else if (resId == R.drawable.icon_file_video) {
            dummyResId = R.drawable.icon_file_video;
            String imageUrl = buildPreviewUrl(apiConfig, Long.parseLong(item.srcFileId), 1);
            Glide.with(context)
                    .load(imageUrl)
                    .error(dummyResId)
                    .fallback(dummyResId)
                    .placeholder(dummyResId)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .into(iconView)
            ;
        } else {
            // Clearing first cancels any preview load started while this recycled holder showed an
            // image or video, so it cannot replace the static icon afterwards.
            Glide.with(context).clear(iconView);
            iconView.setImageResource(resId);
        }

        // detail text
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Uses the device's default time zone; types other than the three below show the bare
        // date.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(item.createdDttmMillis);
        String dateString = sdf.format(cal.getTime());
        switch (item.type) {
            case "PUB_DL":
                // The type label and the date are joined by two spaces.
                dateString = context.getString(R.string.file_download_application_public) + "  " + dateString;
                break;
            case "PRI_DL":
                dateString = context.getString(R.string.file_download_application_private) + "  " + dateString;
                break;
            case "PVC_PASS":
                dateString = context.getString(R.string.file_application_release) + "  " + dateString;
                break;
        }
        detailText.setText(dateString);
        // state text
        stateButton.setVisibility(View.VISIBLE);
        // The badge is made visible before this switch because a recycled row may have been hidden
        // by the default branch; an unknown state hides it again.
        switch (item.state) {
            case "CANCELED":
                stateButton.setText(R.string.file__application_cancel_status);
                stateButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_canceled));
                break;
            case "REJECTED":
                stateButton.setText(R.string.file_application_reject_status);
                stateButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_rejected));
                break;
            case "APPROVED":
                stateButton.setText(R.string.file_application_approves_status);
                stateButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_approved));
                break;
            case "WAIT_SIGN_OFF":
                stateButton.setText(R.string.file_application_user_review_message);
                stateButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_wait_sign_off));
                break;
            case "APPLY_FAILED":
                stateButton.setText(R.string.file_application_fail_status);
                stateButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dpm_state_apply_failed));
                break;
            default:
                stateButton.setVisibility(View.GONE);
                break;
        }
    }

    private String buildPreviewUrl(ApiConfig apiConfig, long fileId, int fileType) {
        StringBuilder strUrl = new StringBuilder();

        if (apiConfig != null) {
            try {
                strUrl.append("https://");
                strUrl.append(apiConfig.getWebRelay());

                if (fileType == 0) {
                    strUrl.append("/webrelay/getresizedphoto/");
                } else if (fileType == 1) {
                    strUrl.append("/webrelay/getvideosnapshot/");
                }

                strUrl.append(apiConfig.getToken());
                strUrl.append("/");

                if (fileType == 0) {
                    String queryString = "pfd=" + fileId + ",st=1,pv=1";
                    String encryptStr = Base64Util.encode(queryString);
                    strUrl.append(URLDecoder.decode(encryptStr, "UTF-8"));
                } else if (fileType == 1) {
                    String queryString = "fi=" + fileId + ",pv=1";
                    String encryptStr = Base64Util.encode(queryString);
                    strUrl.append(URLDecoder.decode(encryptStr, "UTF-8"));
                }

                strUrl.append(".jpg?dis=");
                strUrl.append(ASUSWebstorage.getProductSid());
                strUrl.append("&ecd=1");
            } catch (UnsupportedEncodingException e) {
                // On UnsupportedEncodingException the trace is logged and whatever was appended so
                // far is returned.
                e.printStackTrace();
            }
        }

        return strUrl.toString();
    }
}
