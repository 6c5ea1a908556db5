/*
 * Robolectric tests that drive the tool and settings screens against StubServer and check both
 * what reaches the server and what the user sees. Each test first writes shared prefs with select
 * or settings, then starts the activity. Dialogs are taken from
 * ShadowAlertDialog.getLatestAlertDialog right after the click that opens them. Server replies
 * arrive asynchronously, so the tests poll with await, awaitCall or awaitToast before asserting.
 * The last test checks TimeUtils day stepping on its own.
 */
package com.LORRINOR.DTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.LORRINOR.DTracker.activity.HomeActivity;
import com.LORRINOR.DTracker.activity.LoginActivity;
import com.LORRINOR.DTracker.activity.SOSActivity;
import com.LORRINOR.DTracker.activity.SystemSettingsActivity;
import com.LORRINOR.DTracker.activity.ToolActivity;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.stub.StubServer;
import com.LORRINOR.DTracker.stub.StubState;
import com.LORRINOR.DTracker.utils.TimeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tool screen's device commands and the settings screens (account, password, about, log out),
 * against the service stand-in; then the day stepping the track screen rests on.
 */
public class ToolTest extends AppTest {
    /**
     * Used as the DeviceID pref string, and parsed to an int when soundSwitch sends a command
     * directly, so the DeviceID param sent from the screen can be compared with it.
     */
    private static final String GRANDPA = "1326563";

    /** Prefs as the home page leaves them for the selected tracker. */
    private static void select(int userID, String deviceID, String serial, String phone, String nick, String type) {
        // commit() writes synchronously, so the activity started next already reads these values.
        sp().edit().putInt("userID", userID).putString("DeviceID", deviceID).putString("SerialNumber", serial)
                .putString("PhoneNum", phone).putString("NickName", nick).putString("DeviceType", type).commit();
    }

    /** Taps a tool, confirms its dialog and waits for the toast; returns the command sent. */
    private static Map<String, String> confirm(Activity tool, int id, int toast) {
        // Counting before the tap lets the check below prove that opening the dialog sends
        // nothing, and the final check prove that each confirmation sends exactly one SendCommand.
        int sent = commands();
        // With this snapshot the wait accepts only a toast shown after this confirmation, not an
        // earlier toast with the same text.
        final int shown = ShadowToast.shownToastCount();
        click(tool, id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("nothing is sent before the confirmation", sent, commands());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String text = tool.getString(toast);
        // The command's result comes back asynchronously, so the toast is polled for rather than
        // read at once.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > shown && text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(dialog.isShowing());
        assertEquals(sent + 1, commands());
        // This is the most recent SendCommand request, which the count check has just tied to this
        // confirmation.
        return StubServer.lastParams("SendCommand");
    }

    /**
     * Counts only SendCommand among all recorded requests, so reads such as GetSendCommandValue do
     * not move the count.
     */
    private static int commands() {
        int n = 0;
        for (StubState.Request request : StubServer.requests()) {
            n += request.method.equals("SendCommand") ? 1 : 0;
        }
        return n;
    }

    private static AlertDialog sound(Activity tool) {
        click(tool, R.id.tv_tool_switch);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ToggleButton toggle(AlertDialog dialog) {
        return (ToggleButton) dialog.findViewById(R.id.mTogBtn);
    }

    /** Reopens the sound dialog until it shows what the stand-in holds (read back after a send). */
    private static AlertDialog soundShows(final Activity tool, final boolean on) {
        // An anonymous Callable can capture only final locals, so a one-element array carries the
        // dialog out of call().
        final AlertDialog[] dialog = new AlertDialog[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll opens a new dialog, and a mismatch dismisses it so dialogs do not pile
                // up; the next poll opens the dialog again until it shows the expected toggle
                // state.
                dialog[0] = sound(tool);
                if (toggle(dialog[0]).isChecked() != on) {
                    dialog[0].dismiss();
                    return false;
                }
                return true;
            }
        });
        return dialog[0];
    }

    private static void ok(AlertDialog sound) {
        // positiveButton is a view in the dialog's own layout, not an AlertDialog button; idle()
        // runs the main-looper work the click posts.
        sound.findViewById(R.id.positiveButton).performClick();
        idle();
    }

    /** Shut down, factory reset and reboot after their confirmations; the grid opens SOS. */
    @Test
    public void toolCommands() {
        select(54190, GRANDPA, "860000000000011", "13900000011", "Grandpa", "1");
        Activity tool = start(ToolActivity.class);
        assertTrue(texts(tool.getWindow().getDecorView()).contains("Grandpa"));
        assertTrue(texts(tool.getWindow().getDecorView()).contains("13900000011"));

        // Shut down sends D010 with an empty CmdValue, addressed by both the DeviceID and the
        // serial from the prefs.
        Map<String, String> sent = confirm(tool, R.id.tv_tool_shut_down, R.string.Toast_Online);
        assertEquals("D010", sent.get("CmdType"));
        assertEquals(GRANDPA, sent.get("DeviceID"));
        assertEquals("860000000000011", sent.get("Serialnumber"));
        assertEquals("", sent.get("CmdValue"));
        assertEquals("D005", confirm(tool, R.id.tv_tool_restore, R.string.Toast_Online).get("CmdType"));
        ((ViewPager) tool.findViewById(R.id.vp_tool)).setCurrentItem(1);
        idle();
        assertEquals("D006", confirm(tool, R.id.tv_tool_reboot, R.string.Toast_Online).get("CmdType"));

        click(tool, R.id.tv_tool_sos);
        assertTrue(next(tool) instanceof SOSActivity);
    }

    /** The sound switch opens on the stored D017 and sends the toggle's new state. */
    @Test
    public void soundSwitch() {
        select(54190, GRANDPA, "860000000000011", "13900000011", "Grandpa", "1");
        // Sending D017 with "1" before the screen opens means the value the screen reads at start
        // should check the toggle.
        new SendCommandDAL().sendCommand("860000000000011", Integer.parseInt(GRANDPA), "D017", "1");
        Activity tool = start(ToolActivity.class);
        // Waiting for this read ensures the dialog opened next reflects the stored value.
        assertEquals("D017", awaitCall("GetSendCommandValue").get("CmdType"));

        AlertDialog dialog = soundShows(tool, true);
        toggle(dialog).setChecked(false);
        ok(dialog);
        assertFalse(dialog.isShowing());
        awaitToast(R.string.Toast_Online);
        Map<String, String> sent = StubServer.lastParams("SendCommand");
        assertEquals("D017", sent.get("CmdType"));
        // Unchecking the toggle sends "0", which is the toggle's new state.
        assertEquals("0", sent.get("CmdValue"));
        assertEquals(GRANDPA, sent.get("DeviceID"));
        // The dialog must now open unchecked, read back from what was just sent.
        soundShows(tool, false);
    }

    /** The dialog sends what its toggle shows, not a state left from a cancelled dialog. */
    @Test
    public void soundCancelledChangeIsNotSent() {
        select(54190, GRANDPA, "860000000000011", "13900000011", "Grandpa", "1");
        Activity tool = start(ToolActivity.class);
        awaitCall("GetSendCommandValue");
        // No D017 was sent in this test, so the dialog is expected to open unchecked.
        AlertDialog dialog = soundShows(tool, false);
        toggle(dialog).setChecked(true);
        dialog.findViewById(R.id.negativeButton).performClick();
        idle();
        // A null result means no SendCommand was recorded at all, so cancelling sent nothing.
        assertNull(StubServer.lastParams("SendCommand"));

        dialog = sound(tool);
        // The reopened dialog shows the stored off state, not the change left from the cancelled
        // dialog, and confirming it sends "0".
        assertFalse(toggle(dialog).isChecked());
        ok(dialog);
        awaitToast(R.string.Toast_Online);
        assertEquals("0", StubServer.lastParams("SendCommand").get("CmdValue"));
    }

    /** An offline tracker: a command and the sound switch both toast that it is offline. */
    @Test
    public void offlineTracker() {
        // A fresh user and device from StubServer; the returned device id goes into the prefs as a
        // string, with device type "2".
        int userID = StubServer.addUser("13912345678", "secret1");
        int deviceID = StubServer.bind(userID, "860000000000029", 2, "Lucky", "13900000029");
        select(userID, String.valueOf(deviceID), "860000000000029", "13900000029", "Lucky", "2");
        Activity tool = start(ToolActivity.class);
        // The same D010 flow as for Grandpa, but this tracker is expected to produce the offline
        // toast.
        assertEquals("D010", confirm(tool, R.id.tv_tool_shut_down, R.string.Toast_Offline).get("CmdType"));

        // Clearing the shown toasts keeps the offline toast from the shut-down command from
        // satisfying the next wait.
        ShadowToast.reset();
        // Confirming without touching the toggle still sends D017 for this device.
        ok(sound(tool));
        awaitToast(R.string.Toast_Offline);
        assertEquals(String.valueOf(deviceID), StubServer.lastParams("SendCommand").get("DeviceID"));
        assertEquals("D017", StubServer.lastParams("SendCommand").get("CmdType"));
    }

    private static Activity settings() {
        // The login name and password are stored in prefs before the screen opens; the account
        // view must still mask the password.
        sp().edit().putInt("userID", 54190).putString("LoginName", "13800000000").putString("LoginPsd", "123456").commit();
        return start(SystemSettingsActivity.class);
    }

    private static AlertDialog passwordDialog(Activity screen) {
        click(screen, R.id.tv_userinfo_password);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void change(AlertDialog dialog, String old, String psd, String again) {
        ((TextView) dialog.findViewById(R.id.et_userinfo_old)).setText(old);
        ((TextView) dialog.findViewById(R.id.et_userinfo_new)).setText(psd);
        ((TextView) dialog.findViewById(R.id.et_userinfo_again)).setText(again);
        // The change dialog is a plain AlertDialog, so its positive button is used; idle() lets
        // the checks and toasts run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The account shows the login name and no password, even one an earlier version kept;
     * the password changes; about shows the version.
     */
    @Test
    public void settingsAccountAndAbout() {
        Activity screen = settings();
        click(screen, R.id.pll_user_info);
        assertEquals("13800000000", text(screen, R.id.tv_userinfo_name));
        // Six asterisks are expected whatever password is stored.
        assertEquals("******", text(screen, R.id.tv_userinfo_password));

        AlertDialog dialog = passwordDialog(screen);
        change(dialog, "123456", "654321", "654321");
        assertFalse(dialog.isShowing());
        Map<String, String> sent = awaitCall("UpdatePassword");
        assertEquals("13800000000", sent.get("LoginName"));
        assertEquals("123456", sent.get("OldPwd"));
        assertEquals("654321", sent.get("NewPwd"));
        awaitToast(R.string.UserInfo_Toast_change);
        assertEquals("******", text(screen, R.id.tv_userinfo_password));
        // No pref value may equal the new password after the change.
        assertFalse(sp().getAll().containsValue("654321"));

        click(screen, R.id.iv_title_back);
        click(screen, R.id.pll_about);
        assertEquals("Version 2.2.1", text(screen, R.id.iv_logo));

        // After logging out the login screen has the name but no password; the new one logs in.
        click(screen, R.id.iv_title_back);
        // btn_cancell is the log-out button; the login screen that opens keeps the name and leaves
        // the password empty.
        click(screen, R.id.btn_cancell);
        Activity login = next(screen);
        assertEquals("13800000000", text(login, R.id.et_login_phone));
        assertEquals("", text(login, R.id.et_login_password));
        type(login, R.id.et_login_password, "654321");
        click(login, R.id.btn_login);
        // Only the new password is typed, so reaching HomeActivity means the change took effect on
        // the server.
        assertTrue(next(login) instanceof HomeActivity);
    }

    /** The password dialog's checks in order, each keeping it open; a wrong old password. */
    @Test
    public void passwordChecks() {
        Activity screen = settings();
        click(screen, R.id.pll_user_info);
        AlertDialog dialog = passwordDialog(screen);
        // A single space is expected to count as an empty old password.
        change(dialog, " ", "654321", "654321");
        awaitToast(R.string.UserInfo_Toast_old_pw_empty);
        assertTrue(dialog.isShowing());
        // Five characters is expected to fail the length check; six-character passwords pass it
        // elsewhere in these tests.
        change(dialog, "123456", "12345", "12345");
        awaitToast(R.string.UserInfo_Toast_new_pw_length);
        assertTrue(dialog.isShowing());
        change(dialog, "123456", "654321", "654320");
        awaitToast(R.string.UserInfo_Toast_psd_atypism);
        assertTrue(dialog.isShowing());
        // A null result means none of the three rejected attempts reached the server.
        assertNull(StubServer.lastParams("UpdatePassword"));

        // A well-formed change with a wrong old password is sent, and the server's refusal shows
        // as a toast.
        change(dialog, "111111", "654321", "654321");
        assertEquals("111111", awaitCall("UpdatePassword").get("OldPwd"));
        awaitToast(R.string.UserInfo_Toast_old_pw_error);
    }

    /** Log out closes the home screen and opens the login screen. */
    @Test
    public void logOut() {
        sp().edit().putInt("userID", 54190).commit();
        Activity home = start(HomeActivity.class);
        Activity screen = settings();
        click(screen, R.id.btn_cancell);
        // Logging out from settings must also finish the home screen started before it.
        assertTrue(home.isFinishing());
        assertTrue(screen.isFinishing());
        Activity login = next(screen);
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.btn_login) != null);
    }

    /** The track screen's previous and next day, across month, leap-day and year ends. */
    @Test
    public void dayBeforeAndAfter() {
        // getDateStr(date, 1, 0) steps back one day and (date, 1, 1) steps forward. From 2024-3-1
        // the step back lands on Feb 29 because 2024 is a leap year, while 2025 gives Feb 28.
        // Dates are written without zero padding.
        assertEquals("2024-2-29", TimeUtils.getDateStr("2024-3-1", 1, 0));
        assertEquals("2025-2-28", TimeUtils.getDateStr("2025-3-1", 1, 0));
        assertEquals("2024-12-31", TimeUtils.getDateStr("2025-1-1", 1, 0));
        assertEquals("2025-1-1", TimeUtils.getDateStr("2024-12-31", 1, 1));
        assertEquals("2025-5-1", TimeUtils.getDateStr("2025-4-30", 1, 1));
        assertEquals("2025-5-2", TimeUtils.getDateStr("2025-5-1", 1, 1));
    }
}
