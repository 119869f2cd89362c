/*
 * Tests the real-name dialog end to end against a local HTTP server that checks name and ID pairs
 * against a temporary copy of a registry file. Each test starts a heartbeat, lets its first beat
 * open the dialog on the main looper, types a pair and taps the button. Results are read from
 * toasts, from the dialog's visibility and from the "infoRealName" preferences through
 * isNeedRealName and isAdult.
 */
package com.work.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import realname.RealNameServer;

@RunWith(RobolectricTestRunner.class)
public class RealNameDialogTest {

    private static final String ADULT_NAME = "王芳", ADULT_ID = "110101199003071233";
    private static final String MINOR_NAME = "李明", MINOR_ID = "110101202005120048";

    private HttpServer server;
    private Path registry;
    private Activity activity;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        // Copying the registry to a temp file lets a test append pairs without touching the shared
        // file. The temp file is deleted in tearDown.
        registry = Files.createTempFile("registry", ".txt");
        Files.copy(Paths.get("stubs/server/realname/registry.txt"), registry, StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system choose a free port, and the real port is read back for the
        // property below.
        server = RealNameServer.start(0, registry);
        // The dialog's requests go to the server named in this property, so it must be set before
        // any heartbeat.
        System.setProperty("realname.server", "http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sp = activity.getSharedPreferences("infoRealName", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        Files.delete(registry);
    }

    /** Starts the heartbeat and lets its first beat, posted from the Timer thread, run on the main looper. */
    private Dialog heartbeat(String appId) throws InterruptedException {
        RealNameDialog.getInstance().heartBeatRealName(activity, appId);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Types the pair, taps login_btn and waits until the server's answer has been handled on the main looper. */
    private void submit(Dialog dialog, String name, String id) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.login_et1)).setText(name);
        ((EditText) dialog.findViewById(R.id.login_et2)).setText(id);
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.login_btn).performClick();
        // Polling stops when the dialog closes or a new toast appears, after at most 100 × 50 ms =
        // 5 s. Each pass drains the main looper so the answer posted from the network thread gets
        // handled.
        for (int i = 0; i < 100 && dialog.isShowing() && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void heartbeatShowsDialogOnlyForItsAppIds() throws Exception {
        // No dialog is expected for app ID "1234".
        assertNull(heartbeat("1234"));
        Dialog dialog = heartbeat("9594");
        assertTrue(dialog.isShowing());
        // A second beat while the dialog is showing must leave the same dialog on top.
        assertSame("a beat while the dialog is open stacks no second one", dialog, heartbeat("9594"));
    }

    @Test
    public void badNameOrIdIsToastedBeforeAnyServerCall() throws Exception {
        Dialog dialog = heartbeat("9563");
        submit(dialog, "Tom", ADULT_ID);
        assertEquals("姓名不合法", ShadowToast.getTextOfLatestToast());
        // The check digit should be '3' (sum 174, 174 % 11 = 9), so the trailing '4' fails
        // locally.
        submit(dialog, ADULT_NAME, "110101199003071234");
        assertEquals("身份证有误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void acceptedAdultThenMinorAreStored() throws Exception {
        Dialog dialog = heartbeat("9563");
        submit(dialog, ADULT_NAME, ADULT_ID);
        assertFalse(dialog.isShowing());
        assertEquals("实名认证成功，玩家已成年", ShadowToast.getTextOfLatestToast());
        assertFalse(RealNameDialog.getInstance().isNeedRealName(sp));
        assertTrue(RealNameDialog.getInstance().isAdult(sp));
        // Once an adult has been stored, a beat opens no new dialog.
        assertSame(dialog, heartbeat("9563"));

        // Clearing the preferences makes the player unverified again, so the next beat shows a
        // dialog.
        sp.edit().clear().commit();
        dialog = heartbeat("9563");
        int toasts = ShadowToast.shownToastCount();
        submit(dialog, MINOR_NAME, MINOR_ID);
        assertFalse(dialog.isShowing());
        // Counts before and after the minor's submission must match, so that submission adds no
        // toast.
        assertEquals("the success toast shows once", toasts, ShadowToast.shownToastCount());
        assertFalse(RealNameDialog.getInstance().isNeedRealName(sp));
        assertFalse(RealNameDialog.getInstance().isAdult(sp));
        // Unlike the adult case, a stored minor still gets a fresh dialog on the next beat.
        assertNotSame(dialog, heartbeat("9563"));
    }

    @Test
    public void playerTurning18TomorrowIsAMinor() throws Exception {
        // The birth date is today minus 18 years plus one day, so the player turns 18 tomorrow.
        // Only the check character is still missing.
        String base = "110101" + LocalDate.now().minusYears(18).plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "002";
        String id = null;
        // Exactly one of the eleven candidates satisfies the checksum, and the loop keeps that
        // one.
        for (char check : "0123456789X".toCharArray()) {
            if (TextChangedListener.isIDNumber(base + check)) id = base + check;
        }
        // The pair is appended so the server accepts it and only the age decides the result.
        Files.write(registry, ("张伟," + id + "\n").getBytes("UTF-8"), StandardOpenOption.APPEND);
        submit(heartbeat("9563"), "张伟", id);
        assertFalse(RealNameDialog.getInstance().isNeedRealName(sp));
        assertFalse(RealNameDialog.getInstance().isAdult(sp));
    }

    @Test
    public void serverRefusalIsToastedAndDialogStays() throws Exception {
        Dialog dialog = heartbeat("9563");
        // Both values are valid on their own but are not registered together, so the server
        // answers code 0.
        submit(dialog, ADULT_NAME, MINOR_ID);
        assertEquals("姓名与身份证号不匹配", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(RealNameDialog.getInstance().isNeedRealName(sp));
    }

    @Test
    public void unreachableServerIsToasted() throws Exception {
        // With the server stopped, the request cannot connect and the error toast is expected
        // instead.
        server.stop(0);
        Dialog dialog = heartbeat("9563");
        submit(dialog, ADULT_NAME, ADULT_ID);
        assertEquals("注册异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void closeUserAgreementAndExit() throws Exception {
        Dialog dialog = heartbeat("9563");
        dialog.findViewById(R.id.login_close).performClick();
        assertFalse(dialog.isShowing());

        dialog = heartbeat("9563");
        // The agreement opens as a second dialog. Closing it must leave the real-name dialog
        // showing.
        dialog.findViewById(R.id.user_agreement).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.login_close).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.exit_game).performClick();
        assertTrue(activity.isFinishing());
    }
}
