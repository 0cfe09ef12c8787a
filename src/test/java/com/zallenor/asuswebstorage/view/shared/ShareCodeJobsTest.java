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
import com.zallenor.asuswebstorage.AppDriver;
import com.zallenor.asuswebstorage.view.folder.BaseDrawerActivity;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import localcloud.Store;

import net.obmevia.utility.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 55 and 58: links, codes and their settings, against the local cloud service. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the local server
public class ShareCodeJobsTest {
    /** How the service writes times (UTC). */
    private static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private AppDriver d;
    private Store store;
    private long trip;

    @Before
    public void startServer() throws Exception {
        d = new AppDriver();
        store = d.server.store();
        trip = store.addEntry(USER, d.account.mySyncFolder, "Trip", true, null);
        store.addEntry(USER, trip, "Day one", true, null);
    }

    @After
    public void stopServer() {
        d.stop();
    }

    private static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job55_copyLinkOpensTheLinkAndCopiesItOnTheServicesHost() throws Exception {
        View main = d.signInFirstTime().getWindow().getDecorView();
        itemMenu(main, "Trip", d.app.getString(R.string.share_menu_copy_share_link));
        d.answer(R.string.dialog_msg_share_link, R.string.app_ok);
        ClipboardManager clipboard = (ClipboardManager) d.app.getSystemService(Context.CLIPBOARD_SERVICE);
        until("link copied", clipboard::hasPrimaryClip);
        Store.Share share = store.shareOf(trip);
        assertEquals("https://" + d.server.address() + "/navigate/s/" + share.code,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void job58_linkSecuritySetsPasswordExpiryAndSpaceLimit() throws Exception {
        Store.Acl link = new Store.Acl();
        link.nonMemberPrivilege = 20; // an editable link
        store.setAcl(trip, link);
        View main = d.signInFirstTime().getWindow().getDecorView();
        itemMenu(main, "Trip", d.app.getString(R.string.home_share));
        ShareSettingActivity settings = d.next(ShareSettingActivity.class);
        View screen = settings.getWindow().getDecorView();
        // the service's reply for a link shows the public choice
        until("link settings shown", () -> ((android.widget.CompoundButton) screen.findViewById(R.id.rb_share_setting_public)).isChecked());
        click(screen, R.id.btn_share_setting_security);
        until("security page", () -> screen.findViewById(R.id.btn_share_security_save) != null);

        click(screen, R.id.cl_share_security_password);
        type(settings, R.id.edt_link_password, "open sesame");
        click(screen, R.id.cl_share_security_space_limit);
        type(settings, R.id.edt_space_limit, "100");
        click(screen, R.id.cl_share_security_dateline);
        click(screen, R.id.btn_share_set_dateline);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar in3Days = Calendar.getInstance();
        in3Days.add(Calendar.DAY_OF_MONTH, 3);
        picker.updateDate(in3Days.get(Calendar.YEAR), in3Days.get(Calendar.MONTH), in3Days.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, R.id.btn_share_security_save);

        until("settings saved", () -> link.password != null);
        assertEquals(Md5Util.md5Hex("open sesame"), link.password);
        assertEquals(100L << 20, link.folderQuota);
        long hours = Duration.between(Instant.now(), LocalDateTime.parse(link.expiredTime, SERVER_TIME).toInstant(ZoneOffset.UTC)).toHours();
        // the picked day counts to its end
        assertTrue("ends on the picked day: " + hours, hours >= 71 && hours <= 96);
    }
}
