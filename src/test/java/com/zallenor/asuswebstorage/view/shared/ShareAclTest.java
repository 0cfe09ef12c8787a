/*
 * Drives the share screens of the app under Robolectric against the local cloud server, then
 * checks the results in the server's store instead of only on screen. prepare registers two more
 * accounts and gives the signed-in user a folder Trip that holds one text file. Each test reaches
 * the share settings, the member list or the drawer's shared lists through the AppDriver helpers.
 * It asserts on store.acl(trip), whose members map keys a user id to a row of three strings. Every
 * click is followed by a wait on a visible or stored result before the next assertion.
 */
package com.zallenor.asuswebstorage.view.shared;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.utility.AppPreferences;
import com.zallenor.asuswebstorage.view.common.login.LoginActivity;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import localcloud.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 54, 57 and 28: share settings, members and their rights, and the shared lists, against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShareAclTest extends AppTest {
    /**
     * The two other accounts, registered by prepare with the common password PWD. CAROL also gets
     * a nickname, so her search result row can be tapped by that nickname.
     */
    private static final String BOB = "bob@example.com", CAROL = "carol@example.com";
    /**
     * Entry id of the folder Trip, which prepare creates under the signed-in user's sync folder.
     * Every test shares this entry.
     */
    private long trip;

    @Before
    public void prepare() throws Exception {
        d.server.addAccount(BOB, PWD);
        d.server.addAccount(CAROL, PWD).nickname = "Carol Lin";
        // true with null content makes a folder; the next line gives the file its bytes instead.
        trip = store.addEntry(USER, d.account.mySyncFolder, "Trip", true, null);
        // The file is what job28 looks for to tell that the shared folder has opened for the
        // member.
        store.addEntry(USER, trip, "plan.txt", false, "day one".getBytes(StandardCharsets.UTF_8));
    }

    /** Signs in as the owner and opens the share settings of Trip from its item menu, once they have loaded (closed). */
    private ShareSettingActivity openShareSettings() throws InterruptedException {
        // signedIn waits until the service version has been stored before the item menu of Trip is
        // used.
        View screen = signedIn(d.signInFirstTime()).getWindow().getDecorView();
        itemMenu(screen, "Trip", d.app.getString(R.string.home_share));
        ShareSettingActivity s = d.next(ShareSettingActivity.class);
        until("private shown", () -> ((RadioButton) s.findViewById(R.id.rb_share_setting_close)).isChecked());
        return s;
    }

    /** The main screen once the sign-in has read the service's version. */
    private BaseDrawerActivity signedIn(BaseDrawerActivity main) throws InterruptedException {
        // An empty IR version means sign-in has not read it yet; the wait ends at any non-empty
        // stored value.
        until("service version known", () -> !AppPreferences.getIrVersion(d.app).isEmpty());
        return main;
    }

    /** The drawer's button, labelled so, opened a page titled so. */
    private static void titledAs(BaseDrawerActivity main, int button, String label) throws InterruptedException {
        // The button text is checked at once, but the action bar title only through until, as the
        // page title may change after the click returns.
        assertEquals(label, ((Button) main.findViewById(button)).getText().toString());
        until("page titled " + label, () -> label.equals(String.valueOf(main.getSupportActionBar().getTitle())));
    }

    /**
     * Clicks a settings row and waits for its radio button to be checked. The label uses the
     * resource entry name, so a timeout names the choice that never showed.
     */
    private static void choose(ShareSettingActivity s, int row, int radio) throws InterruptedException {
        s.findViewById(row).performClick();
        until(s.getResources().getResourceEntryName(radio) + " shown", () -> ((RadioButton) s.findViewById(radio)).isChecked());
    }

    /**
     * The stored row for userid on Trip, or null when Trip has no ACL or userid is not a key. The
     * map lookup is exact, so userid must match the stored key's case.
     */
    private String[] right(String userid) {
        Store.Acl acl = store.acl(trip);
        return acl == null ? null : acl.members.get(userid);
    }

    /** Leaves the session and signs in as another account through the login screen (the device's consents stay given). */
    private BaseDrawerActivity signInAs(String userid) throws InterruptedException {
        // Clears the session first, so the next launch starts at the login screen instead of the
        // main screen.
        ASUSWebstorage.logoutAndClear(d.app);
        // Drains the activities the earlier session started, so the next started activity read
        // afterwards belongs to the new launch.
        while (shadowOf((Application) d.app).getNextStartedActivity() != null) {
            // screens the earlier session started
        }
        d.launch();
        Activity login = d.next(LoginActivity.class);
        type(login, R.id.username_edit, userid);
        type(login, R.id.password_edit, PWD);
        type(login, R.id.service_url_edit, SERVICE);
        login.findViewById(R.id.login_rulesave_btn).performClick();
        return signedIn(d.next(BaseDrawerActivity.class));
    }

    @Test
    public void job54_anItemBecomesAPublicLinkThenACollaborationThenPrivate() throws Exception {
        ShareSettingActivity s = openShareSettings();
        // A fresh folder has no ACL, which is why the settings opened on the private choice.
        assertNull(store.acl(trip));

        choose(s, R.id.cl_share_setting_public, R.id.rb_share_setting_public);
        // Choosing public creates an ACL whose non-member privilege is 20, and the copy-link
        // button appears.
        assertEquals(20, store.acl(trip).nonMemberPrivilege);
        assertEquals("the new link can be copied", View.VISIBLE, s.findViewById(R.id.btn_share_setting_copy_link).getVisibility());

        // Switching to collaboration sets the non-member privilege back to 0 and turns on group
        // awareness. It leaves the owner as the only member.
        choose(s, R.id.cl_share_setting_close_coll_share, R.id.rb_share_setting_coll_share);
        assertEquals(0, store.acl(trip).nonMemberPrivilege);
        assertTrue(store.acl(trip).groupAware);
        assertEquals(List.of(USER), List.copyOf(store.acl(trip).members.keySet()));

        // Going private from a collaboration asks for confirmation first. Only after the confirm
        // button does the ACL leave the store.
        s.findViewById(R.id.cl_share_setting_close).performClick();
        d.answer(R.string.sharing_setting_collaboration_folder_delete_confirm, R.string.Btn_confirm);
        until("private shown", () -> ((RadioButton) s.findViewById(R.id.rb_share_setting_close)).isChecked());
        assertNull(store.acl(trip));
    }

    @Test
    public void job57_membersAreAddedByIdAndBySearchTheirRightsChangeAndOneIsRemoved() throws Exception {
        ShareSettingActivity s = openShareSettings();
        choose(s, R.id.cl_share_setting_close_coll_share, R.id.rb_share_setting_coll_share);
        s.findViewById(R.id.btn_share_setting_manage_member).performClick();
        // Idling the main looper lets the member screen start before its decor view is taken.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = s.getWindow().getDecorView();

        // Adding by id: the toolbar's add item opens the form, and saving BOB's id gives BOB a row
        // whose privilege is expected to be 44.
        menu(s, R.id.toolbar_add);
        type(s, R.id.ed_add_member_id, BOB);
        s.findViewById(R.id.btn_add_member_save).performClick();
        until("Bob a member", () -> right(BOB) != null);
        assertEquals("44", right(BOB)[0]);
        until("Bob listed", () -> row(screen, BOB) != null);

        menu(s, R.id.menu_search);
        Toolbar toolbar = s.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search_view).getActionView()).setQuery("carol", true);
        tap(screen, "Carol Lin");
        menu(s, R.id.toolbar_add);
        until("Carol a member", () -> right(CAROL) != null);

        tap(screen, BOB);
        // The wait requires the latest dialog to be showing and to hold the editable row, so the
        // click below has a target.
        until("rights of Bob", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.cl_share_member_detail_editable) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_share_member_detail_editable).performClick();
        until("Bob may edit", () -> "ff".equals(right(BOB)[0]));
        // After the change BOB's row is ff, 2, 2, the same row job28 gives the owner.
        assertArrayEquals(new String[] {"ff", "2", "2"}, right(BOB));

        until("Carol listed", () -> row(screen, CAROL) != null);
        // The delete icon sits inside CAROL's row, so the row has to be listed first.
        row(screen, CAROL).findViewById(R.id.iv_share_member_delete).performClick();
        until("Carol removed", () -> right(CAROL) == null);
        // Only the owner and BOB remain. Set equality ignores the map's order.
        assertEquals(Set.of(USER, BOB), store.acl(trip).members.keySet());
    }

    @Test
    public void job28_theMemberSeesTheFolderSharedWithItTheOwnerSharedByItAndTheMemberLeaves() throws Exception {
        // Writes a collaboration ACL straight into the store before sign-in: the owner with ff, 2,
        // 2 and BOB with 44, 3, 3. No share screen is needed to set it up.
        Store.Acl acl = new Store.Acl();
        acl.groupAware = true;
        acl.members.put(USER, new String[] {"ff", "2", "2"});
        acl.members.put(BOB, new String[] {"44", "3", "3"});
        store.setAcl(trip, acl);

        BaseDrawerActivity main = signedIn(d.signInFirstTime());
        View screen = main.getWindow().getDecorView();
        main.findViewById(R.id.btn_share_to_others).performClick();
        titledAs(main, R.id.btn_share_to_others, "Shared by me");
        until("Trip shared by me", () -> row(screen, "Trip") != null);

        // From here on the screens belong to BOB's session on the same device, while store still
        // shows the server's state.
        BaseDrawerActivity bobMain = signInAs(BOB);
        View bobScreen = bobMain.getWindow().getDecorView();
        bobMain.findViewById(R.id.btn_share_from_others).performClick();
        tap(bobScreen, "Trip");
        // Tapping Trip in BOB's list opens the folder, which is proven by the file prepare put
        // inside it.
        until("the shared folder open", () -> find(bobScreen, "plan.txt") != null);

        // Goes back to the shared-with-me list after browsing into Trip, and checks its title.
        bobMain.findViewById(R.id.btn_share_from_others).performClick();
        titledAs(bobMain, R.id.btn_share_from_others, "Shared with me");
        // Leaving goes through Trip's item menu and a confirm dialog. The server then drops BOB
        // from the members, and BOB's list no longer shows Trip.
        itemMenu(bobScreen, "Trip", d.app.getString(R.string.drop_out));
        d.answer(R.string.msg_item_remove_confirm, R.string.app_ok);
        until("Bob left", () -> right(BOB) == null);
        until("Trip no longer shared with Bob", () -> row(bobScreen, "Trip") == null);
        // The owner's row survives BOB leaving, so the ACL itself stays.
        assertEquals(List.of(USER), List.copyOf(store.acl(trip).members.keySet()));
    }
}
