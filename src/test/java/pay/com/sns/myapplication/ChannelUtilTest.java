/*
 * Tests ChannelUtil against the MiCommplatform SDK class, whose static codes each test sets to
 * choose the SDK's answer. Its shared instance records what ChannelUtil passed in (buyInfo) and
 * which calls arrived (userAgreed, destroyed). Paths that end the process are checked by turning
 * System.exit into a SecurityException. Dialogs are found through ShadowDialog and log lines
 * through ShadowLog under ChannelUtil.TAG.
 */
package pay.com.sns.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    /**
     * MiCommplatform.getInstance returns one static object, so its fields carry over between
     * calls. Tests that read them reset them first.
     */
    private final MiCommplatform sdk = MiCommplatform.getInstance();
    private Activity activity;
    private ChannelUtil channel;

    @Before
    public void setUp() {
        ChannelUtil.Init();
        channel = ChannelUtil.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK hands this account to the login listener only when loginCode is 0.
        MiCommplatform.account = new MiAccountInfo("10086");
    }

    /** Runs what ends the process, and stops it at System.exit so that the test JVM lives on. */
    private static void assertEndsProcess(Runnable run) {
        SecurityManager old = System.getSecurityManager();
        // The empty checkPermission allows everything else, while checkExit throws so that
        // System.exit cannot stop the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThrows(SecurityException.class, run::run);
        } finally {
            // The previous manager is restored even when the assertion fails, so other tests can
            // exit normally.
            System.setSecurityManager(old);
        }
    }

    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag(ChannelUtil.TAG).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void initSdkHandsAppIdAndKeyToSdk() {
        channel.initSdk(activity, "2882303761", "5571");
        assertEquals("2882303761", MiCommplatform.appInfo.appId);
        assertEquals("5571", MiCommplatform.appInfo.appKey);
    }

    @Test
    public void doCreateRefusesNullActivity() {
        assertThrows(IllegalStateException.class, () -> channel.doCreate(null));
        channel.doCreate(activity);
    }

    @Test
    public void userAgreedAndDestroyForwardToSdk() {
        // Both flags are cleared first because the shared instance may still hold them from an
        // earlier test.
        sdk.userAgreed = false;
        sdk.destroyed = false;
        channel.doUserAgreed(activity);
        assertTrue(sdk.userAgreed);
        channel.doDestroy();
        assertTrue(sdk.destroyed);
    }

    @Test
    public void loginSuccessAndInProgressShowNoDialog() {
        MiCommplatform.loginCode = 0;
        channel.login(activity);
        assertTrue(logged("登陆成功"));
        // Code -18006 must neither log success nor open the retry dialog.
        MiCommplatform.loginCode = -18006;
        channel.login(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedLoginShowsDialogWhoseLoginButtonLogsInAgain() {
        for (int code : new int[]{-102, -12, -1}) {
            MiCommplatform.loginCode = code;
            channel.login(activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // With code 0 set, tapping login logs in again, closes the dialog and must not open a
            // new one.
            MiCommplatform.loginCode = 0;
            dialog.findViewById(R.id.login).performClick();
            assertFalse(dialog.isShowing());
            assertSame(dialog, ShadowDialog.getLatestDialog());
        }
        assertTrue(logged("登陆成功"));
    }

    @Test
    public void loginDialogExitButtonFinishesAndEndsProcess() {
        MiCommplatform.loginCode = -102;
        channel.login(activity);
        // The tap has to finish the activity before System.exit is reached, because the exit
        // itself is turned into an exception.
        assertEndsProcess(ShadowDialog.getLatestDialog().findViewById(R.id.qc_exit_game)::performClick);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitEndsProcessOnlyOnCode10001() {
        // Any code other than 10001 leaves the activity running.
        MiCommplatform.exitCode = -1;
        channel.doExit(activity);
        assertFalse(activity.isFinishing());
        MiCommplatform.exitCode = 10001;
        assertEndsProcess(() -> channel.doExit(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payMapsSdkCodesToPayInterface() {
        final List<String> calls = new ArrayList<>();
        Pay pay = new Pay(new String[]{"", "gold_60"}, new PayInterface() {
            public void success() {
                calls.add("success");
            }

            public void fail() {
                calls.add("fail");
            }

            public void cancel() {
                calls.add("cancel");
            }
        });
        sdk.buyInfo = null;
        // The index 0 entry is empty, so fail is reported and the SDK is never called, which
        // leaves buyInfo null.
        pay.pay(activity, 0);
        assertEquals(List.of("fail"), calls);
        assertNull(sdk.buyInfo);

        int[] codes = {0, -18005, -18004, -18003, -1, -18006};
        // 0 and -18005 map to success, -18004 to cancel, and -18003 and -1 to fail. -18006 calls
        // no callback.
        String[] expected = {"success", "success", "cancel", "fail", "fail", null};
        String lastOrder = null;
        for (int i = 0; i < codes.length; i++) {
            calls.clear();
            MiCommplatform.payCode = codes[i];
            pay.pay(activity, 1);
            assertEquals(expected[i] == null ? List.of() : List.of(expected[i]), calls);
            assertEquals("gold_60", sdk.buyInfo.productCode);
            assertEquals(1, sdk.buyInfo.count);
            // Each pay call must send a new cpOrderId, so repeated purchases of the same product
            // are not sent under one order.
            assertNotEquals(lastOrder, sdk.buyInfo.cpOrderId);
            lastOrder = sdk.buyInfo.cpOrderId;
        }
    }
}
