/*
 * Exercises four list screens of the tracker app (alarm clocks, quiet hours, voice reminders and
 * the phone book) under Robolectric, with the stub server holding the stored values. Each test
 * seeds a value through the app's own data-access classes, starts the screen, and waits until the
 * shown rows match. It then drives taps, swipe deletes, time pickers and dialogs, and checks the
 * exact command or save parameters the stub server receives. Waits poll through helpers inherited
 * from AppTest, because sends and reloads finish off the main thread. The private helpers at the
 * end turn rows, day boxes and sent parameters into short strings so each test can compare against
 * one literal.
 */
package com.LORRINOR.DTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.LORRINOR.DTracker.activity.AlarmClockActivty;
import com.LORRINOR.DTracker.activity.CommunicationActivity;
import com.LORRINOR.DTracker.activity.InterferenceFreeActivity;
import com.LORRINOR.DTracker.activity.VoiceReminderActivity;
import com.LORRINOR.DTracker.logic.SaveIntelligenceTipsDAL;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.LORRINOR.DTracker.GeofenceTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tracker's list screens: alarm clocks (D008), quiet hours (D009), voice reminders (D012)
 * and the phone book (D002), each on the seeded online tracker Grandpa. Stored values are seeded
 * through the app's own SendCommandDAL / SaveIntelligenceTipsDAL before the screen starts.
 */
public class ListTest extends AppTest {
    /**
     * The serial and the device number below are used both to seed stored values and to check the
     * DeviceID and Serialnumber that the app sends.
     */
    private static final String SERIAL = "860000000000011";
    private static final int DEVICE = 1326563;
    /**
     * The order matters: index i holds the box for day i+1, with 1 as Monday and 7 as Sunday.
     * check() and days() both rely on this order, so "135" stands for Monday, Wednesday and
     * Friday.
     */
    private static final int[] DAYS = {R.id.cb_itme_1, R.id.cb_itme_2, R.id.cb_itme_3, R.id.cb_itme_4,
            R.id.cb_itme_5, R.id.cb_itme_6, R.id.cb_itme_7};

    /**
     * This runs before every test, so each screen starts with a logged-in user and a chosen device
     * whose serial and id match SERIAL and DEVICE.
     */
    @Before
    public void grandpaChosen() {
        // commit() is used instead of apply() so the values are written before the activity under
        // test reads them.
        sp().edit().putInt("userID", 54190).putString("LoginName", "13800000000").putString("LoginPsd", "123456")
                .putString("DeviceID", String.valueOf(DEVICE)).putString("SerialNumber", SERIAL)
                .putString("NickName", "Grandpa").commit();
    }

    // ---- Alarm clocks (D008) ----

    @Test
    public void alarmClocksListAndAdd() {
        // In a D008 value, the two header fields come first (1 and the alarm count). The first
        // alarm's time, days and on-flag follow, and each later alarm is appended after "@". Here
        // that is one alarm at 07:30 on days 1, 3 and 5, switched on.
        seed("D008", "1,1,0730,135,1");
        Activity a = start(AlarmClockActivty.class);
        assertRows(a, "07:30 Mo,We,Fr");
        // The title's right button opens the alarm editor for a new alarm.
        click(a, R.id.iv_title_right);
        click(a, R.id.pll_time);
        pickTime(8, 0);
        assertEquals("08:00", text(a, R.id.tv_start_time) + ":" + text(a, R.id.tv_start_min));
        // Ticks Tuesday and Thursday, which gives the days field "24" in the value that is sent.
        check(a, 2, 4);
        click(a, R.id.btn_interferece_free);
        // Adding an alarm raises the count from 1 to 2 and appends "@0800,24,1", so the new alarm
        // is sent switched on.
        awaitSent("D008", "1,2,0730,135,1@0800,24,1");
        awaitToast(R.string.InterferenceFreeSettings_create);
        assertRows(a, "07:30 Mo,We,Fr", "08:00 Tu,Th");
    }

    @Test
    public void alarmClockEditOpensOnStoredTimeAndDays() {
        seed("D008", "1,2,0730,135,1@0800,24,1");
        Activity a = start(AlarmClockActivty.class);
        assertRows(a, "07:30 Mo,We,Fr", "08:00 Tu,Th");
        // Tapping a row opens the editor filled from that alarm. days() must read back the stored
        // digits "135".
        row(a, 0).performClick();
        idle();
        assertEquals("07:30 135", text(a, R.id.tv_start_time) + ":" + text(a, R.id.tv_start_min) + " " + days(a));
        click(a, R.id.pll_time);
        pickTime(6, 45);
        click(a, R.id.btn_interferece_free);
        // Only the edited alarm's time changes, from 0730 to 0645. The count, the days and the
        // second alarm are sent unchanged.
        awaitSent("D008", "1,2,0645,135,1@0800,24,1");
        assertRows(a, "06:45 Mo,We,Fr", "08:00 Tu,Th");
    }

    @Test
    public void alarmClockDelete() {
        seed("D008", "1,2,0730,135,1@0800,24,1");
        Activity a = start(AlarmClockActivty.class);
        assertRows(a, "07:30 Mo,We,Fr", "08:00 Tu,Th");
        // Deleting the first alarm lowers the count to 1, and the second alarm's fields move up to
        // follow the header.
        deleteRow(a, 0);
        awaitSent("D008", "1,1,0800,24,1");
        awaitToast(R.string.InterferenceFreeSettings_delete);
        assertRows(a, "08:00 Tu,Th");
    }

    @Test
    public void alarmClockSwitch() throws Exception {
        seed("D008", "1,2,0730,135,1@0800,24,1");
        Activity a = start(AlarmClockActivty.class);
        assertRows(a, "07:30 Mo,We,Fr", "08:00 Tu,Th");
        // The adapter is captured now so the wait further down can tell when the screen has built
        // a new one from the reloaded value.
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.smRecyclerView);
        final RecyclerView.Adapter<?> shown = list.getAdapter();
        CompoundButton on = (CompoundButton) row(a, 1).findViewById(R.id.swith_alarm_clock_item);
        assertTrue(on.isChecked());
        // Switching off the second alarm sends the whole value with only that alarm's last flag
        // changed from 1 to 0.
        on.performClick();
        awaitSent("D008", "1,2,0730,135,1@0800,24,0");
        awaitToast(R.string.Geofence_edit_success);
        // The list is read again from the stored value.
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are needed. A new adapter shows that the list was reloaded, and
                // a holder at position 1 shows that its rows are laid out, so the switch states
                // below can be read.
                return list.getAdapter() != shown && list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        assertTrue(((CompoundButton) row(a, 0).findViewById(R.id.swith_alarm_clock_item)).isChecked());
        assertFalse(((CompoundButton) row(a, 1).findViewById(R.id.swith_alarm_clock_item)).isChecked());

        // The first row's holder used again for the row that is off sends nothing.
        int sent = HomeTest.count("SendCommand");
        // Rebinding the position-0 holder to position 1 flips its switch from on to off from code
        // rather than by a tap. The count of SendCommand requests must stay the same, so binding
        // must not act as a user toggle.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        // The sleep gives any background send time to reach the stub server before the count is
        // compared.
        Thread.sleep(300);
        idle();
        assertEquals(sent, HomeTest.count("SendCommand"));
    }

    @Test
    public void alarmClockFiveAlarmLimit() {
        // Five alarms are stored, one for each day Monday to Friday, which fills the limit.
        seed("D008", "1,5,0600,1,1@0700,2,1@0800,3,1@0900,4,1@1000,5,1");
        Activity a = start(AlarmClockActivty.class);
        assertRows(a, "06:00 Mo", "07:00 Tu", "08:00 We", "09:00 Th", "10:00 Fr");
        click(a, R.id.iv_title_right);
        awaitToast(R.string.Alarm_Clock_add_toplimit);
        // A null pll_time shows that the editor layout was never opened after the limit toast.
        assertNull(a.findViewById(R.id.pll_time));
    }

    /** The first alarm's fields follow the two header fields; the others carry none. */
    @Test
    public void alarmClockRowsAfterTheFirstAndDeletingDownToNone() {
        seed("D008", "1,2,0730,135,1@0800,24,1");
        Activity a = start(AlarmClockActivty.class);
        assertRows(a, "07:30 Mo,We,Fr", "08:00 Tu,Th");
        // The second alarm carries no header fields of its own, so opening it must still read the
        // right time and days.
        row(a, 1).performClick();
        idle();
        assertEquals("08:00 24", text(a, R.id.tv_start_time) + ":" + text(a, R.id.tv_start_min) + " " + days(a));
        click(a, R.id.iv_title_back);
        assertRows(a, "07:30 Mo,We,Fr", "08:00 Tu,Th");
        deleteRow(a, 1);
        awaitSent("D008", "1,1,0730,135,1");
        assertRows(a, "07:30 Mo,We,Fr");
        deleteRow(a, 0);
        // With no alarms left, the value sent is only the header "1,0," with an empty tail.
        awaitSent("D008", "1,0,");
        // The empty list gives way to the ll_add prompt, after which rowTexts finds no rows.
        await(visible(a, R.id.ll_add));
        assertRows(a);
    }

    // ---- Quiet hours (D009) ----

    @Test
    public void quietHoursListAndAdd() {
        // Each D009 period is a comma field of the form days|start@end. This seeds Mon/Wed/Fri
        // 08:00-12:00 and Sat/Sun 14:00-17:30.
        seed("D009", "1,2,135|0800@1200,67|1400@1730");
        Activity a = start(InterferenceFreeActivity.class);
        assertRows(a, "08:00-12:00 Mo,We,Fr", "14:00-17:30 Sa,Su");
        click(a, R.id.iv_title_right);
        click(a, R.id.pll_start_time);
        pickTime(22, 0);
        click(a, R.id.pll_end_time);
        pickTime(23, 30);
        assertEquals("22:00-23:30", text(a, R.id.tv_start_time) + ":" + text(a, R.id.tv_start_min) + "-"
                + text(a, R.id.tv_end_time) + ":" + text(a, R.id.tv_end_min));
        // Ticks Monday to Friday, which becomes the days field "12345".
        check(a, 1, 2, 3, 4, 5);
        click(a, R.id.btn_interferece_free);
        // The new period is appended as a third field and the count goes from 2 to 3.
        awaitSent("D009", "1,3,135|0800@1200,67|1400@1730,12345|2200@2330");
        assertRows(a, "08:00-12:00 Mo,We,Fr", "14:00-17:30 Sa,Su", "22:00-23:30 Mo,Tu,We,Th,Fr");
    }

    @Test
    public void quietHoursEditOpensOnStoredTimesAndDays() {
        seed("D009", "1,2,135|0800@1200,67|1400@1730");
        Activity a = start(InterferenceFreeActivity.class);
        assertRows(a, "08:00-12:00 Mo,We,Fr", "14:00-17:30 Sa,Su");
        // Opens the second period. The editor must show its own start, end and days "67".
        row(a, 1).performClick();
        idle();
        assertEquals("14:00-17:30 67", text(a, R.id.tv_start_time) + ":" + text(a, R.id.tv_start_min) + "-"
                + text(a, R.id.tv_end_time) + ":" + text(a, R.id.tv_end_min) + " " + days(a));
        click(a, R.id.pll_end_time);
        pickTime(18, 0);
        click(a, R.id.btn_interferece_free);
        // Changing only the end time rewrites just the second period's end, 1730 to 1800.
        awaitSent("D009", "1,2,135|0800@1200,67|1400@1800");
        assertRows(a, "08:00-12:00 Mo,We,Fr", "14:00-18:00 Sa,Su");
    }

    @Test
    public void quietHoursDelete() {
        seed("D009", "1,2,135|0800@1200,67|1400@1730");
        Activity a = start(InterferenceFreeActivity.class);
        assertRows(a, "08:00-12:00 Mo,We,Fr", "14:00-17:30 Sa,Su");
        // A delete that does not reach the service leaves the list as it was.
        StubServer.fail("SendCommand");
        deleteRow(a, 0);
        // Waiting for the progress dialog to close shows the failure path has finished before the
        // rows are compared.
        DeviceTest.awaitDialogClosed();
        assertRows(a, "08:00-12:00 Mo,We,Fr", "14:00-17:30 Sa,Su");
        StubServer.reset();
        // The value is seeded again before the second delete, so the service holds the two periods
        // the list shows.
        seed("D009", "1,2,135|0800@1200,67|1400@1730");
        deleteRow(a, 0);
        // Removing the first period leaves a count of 1 and the Sat/Sun period as the only field.
        awaitSent("D009", "1,1,67|1400@1730");
        awaitToast(R.string.InterferenceFreeSettings_delete);
        assertRows(a, "14:00-17:30 Sa,Su");
    }

    /** The end must come after the start: earlier and equal ends are refused, nothing is sent. */
    @Test
    public void quietHoursEndNotAfterStart() {
        // An empty stored value makes the screen show the ll_add prompt. Its btn_add opens the
        // editor instead of the title button.
        seed("D009", "1,0,");
        Activity a = start(InterferenceFreeActivity.class);
        await(visible(a, R.id.ll_add));
        click(a, R.id.btn_add);
        check(a, 3);
        click(a, R.id.pll_start_time);
        pickTime(10, 0);
        click(a, R.id.pll_end_time);
        pickTime(9, 30);
        // The request count is taken before either refused save, so a send from either one would
        // change it.
        int sent = StubServer.requests().size();
        click(a, R.id.btn_interferece_free);
        // An end of 09:30 after a start of 10:00 is refused.
        awaitToast(R.string.InterferenceFreeSettings_Toast_time);
        ShadowToast.reset();
        click(a, R.id.pll_end_time);
        pickTime(10, 0);
        click(a, R.id.btn_interferece_free);
        // An end equal to the start is refused too.
        awaitToast(R.string.InterferenceFreeSettings_Toast_time);
        assertEquals(sent, StubServer.requests().size());
        click(a, R.id.pll_end_time);
        pickTime(10, 1);
        click(a, R.id.btn_interferece_free);
        // One minute after the start is enough. The saved period is Wednesday only, 10:00 to
        // 10:01.
        awaitSent("D009", "1,1,3|1000@1001");
    }

    /** Seven day labels of three characters make 21, shown as "Every day" on each list. */
    @Test
    public void everyDayLabel() {
        // Days 1234567 for the alarm and the quiet period, and week value "1111111" for the
        // reminder, tick all seven days on each of the three lists.
        seed("D008", "1,1,0600,1234567,1");
        seed("D009", "1,1,1234567|0000@0600");
        // saveTip takes slot, type, week flags, time as yyyyMMddHHmm, and text. Type 2 is a
        // repeating reminder, so only the time of day shows.
        saveTip(1, 2, "1111111", "202505010700", "Wake up");
        assertRows(start(AlarmClockActivty.class), "06:00 Every day");
        assertRows(start(InterferenceFreeActivity.class), "00:00-06:00 Every day");
        assertRows(start(VoiceReminderActivity.class), "Wake up Every day 07:00");
    }

    // ---- Voice reminders (D012) ----

    @Test
    public void voiceRemindersListAndAdd() {
        // Type 1 is a one-time reminder and is shown with its date and time, separated by two
        // spaces. Its date lies far in the future, so it does not count as expired.
        saveTip(1, 1, "0000000", "209906011230", "Take medicine");
        // The week value holds one flag per day from Monday to Sunday, so "1111100" means Monday
        // to Friday.
        saveTip(2, 2, "1111100", "202505010700", "Wake up");
        Activity a = start(VoiceReminderActivity.class);
        assertRows(a, "Take medicine 2099-06-01  12:30", "Wake up Mo,Tu,We,Th,Fr 07:00");
        click(a, R.id.iv_title_right);
        type(a, R.id.et_add_voice_reminder, "Walk");
        // Choosing rb_repeatedly switches the editor to weekly mode, where the day boxes apply.
        click(a, R.id.rb_repeatedly);
        check(a, 1, 3);
        click(a, R.id.tv_time);
        pickTime(18, 0);
        assertEquals("18:00", text(a, R.id.tv_time));
        click(a, R.id.btn_add_voice_reminder);
        Map<String, String> p = awaitSaved();
        // Slots 1 and 2 are taken, so the new reminder gets slot 3. Type 2, with Monday and
        // Wednesday ticked, gives "1010000". A repeating reminder's RemindTime is today's date
        // followed by 1800.
        assertEquals("Walk 3 2 1010000 " + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "1800",
                p.get("Context") + " " + p.get("NowIndex") + " " + p.get("PromptType") + " " + p.get("WeekValue")
                        + " " + p.get("RemindTime"));
        assertRows(a, "Take medicine 2099-06-01  12:30", "Wake up Mo,Tu,We,Th,Fr 07:00", "Walk Mo,We 18:00");
    }

    @Test
    public void voiceReminderEditOpensOnStoredTimeAndDays() {
        saveTip(1, 1, "0000000", "209906011230", "Take medicine");
        saveTip(2, 2, "1111100", "202505010700", "Wake up");
        Activity a = start(VoiceReminderActivity.class);
        assertRows(a, "Take medicine 2099-06-01  12:30", "Wake up Mo,Tu,We,Th,Fr 07:00");
        row(a, 1).performClick();
        idle();
        // The editor reads the stored week value back into boxes "12345", with the time 07:00.
        assertEquals("Wake up 07:00 12345", text(a, R.id.et_add_voice_reminder) + " " + text(a, R.id.tv_time) + " " + days(a));
        assertTrue(((CompoundButton) a.findViewById(R.id.rb_repeatedly)).isChecked());
        // Unticks Friday, so the saved week value becomes "1111000".
        a.findViewById(R.id.cb_itme_5).performClick();
        click(a, R.id.tv_time);
        pickTime(7, 30);
        click(a, R.id.btn_add_voice_reminder);
        Map<String, String> p = awaitSaved();
        // substring(8) drops the yyyyMMdd part and compares only the time of day, because the date
        // part is not checked in this test.
        assertEquals("Wake up 2 2 1111000 0730", p.get("Context") + " " + p.get("NowIndex") + " "
                + p.get("PromptType") + " " + p.get("WeekValue") + " " + p.get("RemindTime").substring(8));
        assertRows(a, "Take medicine 2099-06-01  12:30", "Wake up Mo,Tu,We,Th 07:30");
    }

    @Test
    public void voiceReminderDelete() {
        saveTip(1, 1, "0000000", "209906011230", "Take medicine");
        saveTip(2, 2, "1111100", "202505010700", "Wake up");
        Activity a = start(VoiceReminderActivity.class);
        assertRows(a, "Take medicine 2099-06-01  12:30", "Wake up Mo,Tu,We,Th,Fr 07:00");
        // A delete that does not reach the service closes its progress dialog.
        StubServer.fail("DeleteIntelligenceTips");
        deleteRow(a, 0);
        DeviceTest.awaitDialogClosed();
        StubServer.reset();
        // Both reminders are saved again before the second delete, so the service holds what the
        // list shows.
        saveTip(1, 1, "0000000", "209906011230", "Take medicine");
        saveTip(2, 2, "1111100", "202505010700", "Wake up");
        deleteRow(a, 0);
        Map<String, String> p = awaitCall("DeleteIntelligenceTips");
        // The delete names the slot of the first row (1) together with this device's id and
        // serial.
        assertEquals("1 " + DEVICE + " " + SERIAL, p.get("NowIndex") + " " + p.get("DeviceID") + " " + p.get("Serialnumber"));
        awaitToast(R.string.WarningMessage_delete);
        assertRows(a, "Wake up Mo,Tu,We,Th,Fr 07:00");
        // After the last one only the add prompt shows.
        ShadowToast.reset();
        // Deleting the last reminder leaves only the ll_add prompt and no rows.
        deleteRow(a, 0);
        awaitToast(R.string.WarningMessage_delete);
        await(visible(a, R.id.ll_add));
        assertRows(a);
    }

    @Test
    public void expiredVoiceReminder() {
        // A one-time reminder whose time has already passed is shown as expired.
        saveTip(1, 1, "0000000", "202001011200", "Old");
        saveTip(2, 1, "0000000", "209906011230", "Take medicine");
        Activity a = start(VoiceReminderActivity.class);
        assertRows(a, "Old 2020-01-01  12:00", "Take medicine 2099-06-01  12:30");
        // imageOf compares the drawable by the resource it was created from.
        assertEquals(R.drawable.expire, imageOf(row(a, 0), R.id.iv_voice_reminder));
        assertEquals(Color.GRAY, ((TextView) row(a, 0).findViewById(R.id.tv_voice_reminder_title)).getCurrentTextColor());
        assertNull(((ImageView) row(a, 1).findViewById(R.id.iv_voice_reminder)).getDrawable());
        row(a, 0).performClick();
        idle();
        // Tapping an expired reminder shows a toast and does not open the editor; the null button
        // shows the editor layout never appeared.
        awaitToast(R.string.Voice_expire);
        assertNull(a.findViewById(R.id.btn_add_voice_reminder));

        // The expired row's holder used again for the other row takes that row's look.
        RecyclerView list = (RecyclerView) a.findViewById(R.id.smRecyclerView);
        View used = row(a, 0);
        // Rebinding the expired row's holder with the live reminder must clear the icon and reset
        // the title colour. Otherwise a recycled holder would keep the gray expired look.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        assertNull(((ImageView) used.findViewById(R.id.iv_voice_reminder)).getDrawable());
        assertEquals(Color.parseColor("#333333"), ((TextView) used.findViewById(R.id.tv_voice_reminder_title)).getCurrentTextColor());
    }

    /** Switching an edited reminder to repeat saves the time it shows, not the old one. */
    @Test
    public void voiceReminderModeSwitchSavesTheTimeShown() {
        saveTip(1, 1, "0000000", "209906011230", "Take medicine");
        Activity a = start(VoiceReminderActivity.class);
        assertRows(a, "Take medicine 2099-06-01  12:30");
        row(a, 0).performClick();
        idle();
        click(a, R.id.rb_repeatedly);
        check(a, 1);
        // The time shown after switching to repeat is read here, so the saved time can be compared
        // with it rather than with the stored time.
        String shown = text(a, R.id.tv_time);
        click(a, R.id.btn_add_voice_reminder);
        // The saved RemindTime must be today's date plus the shown time with its colon removed,
        // for example 12:30 gives "1230".
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()) + shown.replace(":", ""),
                awaitSaved().get("RemindTime"));
    }

    /** A new reminder takes the first free slot 1-5: the gap between stored ones, or 1 when none. */
    @Test
    public void voiceReminderSlotChoice() {
        // Slots 1 and 3 are taken, so the first free slot is 2.
        saveTip(1, 2, "1000000", "202505010700", "One");
        saveTip(3, 2, "0010000", "202505010700", "Three");
        Activity a = start(VoiceReminderActivity.class);
        assertRows(a, "One Mo 07:00", "Three We 07:00");
        addWeeklyTip(a, R.id.iv_title_right, "Two");
        assertEquals("2", awaitSaved().get("NowIndex"));

        StubServer.reset();
        ShadowToast.reset();
        // A fresh activity is started after the reset; it finds no stored reminders and shows the
        // ll_add prompt.
        Activity empty = start(VoiceReminderActivity.class);
        await(visible(empty, R.id.ll_add));
        addWeeklyTip(empty, R.id.btn_add, "First");
        // With no reminders stored, the first free slot is 1.
        assertEquals("1", awaitSaved().get("NowIndex"));
    }

    /** A once reminder must be later than now; the title button stops at four reminders. */
    @Test
    public void voiceReminderRefusals() {
        Activity a = start(VoiceReminderActivity.class);
        await(visible(a, R.id.ll_add));
        click(a, R.id.btn_add);
        type(a, R.id.et_add_voice_reminder, "Now");
        // The editor is saved in one-time mode without choosing a time. The app refuses with the
        // date toast and makes no save call.
        click(a, R.id.btn_add_voice_reminder);
        awaitToast(R.string.Date_time_toast);
        assertNull(StubServer.lastParams("SaveIntelligenceTips"));

        // Four repeating reminders fill slots 1 to 4, which is the most the title button allows.
        for (int i = 1; i <= 4; i++) {
            saveTip(i, 2, "1000000", "202505010700", "T" + i);
        }
        Activity full = start(VoiceReminderActivity.class);
        assertRows(full, "T1 Mo 07:00", "T2 Mo 07:00", "T3 Mo 07:00", "T4 Mo 07:00");
        click(full, R.id.iv_title_right);
        awaitToast(R.string.Voice_reminder_toplimit);
        // No editor opened after the limit toast.
        assertNull(full.findViewById(R.id.btn_add_voice_reminder));
    }

    // ---- Phone book (D002) ----

    private static final String BOOK = "1,Me,13800000000,1|2,Ann,13900000000,2,54191|3,Home,02100000000,0";

    @Test
    public void phoneBookListAndAdd() {
        // Each BOOK entry is slot,name,number,type, with a fifth field holding a bound user id for
        // the type 2 entry.
        seed("D002", BOOK);
        Activity a = start(CommunicationActivity.class);
        assertRows(a, "Me 13800000000", "Ann 13900000000", "Home 02100000000");
        click(a, R.id.iv_title_right);
        // The title button opens an AlertDialog, and its name and number fields are filled before
        // confirming.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_name)).setText("Bob");
        ((TextView) d.findViewById(R.id.et_number)).setText("13700000000");
        ok(d);
        // Slots 1 to 3 are taken, so the new contact goes to slot 4 and is sent as
        // slot,name,number.
        awaitSent("D002", "4,Bob,13700000000");
        // After the D002 command, a voice call carries the contact's name as Context and its slot
        // as NowIndex.
        Map<String, String> voice = awaitCall("SendTelephoneBookVoice");
        assertEquals("Bob 4", voice.get("Context") + " " + voice.get("NowIndex"));
        awaitToast(R.string.Toast_Online);
        assertRows(a, "Me 13800000000", "Ann 13900000000", "Home 02100000000", "Bob 13700000000");
    }

    @Test
    public void phoneBookEdit() {
        seed("D002", BOOK);
        Activity a = start(CommunicationActivity.class);
        assertRows(a, "Me 13800000000", "Ann 13900000000", "Home 02100000000");
        // A long click opens the same dialog filled with the entry. A type 0 entry keeps its
        // number editable.
        row(a, 2).performLongClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView name = (TextView) d.findViewById(R.id.et_name);
        TextView number = (TextView) d.findViewById(R.id.et_number);
        assertEquals("Home 02100000000", name.getText() + " " + number.getText());
        assertTrue(number.isEnabled());
        name.setText("Office");
        number.setText("02100000001");
        ok(d);
        // The edit keeps the entry's slot 3 and sends the new name and number.
        awaitSent("D002", "3,Office,02100000001");
        Map<String, String> voice = awaitCall("SendTelephoneBookVoice");
        assertEquals("Office 3", voice.get("Context") + " " + voice.get("NowIndex"));
        assertRows(a, "Me 13800000000", "Ann 13900000000", "Office 02100000001");
    }

    @Test
    public void phoneBookDelete() {
        seed("D002", BOOK);
        Activity a = start(CommunicationActivity.class);
        assertRows(a, "Me 13800000000", "Ann 13900000000", "Home 02100000000");
        deleteRow(a, 2);
        // A delete sends the slot with empty name and number fields, and makes no voice call.
        awaitSent("D002", "3,,");
        assertRows(a, "Me 13800000000", "Ann 13900000000");
        assertNull(StubServer.lastParams("SendTelephoneBookVoice"));
    }

    /**
     * The taller screen lets all ten rows be laid out at once, since rowTexts reads a position
     * without a holder as "?".
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void phoneBookTenEntryLimit() {
        StringBuilder book = new StringBuilder();
        List<String> rows = new ArrayList<String>();
        for (int i = 1; i <= 10; i++) {
            // For i=1 this appends "1,P1,13800000000,0"; for i=10 it appends
            // "|10,P10,13800000009,0". Every entry is type 0.
            book.append(i == 1 ? "" : "|").append(i).append(",P").append(i).append(",1380000000").append(i - 1).append(",0");
            rows.add("P" + i + " 1380000000" + (i - 1));
        }
        seed("D002", book.toString());
        Activity a = start(CommunicationActivity.class);
        assertRows(a, rows.toArray(new String[0]));
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(a, R.id.iv_title_right);
        awaitToast(R.string.Communication_toast_toplimit);
        // A full book shows a toast and opens no dialog, so the count of shown dialogs does not
        // change.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Type 1 (the main number) has no delete item and its number is locked; deleting a type 2
     * entry unbinds the user in its fifth field.
     */
    @Test
    public void phoneBookEntryTypes() {
        seed("D002", BOOK);
        Activity a = start(CommunicationActivity.class);
        assertRows(a, "Me 13800000000", "Ann 13900000000", "Home 02100000000");
        // The type 1 row is built without the swipe delete item.
        assertNull(row(a, 0).findViewWithTag("swipe_menu_item_0"));
        row(a, 0).performLongClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The number field of the main entry is disabled in the edit dialog.
        assertFalse(d.findViewById(R.id.et_number).isEnabled());
        // The dialog is cancelled, so nothing is sent before the delete that follows.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        deleteRow(a, 1);
        awaitSent("D002", "2,,");
        // Deleting the type 2 entry also unbinds the user id from its fifth field (54191) from
        // this device.
        Map<String, String> unbind = awaitCall("UnboundDevices_V2");
        assertEquals("54191 " + DEVICE, unbind.get("UserID") + " " + unbind.get("DeviceID"));
        assertRows(a, "Me 13800000000", "Home 02100000000");
    }

    /** A delete of a type 2 entry that fails unbinds no one, neither then nor with a later edit. */
    @Test
    public void phoneBookFailedDeleteUnbindsNoOne() {
        seed("D002", BOOK);
        Activity a = start(CommunicationActivity.class);
        assertRows(a, "Me 13800000000", "Ann 13900000000", "Home 02100000000");
        // The delete of the type 2 entry fails at the service.
        StubServer.fail("SendCommand");
        deleteRow(a, 1);
        DeviceTest.awaitDialogClosed();
        StubServer.reset();
        seed("D002", BOOK);
        // A later edit of a different entry succeeds. It must not carry out the unbind left over
        // from the failed delete.
        row(a, 2).performLongClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_name)).setText("Office");
        ok(d);
        awaitSent("D002", "3,Office,02100000000");
        awaitCall("SendTelephoneBookVoice");
        // No unbind request arrived at all, neither from the failed delete nor from the edit.
        assertNull(StubServer.lastParams("UnboundDevices_V2"));
    }

    /** Rows scrolled into view get the delete item by their entry's type, on any holder. */
    @Test
    public void phoneBookMenusWhenScrolled() {
        // Only slot 1 is type 1; slots 2 to 10 are type 0, so only position 0 should lack the
        // delete item.
        StringBuilder book = new StringBuilder("1,Me,13800000000,1");
        for (int i = 2; i <= 10; i++) {
            book.append("|").append(i).append(",P").append(i).append(",1380000000").append(i - 1).append(",0");
        }
        seed("D002", book.toString());
        Activity a = start(CommunicationActivity.class);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.smRecyclerView);
        // The scrolling loop starts only after all ten entries are in the adapter.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 10;
            }
        });
        // Forty steps of 20 pixels scroll down and forty steps scroll back up, so holders are
        // recycled onto other positions both ways.
        for (int step = 0; step < 80; step++) {
            list.scrollBy(0, step < 40 ? 20 : -20);
            idle();
            for (int i = 0; i < 10; i++) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    // Every bound holder must have the delete item exactly when its position is
                    // not 0, whichever row it showed before.
                    assertEquals("row " + i, i != 0, holder.itemView.findViewWithTag("swipe_menu_item_0") != null);
                }
            }
        }
    }

    /** Slots sort as numbers (10 after 2) and a new contact fills the first gap. */
    @Test
    public void phoneBookSlotChoice() {
        // Slots are stored out of order. Sorting them as numbers gives 1, 2, 10, while sorting
        // them as text would put 10 before 2.
        seed("D002", "10,Ten,13800000010,0|1,Me,13800000000,1|2,Ann,13900000000,0");
        Activity a = start(CommunicationActivity.class);
        assertRows(a, "Me 13800000000", "Ann 13900000000", "Ten 13800000010");
        click(a, R.id.iv_title_right);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_name)).setText("Bob");
        ((TextView) d.findViewById(R.id.et_number)).setText("13700000000");
        ok(d);
        // The first gap in 1, 2, 10 is 3, so the new contact takes slot 3.
        awaitSent("D002", "3,Bob,13700000000");
    }

    // ---- helpers ----

    private static void seed(String cmdType, String value) {
        // Seeds go through the app's own SendCommandDAL, so the stored value has the same form the
        // screens send.
        SendCommandDAL dal = new SendCommandDAL();
        dal.sendCommand(SERIAL, DEVICE, cmdType, value);
        // returnstate "0" is the success status the seeds check for; any other value fails the
        // test before the screen starts.
        assertEquals("0", dal.returnstate());
    }

    private static void saveTip(int slot, int type, String week, String time, String text) {
        // The DAL argument order differs from this helper's: the text comes before slot, type,
        // week and time.
        SaveIntelligenceTipsDAL dal = new SaveIntelligenceTipsDAL();
        dal.saveIntelligenceTips(SERIAL, DEVICE, text, slot, type, week, time);
        assertEquals("0", dal.returnstate());
    }

    /** Waits for the app's save (after the seeding ones) and returns what it sent. */
    private static Map<String, String> awaitSaved() {
        // The toast marks the app's own save. The last SaveIntelligenceTips params are then its
        // save and not a seed's.
        awaitToast(R.string.Geofence_create_success);
        return StubServer.lastParams("SaveIntelligenceTips");
    }

    /**
     * Opens the editor with the given button and saves a weekly reminder on Tuesday. The caller
     * reads the chosen slot afterwards.
     */
    private static void addWeeklyTip(Activity a, int button, String text) {
        click(a, button);
        type(a, R.id.et_add_voice_reminder, text);
        click(a, R.id.rb_repeatedly);
        check(a, 2);
        click(a, R.id.btn_add_voice_reminder);
    }

    /** Ticks the day boxes 1 (Monday) to 7 (Sunday) given. */
    private static void check(Activity a, int... days) {
        for (int day : days) {
            // Each click toggles the box, so ticking an already ticked day would untick it.
            a.findViewById(DAYS[day - 1]).performClick();
        }
    }

    /** The ticked day boxes as digits, e.g. "135". */
    private static String days(Activity a) {
        // Day digits are appended from Monday up, so the result is always in ascending order.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < DAYS.length; i++) {
            if (((CheckBox) a.findViewById(DAYS[i])).isChecked()) {
                out.append(i + 1);
            }
        }
        return out.toString();
    }

    /**
     * The check is used as a wait condition, and a missing view counts as not visible.
     */
    private static Callable<Boolean> visible(final Activity a, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                View v = a.findViewById(id);
                return v != null && v.getVisibility() == View.VISIBLE;
            }
        };
    }

    /** Sets the time on the open DatePickDialog and confirms it. */
    private static void pickTime(int hour, int minute) {
        // The latest dialog is taken to be the time picker that the previous click opened.
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker picker = find(d.getWindow().getDecorView(), TimePicker.class);
        // setHour and setMinute replace the old setCurrentHour and setCurrentMinute calls.
        picker.setHour(hour);
        picker.setMinute(minute);
        // android.R.id.button1 is the dialog's positive button, which confirms the chosen time.
        d.findViewById(android.R.id.button1).performClick();
        idle();
    }

    /**
     * Runs the main looper after the click so that the dialog's listener has acted before the
     * caller checks.
     */
    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the row's swipe delete item and confirms. */
    private static void deleteRow(Activity a, int position) {
        // The delete item is found by its tag on the row view, so rows built without it fail here
        // with a null.
        row(a, position).findViewWithTag("swipe_menu_item_0").performClick();
        idle();
        // Deleting asks for confirmation in a second dialog, which is confirmed here.
        ok((AlertDialog) ShadowDialog.getLatestDialog());
    }

    private static int imageOf(View row, int id) {
        // The Robolectric shadow records the resource id the drawable was created from.
        return Shadows.shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The texts of each shown row of the list, joined by spaces; empty while no list is shown. */
    private static List<String> rowTexts(Activity a) {
        // An empty result stands for no list or no adapter, which is how the ll_add state compares
        // equal to assertRows with no rows.
        List<String> out = new ArrayList<String>();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.smRecyclerView);
        if (list == null || list.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A position with no laid-out holder shows as "?", so an off-screen row makes the
            // comparison fail rather than pass by accident.
            out.add(holder == null ? "?" : String.join(" ", texts(holder.itemView)));
        }
        return out;
    }

    /** Waits until the list shows these rows. */
    private static void assertRows(final Activity a, String... expected) {
        // Lists are compared in order, so rows in the wrong order fail.
        final List<String> want = Arrays.asList(expected);
        try {
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return rowTexts(a).equals(want);
                }
            });
        } catch (AssertionError e) {
            // If the wait times out, asserting again gives a failure message that shows both the
            // wanted and the actual rows.
            assertEquals(want, rowTexts(a));
        }
    }

    /** Waits until the stand-in has received this command value. */
    private static void awaitSent(final String cmdType, final String value) {
        try {
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // Only the last SendCommand is compared, so an earlier matching command does
                    // not count once a later one has been sent.
                    Map<String, String> p = StubServer.lastParams("SendCommand");
                    return p != null && cmdType.equals(p.get("CmdType")) && value.equals(p.get("CmdValue"));
                }
            });
        } catch (AssertionError e) {
            Map<String, String> p = StubServer.lastParams("SendCommand");
            // On timeout the failure message shows the last type and value sent, or null if there
            // was none.
            assertEquals(cmdType + " " + value, p == null ? null : p.get("CmdType") + " " + p.get("CmdValue"));
        }
    }
}
