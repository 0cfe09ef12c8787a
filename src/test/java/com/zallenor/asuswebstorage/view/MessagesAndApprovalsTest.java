/*
 * Covers the message centre, the launcher badge and the approval history against the local
 * service. A second account is added before each test; notices and approval records are written
 * directly into the store's "message:" and "dpm:" tables, shaped the way the service stores them.
 * Each test signs in, navigates through the drawer, then polls both the screen and the store: read
 * flags, cleared tables, the reply notice sent to the other account, and the broadcasts sent to
 * the launcher. The pick helper drives the bottom-sheet filters by position.
 */
package com.zallenor.asuswebstorage.view;

import static com.zallenor.asuswebstorage.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.asus.userprivatestorage.R;
import com.zallenor.asuswebstorage.AppTest;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;
import com.zallenor.asuswebstorage.view.folder.SharedFolderFragment;
import com.zallenor.asuswebstorage.view.message.BadgeUtil;
import com.zallenor.asuswebstorage.view.message.FilesMessageListActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import localcloud.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 60 (the notification centre), 61 (the launcher badge) and 62 (file-approval history), against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessagesAndApprovalsTest extends AppTest {
    private static final String BOB = "bob@example.com";

    @Before
    public void prepare() throws Exception {
        // The second account must exist before notices name it as owner, because the app shows its
        // nickname in the notice text.
        d.server.addAccount(BOB, "Secret-2").nickname = "Bob";
    }

    /** A notice to the user as the service leaves one: type 1 a comment on the entry, 2 the entry shared. */
    private void notice(int type, long entry, String name, boolean folder, long time) {
        // Records are keyed "time:owner:entry", so two notices about the same entry at different
        // times stay separate, as in the badge test; type is stored as a long, not an int.
        store.addRecord("message:" + USER, time + ":" + BOB + ":" + entry, Map.of("entryId", String.valueOf(entry),
                "isFolder", folder, "type", (long) type, "read", false, "owner", BOB, "fname", name,
                "timestamp", time, "LastModified", time));
    }

    private List<Store.Record> messages() {
        // A copy, so the stream in a polling condition does not run over the live table.
        return List.copyOf(store.table("message:" + USER).values());
    }

    @Test
    public void job60_theNotificationCentreListsOpensMarksReadAndClears() throws Exception {
        long team = store.addEntry(BOB, d.server.account(BOB).mySyncFolder, "Team", true, null);
        store.addEntry(BOB, team, "plan.txt", false, "plan".getBytes(StandardCharsets.UTF_8));
        Store.Acl acl = new Store.Acl();
        // A member entry for USER on the folder the other account owns, which makes the folder
        // reachable as a share that the type 2 notice points to.
        acl.members.put(USER, new String[] {"ff", "2", "2"});
        store.setAcl(team, acl);
        notice(2, team, "Team", true, 1714555800000L);
        long notes = store.addEntry(USER, d.account.mySyncFolder, "notes.txt", false, "n".getBytes(StandardCharsets.UTF_8));
        Store.Acl toBob = new Store.Acl();
        toBob.members.put(BOB, new String[] {"ff", "2", "2"});
        // The same kind of entry given to the other account on USER's own file, which the type 1
        // comment notice refers to.
        store.setAcl(notes, toBob);
        notice(1, notes, "notes.txt", false, 1714555700000L);
        BaseDrawerActivity main = d.signInFirstTime();
        openDrawer(main);
        main.findViewById(R.id.menu_message_center_btn).performClick();
        View list = main.findViewById(R.id.mainFragment);
        // These texts combine the owner's nickname, the notice type and the entry name from the
        // two notices above.
        String shared = "Bob added you to the folder Team", comment = "Bob commented on the file notes.txt";
        until("notices listed", () -> find(list, shared) != null && find(list, comment) != null);

        tap(list, shared); // the shared folder opens as its owner's
        until("shared folder opened", () -> find(main.findViewById(R.id.mainFragment), "plan.txt") != null);
        SharedFolderFragment folder = (SharedFolderFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainFragment);
        // The folder opens with the other account as owner_id, not USER.
        assertEquals(BOB, folder.getArguments().getString("owner_id"));
        // Opening a notice must flag every record for that entry as read in the store.
        until("read kept", () -> messages().stream().filter(m -> String.valueOf(team).equals(m.attributes.get("entryId")))
                .allMatch(m -> Boolean.TRUE.equals(m.attributes.get("read"))));
        main.getSupportFragmentManager().popBackStack();
        // popBackStack is asynchronous, so the looper is idled to return to the notice list before
        // it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        View again = main.findViewById(R.id.mainFragment);
        until("notices listed again", () -> find(again, comment) != null);
        tap(again, comment); // the file's comments, where a reply leaves Bob a notice
        FilesMessageListActivity comments = d.next(FilesMessageListActivity.class);
        type(comments, R.id.et_message_input, "Thanks");
        comments.findViewById(R.id.btn_message_send).performClick();
        // The reply must reach the other account's table as a type 1 notice, owned by USER, for
        // notes.txt.
        until("Bob told", () -> store.table("message:" + BOB).values().stream().anyMatch(m -> USER.equals(m.attributes.get("owner"))
                && String.valueOf(notes).equals(m.attributes.get("entryId")) && Long.valueOf(1).equals(m.attributes.get("type"))));
        until("comment posted", () -> ((TextView) comments.findViewById(R.id.et_message_input)).length() == 0); // its notices too
        // Exactly one record, so the reply is not stored a second time on the service side.
        assertEquals(1, store.table("message:" + BOB).size()); // once, by the app
        comments.finish(); // back to the notices
        shadowOf(Looper.getMainLooper()).idle();

        menu(main, R.id.message_list_set_all_read_item);
        // Mark-all-read must set read on every stored notice, not only the ones on screen.
        until("all read", () -> messages().stream().allMatch(m -> Boolean.TRUE.equals(m.attributes.get("read"))));
        menu(main, R.id.menu_refresh);
        menu(main, R.id.message_list_menu_clear_list_item);
        // Clearing must empty the user's message table, after which the list shows its empty
        // block.
        until("all cleared", () -> messages().isEmpty());
        until("empty view", () -> main.findViewById(R.id.message_main_empty_msg_block).getVisibility() == View.VISIBLE);
    }

    @Test
    public void job61_theLauncherBadgeShowsTheUnreadCount() throws Exception {
        long notes = store.addEntry(USER, d.account.mySyncFolder, "notes.txt", false, "n".getBytes(StandardCharsets.UTF_8));
        notice(1, notes, "notes.txt", false, 1714555700000L);
        notice(1, notes, "notes.txt", false, 1714555800000L);
        BaseDrawerActivity main = d.signInFirstTime();
        Application app = (Application) d.app;
        until("launcher told 2", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> BadgeUtil.ACTION_LAUNCHER_BADGE.equals(i.getAction()) && i.getIntExtra("badge_count", -1) == 2));
        // The last badge broadcast, because earlier ones may carry interim counts.
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> BadgeUtil.ACTION_LAUNCHER_BADGE.equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(d.app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
        // The badge points at the splash activity, the component the launcher starts.
        assertEquals(com.zallenor.asuswebstorage.view.common.SplashActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        until("drawer badge", () -> Integer.valueOf(2).equals(
                ((com.jauker.widget.BadgeView) org.robolectric.util.ReflectionHelpers.getField(main, "badgeView")).getBadgeCount()));
    }

    @Test
    public void job62_approvalHistoryFilteredWithDetailsAndMembers() throws Exception {
        long now = System.currentTimeMillis();
        String dpm = "dpm:" + USER;
        // Record ages: a1 is one minute old, a2 forty days old (40 × 86,400,000 ms) and a3 two
        // minutes old, so only a2 falls outside "today".
        store.addRecord(dpm, "a1", Map.of("filename", "budget.xlsx", "srcFileId", "11", "type", "PRI_DL", "state", "APPROVED",
                "createdDttmMillis", now - 60_000L, "note", "for the auditors", "users", List.of(BOB), "countToClose", 5L));
        store.addRecord(dpm, "a2", Map.of("filename", "press.pdf", "srcFileId", "12", "type", "PUB_DL", "state", "WAIT_SIGN_OFF",
                "createdDttmMillis", now - 40L * 86_400_000L));
        store.addRecord(dpm, "a3", Map.of("filename", "ids.csv", "srcFileId", "13", "type", "PVC_PASS", "state", "REJECTED",
                "createdDttmMillis", now - 120_000L));
        BaseDrawerActivity main = d.signInFirstTime();
        openDrawer(main);
        main.findViewById(R.id.btn_dpm_area).performClick();
        // The area button's text must change once it opens, so it no longer matches the history
        // button.
        assertNotEquals(((Button) main.findViewById(R.id.btn_dpm_area)).getText(), ((Button) main.findViewById(R.id.btn_dpm_history)).getText());
        main.findViewById(R.id.btn_dpm_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.findViewById(R.id.mainFragment);
        until("history listed", () -> find(screen, "budget.xlsx") != null && find(screen, "press.pdf") != null && find(screen, "ids.csv") != null);

        pick(main, R.id.btn_dpm_time, 1); // today
        until("today's only", () -> find(screen, "press.pdf") == null && find(screen, "budget.xlsx") != null);
        assertNotNull(find(screen, "ids.csv"));
        // a2 is the only PUB_DL record and it is forty days old, so the public filter leaves no
        // rows.
        pick(main, R.id.btn_dpm_category, 1); // public downloads: none today
        until("empty view", () -> main.findViewById(R.id.s_dmp_history_empty_msg_block).getVisibility() == View.VISIBLE);
        assertNotNull(find(main.findViewById(R.id.s_dmp_history_empty_msg_block), main.getString(R.string.file_application_empty_message)));
        // Of today's records, a1 is PRI_DL and a3 is PVC_PASS, so only budget.xlsx stays.
        pick(main, R.id.btn_dpm_category, 2); // private downloads
        until("private one", () -> main.findViewById(R.id.s_dpm_history_content).getVisibility() == View.VISIBLE
                && find(screen, "budget.xlsx") != null && find(screen, "ids.csv") == null);

        tap(screen, "budget.xlsx");
        until("details", () -> find(main.findViewById(R.id.mainFragment), "for the auditors") != null);
        View details = main.findViewById(R.id.mainFragment);
        assertNotNull(find(details, "budget.xlsx"));
        main.findViewById(R.id.ll_dpm_share_member).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        until("members", () -> find(main.findViewById(R.id.mainFragment), "Bob") != null);
        // The details show USER as applicant, while the members view lists the nickname from a1's
        // users.
        assertEquals(USER, ((android.widget.TextView) main.findViewById(R.id.tv_applicant)).getText().toString());
    }

    /** Opens the filter sheet of that button and picks its entry at that position. */
    private static void pick(BaseDrawerActivity main, int button, int position) throws InterruptedException {
        // Waits until the sheet has a child at that position before clicking it, and afterwards
        // the sheet must have closed.
        main.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        androidx.recyclerview.widget.RecyclerView items = sheet.findViewById(R.id.rv_dpm_bottom_sheet_item_list);
        until("filter sheet", () -> items.getChildCount() > position);
        items.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
