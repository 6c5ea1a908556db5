/*
 * Drives the add-tracker flow through LoginActivity as a Robolectric screen and checks both what
 * the screen shows and the parameters StubServer recorded for CheckIMEI and AddDevices. Each flow
 * test opens the screen with openAddTracker, which writes the user ID and type 1 to preferences
 * before setup. The After hook tears down whatever screen was opened. The scanning test reaches
 * CaptureActivity through next and feeds it a built camera frame with scan. The QR test
 * round-trips EncodingUtils output through the zxing reader.
 */
package com.LORRINOR.DTracker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.RadioButton;

import com.LORRINOR.DTracker.activity.LoginActivity;
import com.LORRINOR.DTracker.fragment.RegisterInfoFragment;
import com.LORRINOR.DTracker.fragment.ScanFragment;
import com.LORRINOR.DTracker.scan.activity.CaptureActivity;
import com.LORRINOR.DTracker.scan.encoding.EncodingUtils;
import com.LORRINOR.DTracker.stub.StubServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.LORRINOR.DTracker.AccountTest.awaitShown;
import static com.LORRINOR.DTracker.AccountTest.clickForToast;
import static com.LORRINOR.DTracker.AccountTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Adding a tracker: the IMEI (typed or scanned with CaptureActivity) and SIM checked with
 * CheckIMEI on ScanFragment, then type and nickname sent with AddDevices from RegisterInfoFragment;
 * and the QR images EncodingUtils makes.
 */
public class AddTrackerTest extends AppTest {
    /**
     * IMEIs used across the tests: PARCEL is added end to end, and LUCKY passes the check in
     * imeiChecks but is then bound from elsewhere.
     */
    private static final String PARCEL = "860000000000037";
    private static final String LUCKY = "860000000000029";

    /**
     * Set by openAddTracker so that closeScreen can pause, stop and destroy it. It stays null in
     * tests that open no screen, such as the QR round trip, hence the null guard below.
     */
    private ActivityController<LoginActivity> screen;

    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void scannedImeiAndTypedSimAddTheTracker() throws Exception {
        int user = StubServer.addUser("13912345678", "secret1");
        LoginActivity add = openAddTracker(user);
        assertTrue(shown(add) instanceof ScanFragment);
        // The scan button starts CaptureActivity. next builds and sets up the started activity,
        // giving scan a live CaptureActivity to read the camera from.
        click(add, R.id.btn_register_scan);
        Activity capture = next(add);
        assertTrue(capture instanceof CaptureActivity);
        scan(capture, PARCEL);
        // The decoded frame must have finished CaptureActivity before the add screen is resumed.
        assertTrue(capture.isFinishing());

        // Pausing and resuming brings the add screen back to the foreground, as after the capture
        // returns. The scanned IMEI is then expected in the IMEI field.
        screen.pause().resume();
        assertEquals(PARCEL, text(add, R.id.et_scan_ID));
        // The check is made off the main thread, so awaitCall polls until the service records it.
        // The IMEI arrives under Serialnumber and the user ID as a decimal string.
        Map<String, String> checked = awaitCall("CheckIMEI");
        assertEquals(PARCEL, checked.get("Serialnumber"));
        assertEquals(String.valueOf(user), checked.get("UserID"));
        // The check's answer reaches preferences asynchronously, so the test waits until DeviceID
        // holds the ID the service gives PARCEL.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "1326565".equals(sp().getString("DeviceID", ""));
            }
        });

        type(add, R.id.et_scan_number, "13912340037");
        click(add, R.id.btn_scan_next);
        awaitShown(add, RegisterInfoFragment.class);
        assertEquals("13912340037", text(add, R.id.et_RegisterInfo_number));
        final RadioButton goods = (RadioButton) add.findViewById(R.id.rb_goods);
        // Goods must be checked before the test switches to people; otherwise the later click
        // could race the fragment's own setup of the radio group.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return goods.isChecked();
            }
        });
        click(add, R.id.rb_people);
        type(add, R.id.et_RegisterInfo_nickname, "Box");
        click(add, R.id.btn_RegisterInfo_finish);
        awaitToast(R.string.Register_Toast_addDevice_success);
        assertTrue(add.isFinishing());
        // Clicking rb_people is what produces DeviceType 1 here. The nickname is both sent and
        // kept in preferences under Nickname.
        Map<String, String> sent = StubServer.lastParams("AddDevices");
        assertEquals(PARCEL, sent.get("Serialnumber"));
        assertEquals(String.valueOf(user), sent.get("UserID"));
        assertEquals("13912340037", sent.get("PhoneNum"));
        assertEquals("1", sent.get("DeviceType"));
        assertEquals("Box", sent.get("NickName"));
        assertEquals("Box", sp().getString("Nickname", ""));
    }

    /** The typed-IMEI path: missing fields, unknown and bound IMEIs, then a failed AddDevices. */
    @Test
    public void imeiChecks() {
        // 54190 is the seeded user, so no addUser call is needed. The IMEI 860000000000011 is
        // already bound, which the device_bind case below relies on.
        LoginActivity add = openAddTracker(54190);
        // With both fields empty, the IMEI is checked first, so its toast shows before the
        // phone-number one.
        clickForToast(add, R.id.btn_scan_next, R.string.Register_IMEI);
        // Separators are dropped as the text is typed: "8600-0000 0000 029" keeps its 15 digits,
        // which equal LUCKY.
        type(add, R.id.et_scan_ID, "8600-0000 0000 029");
        assertEquals(LUCKY, text(add, R.id.et_scan_ID));
        clickForToast(add, R.id.btn_scan_next, R.string.Register_number);
        // Neither missing-field case reaches the service.
        assertTrue(StubServer.requests().isEmpty());

        type(add, R.id.et_scan_number, "13912340029");
        // An IMEI unknown to the service gives the Register_Toast_IMEI toast, and a bound one
        // gives device_bind. In both cases the scan step stays shown.
        type(add, R.id.et_scan_ID, "860000000000099");
        clickForToast(add, R.id.btn_scan_next, R.string.Register_Toast_IMEI);
        type(add, R.id.et_scan_ID, "860000000000011");
        clickForToast(add, R.id.btn_scan_next, R.string.device_bind);
        assertTrue(shown(add) instanceof ScanFragment);

        type(add, R.id.et_scan_ID, LUCKY);
        click(add, R.id.btn_scan_next);
        awaitShown(add, RegisterInfoFragment.class);
        // An empty nickname is refused on the device, so no AddDevices request is recorded.
        clickForToast(add, R.id.btn_RegisterInfo_finish, R.string.RegisterInfo_Toast_void);
        assertNull(StubServer.lastParams("AddDevices"));
        // Bound from elsewhere after the check.
        StubServer.bind(54190, LUCKY, 2, "Lucky", "13900000029");
        type(add, R.id.et_RegisterInfo_nickname, "Lucky");
        // AddDevices now fails because the IMEI was bound after the check. The failure toast shows
        // and the info step stays.
        clickForToast(add, R.id.btn_RegisterInfo_finish, R.string.Register_Toast_addDevice_fail);
        assertTrue(shown(add) instanceof RegisterInfoFragment);
    }

    @Test
    public void qrImageOfSerialDecodesBack() throws Exception {
        // Encodes LUCKY into a 300 by 300 bitmap and reads it back. The pixel array holds 90000
        // ARGB ints, copied row by row with a stride of 300.
        Bitmap qr = EncodingUtils.createQRImage(LUCKY, 300, 300, null);
        int[] pixels = new int[300 * 300];
        qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals(LUCKY, new QRCodeReader().decode(image).getText());
        // An empty text gives no bitmap at all.
        assertNull(EncodingUtils.createQRImage("", 300, 300, null));
    }

    /** As HomeActivity's add button leaves it: logged in, "type" 1. */
    private LoginActivity openAddTracker(int userID) {
        // commit writes synchronously, so both values are in place before setup runs onCreate.
        // With type 1, the screen opens on ScanFragment, as the first test asserts.
        sp().edit().putInt("userID", userID).putInt("type", 1).commit();
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        return screen.get();
    }

    /** Shows the QR code of the text, black on white, to the scanner's camera as one NV21 frame. */
    private static void scan(Activity capture, String text) throws Exception {
        // The private camera field is read by reflection, both to learn the preview size and to
        // hand the frame to that same Camera through its Robolectric shadow.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // The code is sized h - 40 square so that it fits with a margin. For a 640 by 480 preview,
        // the code would be 440 wide, with left = (640 - 440) / 2 = 100 and top = (480 - 440) / 2
        // = 20.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h - 40, h - 40);
        int left = (w - code.getWidth()) / 2;
        int top = (h - code.getHeight()) / 2;
        // NV21 is a full-size Y plane followed by a half-size interleaved chroma plane, hence w *
        // h * 3 / 2 bytes. Filling with 128 leaves the chroma neutral.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // Only the Y plane is written: 0 for dark modules and 255 elsewhere, inside or outside the
        // code, so the picture is black on white.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int cx = x - left;
                int cy = y - top;
                boolean black = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                frame[y * w + x] = black ? 0 : (byte) 255;
            }
        }
        // Hands the frame to the preview callback that CaptureActivity registered on the camera.
        Shadows.shadowOf(camera).invokePreviewCallback(frame);
    }
}
