/*
 * Binds one browse-grid cell to a FileEntry. bindViews looks up the cell's child views once, and
 * bind is then called for each entry: it resets visibility and picks a path. Rows that load more
 * results show only a spinner. Local entries go through bindOfflineUpload, which reads the upload
 * queue and the uploader's current item. Remote entries with a cache record that is not downloaded
 * go through bindUploadState; otherwise bindIcon, bindSubtitle and bindStatus fill the icon, texts
 * and indicators, and bindSelection runs last unless bindUploadState ends the bind early. The
 * fileId field, set early in bind, is read by the thumbnail URL builder, the icon-tag checks and
 * onFileClick.
 */
package com.zallenor.asuswebstorage.view.navigate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.ShareKey;
import com.zallenor.asuswebstorage.model.Downloader;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.upload.Uploader;
import com.zallenor.asuswebstorage.utility.DateFormats;
import com.zallenor.asuswebstorage.utility.FileSizeUtils;
import com.zallenor.asuswebstorage.data.records.UploadItem;
import com.zallenor.asuswebstorage.database.UploadQueueManager2;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Attribute;
import com.zallenor.asuswebstorage.data.records.UploadRecord;

/**
 * BrowseItemView
 * Holds the view components of a grid item and binds FileEntry items to them.
 */
public class BrowseItemView {
    /**
     * bind sets this once the early returns are passed and before bindIcon runs, because the icon
     * tags and thumbnail URLs read the id back through getFileId().
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }


    // Parent view holder, used for its adapter position
    private GridItemViewHolder item;

    /**
     * Only stores the holder. Every view field stays null until bindViews runs, so bindViews must
     * be called before bind.
     */
    BrowseItemView(GridItemViewHolder item) {
        this.item = item;
    }

    // ============================================================================
    //  View Components - All UI elements for grid cell
    // ============================================================================

    // Body & Icon area
    private LinearLayout blockLayout;
    /**
     * Shown alone by showLoadingState for search-more and browse-more rows; bind hides it for
     * every other entry.
     */
    private ProgressBar loadingMoreBar;
    private RelativeLayout itemIconGroup;
    /**
     * Its tag records which entry and position the current image belongs to ("icon" or "folder
     * icon" + fileId + position). bindUploadState sets the tag to null so the next bindIcon
     * reloads.
     */
    private ImageView iconView;

    // Center info area
    private LinearLayout centerLayout;
    private TextView topText;                // Primary text (file/folder name)

    // File detail area
    private RelativeLayout fileDetailLayout;
    private TextView bottomSubtitle;         // Secondary text (size/status/error messages)
    /**
     * Filled by bindSubtitle from formatModifiedDate. It is hidden in upload, virus and privacy
     * states, which use bottomSubtitle for a message instead.
     */
    private TextView modifiedDateText;

    // Button group
    private RelativeLayout buttonGroup;
    /**
     * Serves as the overflow-menu button outside selection mode and as the checked/unchecked
     * marker inside it. Its click listener is set in bind with the position passed at that time.
     */
    private ImageView menuIcon;

    // Upload/Offline management UI
    private LinearLayout uploadingLayout;    // Container for upload/offline progress and buttons
    private ImageView reUploadIcon;          // Retry button
    private ImageView uploadCancelIcon;      // Cancel/pause upload or offline button
    private ProgressBar uploadProgressBar;   // Upload progress bar
    private TextView offlineStatusText;      // Offline download status text

    // Status indicator icons
    private ImageView starImage;             // Favorite/starred indicator
    private ImageView linkImage;             // Public/shared link indicator
    private ImageView offlineImage;          // Offline status indicator
    private ImageView multiversionImage;     // Multiple versions indicator
    private ImageView virusImage;            // Virus infection warning
    private ImageView privacyRiskImage;      // Privacy risk warning

    // Local file
    private LinearLayout deletedLayout;      // Deleted file indicator

    // ============================================================================
    //  State Variables
    // ============================================================================

    private boolean selectionMode;           // Whether this cell is in selection mode
    /**
     * Id of the entry bound last. Local upload entries carry zero or negative ids, and negating
     * one gives the upload-queue index used by bindOfflineUpload.
     */
    private String fileId;

    // ============================================================================
    //  Public Setter/Getter Methods
    // ============================================================================

    public String getFileId() {
        return fileId;
    }

    // ============================================================================
    //  Helper Methods
    // ============================================================================

    /**
     * Resolves a string resource through the application context
     */
    private String getString(int resId) {
        // Reads resources through the static application context, so helpers that are not passed a
        // Context can still resolve strings.
        return ASUSWebstorage.appContext.getString(resId);
    }

    /**
     * Helper: Validate and retrieve API config
     * @param apiConfig - API configuration (can be null)
     * @return Valid ApiConfig (uses default if null/invalid)
     */
    private ApiConfig withValidConfig(ApiConfig apiConfig) {
        // A null config, or one whose token is null, is replaced by getApiConfig("0"). A config
        // that has a token is returned unchanged.
        return (apiConfig == null || apiConfig.getToken() == null)
                ? ASUSWebstorage.getApiConfig("0")
                : apiConfig;
    }

    /**
     * Helper: Build thumbnail URL (image or video)
     * @param config - API config
     * @param thumbid - Thumbnail/file ID
     * @param type - 0=image, 1=video
     * @return Thumbnail URL
     */
    private String buildThumbnailUrl(ApiConfig config, long thumbid, int type) {
        StringBuilder sb = new StringBuilder();
        try {
            if (config != null) {
                sb.append("https://");
                sb.append(config.getWebRelay());
                // A type other than 0 or 1 adds neither a path nor a parameter, leaving only the
                // host, token and query.
                if (type == 0) {
                    sb.append("/webrelay/getresizedphoto/");
                } else if (type == 1) {
                    sb.append("/webrelay/getvideosnapshot/");
                }
                sb.append(config.getToken());
                sb.append("/");
                if (type == 0) {
                    // For images the thumbid argument goes into the parameter; e.g. thumbid 42
                    // gives "pfd=42,st=1,pv=1" before encoding.
                    String param = "pfd=" + thumbid + ",st=1,pv=1";
                    // The parameter is Base64-encoded by Base64Util and then passed through
                    // URLDecoder.decode. That decode call is what throws the checked
                    // UnsupportedEncodingException.
                    sb.append(URLDecoder.decode(Base64Util.encode(param), "UTF-8"));
                } else if (type == 1) {
                    // The video branch does not use thumbid. It reads the id through getFileId(),
                    // so the fileId field must already hold this entry's id.
                    String param = "fi=" + getFileId() + ",pv=1";
                    sb.append(URLDecoder.decode(Base64Util.encode(param), "UTF-8"));
                }
                sb.append(".jpg?dis=");
                sb.append(ASUSWebstorage.getProductSid());
                sb.append("&ecd=1");
            }
        } catch (UnsupportedEncodingException e) {
            // On this exception the partly built URL is still returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Helper: Load image thumbnail using Glide
     */
    private void loadImageThumbnail(Context context, ApiConfig config) {
        ApiConfig apiConfig = withValidConfig(config);
        // getFileId() must be a numeric string, because Long.parseLong throws
        // NumberFormatException otherwise and nothing here catches it.
        String thumbnailUrl = buildThumbnailUrl(apiConfig, Long.parseLong(getFileId()), 0);

        // The same generic image drawable serves as placeholder, error and null-model fallback.
        // The memory cache is skipped, so each rebind goes to Glide's disk cache or the network.
        com.bumptech.glide.Glide.with(context)
                .load(thumbnailUrl)
                .error(R.drawable.icon_file_image)
                .fallback(R.drawable.icon_file_image)
                .placeholder(R.drawable.icon_file_image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .into(iconView);
    }

    /**
     * Helper: Load video thumbnail using Glide
     */
    private void loadVideoThumbnail(Context context, ApiConfig config) {
        // Type 1 selects the video-snapshot path in buildThumbnailUrl, which takes the id from
        // getFileId() rather than from the parsed argument.
        final int THUMBNAIL_TYPE_VIDEO = 1;

        ApiConfig apiConfig = withValidConfig(config);
        String thumbnailUrl = buildThumbnailUrl(apiConfig, Long.parseLong(getFileId()), THUMBNAIL_TYPE_VIDEO);

        com.bumptech.glide.Glide.with(context)
                .load(thumbnailUrl)
                .error(R.drawable.icon_file_image)
                .fallback(R.drawable.icon_file_image)
                .placeholder(R.drawable.icon_file_image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .into(iconView);
    }

    /**
     * Helper: Get relative time/date string for display
     */
        private String formatRelativeTime(long timeMillis) {
            // Picks a form by age: empty for future times, a few-seconds or few-minutes string by
            // the DateFormats thresholds, a clock time for today, yesterday, an N-days-ago string
            // inside the DateFormats window, and otherwise month/day with time, plus the year when
            // it differs.
            Date date = new Date(timeMillis);
            Date now = new Date();
            long expireDate = now.getTime();

            // Future dates - return empty
            if (timeMillis > expireDate) {
                return "";
            }

            // Elapsed milliseconds, which cannot be negative after the check above. Only the
            // seconds and minutes tests use it; the later tests work on calendar fields.
            long timeDiff = expireDate - timeMillis;

            if (DateFormats.isWithinSeconds(timeDiff)) {
                return getString(R.string.date_a_few_seconds);
            }

            if (DateFormats.isWithinMinutes(timeDiff)) {
                return getString(R.string.date_a_few_minutes);
            }

            // From here the checks compare calendar days rather than elapsed time, so the
            // timestamp is loaded into a Calendar in the default time zone.
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(date);

            if (DateFormats.isToday(rightNow)) {
                return formatTimeAmPm(rightNow);
            } else if (DateFormats.isYesterday(rightNow)) {
                // Yesterday
                return getString(R.string.date_yesterday);
            } else if (DateFormats.isWithinDays(rightNow, -6)) {
                // The count returned by DateFormats.daysBetween is passed as a string into the
                // date_days_ago format.
                long countdays = DateFormats.daysBetween(date, now);
                return String.format(getString(R.string.date_days_ago), Long.toString(countdays));
            } else {
                return formatDateWithYear(rightNow);
            }
        }

    /**
     * Helper: Format file size with unit
     */
        private String formatFileSize(long fileSize) {
            // Trims any spaces around the text returned by FileSizeUtils, so the subtitle has no
            // leading or trailing blanks.
            return FileSizeUtils.formatFileSize(fileSize).trim();
        }

    /**
     * Helper: Format time in AM/PM or 24-hour format
     */
    private String formatTimeAmPm(Calendar cal) {
        // Calendar.AM_PM is 0 for AM, which selects the AM or PM format string. Both formats take
        // the hour and minute as strings.
        boolean isAM = (cal.get(Calendar.AM_PM) == 0);
        boolean is24HourLocale = is24HourLocale();
        // Only the locales in is24HourLocale get HOUR_OF_DAY (0-23); all others get HOUR (0-11).
        // E.g. 14:05 gives hour "14" in de_DE and "2" elsewhere, both with the PM format. Minutes
        // below 10 are zero-padded (5 becomes "05"); the hour is not padded.
        String time = String.format(
            getString(isAM ? R.string.date_time_am_hour_min : R.string.date_time_pm_hour_min),
            Integer.toString(is24HourLocale ? cal.get(Calendar.HOUR_OF_DAY) : cal.get(Calendar.HOUR)),
            cal.get(Calendar.MINUTE) >= 10 ? Integer.toString(cal.get(Calendar.MINUTE)) :
                "0" + cal.get(Calendar.MINUTE)
        );
        return time;
    }

    /**
     * Helper: Check if locale uses 24-hour format
     */
    private boolean is24HourLocale() {
        // Matches the exact language-and-country pair only: de_DE counts, but de_AT or plain de
        // does not.
        Locale currentLocale = Locale.getDefault();
        String lang = currentLocale.getLanguage();
        String country = currentLocale.getCountry();
        return (("de".equals(lang) && "DE".equals(country)) ||
                ("fr".equals(lang) && "FR".equals(country)) ||
                ("pt".equals(lang) && "PT".equals(country)) ||
                ("ru".equals(lang) && "RU".equals(country)));
    }

    /**
     * Helper: Check if Japanese locale (different date format)
     */
    private boolean isJapaneseLocale() {
        Locale currentLocale = Locale.getDefault();
        String lang = currentLocale.getLanguage();
        String country = currentLocale.getCountry();
        return ("ja".equals(lang) && "JP".equals(country));
    }

    /**
     * Helper: Format date with year
     */
    private String formatDateWithYear(Calendar cal) {
        // Only the year is compared. A date in the current year shows month/day and time; any
        // other year is prefixed with the year and a slash.
        Calendar today = Calendar.getInstance();
        int currentYear = today.get(Calendar.YEAR);
        int otherYear = cal.get(Calendar.YEAR);

        if (currentYear == otherYear) {
            return formatMonthDayTime(cal);
        } else {
            String yearStr = Integer.toString(cal.get(Calendar.YEAR));
            return yearStr + "/" + formatMonthDayTime(cal);
        }
    }

    /**
     * Helper: Format month, day, and time
     */
    private String formatMonthDayTime(Calendar cal) {
        // Calendar.MONTH is zero-based, hence the + 1. Hour and minute are zero-padded to two
        // digits but month and day are not; e.g. MONTH 2, DATE 7 at 9:05 gives "3/7 09:05".
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        String hourOfDayString = hourOfDay + "";
        String minuteString = minute + "";

        if (minute < 10) {
            minuteString = "0" + minute;
        }
        if (hourOfDay < 10) {
            hourOfDayString = "0" + hourOfDay;
        }

        return Integer.toString(month) + "/" + Integer.toString(day) + " " + hourOfDayString + ":" + minuteString;
    }

    /**
     * Helper: Handle re-upload icon click
     */
    private void onReUploadClick(BrowseAdapter adapter, View view) {
        // Clicks are dropped when the listener is missing or getAdapterPosition() returns -1.
        if (adapter.listener != null && this.item.getAdapterPosition() != -1) {
            // Attached to the retry icon of a failed local upload. The position is read at click
            // time, not captured at bind time.
            adapter.listener.onItemRefresh(this.item.getAdapterPosition());
        }
    }

    /**
     * Helper: Handle cancel upload click
     */
    private void onCancelUploadClick(BrowseAdapter adapter, View view) {
        // Attached to the close icon of a failed local upload (uploadStatus above 0); it sends the
        // current position to onItemRemove.
        if (adapter.listener != null && this.item.getAdapterPosition() != -1) {
            adapter.listener.onItemRemove(this.item.getAdapterPosition());
        }
    }

    /**
     * Helper: Handle restart upload click
     */
    private void onRestartUploadClick(BrowseAdapter adapter, View view) {
        // Used only for the stopped state (uploadStatus -2), with the position looked up when
        // clicked.
        if (adapter.listener != null && this.item.getAdapterPosition() != -1) {
            adapter.listener.onItemDelete(this.item.getAdapterPosition());
        }
    }

    /**
     * Helper: Handle stop upload click
     */
    private void onStopUploadClick(BrowseAdapter adapter, View view) {
        if (adapter.listener != null && this.item.getAdapterPosition() != -1) {
            // Does the same forwarding as onCancelUploadClick. bindOfflineUpload attaches it to
            // the close icon of the stopped state.
            adapter.listener.onItemRemove(this.item.getAdapterPosition());
        }
    }

    /**
     * Helper: Handle pause button click of the current upload
     */
    private void onResumeUploadClick(BrowseAdapter adapter, View view) {
        if (adapter.listener != null && this.item.getAdapterPosition() != -1) {
            // Only notifies onItemChanged with the current position; nothing here changes the
            // upload itself.
            adapter.listener.onItemChanged(this.item.getAdapterPosition());
        }
    }

    /**
     * Helper: Handle cancel click of a queued upload
     */
    private void onCancelOfflineClick(BrowseAdapter adapter, View view) {
        if (adapter.listener != null && this.item.getAdapterPosition() != -1) {
            // Attached to the close icon of a queued upload that is not the current one.
            adapter.listener.onItemRemove(this.item.getAdapterPosition());
        }
    }

    /**
     * Helper: Handle cancel click of an offline item
     */
    private void onFileClick(BrowseAdapter adapter, View view) {
        if (adapter.listener != null) {
            // Unlike the other handlers it needs no adapter position: it sends the fileId field as
            // read at click time. String.valueOf turns a null id into "null". bindUploadState
            // attaches it to the close icon.
            adapter.listener.onPathAction(String.valueOf(fileId));
        }
    }

    /**
     * Helper: Get modified date text (Last Write > Creation > LastAccess)
     */
        private String formatModifiedDate(FileEntry entry) {
            // Starts as a single space rather than empty. That space is returned when the entry
            // has no attributes, no usable time, or a parse error.
            String result = " ";

            if (entry.hasNoAttribute()) {
                return result;
            }

            Attribute attr = entry.attribute;

            try {
                long date_long = 0;
                // The first non-blank field wins, in the order last-write, creation, last-access.
                // If a non-blank field fails to parse, the later fields are not tried, because the
                // exception ends the whole try.
                if (attr.getLastwritetime() != null &&
                        attr.getLastwritetime().trim().length() > 0) {
                    date_long = Long.parseLong(attr.getLastwritetime());
                } else if (attr.getCreationtime() != null &&
                        attr.getCreationtime().trim().length() > 0) {
                    date_long = Long.parseLong(attr.getCreationtime());
                } else if (attr.getLastaccesstime() != null &&
                        attr.getLastaccesstime().trim().length() > 0) {
                    date_long = Long.parseLong(attr.getLastaccesstime());
                }

                // Times are treated as seconds and scaled to milliseconds; e.g. "60" becomes
                // 60000. Zero or negative values keep the space.
                if (date_long > 0) {
                    result = formatRelativeTime(date_long * 1000);
                }
            } catch (Exception e) {
                // Any failure, including NumberFormatException from a non-numeric time, is
                // printed, and the space is returned.
                e.printStackTrace();
            }

            return result;
        }

    // ============================================================================
    //  View Binding & Setup
    // ============================================================================

    /**
     * Bind all views from layout
     */
    void bindViews(View itemView, boolean selectionMode) {
        // Bind all views from layout
        this.blockLayout = (LinearLayout) itemView.findViewById(R.id.s_browse_item_block);
        // Every view is looked up once here, and bind and its helpers use these fields directly.
        // bindStatus null-checks starImage, multiversionImage and privacyRiskImage only in places.
        this.loadingMoreBar = (ProgressBar) itemView.findViewById(R.id.pb_loading_more);

        this.itemIconGroup = (RelativeLayout) itemView.findViewById(R.id.browse_item_icon_group);
        this.iconView = (ImageView) itemView.findViewById(R.id.iv_item_icon);

        this.centerLayout = (LinearLayout) itemView.findViewById(R.id.centerLayout);
        this.topText = (TextView) itemView.findViewById(R.id.toptext);

        this.fileDetailLayout = (RelativeLayout) itemView.findViewById(R.id.file_detail_layout);
        this.bottomSubtitle = (TextView) itemView.findViewById(R.id.bottom_subtitle);
        this.modifiedDateText = (TextView) itemView.findViewById(R.id.bottom_modifieddate);

        this.buttonGroup = (RelativeLayout) itemView.findViewById(R.id.browse_item_button_group);
        this.menuIcon = (ImageView) itemView.findViewById(R.id.icon_menu);
        this.uploadingLayout = (LinearLayout) itemView.findViewById(R.id.uploading_layout);
        this.reUploadIcon = (ImageView) itemView.findViewById(R.id.icon_re_upload);
        this.uploadCancelIcon = (ImageView) itemView.findViewById(R.id.icon_upload_cancel);
        this.uploadProgressBar = (ProgressBar) itemView.findViewById(R.id.upload_progressbar);
        this.offlineStatusText = (TextView) itemView.findViewById(R.id.offline_download_status);

        this.starImage = (ImageView) itemView.findViewById(R.id.s_browse_item_star_img);
        this.linkImage = (ImageView) itemView.findViewById(R.id.s_browse_item_link_img);
        this.offlineImage = (ImageView) itemView.findViewById(R.id.s_browse_item_offline_img);
        this.multiversionImage = (ImageView) itemView.findViewById(R.id.s_browse_item_multiversion_img);
        this.virusImage = (ImageView) itemView.findViewById(R.id.s_browse_item_virus_img);
        this.privacyRiskImage = (ImageView) itemView.findViewById(R.id.s_browse_item_privacyrisk_img);

        // selectionMode changes only here. bindSelection reads it on each bind, so switching mode
        // needs bindViews to run again.
        this.deletedLayout = (LinearLayout) itemView.findViewById(R.id.linLocalFileDeleted);
        // Set selection mode
        this.selectionMode = selectionMode;
    }

    /**
     * Bind data to UI views
     */
    public void bind(final BrowseAdapter adapter, final int position, final FileEntry fileEntry, ApiConfig apiConfig) {

        // Rows that load more results show only the spinner and skip all other binding, fileId
        // included.
        if (fileEntry.isSearchMore() || fileEntry.isBrowseMore()) {
                showLoadingState();
                return;
        }

        if (fileEntry.isProcess()) {
                return;  // Process 狀態直接 return，不顯示
        }

        // Initialize views
        loadingMoreBar.setVisibility(View.GONE);
        // The same views are rebound for different entries, so every branch below starts from this
        // baseline: spinner, upload row, offline text and warning icons hidden; icon, text,
        // buttons and menu shown.
        uploadingLayout.setVisibility(View.GONE);
        itemIconGroup.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        buttonGroup.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.VISIBLE);
        offlineStatusText.setVisibility(View.GONE);
        virusImage.setVisibility(View.GONE);
        privacyRiskImage.setVisibility(View.GONE);

        // Show the deleted indicator in place of the file details when flagged
        if (fileEntry.origDeleted.equals("1")) {
            fileDetailLayout.setVisibility(View.GONE);
            deletedLayout.setVisibility(View.VISIBLE);
        } else {
            fileDetailLayout.setVisibility(View.VISIBLE);
            deletedLayout.setVisibility(View.GONE);
        }

        // Converts 50 dp to pixels, rounded to the nearest pixel: density 1.5 gives 75.5,
        // truncated to 75, and density 2.75 gives 138. The two-button upload states widen this to
        // 100 dp.
        float density = adapter.context.getResources().getDisplayMetrics().density;
        buttonGroup.getLayoutParams().width = (int) ((50.0f * density) + 0.5f);
        // Must come before bindIcon, whose tags and thumbnail URLs read getFileId().
        setFileId(fileEntry.fileId);
        // Captures the position at bind time, unlike the upload click helpers, which ask the
        // holder when clicked.
        menuIcon.setOnClickListener(v -> {
                if (adapter.listener != null) {
                    adapter.listener.onItemAction(position);
                }
        });

        // Runs before any upload or offline branch, so the name is shown even when those branches
        // return early.
        bindTopText(fileEntry);
        uploadProgressBar.setVisibility(View.GONE);

        // Looks up the offline-cache record by fileId; null means the file has none.
        final OfflineFileItem fileso = ASUSWebstorage.fileCache.get(fileEntry.fileId);

        // Local entries never reach bindIcon, bindSubtitle or bindStatus. Their icon and subtitle
        // come from bindOfflineUpload.
        if (fileEntry.fromLocal) {
            // Apply offline upload state
            bindOfflineUpload(adapter, fileEntry, adapter.context);
        } else {
            // Entries without a cache record, or with downloadStatus 1, have no upload or offline state to
            // show and go straight to normal display.
            if (fileso == null || fileso.downloadStatus == 1) {
                // Skip upload state checks, go directly to normal file display
            } else {
                // The task record is also keyed by fileId and may be null; bindUploadState then
                // shows the waiting state.
                final UploadRecord task = ASUSWebstorage.taskCache.get(fileEntry.fileId);
                // A false result means the cell now shows a progress, failure, waiting or bare
                // upload-row state. bind then returns before the normal icon, subtitle, status and
                // selection are bound.
                if (!bindUploadState(adapter.context, adapter, task)) {
                    return;
                }
            }

            // Order matters: bindSubtitle writes the subtitle and date, and bindStatus may then
            // overwrite the subtitle with a virus or privacy message and hide the date.
            bindIcon(adapter, fileEntry, apiConfig, position);
            bindSubtitle(adapter.context, apiConfig, fileEntry);
            bindStatus(adapter.context, apiConfig, fileEntry);
        }
        // Runs last, so the selection highlight and the menu icon override what the earlier steps
        // set.
        bindSelection(adapter, position, fileEntry);
    }

    /**
     * Hides the icon, text and button areas so that only the spinner remains in the cell body.
     */
    private void showLoadingState() {
        loadingMoreBar.setVisibility(View.VISIBLE);
        itemIconGroup.setVisibility(View.GONE);
        centerLayout.setVisibility(View.GONE);
        buttonGroup.setVisibility(View.GONE);
    }

    /**
     * Returns true only for a task with status 0, which lets bind continue to the normal display.
     * Otherwise it returns false after showing one of these: a progress bar for status -1 with
     * uploadType above 0; a failure row when browseType is -526 and the status is not the
     * Downloader success code; or the waiting row when there is no task, or status -1 with
     * uploadType 0. Any other task gets only the shared setup below.
     */
    private boolean bindUploadState(final Context context, final BrowseAdapter adapter, final UploadRecord task) {

        if (task != null && task.status == 0) {
            // Continue with normal file display
            return true;
        }

        // Show upload/offline state UI
        buttonGroup.setVisibility(View.VISIBLE);
        // Shared setup for each non-normal case: both action icons start hidden with their
        // listeners already attached, so the later branches only toggle visibility.
        uploadingLayout.setVisibility(View.VISIBLE);
        uploadCancelIcon.setVisibility(View.GONE);
        uploadCancelIcon.setImageResource(R.drawable.icon_close);
        uploadCancelIcon.setOnClickListener(view -> onFileClick(adapter, view));

        reUploadIcon.setVisibility(View.GONE);
        reUploadIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_upload_restore));
        // The retry icon sends the task's fileId to onNameAction. The lambda reads task only when
        // the icon is clicked.
        reUploadIcon.setOnClickListener(view -> {
                if (adapter.listener != null) {
                    adapter.listener.onNameAction(String.valueOf(task.fileId));
                }
        });

        // Default width of 50 dp for one button; the failure branch widens it to 100 dp for retry
        // plus close.
        float density = context.getResources().getDisplayMetrics().density;
        buttonGroup.getLayoutParams().width = (int) ((50.0f * density) + 0.5f);

        if (task != null) {
            int status = task.status;
            // Status -1 with uploadType 0 skips this block and drops through to the waiting state
            // below.
            if (status != -1 || task.uploadType != 0) {
                if (status == -1 && task.uploadType > 0) {
                    // In progress
                    offlineStatusText.setVisibility(View.GONE);

                    uploadProgressBar.setVisibility(View.VISIBLE);
                    uploadProgressBar.setProgressDrawable(
                            ContextCompat.getDrawable(context, R.drawable.item_grid_upload_progressbar)
                    );

                    uploadCancelIcon.setVisibility(View.GONE);
                    reUploadIcon.setVisibility(View.GONE);
                    menuIcon.setVisibility(View.GONE);
                    fileDetailLayout.setVisibility(View.GONE);
                    deletedLayout.setVisibility(View.GONE);

                    iconView.setImageResource(R.drawable.icon_file_black);
                    // The tag is cleared so that the next bindIcon for this view reloads the
                    // entry's real icon instead of treating it as cached.
                    iconView.setTag(null);
                    uploadProgressBar.setVisibility(View.VISIBLE);
                    // uploadType serves as the progress value here; e.g. 40 sets the bar to 40.
                    if (task.uploadType >= 0) {
                        uploadProgressBar.setProgress(task.uploadType);
                    }
                    return false;
                }

                // adapter.context must be a BaseDrawerActivity for this cast. The failure row
                // appears only for browseType -526; in other browse types the row returns with
                // both icons hidden by the shared setup.
                if (((BaseDrawerActivity) adapter.context).browseType == -526 && status != Downloader.DownloadResult.Success.getCode()) {
                    buttonGroup.getLayoutParams().width = (int) ((100.0f * density) + 0.5f);

                    uploadCancelIcon.setVisibility(View.VISIBLE);
                    reUploadIcon.setVisibility(View.VISIBLE);
                    fileDetailLayout.setVisibility(View.GONE);
                    deletedLayout.setVisibility(View.GONE);

                    offlineStatusText.setVisibility(View.VISIBLE);
                    menuIcon.setVisibility(View.GONE);
                    iconView.setImageResource(R.drawable.icon_file_failed);
                    iconView.setTag(null);

                    // Offline status message
                    if (task.status == Downloader.DownloadResult.NotEnoughSpace.getCode()) {
                        offlineStatusText.setText(context.getString(R.string.cloud_status_224));
                    } else if (task.status == Downloader.DownloadResult.NoNetwork.getCode()) {
                        offlineStatusText.setText(context.getString(R.string.dialog_download_failed));
                    } else {
                        offlineStatusText.setText(context.getString(R.string.dialog_download_failed));
                    }
                }
                return false;
            }
        }

        // No task or not started yet: waiting
        fileDetailLayout.setVisibility(View.GONE);
        // Waiting row: the close icon, which calls onFileClick, and the waiting text, with no menu
        // or details.
        deletedLayout.setVisibility(View.GONE);
        reUploadIcon.setVisibility(View.GONE);
        uploadCancelIcon.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.GONE);
        offlineStatusText.setVisibility(View.VISIBLE);
        offlineStatusText.setText(context.getString(R.string.brireria_offline_waiting));
        iconView.setImageResource(R.drawable.icon_file_black);
        iconView.setTag(null);
        return false;
    }


    /**
     * Picks the cell icon and uses the ImageView tag to skip the work when this view already shows
     * the same entry at the same position. Folders and share collections get a folder drawable
     * chosen by flags. Files get a Glide thumbnail when their iconRes is the image or video
     * drawable, and otherwise their own iconRes. Glide is cleared first, so a pending request
     * cannot land on the reused view later.
     */
    private void bindIcon(final BrowseAdapter adapter, final FileEntry fileEntry, ApiConfig apiConfig, int position) {
        final Context context = adapter.context;
        // Share collections are treated as folders even when isFolder() is false.
        FileEntry.EntryType et = fileEntry.isShareCollection() ? FileEntry.EntryType.Folder : null;
        if (fileEntry.isFolder() || et == FileEntry.EntryType.Folder) {
            fileEntry.iconRes = R.drawable.icon_folder;
            // The cache key is "folder icon" + fileId + position; e.g. fileId "12" at position 3
            // gives "folder icon123".
            if (iconView.getTag() == null || (!iconView.getTag().equals("folder icon" + getFileId() + position))) {
                com.bumptech.glide.Glide.with(context).clear(iconView);
                // The account's root folder always gets the plain folder icon, whatever its
                // bulletin, collaboration or project flags say. The root is the stored root id.
                if (fileEntry.fileId != null && !fileEntry.fileId.equals(ASUSWebstorage.getOrCreateAccount(apiConfig.userid).homePath)) {
                    fileEntry.iconRes = R.drawable.icon_folder;
                    // Flag precedence: bulletin, then collaboration, then project space (only when
                    // browseType is -525), else the plain folder.
                    if (fileEntry.bulletin) {
                        iconView.setImageResource(R.drawable.icon_folder_post);
                    } else if (fileEntry.collaboration) {
                        iconView.setImageResource(R.drawable.icon_folder_collaboration);
                    } else {
                        if (fileEntry.projectSpace && ((BaseDrawerActivity) context).browseType == -525) {
                            iconView.setImageResource(R.drawable.icon_folder_projectspace);
                        } else {
                            iconView.setImageResource(R.drawable.icon_folder);
                        }
                    }
                } else
                {
                    fileEntry.iconRes = R.drawable.icon_folder;
                    iconView.setImageResource(R.drawable.icon_folder);
                }
                iconView.setTag("folder icon" + getFileId()+position);
            }
            // Folders stop here and never reach the file branch.
            return;
        }
        // An entry that is neither a folder, a share collection nor a file leaves the icon
        // unchanged.
        if (fileEntry.isFile()) {
            // Uses the same caching as folders but with the "icon" prefix, so a view that switches
            // between a folder and a file with the same id and position still reloads.
            if (iconView.getTag() != null && iconView.getTag().equals("icon" + getFileId()+position)) {
                // Icon already set for this position
            } else {
                iconView.setTag("icon" + getFileId()+position);
                com.bumptech.glide.Glide.with(context).clear(iconView);

                // iconRes decides which thumbnail loader runs. Glide's placeholder stays in the
                // view until the download finishes or fails.
                if (fileEntry.iconRes == R.drawable.icon_file_image) {
                    loadImageThumbnail(context, apiConfig);
                } else if (fileEntry.iconRes == R.drawable.icon_file_video) {
                    loadVideoThumbnail(context, apiConfig);
                } else if (!(!fileEntry.isShareCollection() && !fileEntry.isFolder())) {
                    if (fileEntry.iconRes == 0) {
                        iconView.setImageResource(R.drawable.icon_file);
                    }
                } else {
                    // Plain files use the iconRes already chosen for the entry.
                    iconView.setImageResource(fileEntry.iconRes);
                }
            }
        }
    }

    /**
     * Subtitle text depends on the activity's browseType. -516 shows whether contributor matches
     * apiConfig.userid. -523 shows the first tag, first child id or the thumbnail text, rendered
     * as HTML, falling back to the size. Every other case shows the formatted size. The date line
     * is hidden for -516 and -523 and otherwise comes from formatModifiedDate.
     */
    private void bindSubtitle(Context context, ApiConfig apiConfig, FileEntry folder) {
        BaseDrawerActivity activity = (BaseDrawerActivity) context;
        if (activity.browseType == -516) {
            if (folder.contributor.equals(apiConfig.userid)) {
                bottomSubtitle.setText(getString(R.string.collaboration_initiated_by_me));
            } else {
                bottomSubtitle.setText(getString(R.string.collaboration_participated_in_others));
            }
        } else if (activity.browseType != -525 || !folder.projectSpace) {
            if (activity.browseType == -523) {
                ArrayList<String> tags = folder.tags;
                // The first non-null source wins: tags, then childIds, then thumbnail.
                // Html.fromHtml renders markup in the string, and SPANNABLE stores the result as a
                // Spannable.
                if (tags != null) {
                    bottomSubtitle.setText(Html.fromHtml(tags.get(0)), TextView.BufferType.SPANNABLE);
                } else if (folder.childIds != null) {
                    bottomSubtitle.setText(Html.fromHtml(folder.childIds.get(0)), TextView.BufferType.SPANNABLE);
                } else if (folder.thumbnail != null) {
                    bottomSubtitle.setText(Html.fromHtml(folder.thumbnail), TextView.BufferType.SPANNABLE);
                } else {
                    bottomSubtitle.setText(formatFileSize(folder.size));
                }
            } else {
                bottomSubtitle.setText(formatFileSize(folder.size));
            }
        } else {
            bottomSubtitle.setText(formatFileSize(folder.size));
        }
        bottomSubtitle.setVisibility(View.VISIBLE);
        // These two browse types never show a date, and the text is also cleared so the reused
        // view keeps no earlier date.
        if (activity.browseType == -516 || activity.browseType == -523) {
            modifiedDateText.setText("");
            modifiedDateText.setVisibility(View.GONE);
            return;
        }
        modifiedDateText.setText(formatModifiedDate(folder));
        modifiedDateText.setVisibility(View.VISIBLE);
    }

    // Top text shows the display name
    private void bindTopText(FileEntry folder) {
        // A null name is replaced with "" on the entry itself, and the change stays after this
        // bind.
        if (folder.displayName == null) {
            folder.displayName = "";
        }
        if (folder.isShareCollection()) {
            // For share collections displayName is parsed by ShareKey. Its path is shown when
            // non-null; otherwise control falls through to the raw name.
            ShareKey sk = new ShareKey(folder.displayName);
            if (sk.getPath() != null) {
                topText.setText(Html.fromHtml(sk.getPath()), TextView.BufferType.SPANNABLE);
                    return;
            }
        } else if (folder.fromLocal) {
            try {
                // Local entries hold the name Base64-encoded, and the decoded bytes are turned
                // into text with the platform default charset. Any decode failure falls through to
                // showing displayName as it is.
                topText.setText(Html.fromHtml(new String(Base64Util.decode(folder.displayName))), TextView.BufferType.SPANNABLE);
                return;
            } catch (Exception e) {
                // Fall back to the raw display name
            }
        }
        // Names on every path go through Html.fromHtml, so markup and entities in them are
        // rendered rather than shown literally.
        topText.setText(Html.fromHtml(folder.displayName), TextView.BufferType.SPANNABLE);
    }

    /**
     * BindOfflineUpload
     * Shows the state of a local item queued for upload (uploading, waiting,
     * paused, failed) and wires the pause, retry and cancel buttons.
     */
    private void bindOfflineUpload(final BrowseAdapter adapter, final FileEntry fileEntry, final Context context) {
        // Baseline for local items: upload row and progress bar shown, all detail, date and
        // indicator views hidden, and the black file icon set before the queue lookup refines it.
        uploadProgressBar.setVisibility(View.VISIBLE);
        uploadProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.item_grid_upload_progressbar));
        uploadingLayout.setVisibility(View.VISIBLE);
        reUploadIcon.setVisibility(View.GONE);
        uploadCancelIcon.setVisibility(View.GONE);
        buttonGroup.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.GONE);
        fileDetailLayout.setVisibility(View.GONE);
        deletedLayout.setVisibility(View.GONE);
        starImage.setVisibility(View.GONE);
        linkImage.setVisibility(View.GONE);
        multiversionImage.setVisibility(View.GONE);
        virusImage.setVisibility(View.GONE);
        privacyRiskImage.setVisibility(View.GONE);
        modifiedDateText.setVisibility(View.GONE);
        fileEntry.iconRes = R.drawable.icon_file_black;
        iconView.setImageResource(R.drawable.icon_file_black);

        // fileId must parse as a long. Zero or negative ids map to a queue index by negation, so
        // "-7" looks up index 7. Positive ids skip the queue and end with the button group hidden.
        if (Long.parseLong(fileEntry.fileId) <= 0) {
            long index = Long.parseLong(fileEntry.fileId) * -1;
            UploadItem upload = UploadQueueManager2.getItemById(context, index);
            // If the item is not in the queue, the baseline stays: progress bar and upload row
            // visible, with both buttons hidden.
            if (upload == null) {
                // Not in the upload queue
                return;
            }

            // Check if this upload is currently active
            // Read once: the upload thread clears it when the upload ends.
            UploadItem current = Uploader.getCurrentUpload();
            // Only the active upload shows live progress; index identifies the same item in the
            // queue and in the uploader.
            if (current != null && current.index == index) {
                uploadProgressBar.setVisibility(View.VISIBLE);

                // uploadFlag above 0 is the progress value. At exactly 100 the bar is hidden, the
                // details come back and the processing message is shown.
                if (current.uploadFlag > 0) {
                    uploadProgressBar.setProgress(current.uploadFlag);
                    if (current.uploadFlag == 100) {
                        uploadProgressBar.setVisibility(View.GONE);
                        // The deleted indicator replaces the detail block whenever origDeleted is
                        // "1"; the same pattern repeats in each branch here that shows the
                        // subtitle.
                        if (fileEntry.origDeleted.equals("1")) {
                            fileDetailLayout.setVisibility(View.GONE);
                            deletedLayout.setVisibility(View.VISIBLE);
                        } else {
                            fileDetailLayout.setVisibility(View.VISIBLE);
                            deletedLayout.setVisibility(View.GONE);
                        }
                        bottomSubtitle.setText(context.getString(R.string.file_processing_message));
                        modifiedDateText.setVisibility(View.GONE);
                    }
                } else if (upload.uploadStatus == -1) {
                    // Waiting for upload to start
                    fileEntry.iconRes = R.drawable.icon_add_file;
                    iconView.setImageResource(R.drawable.icon_add_file);
                    uploadProgressBar.setProgress(0);
                    uploadProgressBar.setVisibility(View.GONE);
                    if (fileEntry.origDeleted.equals("1")) {
                        fileDetailLayout.setVisibility(View.GONE);
                        deletedLayout.setVisibility(View.VISIBLE);
                    } else {
                        fileDetailLayout.setVisibility(View.VISIBLE);
                        deletedLayout.setVisibility(View.GONE);
                    }
                    bottomSubtitle.setText(context.getString(R.string.dialog_waiting));
                    modifiedDateText.setVisibility(View.GONE);
                }

                // Show pause button
                uploadCancelIcon.setVisibility(View.VISIBLE);
                uploadCancelIcon.setImageResource(R.drawable.icon_upload_pause);
                // The active upload always gets the pause icon, which forwards to onItemChanged.
                uploadCancelIcon.setOnClickListener(v -> onResumeUploadClick(adapter, v));
            } else if (upload.uploadStatus == -1) {
                // Queued but not the current upload
                uploadProgressBar.setProgress(0);
                // Queued items that are not the current upload get a close icon that forwards to
                // onItemRemove.
                uploadCancelIcon.setVisibility(View.VISIBLE);
                uploadCancelIcon.setImageResource(R.drawable.icon_close);
                uploadCancelIcon.setOnClickListener(v -> onCancelOfflineClick(adapter, v));
            }

            // Adjust button group width
            float density = context.getResources().getDisplayMetrics().density;
            // Resets to one button's width; the failure and stopped branches below widen it to 100
            // dp for two buttons.
            buttonGroup.getLayoutParams().width = (int) ((50.0f * density) + 0.5f);

            // Handle status changes based on upload result
            if (upload.uploadTime <= 0) {
                // With no upload time recorded, uploadStatus picks the final look. Above 0 is a
                // failure code; -2 is stopped; 0 hides the upload row and the buttons. Any other
                // value, -1 included, returns with the buttons set above.
                if (upload.uploadStatus > 0) {
                    uploadProgressBar.setVisibility(View.GONE);
                    buttonGroup.getLayoutParams().width = (int) ((100.0f * density) + 0.5f);

                    // Retry goes through onReUploadClick to onItemRefresh, and close goes through
                    // onCancelUploadClick to onItemRemove.
                    reUploadIcon.setVisibility(View.VISIBLE);
                    reUploadIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_upload_restore));
                    reUploadIcon.setOnClickListener(v -> onReUploadClick(adapter, v));
                    uploadCancelIcon.setVisibility(View.VISIBLE);
                    uploadCancelIcon.setImageResource(R.drawable.icon_close);
                    uploadCancelIcon.setOnClickListener(v -> onCancelUploadClick(adapter, v));

                    if (fileEntry.origDeleted.equals("1")) {
                        fileDetailLayout.setVisibility(View.GONE);
                        deletedLayout.setVisibility(View.VISIBLE);
                    } else {
                        fileDetailLayout.setVisibility(View.VISIBLE);
                        deletedLayout.setVisibility(View.GONE);
                    }

                    // Display error message based on status code
                    switch (upload.uploadStatus) {
                        case 224:
                            bottomSubtitle.setText(context.getString(R.string.cloud_status_224));
                            bottomSubtitle.setSelected(true);
                            break;
                        case 245:
                            bottomSubtitle.setText(context.getString(R.string.add_office_document_message));
                            bottomSubtitle.setSelected(true);
                            break;
                        case 550:
                            bottomSubtitle.setText(context.getString(R.string.virus_cannot_upload));
                            bottomSubtitle.setSelected(true);
                            break;
                        case 551:
                            bottomSubtitle.setText(context.getString(R.string.risk_cannot_upload));
                            bottomSubtitle.setSelected(true);
                            break;
                        case 552:
                        case 553:
                            bottomSubtitle.setText(context.getString(R.string.dlp_module_unknow_error_message));
                            bottomSubtitle.setSelected(true);
                            break;
                        default:
                            bottomSubtitle.setText(R.string.dialog_upload_fail_title);
                            break;
                    }

                    modifiedDateText.setVisibility(View.GONE);
                    // Replaces the black file icon set at the start. The return keeps the button
                    // group visible.
                    iconView.setImageResource(R.drawable.icon_file_failed);
                    return;
                } else if (upload.uploadStatus == -2) {
                    // Status -2 is a stopped upload: it offers restart, which forwards to
                    // onItemDelete, and cancel, which forwards to onItemRemove.
                    uploadProgressBar.setProgress(0);
                    uploadProgressBar.setVisibility(View.GONE);
                    if (fileEntry.origDeleted.equals("1")) {
                        fileDetailLayout.setVisibility(View.GONE);
                        deletedLayout.setVisibility(View.VISIBLE);
                    } else {
                        fileDetailLayout.setVisibility(View.VISIBLE);
                        deletedLayout.setVisibility(View.GONE);
                    }
                    bottomSubtitle.setText(context.getString(R.string.queue_stop));
                    modifiedDateText.setVisibility(View.GONE);
                    buttonGroup.getLayoutParams().width = (int) ((100.0f * density) + 0.5f);

                    reUploadIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_upload_restore));
                    reUploadIcon.setVisibility(View.VISIBLE);
                    reUploadIcon.setOnClickListener(v -> onRestartUploadClick(adapter, v));
                    uploadCancelIcon.setVisibility(View.VISIBLE);
                    uploadCancelIcon.setImageResource(R.drawable.icon_close);
                    uploadCancelIcon.setOnClickListener(v -> onStopUploadClick(adapter, v));
                    return;
                } else if (upload.uploadStatus == 0) {
                    // Status 0 with no upload time hides the upload row and then falls through to
                    // hide the button group.
                    uploadingLayout.setVisibility(View.GONE);
                } else {
                    // Other statuses leave the buttons configured earlier in place.
                    return;
                }
            } else {
                // A positive uploadTime hides the bar here and, after this block, the button
                // group.
                uploadProgressBar.setVisibility(View.GONE);
            }
        } else {
            uploadProgressBar.setVisibility(View.GONE);
        }
        // Reached for positive ids, a positive uploadTime, or status 0.
        buttonGroup.setVisibility(View.GONE);
    }

    /**
     * Outside selection mode it restores the detail or deleted block and the overflow menu icon.
     * Local entries are the exception: they only lose the menu, so their upload row stays as
     * bindOfflineUpload left it. In selection mode local entries get no buttons and a clear
     * background. Other entries show a checked or unchecked icon and highlight, depending on
     * whether adapter.getSelectedItems() holds a non-null value at this position.
     */
    private void bindSelection(BrowseAdapter adapter, int position, FileEntry fileEntry) {
        if (!selectionMode) {
            if (fileEntry.fromLocal) {
                menuIcon.setVisibility(View.GONE);
                return;
            }
            if (fileEntry.origDeleted.equals("1")) {
                fileDetailLayout.setVisibility(View.GONE);
                deletedLayout.setVisibility(View.VISIBLE);
            } else {
                fileDetailLayout.setVisibility(View.VISIBLE);
                deletedLayout.setVisibility(View.GONE);
            }
            bottomSubtitle.setVisibility(View.VISIBLE);
            menuIcon.setVisibility(View.VISIBLE);
            menuIcon.setImageResource(R.drawable.icon_more);
            return;
        }
        if (fileEntry.fromLocal) {
            reUploadIcon.setVisibility(View.GONE);
            uploadCancelIcon.setVisibility(View.GONE);
            menuIcon.setVisibility(View.GONE);
            // Color.parseColor reads #AARRGGBB, so #00FFFFFF has alpha 00 and leaves the block
            // fully transparent; #4DBCD5FF below is the translucent selection highlight.
            blockLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        } else if (fileEntry.origDeleted.equals("1")) {
            fileDetailLayout.setVisibility(View.GONE);
            deletedLayout.setVisibility(View.VISIBLE);
            bottomSubtitle.setVisibility(View.VISIBLE);
            menuIcon.setVisibility(View.VISIBLE);
            // A missing selection collection counts as not selected.
            if (adapter.getSelectedItems() == null || adapter.getSelectedItems().get(position) == null) {
                blockLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                menuIcon.setImageResource(R.drawable.icon_choose_notchecked);
            } else {
                blockLayout.setBackgroundColor(Color.parseColor("#4DBCD5FF"));
                menuIcon.setImageResource(R.drawable.icon_choose_checked);
            }
        } else {
            fileDetailLayout.setVisibility(View.VISIBLE);
            deletedLayout.setVisibility(View.GONE);
            bottomSubtitle.setVisibility(View.VISIBLE);
            menuIcon.setVisibility(View.VISIBLE);
            if (adapter.getSelectedItems() != null && adapter.getSelectedItems().get(position) != null) {
                blockLayout.setBackgroundColor(Color.parseColor("#4DBCD5FF"));
                menuIcon.setImageResource(R.drawable.icon_choose_checked);
                return;
            }
            blockLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            menuIcon.setImageResource(R.drawable.icon_choose_notchecked);
        }
    }

    /**
     * Sets the indicator icons and then lets warnings override them. An infected file gets the
     * virus message in bold, with the other indicators and the date hidden, and returns before the
     * privacy check, so infection takes precedence. Otherwise privacy risk or suspicion gets its
     * own message the same way. The last lines restore the normal subtitle colour, typeface and
     * date, because the same view may have shown a warning for an earlier entry.
     */
    private void bindStatus(Context context, ApiConfig apiConfig, FileEntry fileEntry) {
        OfflineFileItem fileso;
        // The link icon appears for groupAware 1 or publicFlag "1". It is hidden again for
        // project-space entries when browseType is -525.
        if (fileEntry.groupAware == 1 || fileEntry.publicFlag.equals("1")) {
            linkImage.setVisibility(View.VISIBLE);
        } else {
            linkImage.setVisibility(View.GONE);
        }
        if (((BaseDrawerActivity) context).browseType == -525 && fileEntry.projectSpace) {
            linkImage.setVisibility(View.GONE);
        }
        if (this.starImage != null) {
            if (fileEntry.starred) {
                starImage.setVisibility(View.VISIBLE);
            } else {
                starImage.setVisibility(View.GONE);
            }
        }
        // The offline icon is shown only when offline preview is enabled and the cached entry has
        // downloadStatus 1. INVISIBLE rather than GONE keeps its slot, so the other indicators do not shift.
        if (apiConfig.offlinePreview != 1 || ((fileso = ASUSWebstorage.fileCache.get(fileEntry.fileId)) == null || fileso.downloadStatus != 1)) {
            offlineImage.setVisibility(View.INVISIBLE);
        } else {
            offlineImage.setVisibility(View.VISIBLE);
        }
        if (this.multiversionImage != null) {
            // Multiversion shows only when these all hold: version parses above 1; the link, star
            // and offline icons are not all visible at once; and browseType is not -518, -523 or
            // -516. version must be an integer string; e.g. "3" can show the icon and "1" hides
            // it.
            if ((linkImage.getVisibility() == View.VISIBLE && this.starImage.getVisibility() == View.VISIBLE && this.offlineImage.getVisibility() == View.VISIBLE) || Integer.parseInt(fileEntry.version) <= 1 || ((BaseDrawerActivity) context).browseType == -518 || ((BaseDrawerActivity) context).browseType == -523 || ((BaseDrawerActivity) context).browseType == -516) {
                multiversionImage.setVisibility(View.GONE);
            } else {
                multiversionImage.setVisibility(View.VISIBLE);
            }
        }
        if (fileEntry.infected) {
            virusImage.setVisibility(View.VISIBLE);
            String msg = "" + getString(R.string.msg_file_contain_virus);
            bottomSubtitle.setText(msg);
            modifiedDateText.setVisibility(View.GONE);
            bottomSubtitle.setTextColor(ContextCompat.getColor(context, R.color.text8));
            bottomSubtitle.setTypeface(Typeface.DEFAULT_BOLD);
            starImage.setVisibility(View.GONE);
            linkImage.setVisibility(View.GONE);
            // INVISIBLE, not GONE, matching the offline icon's normal hidden state so the slot is
            // kept.
            offlineImage.setVisibility(View.INVISIBLE);
            multiversionImage.setVisibility(View.GONE);
            return;
        }
        virusImage.setVisibility(View.GONE);
        modifiedDateText.setVisibility(View.VISIBLE);
        bottomSubtitle.setTextColor(ContextCompat.getColor(context, R.color.list_item_text_color_sub));
        bottomSubtitle.setTypeface(Typeface.DEFAULT);
        if (fileEntry.privacySuspect || fileEntry.privacyRisk) {
            if (privacyRiskImage != null) {
                privacyRiskImage.setVisibility(View.VISIBLE);
            }
            String msg = "";
            // privacyRisk takes precedence over privacySuspect when both are set.
            if (fileEntry.privacyRisk) {
                msg = msg + getString(R.string.msg_file_contain_sensitive);
            } else {
                msg = msg + getString(R.string.omniprotect_a_doubtsdata);
            }
            bottomSubtitle.setText(msg);
            modifiedDateText.setVisibility(View.GONE);
            bottomSubtitle.setTextColor(ContextCompat.getColor(context, R.color.text9));
            bottomSubtitle.setTypeface(Typeface.DEFAULT_BOLD);
            starImage.setVisibility(View.GONE);
            linkImage.setVisibility(View.GONE);
            offlineImage.setVisibility(View.INVISIBLE);
            multiversionImage.setVisibility(View.GONE);
            return;
        }
        privacyRiskImage.setVisibility(View.GONE);
        modifiedDateText.setVisibility(View.VISIBLE);
        bottomSubtitle.setTextColor(ContextCompat.getColor(context, R.color.list_item_text_color_sub));
        bottomSubtitle.setTypeface(Typeface.DEFAULT);
    }
}
