/*
 * Exercises the per-tracker screens with preferences written as the home page leaves them for a
 * selected tracker. It checks what the screens show and the commands and updates StubServer
 * records. Values are stored on the service first through the app's SendCommandDAL, so the screens
 * load them back. Tests then edit fields, save with the title-bar button and read the last
 * recorded parameters. Dialog helpers drive date pickers, confirmations and number wheels through
 * Robolectric's dialog shadows, while await-based helpers wait for the asynchronous loads to
 * settle.
 */
package com.LORRINOR.DTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.LORRINOR.DTracker.activity.DeviceInfoActivity;
import com.LORRINOR.DTracker.activity.LocationModelActivity;
import com.LORRINOR.DTracker.activity.SOSActivity;
import com.LORRINOR.DTracker.activity.TimeZoneActivity;
import com.LORRINOR.DTracker.activity.ToolActivity;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.stub.StubServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tracker's own screens reached from the tool page: tracker info with its QR code, SOS
 * numbers, location mode, unbinding, and time zone and language.
 */
public class DeviceTest extends AppTest {
    /**
     * Device ID of the tracker that grandpa() selects, matching IMEI 860000000000011. The tests
     * compare it with the ID and DeviceID parameters sent.
     */
    static final String GRANDPA = "1326563";

    /** The preferences the home page leaves for a selected tracker of the seeded user. */
    static void selected(String deviceID, String serial, String phone, String nick, String type) {
        // Only userID is stored as an int; everything else, including the device type, is stored
        // as a string. commit is synchronous, so any screen started afterwards reads these values
        // in onCreate.
        sp().edit().putInt("userID", 54190).putString("DeviceID", deviceID).putString("SerialNumber", serial)
                .putString("PhoneNum", phone).putString("NickName", nick).putString("DeviceType", type)
                .putString("Latitude", "31.23040").putString("Longitude", "121.47370").commit();
    }

    static void grandpa() {
        // Device type 1, which the info screen shows as the people radio button.
        selected(GRANDPA, "860000000000011", "13900000011", "Grandpa", "1");
    }

    /** Stores a command value on the service through the app's own DAL, as a screen would. */
    static void store(String deviceID, String cmdType, String value) {
        SendCommandDAL dal = new SendCommandDAL();
        // The device ID is parsed to an int for the DAL, so it must be numeric. The state must
        // read "0" right after the call, or the test stops here rather than on a later screen
        // assertion.
        dal.sendCommand("", Integer.parseInt(deviceID), cmdType, value);
        assertEquals("0", dal.returnstate());
    }

    static void awaitDialogClosed() {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Screens hide their latest dialog when a load chain ends, so this is how tests
                // wait for the load to finish when no field value changes.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    static void awaitText(final Activity a, final int id, final String expected) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    static void confirm() {
        // Clicks the positive button of the newest AlertDialog. The await on an always-true
        // condition then idles the main looper once, running what the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    static int image(Activity a, int id) {
        // Returns the drawable resource the ImageView's image was created from, so tests can
        // compare against R.drawable IDs.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Picks a date in the open DatePickDialog and confirms it. */
    static void pickDate(int year, int month, int day) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The DatePicker is found by walking the dialog's views. Months are zero-based like
        // Calendar's constants, so JULY shows as 07 in the birthday text.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        // android.R.id.button1 is the dialog's positive button.
        picker.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void trackerInfoLoadQrCodeBirthdayAndRename() throws Exception {
        grandpa();
        ActivityController<ToolActivity> tool = Robolectric.buildActivity(ToolActivity.class).setup();
        assertEquals("Grandpa", text(tool.get(), R.id.tv_tool_name));
        // Tapping the head image opens the tracker info screen. The tool screen is paused and
        // stopped so that it can be restarted later and show the new name.
        click(tool.get(), R.id.civ_tool_head);
        Activity info = next(tool.get());
        tool.pause().stop();
        // The info is loaded asynchronously, and waiting for the nickname waits for that answer
        // before the other fields are read.
        awaitText(info, R.id.et_device_info_nickname, "Grandpa");
        assertEquals("13900000011", text(info, R.id.et_device_info_number));
        assertEquals("170", text(info, R.id.et_device_info_height));
        assertEquals("65", text(info, R.id.et_device_info_weight));
        assertEquals("1950-06-15", text(info, R.id.tv_device_info_birthday));
        assertTrue(((RadioButton) info.findViewById(R.id.rb_people)).isChecked());

        // The QR code screen: the tracker's name and IMEI, and a code that reads back as the IMEI.
        click(info, R.id.iv_device_info);
        assertEquals("Grandpa", text(info, R.id.tv_qr_code_name));
        assertEquals("IMEI: 860000000000011", text(info, R.id.tv_qr_code_IMEI));
        // Decoding the bitmap proves that the shown image encodes the IMEI, not merely that an
        // image is present.
        Bitmap qr = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("860000000000011", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        // Here the back arrow only closes the QR view, because the info form is still used
        // afterwards.
        click(info, R.id.iv_title_back);

        click(info, R.id.tv_device_info_birthday);
        pickDate(1951, Calendar.JULY, 20);
        assertEquals("1951-07-20", text(info, R.id.tv_device_info_birthday));
        type(info, R.id.et_device_info_nickname, "Grandpa Li");
        type(info, R.id.et_device_info_weight, "66");
        // Switching to pet sends DeviceType 2. Untouched fields, such as height and phone, are
        // sent as loaded.
        click(info, R.id.rb_pet);
        click(info, R.id.iv_title_right);
        Map<String, String> sent = awaitCall("UpdateDeviceInfo");
        assertEquals(GRANDPA, sent.get("ID"));
        assertEquals("Grandpa Li", sent.get("NickName"));
        assertEquals("2", sent.get("DeviceType"));
        assertEquals("860000000000011", sent.get("Serialnumber"));
        assertEquals("1951-07-20", sent.get("Birthday"));
        assertEquals("170", sent.get("Height"));
        assertEquals("66", sent.get("Weight"));
        assertEquals("13900000011", sent.get("PhoneNum"));
        awaitToast(R.string.UserInfo_Toast_change);

        // A second back arrow, now on the form, finishes the activity.
        click(info, R.id.iv_title_back);
        assertTrue(info.isFinishing());
        // The restarted tool screen must show the saved nickname rather than the one it was
        // created with.
        tool.restart().resume();
        assertEquals("Grandpa Li", text(tool.get(), R.id.tv_tool_name));
    }

    @Test
    public void trackerInfoRules() {
        // Type "3" (anything but 1 and 2) checks goods, and a save that leaves the type sends it.
        selected("1326565", "860000000000037", "13900000037", "Parcel", "3");
        // Opens the info screen directly, without going through the tool screen.
        Activity info = start(DeviceInfoActivity.class);
        awaitText(info, R.id.et_device_info_nickname, "Parcel");
        assertTrue(((RadioButton) info.findViewById(R.id.rb_goods)).isChecked());
        assertFalse(((RadioButton) info.findViewById(R.id.rb_pet)).isChecked());
        // A birthday later than now is not taken.
        click(info, R.id.tv_device_info_birthday);
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        assertEquals("2024-11-20", text(info, R.id.tv_device_info_birthday));
        click(info, R.id.iv_title_right);
        // Both the type and the birthday are sent as they were loaded, because the rejected pick
        // changed nothing.
        assertEquals("3", awaitCall("UpdateDeviceInfo").get("DeviceType"));
        assertEquals("2024-11-20", StubServer.lastParams("UpdateDeviceInfo").get("Birthday"));
    }

    /** Tracker info that could not be loaded: the birthday picker opens, and save sends nothing. */
    @Test
    public void trackerInfoNotLoaded() {
        grandpa();
        // GetDeviceInfo fails, so awaitDialogClosed waits for the failed load to end before the
        // form is used.
        StubServer.fail("GetDeviceInfo");
        Activity info = start(DeviceInfoActivity.class);
        awaitDialogClosed();
        click(info, R.id.tv_device_info_birthday);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // android.R.id.button2 is the negative button, so cancelling leaves the birthday as it
        // was.
        picker.findViewById(android.R.id.button2).performClick();
        type(info, R.id.et_device_info_nickname, "Grandpa Li");
        // Clears earlier toasts so that awaitToast can only match the one raised by this save.
        ShadowToast.reset();
        click(info, R.id.iv_title_right);
        awaitToast(R.string.DeviceInfo_Toast_load_fail);
        assertNull(StubServer.lastParams("UpdateDeviceInfo"));
    }

    @Test
    public void sosNumbersLoadedAndSaved() {
        grandpa();
        store(GRANDPA, "D001", "13800000000");
        // D001 holds the centre number, and D015 holds the comma-separated SOS list that fills the
        // three number fields.
        store(GRANDPA, "D015", "111,222,333");
        Activity sos = start(SOSActivity.class);
        // Waiting for the third number means the D015 read has been applied.
        awaitText(sos, R.id.et_sos_number_3, "333");
        assertEquals("13800000000", text(sos, R.id.et_sos_centrality));
        assertEquals("111", text(sos, R.id.et_sos_number_1));
        assertEquals("222", text(sos, R.id.et_sos_number_2));
        type(sos, R.id.et_sos_centrality, "13700000000");
        type(sos, R.id.et_sos_number_2, "999");
        click(sos, R.id.iv_title_right);
        awaitToast(R.string.Toast_Online);
        Map<String, String> sent = StubServer.lastParams("SendCommand");
        assertEquals("D015", sent.get("CmdType"));
        // The list keeps its positions, so only the second entry changes: 111,999,333.
        assertEquals("111,999,333", sent.get("CmdValue"));
        assertEquals(GRANDPA, sent.get("DeviceID"));
        // The centre number went first.
        Map<String, String> centre = StubServer.requests().get(StubServer.requests().size() - 2).params;
        assertEquals("D001", centre.get("CmdType"));
        assertEquals("13700000000", centre.get("CmdValue"));
    }

    @Test
    public void sosRules() {
        // Nothing stored (1013 for D001) still asks for D015; an empty third number still gets
        // its comma; an offline tracker's answer shows the offline toast.
        selected("1326564", "860000000000029", "13900000029", "Lucky", "2");
        Activity sos = start(SOSActivity.class);
        // The wait targets the D015 request itself, because with nothing stored no field changes
        // that could be waited on.
        await(new Callable<Boolean>() {
            public Boolean call() {
                Map<String, String> p = StubServer.lastParams("GetSendCommandValue");
                return p != null && "D015".equals(p.get("CmdType"));
            }
        });
        assertEquals("", text(sos, R.id.et_sos_centrality));
        type(sos, R.id.et_sos_number_1, "111");
        type(sos, R.id.et_sos_number_2, "222");
        click(sos, R.id.iv_title_right);
        awaitToast(R.string.Toast_Offline);
        // The three fields are joined by position, so an empty third field leaves a trailing
        // comma: 111,222, with nothing after the last comma.
        assertEquals("111,222,", StubServer.lastParams("SendCommand").get("CmdValue"));

        // Numbers that cannot be read leave the screen usable.
        StubServer.fail("GetSendCommandValue");
        start(SOSActivity.class);
        awaitDialogClosed();
    }

    @Test
    public void locationModeLoadedAndChanged() {
        grandpa();
        // Stored mode 2 should mark the second row.
        store(GRANDPA, "D016", "2");
        final Activity mode = start(LocationModelActivity.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The second image being set shows that the load has been applied.
                return ((ImageView) mode.findViewById(R.id.iv_location_2)).getDrawable() != null;
            }
        });
        // The selected mode shows select_normal and the others show select_pressed: with mode 2,
        // images 1 and 3 are pressed and image 2 is normal.
        assertEquals(R.drawable.select_pressed, image(mode, R.id.iv_location_1));
        assertEquals(R.drawable.select_normal, image(mode, R.id.iv_location_2));
        assertEquals(R.drawable.select_pressed, image(mode, R.id.iv_location_3));
        // The urgent row sends value 3 and moves the normal image to the third row.
        click(mode, R.id.pll_location_urgent);
        awaitToast(R.string.Toast_Online);
        assertEquals("D016", StubServer.lastParams("SendCommand").get("CmdType"));
        assertEquals("3", StubServer.lastParams("SendCommand").get("CmdValue"));
        assertEquals(R.drawable.select_normal, image(mode, R.id.iv_location_3));
        assertEquals(R.drawable.select_pressed, image(mode, R.id.iv_location_2));
    }

    @Test
    public void unbindTracker() {
        grandpa();
        // setType starts at -1 so the test can see a successful unbind write 0.
        sp().edit().putInt("setType", -1).commit();
        ToolActivity tool = start(ToolActivity.class);
        click(tool, R.id.tv_tool_unbind);
        confirm();
        // The unbind request carries the user ID, the device ID and the IMEI from preferences.
        Map<String, String> sent = awaitCall("UnboundDevices_V2");
        assertEquals("54190", sent.get("UserID"));
        assertEquals(GRANDPA, sent.get("DeviceID"));
        assertEquals("860000000000011", sent.get("Serialnumber"));
        awaitToast(R.string.Unbind_toast);
        assertEquals(0, sp().getInt("setType", -1));
        assertTrue(tool.isFinishing());
    }

    @Test
    public void unbindRefusedKeepsTheScreen() {
        // Lucky is not bound to this user: the service refuses and nothing changes.
        selected("1326564", "860000000000029", "13900000029", "Lucky", "2");
        sp().edit().putInt("setType", -1).commit();
        ToolActivity tool = start(ToolActivity.class);
        click(tool, R.id.tv_tool_unbind);
        confirm();
        // The request is still sent. After the refusal, the test expects no toast, setType still
        // -1 and the screen still open.
        awaitCall("UnboundDevices_V2");
        awaitDialogClosed();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(-1, sp().getInt("setType", 0));
        assertFalse(tool.isFinishing());
    }

    @Test
    public void timeZoneAndLanguageShownAndChanged() {
        grandpa();
        // D007 holds two parts split at the comma: 3 shows English, and 8.00 shows UTC+08:00.
        store(GRANDPA, "D007", "3,8.00");
        Activity zone = start(TimeZoneActivity.class);
        awaitText(zone, R.id.tv_tiem, "UTC+08:00");
        assertEquals("English", text(zone, R.id.tv_language));
        click(zone, R.id.ll_time);
        // The wheel is the NumberPicker inside the time alert dialog, and index 3 matches the
        // loaded 8.00.
        NumberPicker wheel = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), NumberPicker.class);
        assertEquals(3, wheel.getValue());
        // Index 1 shows as UTC and is sent as 0, while the language part stays 3, so the save
        // sends 3,0.
        wheel.setValue(1);
        confirm();
        assertEquals("UTC", text(zone, R.id.tv_tiem));
        click(zone, R.id.iv_title_right);
        awaitToast(R.string.Toast_Online);
        assertEquals("D007", StubServer.lastParams("SendCommand").get("CmdType"));
        assertEquals("3,0", StubServer.lastParams("SendCommand").get("CmdValue"));
    }

    @Test
    public void timeZoneFallbackWhenNothingStored() {
        // 1013: the prompts are shown, the wheel starts at 8.00 and a save sends "0,6.00".
        grandpa();
        Activity zone = start(TimeZoneActivity.class);
        // The layout already shows the prompts: wait for the end of the load chain instead.
        awaitDialogClosed();
        // With nothing stored, both text views keep their prompt strings from resources.
        assertEquals(zone.getString(R.string.TimeZone_time), text(zone, R.id.tv_tiem));
        assertEquals(zone.getString(R.string.TimeZone_Chinese), text(zone, R.id.tv_language));
        click(zone, R.id.ll_time);
        assertEquals(3, find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), NumberPicker.class).getValue());
        // Cancelling the wheel keeps the fallback values, which the save then sends.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(zone, R.id.iv_title_right);
        assertEquals("0,6.00", awaitCall("SendCommand").get("CmdValue"));
    }

    /** A stored value without a comma, then lists that cannot be read: the fallbacks hold. */
    @Test
    public void timeZoneUnreadable() {
        grandpa();
        // A value without a comma cannot be split into its two parts, yet the wheel still opens at
        // index 3.
        store(GRANDPA, "D007", "3");
        Activity zone = start(TimeZoneActivity.class);
        awaitDialogClosed();
        click(zone, R.id.ll_time);
        assertEquals(3, find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), NumberPicker.class).getValue());

        // The service returns to its starting state, and then the time zone list is made to fail
        // for the second screen.
        StubServer.reset();
        StubServer.fail("GetUserTimeZoneUTC");
        Activity failed = start(TimeZoneActivity.class);
        awaitDialogClosed();
        click(failed, R.id.iv_title_right);
        // Even with the list unreadable, save falls back to the same 0,6.00 value.
        assertEquals("0,6.00", awaitCall("SendCommand").get("CmdValue"));
    }
}
