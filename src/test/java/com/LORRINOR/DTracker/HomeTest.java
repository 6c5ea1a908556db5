/*
 * Tests the home screen under Robolectric against StubServer. Each HomeActivity is opened through
 * open(), which records its controller so closeOpened() can pause, stop and destroy it after each
 * test and restore the dtracker.data property. seed() and use() load the server's JSON data, let a
 * test change it, and restart StubServer on a temporary copy. Prefs from loggedIn() must be
 * written before open(), and loaded() waits for the shown page's weather before any assertion.
 * count() and awaitNew() read StubServer's request log to check how many calls of each method
 * arrived.
 */
package com.LORRINOR.DTracker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LORRINOR.DTracker.activity.HomeActivity;
import com.LORRINOR.DTracker.activity.LoginActivity;
import com.LORRINOR.DTracker.logic.SendCommandDAL;
import com.LORRINOR.DTracker.logic.UnboundDevicesDAL;
import com.LORRINOR.DTracker.stub.StubServer;
import com.LORRINOR.DTracker.stub.StubState;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home screen: the tracker pages, map and dots, the command buttons and the first-login
 * SOS prompt, against the service stand-in; then the rules they rest on.
 */
public class HomeTest extends AppTest {
    /**
     * Read once when the class loads, so it holds the property as it was before any test set it;
     * null means it was unset.
     */
    private static final String DATA = System.getProperty("dtracker.data");
    /**
     * Static and shared by every test in the class, and emptied by closeOpened after each one.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Closes what the test opened (stops the home reload timer and track playback). */
    @After
    public void closeAll() {
        closeOpened();
    }

    static void closeOpened() {
        for (ActivityController<?> controller : opened) {
            try {
                // Each controller runs the lifecycle in this order. A RuntimeException, as from an
                // activity that has already finished, is swallowed so the remaining controllers
                // still get closed.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        opened.clear();
        // System.setProperty rejects a null value, so an originally unset property is restored by
        // clearing it.
        if (DATA == null) {
            System.clearProperty("dtracker.data");
        } else {
            System.setProperty("dtracker.data", DATA);
        }
    }

    static <T extends Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The stand-in's seeded data file, to change and hand back to use(). */
    static JsonObject seed() {
        // The relative path resolves against the working directory of the test run. Any read or
        // parse failure becomes an AssertionError and fails the test.
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/devices.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Restarts the stand-in on this data; closeOpened() puts the property back. */
    static void use(JsonObject data) {
        try {
            File file = File.createTempFile("dtracker", ".json");
            file.deleteOnExit();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                new GsonBuilder().disableHtmlEscaping().create().toJson(data, writer);
            }
            // The property is set before reset() so the restarted server sees the new file.
            System.setProperty("dtracker.data", file.getPath());
            StubServer.reset();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JsonObject device(JsonObject data, int index) {
        // Throws if the data has no Devices array or the index is out of range.
        return data.getAsJsonArray("Devices").get(index).getAsJsonObject();
    }

    /** Prefs as login leaves them for this user. */
    static void loggedIn(int userID, String name, String password) {
        // commit() writes synchronously, so the prefs are in place before the next activity reads
        // them.
        sp().edit().putInt("userID", userID).putString("LoginName", name).putString("LoginPsd", password).commit();
    }

    static int res(Drawable drawable) {
        // Drawables are compared through the resource ID that Robolectric recorded when it created
        // them.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The tracker page at this index (the pager keeps both neighbours). */
    static View page(ViewPager pager, int index) {
        // A page is found through its weather view, tagged with the page index, then by climbing
        // parents to the pager's direct child. It throws when that page isn't created, so only
        // pages the pager keeps can be read.
        View view = pager.findViewWithTag("tv_item_weather" + index);
        while (view.getParent() != pager) {
            view = (View) view.getParent();
        }
        return view;
    }

    static int weatherIcon(ViewPager pager) {
        return res(((ImageView) page(pager, 0).findViewById(R.id.iv_item_weather)).getDrawable());
    }

    static Marker onlyMarker(BaiduMap map) {
        List<Overlay> overlays = map.getOverlays();
        // Fails unless exactly one overlay is on the map: the marker of the tracker that is shown.
        assertEquals(1, overlays.size());
        return (Marker) overlays.get(0);
    }

    static String infoText(BaiduMap map) {
        // Throws when no info window is showing, as after performMapClick.
        return ((TextView) map.getInfoWindow().getView().findViewById(R.id.tv_map_name)).getText().toString();
    }

    static int count(String method) {
        int n = 0;
        // Counts over the whole request log, so totals include every call the activity made
        // earlier in the test.
        for (StubState.Request request : StubServer.requests()) {
            if (request.method.equals(method)) {
                n++;
            }
        }
        return n;
    }

    /** Waits until the stand-in has received this method n times; the last parameters. */
    static Map<String, String> awaitNew(final String method, final int n) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Uses >= so extra calls that arrive before a poll don't leave the wait hanging.
                return count(method) >= n;
            }
        });
        return StubServer.lastParams(method);
    }

    /** Opens home for the seeded user and waits until the page shown has its weather. */
    private static HomeActivity home() {
        loggedIn(54190, "13800000000", "123456");
        return loaded(open(HomeActivity.class));
    }

    private static HomeActivity loaded(HomeActivity home) {
        final ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home);
        await(new Callable<Boolean>() {
            public Boolean call() {
                int shown = pager.getCurrentItem();
                // The page for the current item must exist and also contain "Sunny"; a page that
                // exists but is still loading fails the check.
                return pager.findViewWithTag("tv_item_weather" + shown) != null && texts(page(pager, shown)).contains("Sunny");
            }
        });
        return home;
    }

    private static void tap(Activity activity, int id, int toast) {
        // Resetting first keeps awaitToast from matching a toast left over from an earlier step.
        ShadowToast.reset();
        click(activity, id);
        awaitToast(toast);
    }

    private static Map<String, String> lastCommand() {
        return StubServer.lastParams("SendCommand");
    }

    // One page per tracker with its texts and alarm icon, the dots, the marker and its
    // window; swiping moves all of them and the prefs to the next tracker.
    @Test
    public void homePages() {
        HomeActivity home = home();
        final ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home);
        BaiduMap map = ((MapView) home.findViewById(R.id.mv_home)).getMap();
        ViewGroup dots = (ViewGroup) home.findViewById(R.id.pll_number);

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("Grandpa", "Online", "30", "Sunny", "80%", "Normal mode", "GPS",
                "People's Square, Huangpu District, Shanghai", "2025-05-01 18:29:40"), texts(page(pager, 0)));
        assertEquals(R.drawable.home_00, weatherIcon(pager));
        final ImageView alarm = (ImageView) page(pager, 0).findViewById(R.id.iv_item_message);
        // The alarm icon only changes after the alarm-list check returns, so it is polled rather
        // than asserted at once.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return res(alarm.getDrawable()) == R.drawable.home_item_new_police;
            }
        });
        assertEquals(2, dots.getChildCount());
        // The white dot marks the current page and the gray dot marks the other.
        assertEquals(R.drawable.shape_circle_white, res(dots.getChildAt(0).getBackground()));
        assertEquals(R.drawable.shape_circle_gray, res(dots.getChildAt(1).getBackground()));
        Marker marker = onlyMarker(map);
        assertEquals(R.drawable.people_on, marker.getIcon().getResourceId());
        assertEquals(31.23040, marker.getPosition().latitude, 1e-9);
        assertEquals(121.47370, marker.getPosition().longitude, 1e-9);
        assertEquals("Grandpa", infoText(map));
        // A map click closes the info window and a marker click opens it again with the same name.
        map.performMapClick(null);
        assertNull(map.getInfoWindow());
        map.performMarkerClick(marker);
        assertEquals("Grandpa", infoText(map));

        // Moving to page 1 changes the marker, the dots and the DeviceID and SerialNumber prefs,
        // and sends an alarm-list request for that tracker.
        pager.setCurrentItem(1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(page(pager, 1)).contains("Sunny");
            }
        });
        assertEquals(Arrays.asList("Parcel", "Online", "30", "Sunny", "--", "Emergency mode", "LBS",
                "North Bund, Hongkou District, Shanghai", "2025-05-01 17:02:00"), texts(page(pager, 1)));
        marker = onlyMarker(map);
        assertEquals(R.drawable.goods_on, marker.getIcon().getResourceId());
        assertEquals(31.24510, marker.getPosition().latitude, 1e-9);
        assertEquals("Parcel", infoText(map));
        assertEquals(R.drawable.shape_circle_gray, res(dots.getChildAt(0).getBackground()));
        assertEquals(R.drawable.shape_circle_white, res(dots.getChildAt(1).getBackground()));
        assertEquals("1326565", sp().getString("DeviceID", ""));
        assertEquals("860000000000037", sp().getString("SerialNumber", ""));
        assertEquals("1326565", awaitCall("GetAlarmList").get("DeviceID"));
    }

    // The command buttons and what the stand-in got.
    @Test
    public void homeCommands() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before home opens so the screen can take the location
        // fix simulated further down.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = home();
        BaiduMap map = ((MapView) home.findViewById(R.id.mv_home)).getMap();

        tap(home, R.id.tv_home_sound, R.string.Toast_Online);
        assertEquals("D013", lastCommand().get("CmdType"));
        assertEquals("1326563", lastCommand().get("DeviceID"));
        assertEquals("860000000000011", lastCommand().get("Serialnumber"));

        click(home, R.id.tv_home_remind);
        AlertDialog remote = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) remote.findViewById(R.id.et_number)).setText("13911112222");
        ShadowToast.reset();
        // The positive button sends the typed number as CmdValue and closes the dialog.
        remote.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.Toast_Online);
        assertFalse(remote.isShowing());
        assertEquals("D011", lastCommand().get("CmdType"));
        assertEquals("13911112222", lastCommand().get("CmdValue"));

        click(home, R.id.tv_home_shout);
        // The shout button starts a dial intent to the tracker's phone number instead of sending a
        // server command.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000011", dial.getDataString());

        // A tracker bound elsewhere shows up on refresh as a third page.
        StubServer.bind(54190, "860000000000029", 2, "Lucky", "13900000029");
        click(home, R.id.iv_home_renovate);
        final ViewGroup dots = (ViewGroup) home.findViewById(R.id.pll_number);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return dots.getChildCount() == 3;
            }
        });
        // The rebuilt page has its weather before the fix asks for the fix's weather.
        loaded(home);
        assertEquals(2, count("GetDeviceList"));

        click(home, R.id.iv_home_moon);
        // Each tap toggles between the satellite and the normal map.
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
        click(home, R.id.iv_home_moon);
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.4);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix makes the app ask for weather at 31.2, 121.4, and that reply turns
        // page 0's weather into "Light snow".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        final ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(page(pager, 0)).contains("Light snow");
            }
        });
        assertEquals("31.2", StubServer.lastParams("GetWeathInfo").get("OLat"));
        assertEquals("121.4", StubServer.lastParams("GetWeathInfo").get("OLng"));
        assertEquals(R.drawable.home_14, weatherIcon(pager));
        // The first tap centres the map on the phone's fix at zoom 17, and the second returns it
        // to the tracker at 31.23040.
        click(home, R.id.iv_home_position);
        MapStatus status = map.getMapStatus();
        assertEquals(31.2, status.target.latitude, 1e-9);
        assertEquals(121.4, status.target.longitude, 1e-9);
        assertEquals(17f, status.zoom, 0);
        click(home, R.id.iv_home_position);
        assertEquals(31.23040, map.getMapStatus().target.latitude, 1e-9);

        tap(home, R.id.iv_home_location, R.string.Toast_Online);
        assertEquals("D004", lastCommand().get("CmdType"));
        int sent = count("SendCommand");
        // A second location request right after the first is refused with Home_TOO_MUCH and sends
        // nothing, as the unchanged count shows.
        tap(home, R.id.iv_home_location, R.string.Home_TOO_MUCH);
        assertEquals(sent, count("SendCommand"));
    }

    // A tracker just bound (isFirst "0") asks for the SOS numbers once.
    @Test
    public void firstLoginSos() {
        // A new user is bound to the Parcel tracker, and two SOS numbers are sent beforehand so
        // the dialog has values to prefill.
        int user = StubServer.addUser("13912345678", "secret1");
        StubServer.bind(user, "860000000000037", 3, "Parcel", "13900000037");
        new SendCommandDAL().sendCommand("860000000000037", 1326565, "D015", "13911110001,13911110002");
        loggedIn(user, "13912345678", "secret1");
        HomeActivity home = open(HomeActivity.class);

        // Opening home reports the tracker's first login with its serial number.
        assertEquals("860000000000037", awaitCall("UpdateDeviceIsLogin").get("SerialNumber"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_sos_number_1) != null;
            }
        });
        android.app.Dialog sos = ShadowDialog.getLatestDialog();
        TextView first = (TextView) sos.findViewById(R.id.et_sos_number_1);
        TextView second = (TextView) sos.findViewById(R.id.et_sos_number_2);
        TextView third = (TextView) sos.findViewById(R.id.et_sos_number_3);
        assertEquals(Arrays.asList("13911110001", "13911110002", ""),
                Arrays.asList(first.getText().toString(), second.getText().toString(), third.getText().toString()));
        second.setText("");
        // The spaces around the third number are trimmed, and the cleared second field stays an
        // empty slot, giving "13911110001,,13911110003".
        third.setText(" 13911110003 ");
        ShadowToast.reset();
        sos.findViewById(R.id.btn_dialog_ok).performClick();
        awaitToast(R.string.Toast_Online);
        assertFalse(sos.isShowing());
        assertEquals("D015", lastCommand().get("CmdType"));
        assertEquals("1326565", lastCommand().get("DeviceID"));
        assertEquals("13911110001,,13911110003", lastCommand().get("CmdValue"));

        // Marked: the next load asks no more.
        click(home, R.id.iv_home_renovate);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for the second device-list and weather calls lets the reload finish
                // before the check that no new UpdateDeviceIsLogin was sent.
                return count("GetDeviceList") == 2 && count("GetWeathInfo") == 2;
            }
        });
        assertEquals(1, count("UpdateDeviceIsLogin"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Rules: an offline pet tracker's page, marker and a command's offline answer.
    @Test
    public void offlineTracker() {
        JsonObject data = seed();
        // The first user's device list is replaced by a single tracker, so home shows one page and
        // no dots.
        data.getAsJsonArray("Users").get(0).getAsJsonObject().add("Devices", new Gson().toJsonTree(new String[]{"860000000000029"}));
        use(data);
        loggedIn(54190, "13800000000", "123456");
        HomeActivity home = loaded(open(HomeActivity.class));
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home);
        assertEquals(Arrays.asList("Lucky", "Offline", "30", "Sunny", "35%", "Work mode", "GPS",
                "Xujiahui Park, Xuhui District, Shanghai", "2025-04-29 07:41:00"), texts(page(pager, 0)));
        BaiduMap map = ((MapView) home.findViewById(R.id.mv_home)).getMap();
        assertEquals(R.drawable.pet_off, onlyMarker(map).getIcon().getResourceId());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.pll_number)).getChildCount());
        // On an offline tracker, the sound command answers with the offline toast.
        tap(home, R.id.tv_home_sound, R.string.Toast_Offline);
    }

    // Rules: which page opens (setType 1 picks the tracker just added by its nickname) and a user
    // with no tracker is sent back to login.
    @Test
    public void pageChoice() {
        // setType 1 with Nickname "Parcel" opens Parcel's page at index 1 instead of the first
        // page.
        sp().edit().putInt("setType", 1).putString("Nickname", "Parcel").commit();
        HomeActivity home = home();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1326565", sp().getString("DeviceID", ""));
        assertEquals("Parcel", infoText(((MapView) home.findViewById(R.id.mv_home)).getMap()));

        // A freshly added user has no trackers, so home opens LoginActivity, finishes itself and
        // stores deviceCode 0.
        loggedIn(StubServer.addUser("13912345678", "secret1"), "13912345678", "secret1");
        HomeActivity empty = open(HomeActivity.class);
        assertEquals(LoginActivity.class, next(empty).getClass());
        assertTrue(empty.isFinishing());
        assertEquals(0, sp().getInt("deviceCode", -1));
    }

    // Rules: a refresh after the tracker shown was unbound elsewhere opens the first page.
    @Test
    public void shownTrackerGone() {
        HomeActivity home = home();
        final ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home);
        pager.setCurrentItem(1);
        assertEquals("1326565", sp().getString("DeviceID", ""));
        UnboundDevicesDAL elsewhere = new UnboundDevicesDAL();
        // The unbind goes straight through the DAL, so the activity only learns of it on the next
        // refresh.
        elsewhere.unboundDevice(54190, 1326565, "860000000000037");
        assertEquals("0", elsewhere.returnstate());
        click(home, R.id.iv_home_renovate);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return count("GetDeviceList") == 2 && pager.getAdapter().getCount() == 1;
            }
        });
        // Since the shown tracker is gone, home falls back to page 0 and writes that tracker's
        // DeviceID to the prefs.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1326563", sp().getString("DeviceID", ""));
        assertEquals("Grandpa", infoText(((MapView) home.findViewById(R.id.mv_home)).getMap()));
    }

    // Rules: the alarm icon is "new" only when the newest alarm is in a later minute than the
    // stored CreateDate of the tracker.
    @Test
    public void newAlarmIcon() {
        // The pref key is CreateDate followed by the DeviceID. A stored 16:45:00 gives the plain
        // icon, while 16:44:59 gives the new icon even though it is only one second earlier,
        // because it falls in the previous minute.
        sp().edit().putString("CreateDate1326563", "2025/05/01 16:45:00").commit();
        HomeActivity home = home();
        assertEquals(R.drawable.home_item_police, alarmIcon(home, 1));

        sp().edit().putString("CreateDate1326563", "2025/05/01 16:44:59").commit();
        click(home, R.id.iv_home_renovate);
        // The refresh runs a second alarm check against the changed pref, which is why alarmIcon
        // waits for two checks.
        assertEquals(R.drawable.home_item_new_police, alarmIcon(home, 2));
    }

    /** The first page's alarm icon once its check is done: the commands' tasks run after it. */
    private static int alarmIcon(HomeActivity home, final int checks) {
        // Waits for exactly this many alarm-list checks, then runs a sound command and waits for
        // its toast before reading the icon.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return count("GetAlarmList") == checks;
            }
        });
        tap(home, R.id.tv_home_sound, R.string.Toast_Online);
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home);
        return res(((ImageView) page(pager, 0).findViewById(R.id.iv_item_message)).getDrawable());
    }
}
