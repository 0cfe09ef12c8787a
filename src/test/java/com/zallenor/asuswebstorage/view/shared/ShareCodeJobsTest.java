/*
 * Robolectric tests for sharing a folder through links and codes, each run against the local cloud
 * service and its store. Before each test a Trip folder holding Day one is created in the user's
 * sync folder, and a second account is registered for share targets. A test sets the folder's ACL
 * in the store, signs in, opens the share screens from Trip's item menu or the drawer, and then
 * checks what the service saved: link fields, clipboard text, queued mails or saved-link entries.
 * click idles the main looper after each tap, so the screen has updated before the next step, and
 * until waits for results that arrive asynchronously.
 */
package com.zallenor.asuswebstorage.view.shared;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import localcloud.Store;

import net.obmevia.utility.Md5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 55, 58, 59, 29, 30 and 23: links, codes and their settings, share mail, saved links, Project Space, against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server
public class ShareCodeJobsTest extends AppTest {
    /** How the service writes times (UTC). */
    private static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String BOB = "bob@example.com";

    private long trip;

    @Before
    public void prepare() throws Exception {
        trip = store.addEntry(USER, d.account.mySyncFolder, "Trip", true, null);
        store.addEntry(USER, trip, "Day one", true, null);
        // The second account owns the shared folders in the code tests and is the member added in
        // the mail test.
        d.server.addAccount(BOB, PWD);
    }

    private static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        // Runs the work that the tap posted to the main thread, so the next step finds the updated
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job55_copyLinkOpensTheLinkAndCopiesItOnTheServicesHost() throws Exception {
        View main = d.signInFirstTime().getWindow().getDecorView();
        itemMenu(main, "Trip", d.app.getString(R.string.share_menu_copy_share_link));
        // Confirms the dialog that explains the share link, which is what triggers the copy.
        d.answer(R.string.dialog_msg_share_link, R.string.app_ok);
        ClipboardManager clipboard = (ClipboardManager) d.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Waits for the clipboard to hold text, since the link is only known after the service
        // replies.
        until("link copied", clipboard::hasPrimaryClip);
        Store.Share share = store.shareOf(trip);
        // The copied text is expected to be an https link on the local server's address, with the
        // share code after /navigate/s/.
        assertEquals("https://" + d.server.address() + "/navigate/s/" + share.code,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Opens the security page of Trip's editable link; the settings screen. */
    private ShareSettingActivity linkSecurity(Store.Acl link) throws Exception {
        link.nonMemberPrivilege = 20; // an editable link
        // The ACL is stored before sign-in, so the first load of the settings screen already sees
        // an editable link.
        store.setAcl(trip, link);
        View main = d.signInFirstTime().getWindow().getDecorView();
        itemMenu(main, "Trip", d.app.getString(R.string.home_share));
        ShareSettingActivity settings = d.next(ShareSettingActivity.class);
        View screen = settings.getWindow().getDecorView();
        // the service's reply for a link shows the public choice
        until("link settings shown", () -> ((android.widget.CompoundButton) screen.findViewById(R.id.rb_share_setting_public)).isChecked());
        click(screen, R.id.btn_share_setting_security);
        // The save button only exists once the security page is on screen.
        until("security page", () -> screen.findViewById(R.id.btn_share_security_save) != null);
        return settings;
    }

    @Test
    public void job58_linkSecuritySetsPasswordExpiryAndSpaceLimit() throws Exception {
        Store.Acl link = new Store.Acl();
        ShareSettingActivity settings = linkSecurity(link);
        View screen = settings.getWindow().getDecorView();

        // Each setting row is tapped first to open its editor, and only then is its value typed.
        click(screen, R.id.cl_share_security_password);
        type(settings, R.id.edt_link_password, "open sesame");
        click(screen, R.id.cl_share_security_space_limit);
        type(settings, R.id.edt_space_limit, "100");
        click(screen, R.id.cl_share_security_dateline);
        click(screen, R.id.btn_share_set_dateline);
        // The dateline button opens a date picker, which is taken as the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar in3Days = Calendar.getInstance();
        in3Days.add(Calendar.DAY_OF_MONTH, 3);
        // Calendar.MONTH counts from 0 and the date picker uses the same numbering, so the value
        // is passed on unchanged.
        picker.updateDate(in3Days.get(Calendar.YEAR), in3Days.get(Calendar.MONTH), in3Days.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's listener store the picked date before save is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, R.id.btn_share_security_save);

        // read under the store's lock, which the service holds while it saves the link's settings
        until("settings saved", () -> { synchronized (store) { return link.password != null; } });
        // The service keeps the password as the MD5 hex of the typed text, not the text itself.
        assertEquals(Md5Util.md5Hex("open sesame"), link.password);
        // The limit is typed in megabytes and stored in bytes: 100 << 20 is 104,857,600.
        assertEquals(100L << 20, link.folderQuota);
        // expiredTime is server text in UTC, so it is parsed as UTC before the hours from now are
        // counted.
        long hours = Duration.between(Instant.now(), LocalDateTime.parse(link.expiredTime, SERVER_TIME).toInstant(ZoneOffset.UTC)).toHours();
        // the picked day counts to its end
        assertTrue("ends on the picked day: " + hours, hours >= 71 && hours <= 96);
    }

    @Test
    public void job58_savingTheSpaceLimitKeepsTheLinksPassword() throws Exception {
        Store.Acl link = new Store.Acl();
        // A password set in advance lets the test check that saving only the space limit leaves
        // the password unchanged.
        link.password = Md5Util.md5Hex("open sesame");
        ShareSettingActivity settings = linkSecurity(link);
        click(settings.getWindow().getDecorView(), R.id.cl_share_security_space_limit);
        type(settings, R.id.edt_space_limit, "100");
        click(settings.getWindow().getDecorView(), R.id.btn_share_security_save);
        // The quota is read under the store's lock, the same way as the password in the previous
        // test.
        until("space limit saved", () -> { synchronized (store) { return link.folderQuota == 100L << 20; } });
        assertEquals(Md5Util.md5Hex("open sesame"), link.password);
    }

    @Test
    public void job59_addingAMemberMailsThemAShareNotification() throws Exception {
        Store.Acl acl = new Store.Acl();
        acl.groupAware = true;
        // The user is listed as a member, so the settings screen opens in collaboration mode and
        // offers member management.
        acl.members.put(USER, new String[] {"ff", "2", "2"});
        store.setAcl(trip, acl);
        View main = d.signInFirstTime().getWindow().getDecorView();
        itemMenu(main, "Trip", d.app.getString(R.string.home_share));
        ShareSettingActivity s = d.next(ShareSettingActivity.class);
        until("collaboration shown", () -> ((android.widget.CompoundButton) s.findViewById(R.id.rb_share_setting_coll_share)).isChecked());
        click(s.getWindow().getDecorView(), R.id.btn_share_setting_manage_member);
        menu(s, R.id.toolbar_add);
        type(s, R.id.ed_add_member_id, BOB);
        s.findViewById(R.id.btn_add_member_save).performClick();
        // The mail is queued by the service after the member is added, so the test waits until the
        // new member's outbox has an entry.
        until("Bob mailed", () -> !store.outbox(BOB).isEmpty());
        Store.Mail mail = store.outbox(BOB).get(0);
        assertEquals("folder-share-notification: Trip", mail.subject);
        // The mail text is expected to start with the owner and folder and to end with the share
        // link path for Trip's code.
        assertTrue(mail.text, mail.text.startsWith(USER + " / Trip\n") && mail.text.endsWith("/navigate/s/" + store.shareOf(trip).code));
        // The sharing user also gets a separate notification with its own subject.
        until("the sender's copy", () -> !store.outbox(USER).isEmpty());
        assertEquals("folder-you-shared-notification: Trip", store.outbox(USER).get(0).subject);
    }

    /** Bob's folder Photos with a file, behind a read-only link with that password (null: none); its share code. */
    private String bobsLink(String password) {
        // Photos sits in the second account's own sync folder, so the signed-in user can reach it
        // only through the code.
        long photos = store.addEntry(BOB, store.account(BOB).mySyncFolder, "Photos", true, null);
        store.addEntry(BOB, photos, "beach.txt", false, "sand".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Store.Acl link = new Store.Acl();
        link.nonMemberPrivilege = 4;
        // A null password leaves the link open; otherwise the store holds the MD5 hex of the
        // password, as the app saves it.
        link.password = password == null ? null : Md5Util.md5Hex(password);
        store.setAcl(photos, link);
        // The code comes from the store for this owner and folder, and is what the user types in.
        return store.shareCode(BOB, photos);
    }

    /** Opens the saved links from the drawer, and types the share code into the dialog of its menu's add-code item. */
    private View addShareCode(BaseDrawerActivity main, String code) throws InterruptedException {
        openDrawer(main);
        click(main.getWindow().getDecorView(), R.id.shareCollectionBt);
        // The saved-links fragment must be in place before its menu item can be used.
        until("saved links", () -> main.getSupportFragmentManager().findFragmentById(R.id.mainFragment)
                instanceof com.zallenor.asuswebstorage.view.folder.ShareCollectionFragment);
        menu(main, R.id.menu_input_sharecode);
        // Types the code into the dialog and confirms it.
        enter(code, d.app.getString(R.string.Btn_confirm));
        return main.getWindow().getDecorView();
    }

    @Test
    public void job29_anAddedShareCodeIsSavedUnderSavedLinks() throws Exception {
        String code = bobsLink(null);
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = addShareCode(main, code);
        // Adding a code opens the share straight away, showing its file.
        until("the share open", () -> find(screen, "beach.txt") != null);
        openDrawer(main);
        click(screen, R.id.shareCollectionBt);
        until("Photos saved", () -> row(screen, "Photos") != null);
        // The store's share view is two levels below the user's system root, and the saved entry's
        // name is the code joined to the folder name with a colon.
        long saved = store.children(store.account(USER).systemRoot).get(0).id; // navigate
        assertEquals(code + ":Photos", store.children(store.children(saved).get(0).id).get(0).name);
    }

    @Test
    public void job30_aShareOpensWithItsPasswordAndAWrongOneIsRefused() throws Exception {
        String code = bobsLink("open sesame");
        View screen = addShareCode(d.signInFirstTime(), code);
        // A wrong password should bring up the verification error dialog, which is dismissed
        // before the right one is typed.
        enter("guess", d.app.getString(R.string.Btn_confirm));
        d.answer(R.string.verification_code_error, R.string.Btn_confirm);
        enter("open sesame", d.app.getString(R.string.Btn_confirm));
        // The share only opens after the right password.
        until("the share open", () -> find(screen, "beach.txt") != null);
    }

    @Test
    public void job23_projectSpaceListsTheTeamFoldersAndOneOpens() throws Exception {
        // Sets the account's package attributes to the value under which the Project Space entry
        // is expected to appear in the drawer.
        d.account.packageAttrs = "00F00";
        String team = "projectfolder@omnistore";
        for (String name : new String[] {"Design", "Budget"}) {
            // Team folders are added for the team account under its -5 parent, each holding one
            // file and listing the user as a member.
            long folder = store.addEntry(team, -5, name, true, null);
            store.addEntry(team, folder, name + " notes.txt", false, new byte[] {1});
            Store.Acl acl = new Store.Acl();
            acl.groupAware = true;
            acl.members.put(USER, new String[] {"ff", "2", "2"});
            store.setAcl(folder, acl);
        }
        BaseDrawerActivity main = d.signInFirstTime();
        View screen = main.getWindow().getDecorView();
        openDrawer(main);
        until("Project Space shown", () -> screen.findViewById(R.id.mProjectSpaceBt).getVisibility() == View.VISIBLE);
        click(screen, R.id.mProjectSpaceBt);
        // Budget is the second folder added, so its row being shown means the list has loaded both
        // folders.
        until("Budget listed", () -> row(screen, "Budget") != null);
        tap(screen, "Design");
        // The opened folder shows its file, which proves the folder itself opened and not only its
        // row.
        until("Design open", () -> find(screen, "Design notes.txt") != null);
    }
}
