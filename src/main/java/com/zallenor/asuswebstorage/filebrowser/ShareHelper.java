/*
 * Turns a file entry into share actions with the context and ApiConfig given once at construction.
 * share packs the entry's identity, owner, size and flags into extras and starts the share
 * settings screen. apiConfig.userid stands in as owner for entries the user owns. copyShareLink
 * takes the share code from an ACL reply fetched elsewhere, chooses the host in order of
 * preference, and replaces the clipboard content with the link.
 */
package com.zallenor.asuswebstorage.filebrowser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.utility.ConfigResources;
import com.zallenor.asuswebstorage.view.shared.ShareSettingActivity;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.GetAclResponse;

/**
 * Share actions on one entry: opening its share settings, and copying its share link once the
 * entry's ACL (with its share code) has been fetched.
 */
public class ShareHelper {
    private final Context context;
    private final ApiConfig apiConfig;

    public ShareHelper(Context context, ApiConfig apiConfig) {
        this.context = context;
        this.apiConfig = apiConfig;
    }

    public void share(FileEntry item) {
        // Same as share(item, false), so isFromShare is false.
        share(item, false);
    }

    /**
     * Opens ShareSettingActivity with the extras it reads. An entry the user does not own ("0")
     * keeps its own owner id; any other entry is owned by the signed-in user.
     */
    public void share(FileEntry item, boolean fromShare) {
        Bundle bundle = new Bundle();
        bundle.putString("entryId", item.fileId);
        bundle.putString("displayName", item.displayName);
        bundle.putString("parentId", item.parentId);
        // For example, isOwner "0" with ownerId "u7" gives "u7". A value of "1", or null, gives
        // the signed-in apiConfig.userid.
        bundle.putString("owner_id", "0".equals(item.isOwner) ? item.ownerId : apiConfig.userid);
        bundle.putString("contributor_id", item.contributor);
        bundle.putLong("fiSize", item.size);
        bundle.putBoolean("isFolder", item.entryType == FileEntry.EntryType.Folder);
        // Only the string "1" counts as a backup, so null or "0" give false.
        bundle.putBoolean("isBackup", "1".equals(item.backupFlag));
        bundle.putBoolean("isProjectSpaceFolder", item.projectSpace);
        bundle.putBoolean("isinfected", item.infected);
        bundle.putBoolean("isprivacyrisk", item.privacyRisk);
        bundle.putBoolean("isprivacysuspect", item.privacySuspect);
        bundle.putBoolean("isFromShare", fromShare);

        Intent intent = new Intent(context, ShareSettingActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Puts the share link of the response's share code on the clipboard. The host is the
     * account's navigate host when set, else the configured share link prefix, else the default.
     */
    public void copyShareLink(GetAclResponse response) {
        // The default is set first and then overridden. A navigat of only spaces counts as unset
        // and falls through to the configured prefix.
        String link = "https://www.cloudshare.example/navigate/s/" + response.getSharecode();
        if (apiConfig.navigat != null && apiConfig.navigat.trim().length() > 0) {
            link = "https://" + apiConfig.navigat + "/navigate/s/" + response.getSharecode();
        } else if (ConfigResources.getShareLink(context) != null) {
            // The configured prefix is used as it is, with the share code appended directly. It
            // must therefore already end where the code begins.
            link = ConfigResources.getShareLink(context) + response.getSharecode();
        }

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever was on the clipboard, and the toast then confirms the copy.
        clipboard.setPrimaryClip(ClipData.newPlainText("copyShareLink", link));
        Toast.makeText(context.getApplicationContext(), R.string.msg_selected_content, Toast.LENGTH_LONG).show();
    }
}
