/*
 * Decides which context-menu entries to show for one file or folder entry. The constructor
 * captures the entry, its operation code, list position and share flag, and looks up the entry's
 * cached offline record. buildMenuItems then walks parallel arrays of titles and icon resources,
 * builds one MenuEntry per index, and keeps it only if the rule for its icon allows it. The rules
 * read the entry's privacy and infection flags, the operation code, the ShareStatus and ApiConfig
 * switches. After the loop an office-open entry may be inserted for matching document types.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Context;
import android.content.res.TypedArray;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.fileentry.FileEntry;
import com.zallenor.asuswebstorage.fileentry.ShareStatus;
import com.zallenor.asuswebstorage.model.OfflineFileItem;
import com.zallenor.asuswebstorage.model.FolderBrowseModel;
import com.zallenor.asuswebstorage.model.MenuEntry;
import com.zallenor.asuswebstorage.utility.ConfigResources;

import java.util.ArrayList;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;

public class FileMenuBuilder {

    protected Context context;
    protected ApiConfig apiConfig;
    protected FileEntry fileItem;
    protected int mode;
    protected int operation;
    /**
     * Read only together with operation code -516: positions 0 and 1 change the version, rename,
     * download, offline and copy rules.
     */
    protected int position;
    /**
     * When true, hides the copy-link entry, and hides the move entry except in its
     * shareStatus.enabled branch.
     */
    protected boolean fromShare;
    protected OfflineFileItem currentFolder;


    public FileMenuBuilder(Context context, ApiConfig apiConfig, FileEntry fileItem, int mode, int operation, int position, boolean fromShare) {
        this.context = context;
        this.apiConfig = apiConfig;
        this.fileItem = fileItem;
        this.mode = mode;
        this.operation = operation;
        this.position = position;
        // Looked up by the entry's own fileId and may be null. The downloadStatus checks below test for null
        // before reading downloadStatus.
        this.currentFolder = ASUSWebstorage.fileCache.get(fileItem.fileId);
        this.fromShare = fromShare;
    }

    /**
     * Index i of menuTitles and menuIcons describes the same entry, and i becomes the entry's id.
     * TypedArray.getResourceId returns -1 for an index with no resource; -1 matches no case, so
     * that entry falls to the default and is shown. The result keeps the array order, except for
     * the office entry added after the loop.
     */
    public List<MenuEntry> buildMenuItems(FolderBrowseModel folderBrowseModel, String[] menuTitles, TypedArray menuIcons, ShareStatus shareStatus, boolean isShared) {
        List<MenuEntry> menuList = new ArrayList<>();
        for (int i = 0; i < menuTitles.length; i++) {
            MenuEntry menu = new MenuEntry(context, menuTitles[i], menuIcons.getResourceId(i, -1), i);
            // A starred entry gets the remove-star title in place of the given one; icon and index
            // stay the same, and the starred case below still decides visibility.
            if (menuIcons.getResourceId(i, -1) == R.drawable.icon_menu_starred && fileItem.starred) {
                menu = new MenuEntry(context, context.getString(R.string.long_click_remove_star), R.drawable.icon_menu_starred, i);
            }

            // Each menu icon decides its own visibility; icons without a rule are always shown.
            boolean showing = false;
            switch (menuIcons.getResourceId(i, -1)) {
                case R.drawable.icon_menu_move_operating:
                    // The privacySuspect, privacyRisk and infected flags hide the entry first;
                    // every case except delete repeats this gate, and download applies it only
                    // when blockPrivacyRiskDownload is not 0.
                    if (fileItem.privacySuspect || fileItem.privacyRisk || fileItem.infected) {
                        showing = false;
                    } else if (shareStatus.enabled && (
                            operation == -511
                            || operation == -513)) {
                        showing = true;
                    } else {
                        // Reached when the share branch above did not apply: codes -521 and -516
                        // show move only when the menu was not opened from a share.
                        if (!fromShare) {
                            showing = (operation == -521
                                    || operation == -516);
                        } else {
                            showing = false;
                        }
                    }
                    break;
                case R.drawable.icon_menu_version:
                    // Needs a non-blank version above 1, e.g. "3". Integer.parseInt reads the
                    // untrimmed string, so a non-numeric value throws NumberFormatException out of
                    // this method.
                    if (fileItem.version != null && fileItem.version.trim().length() > 0 && Integer.parseInt(fileItem.version) > 1
                            && !fileItem.privacySuspect && !fileItem.privacyRisk && !fileItem.infected) {

                        // Hides version history under code -514 when offline preview is on and the
                        // cached record has downloadStatus 1.
                        if (apiConfig.offlinePreview == 1 && currentFolder != null && currentFolder.downloadStatus == 1
                                && operation == -514) {

                            showing = false;

                        } else if (position == 1 && operation == -516 && fileItem.entryType == FileEntry.EntryType.File) {

                            showing = false;
                        } else {
                            // Example: version "3" with code -511 fails both checks above and is
                            // neither -526 nor -512, so the entry shows.
                            showing = operation != -526 && operation != -512;
                        }
                    } else {
                        showing = false;
                    }
                    break;
                case R.drawable.icon_menu_rename:
                    // Under code -514 any File or Folder shows rename; otherwise
                    // shareStatus.enabled is needed and the code must avoid -512, -514, -526, -525
                    // and -522. Under -516 rename is hidden only at position 0 with a shareable
                    // share; at position 1 it shows.
                    showing = fileItem.privacySuspect || fileItem.privacyRisk || fileItem.infected ? false : (operation == -514 && fileItem.entryType == FileEntry.EntryType.Folder) || (operation == -514 && fileItem.entryType == FileEntry.EntryType.File) || (shareStatus.enabled && operation != -512 && operation != -514 && operation != -526 && operation != -525 && operation != -522 && (operation != -516 || position != 0 || !shareStatus.shareable));
                    break;
                case R.drawable.icon_menu_download_operating:
                    // The open-download setting is checked before anything else. When
                    // blockPrivacyRiskDownload is 0, the flags and share resolution are skipped
                    // and only code -525 hides the entry.
                    if (!ConfigResources.isOpenDownloadEnabled(context)) {
                        showing = false;
                    } else if (apiConfig.blockPrivacyRiskDownload == 0) {
                        showing = operation != -525;
                    } else {
                        if (fileItem.privacySuspect || fileItem.privacyRisk || fileItem.infected) {
                            showing = false;
                        } else if (!shareStatus.resolved) {
                            showing = false;
                        } else {
                            // Under code -516 a bulletin entry or position 0 hides download;
                            // enableDownloadAndOpen must also be 1.
                            showing = operation != -525
                                    && (operation != -516 || !fileItem.bulletin)
                                    && (operation != -516 || position != 0)
                                    && (apiConfig == null || apiConfig.enableDownloadAndOpen == 1);
                        }
                    }
                    break;
                case R.drawable.icon_menu_link:
                    // The second ternary nests inside the first: flagged entries get false, others
                    // show unless the code is -518, -522 or -526.
                    showing = fileItem.privacySuspect || fileItem.privacyRisk || fileItem.infected ? false : (operation != -518) && (operation != -522) && (operation != -526) ?true: false;
                    break;
                case R.drawable.icon_menu_delete:
                    // Branch order matters: code -515 on a File shows delete before any flag or
                    // share check, and a -516 bulletin is hidden before the owner comparison.
                    if (operation == -515 && fileItem.entryType == FileEntry.EntryType.File) {
                        showing = true;
                    } else if (operation == -516 && fileItem.bulletin) {
                        showing = false;
                    } else if ((operation == -516)
                            && apiConfig != null && !apiConfig.userid.equals(fileItem.collectionOwnerId)) {
                        // Under -516, a collection whose owner id differs from the user id turns
                        // the entry into the drop-out item with the quit icon; String.equals
                        // returns false for a null collectionOwnerId, so that case also gets
                        // drop-out.
                        showing = true;
                        menu = new MenuEntry(context, R.string.drop_out, R.drawable.icon_menu_quit, i);
                    } else {
                        if (shareStatus.enabled
                                && operation != -514
                                && operation != -526
                                && operation != -515
                                && operation != -525
                                && operation != -522) {
                            // Code -512 shows delete only as permanent delete, and only when
                            // origDeleted is the string "1"; any other value hides it.
                            if (operation == -512) {
                                if (fileItem.origDeleted.equals("1")) {
                                    menu = new MenuEntry(context, context.getString(R.string.permanent_delete), menuIcons.getResourceId(i, -1), i);
                                    showing = true;
                                } else {
                                    showing = false;
                                }
                            } else {
                                showing = true;
                            }
                        } else {
                            showing = false;
                        }
                    }
                    break;
                case R.drawable.icon_menu_filesoffline:
                    if (fileItem.privacySuspect || fileItem.privacyRisk || fileItem.infected) {
                        showing = false;
                    } else if (operation == -516 && position == 0 && fileItem.entryType == FileEntry.EntryType.File) {
                        showing = true;
                    } else {
                        // Otherwise folders and unresolved shares hide it, and it shows only with
                        // offline preview on (or no config) under codes -511, -513, -526, -516 or
                        // -521.
                        showing = (!shareStatus.resolved || fileItem.entryType == FileEntry.EntryType.Folder)
                                ? false
                                : ((apiConfig == null || apiConfig.offlinePreview == 1) && (operation == -511
                                || operation == -513
                                || operation == -526
                                || operation == -516
                                || operation == -521 ));
                    }
                    break;
                case R.drawable.icon_menu_copy_operating:
                    if (fileItem.privacySuspect || fileItem.privacyRisk || fileItem.infected) {
                        showing = false;
                    } else {
                        // && binds tighter than ||, so the two -516 conditions at the end apply
                        // only to the shareStatus.writable branch; under code -514 a File or
                        // Folder always shows copy.
                        showing = (operation == -514
                                && fileItem.entryType == FileEntry.EntryType.Folder)
                            || (operation == -514 && fileItem.entryType == FileEntry.EntryType.File)
                            || (shareStatus.writable && (
                                    operation != -514
                                    && operation != -526)
                                && operation != -515
                                && operation != -525
                                && operation != -518)
                            && (operation != -516 || !fileItem.bulletin)
                            && (operation != -516 || position != 0);
                    }
                    break;
                case R.drawable.icon_menu_preview:
                    if (fileItem.privacySuspect || fileItem.privacyRisk || fileItem.infected) {
                        showing = false;
                    } else {
                        // Needs a writable share, a non-folder entry, a code other than -518 and
                        // -525, and download-and-open enabled or no config.
                        showing = shareStatus.writable
                                && fileItem.entryType != FileEntry.EntryType.Folder
                                && (operation != -518
                                && operation != -525)
                                && (apiConfig == null || apiConfig.enableDownloadAndOpen == 1);
                    }
                    break;
                case R.drawable.icon_menu_comment:
                    if (fileItem.privacySuspect || fileItem.privacyRisk || fileItem.infected) {
                        showing = false;
                    } else {
                        // A bulletin under code -516 shows comments even when isShared; otherwise
                        // isShared hides them, as do codes -526, -518 and -522.
                        showing = (operation == -516 && fileItem.bulletin)
                                || (!isShared && (operation != -526
                                && operation != -518
                                && operation != -522));
                    }
                    break;
                case R.drawable.icon_menu_copylink_operating:
                    if (fileItem.privacySuspect || fileItem.privacyRisk || fileItem.infected) {
                        showing = false;
                    } else if (apiConfig.enableCreatePublicShare == 0) {
                        showing = false;
                    } else if ((operation == -516 && fileItem.bulletin)
                            || (operation == -512)) {
                        showing = false;
                    } else if (apiConfig.offlinePreview == 1
                            && currentFolder != null
                            && currentFolder.downloadStatus == 1
                            && operation == -514) {

                        showing = false;
                    } else {
                        // Remaining cases show copy link unless the code is -516 or -526, the menu
                        // came from a share, or a folder is listed under -525.
                        showing = operation != -516
                                && (operation != -525 || fileItem.entryType != FileEntry.EntryType.Folder)
                                && operation != -526
                                && !fromShare;
                    }
                    break;
                case R.drawable.icon_menu_starred:
                    if (fileItem.privacySuspect || fileItem.privacyRisk || fileItem.infected) {
                        showing = false;
                    } else {
                        // Visibility does not depend on whether the title was swapped to remove
                        // star above.
                        showing = operation != -526
                                && operation != -518
                                && operation != -522
                                && (operation != -525 || fileItem.entryType != FileEntry.EntryType.Folder)
                                && operation != -512;
                    }
                    break;
                default:
                    showing = true;
                    break;
            }

            if (showing == true) {
                menuList.add(menu);
            }
        }


        // The office entry needs an unflagged File, enableOfficeDocOnlineEdit set to 1 and a code
        // other than -526.
        if (!fileItem.privacySuspect && !fileItem.privacyRisk && !fileItem.infected) {
            if (fileItem.entryType == FileEntry.EntryType.File && apiConfig.enableOfficeDocOnlineEdit == 1
                    && operation != -526) {
                // The name is trimmed and lower-cased before the suffix test, so " Report.DOCX "
                // becomes "report.docx" and matches.
                String filename = fileItem.displayName.trim().toLowerCase();
                if (filename.endsWith(".doc") || filename.endsWith(".docx") || filename.endsWith(".xls") || filename.endsWith(".xlsx") || filename.endsWith(".ppt") || filename.endsWith(".pptx") || filename.endsWith(".odt") || filename.endsWith(".ods") || filename.endsWith(".odp") || filename.endsWith(".csv") || filename.endsWith(".txt") || filename.endsWith(".pdf")) {
                    String title = context.getString(R.string.Open_with_OmniStor_Office);
                    // It is inserted as the third entry, or at the end when fewer than two
                    // entries were kept.
                    // R.bool.enable_starton is passed as the id here, not a loop index.
                    menuList.add(Math.min(2, menuList.size()), new MenuEntry(context, title, R.drawable.icon_menu_office_operating, R.bool.enable_starton));
                }
            }
        }

        return menuList;
    }

}
