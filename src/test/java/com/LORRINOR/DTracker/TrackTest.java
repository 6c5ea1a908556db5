package com.LORRINOR.DTracker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.LORRINOR.DTracker.activity.FootmarkActivity;
import com.LORRINOR.DTracker.activity.WarningMessageActivity;
import com.LORRINOR.DTracker.logic.GetHistoryDAL;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.LORRINOR.DTracker.stub.StubServer;
import com.LORRINOR.DTracker.stub.StubState;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alarm messages and the footprint playback against the service stand-in, then
 * the rules they rest on.
 */
public class TrackTest extends AppTest {

    @After
    public void closeAll() {
        HomeTest.closeOpened();
    }

    /** Prefs as the home screen leaves them with Grandpa's page shown. */
    private static void onGrandpa() {
        HomeTest.loggedIn(54190, "13800000000", "123456");
        sp().edit().putString("DeviceID", "1326563").putString("SerialNumber", "860000000000011").commit();
    }

    private static void awaitRows(final RecyclerView list, final int rows) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
        frame();
    }

    /** Lets a frame pass so the list lays out its rows. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Scrolls the list to its end, as a fling would. */
    private static void toBottom(RecyclerView list) {
        list.scrollBy(0, 1000000);
    }

    private static String pageNo() {
        return StubServer.lastParams("GetAlarmList").get("PageNo");
    }

    /** Grandpa with 25 alarms: the 4 seeded ones and 21 more, the oldest of the given type. */
    private static WarningMessageActivity manyAlarms(String oldestType) {
        JsonObject data = HomeTest.seed();
        JsonArray alarms = HomeTest.device(data, 0).getAsJsonArray("Alarms");
        for (int i = 0; i < 21; i++) {
            JsonObject alarm = new JsonObject();
            alarm.addProperty("AlarmType", i == 0 ? oldestType : "6");
            alarm.addProperty("AlarmName", "Low battery");
            alarm.addProperty("Date", String.format(Locale.US, "2025-04-01 10:%02d:00", i));
            alarms.add(alarm);
        }
        HomeTest.use(data);
        onGrandpa();
        return HomeTest.open(WarningMessageActivity.class);
    }

    // Alarms by pages of 20, the next page at the bottom, refresh, clear all.
    @Test
    public void alarmMessages() throws Exception {
        WarningMessageActivity screen = manyAlarms("6");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.smRecyclerView);

        awaitRows(list, 20);
        assertEquals("20", StubServer.lastParams("GetAlarmList").get("PageCount"));
        assertEquals("1326563", StubServer.lastParams("GetAlarmList").get("DeviceID"));
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int i = 0; i < 4; i++) {
            rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        assertEquals(Arrays.asList(
                Arrays.asList("Alarm type 5", "2025-05-01 16:45:10", "【Grandpa】"),
                Arrays.asList("Alarm type 3", "2025-05-01 12:20:00", "【Grandpa】"),
                Arrays.asList("Alarm type 1", "2025-05-01 09:12:30", "【Grandpa】"),
                Arrays.asList("Alarm type 2", "2025-04-30 20:05:00", "【Grandpa】")), rows);

        toBottom(list);
        awaitRows(list, 25);
        assertEquals("2", pageNo());
        ShadowToast.reset();
        toBottom(list);
        awaitToast(R.string.WarningMessage_toast_void);
        assertEquals("3", pageNo());
        assertEquals(25, list.getAdapter().getItemCount());

        // Pulling the list down: the layout calls its listener once the spinner has settled,
        // which Robolectric does not draw, so the listener is called as the layout would.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        int refreshed = StubServer.requests().size();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        awaitRows(list, 20);
        assertFalse(swipe.isRefreshing());
        toBottom(list);
        awaitRows(list, 25);

        click(screen, R.id.iv_title_right);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ShadowToast.reset();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.WarningMessage_toast_void);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.WarningMessage_delete)));
        assertEquals("54190", StubServer.lastParams("ClearAlarms").get("UserID"));
        assertEquals("1326563", StubServer.lastParams("ClearAlarms").get("DeviceID"));
        assertEquals(0, list.getAdapter().getItemCount());
        // The lists are loaded one after another, so all pages asked after the refresh came
        // before the ClearAlarms call.
        List<String> pages = new ArrayList<String>();
        for (StubState.Request request : StubServer.requests().subList(refreshed, StubServer.requests().size())) {
            if (request.method.equals("ClearAlarms")) {
                break;
            }
            pages.add(request.params.get("PageNo"));
        }
        assertEquals(Arrays.asList("1", "2"), pages);
    }

    // Rules: the bottom reached again while the next page loads asks for it once; a type with no
    // title of its own shows the alarm's name; a clear that fails closes its progress dialog and
    // keeps the list.
    @Test
    public void alarmPageOnceAndFailedClear() throws Exception {
        WarningMessageActivity screen = manyAlarms("4");
        Dialog progress = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.smRecyclerView);
        awaitRows(list, 20);
        toBottom(list);
        list.scrollBy(0, -10);
        toBottom(list);
        awaitRows(list, 25);
        Thread.sleep(300);
        frame();
        assertEquals(2, HomeTest.count("GetAlarmList"));
        assertEquals("2", pageNo());
        ShadowToast.reset();
        toBottom(list);
        awaitToast(R.string.WarningMessage_toast_void);
        frame();
        assertEquals("Low battery", texts(list.findViewHolderForAdapterPosition(24).itemView).get(0));

        StubServer.fail("ClearAlarms");
        click(screen, R.id.iv_title_right);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        assertEquals(25, list.getAdapter().getItemCount());
    }

    private static String today(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Opens the track screen on Grandpa once today's empty day has loaded. */
    private static FootmarkActivity openTrack() {
        onGrandpa();
        FootmarkActivity screen = HomeTest.open(FootmarkActivity.class);
        awaitToast(R.string.Footmark_noData);
        return screen;
    }

    private static void pick(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<Overlay> of(BaiduMap map, Class<?> type) {
        List<Overlay> out = new ArrayList<Overlay>();
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) {
                out.add(overlay);
            }
        }
        return out;
    }

    private static String bubble(BaiduMap map, int id) {
        return ((TextView) map.getInfoWindow().getView().findViewById(id)).getText().toString();
    }

    // Today has no points; 2025-05-01 from the picker is played back with start, moving
    // and end markers and a growing line; the previous and next day buttons.
    @Test
    public void footprint() {
        onGrandpa();
        FootmarkActivity screen = HomeTest.open(FootmarkActivity.class);
        final BaiduMap map = ((MapView) screen.findViewById(R.id.footmark_mapview)).getMap();
        TextView day = (TextView) screen.findViewById(R.id.tv_baby_footprint_time);
        awaitToast(R.string.Footmark_noData);
        assertEquals(today(0), day.getText().toString());
        assertEquals(today(0) + " 00:00", StubServer.lastParams("GetDevicesHistory").get("StartTime"));
        assertEquals(today(0) + " 23:59", StubServer.lastParams("GetDevicesHistory").get("EndTime"));
        assertFalse(screen.findViewById(R.id.btn_footmark_postnatal).isEnabled());

        click(screen, R.id.tv_baby_footprint_time);
        pick(2025, Calendar.MAY, 1);
        assertEquals("2025-5-1", day.getText().toString());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return map.getOverlays().size() == 1;
            }
        });
        Marker start = (Marker) map.getOverlays().get(0);
        assertEquals(R.drawable.start_footmark, start.getIcon().getResourceId());
        assertEquals(31.22710, start.getPosition().latitude, 1e-9);
        assertEquals("Time: 2025-05-01 07:58:10", bubble(map, R.id.history_time));
        assertEquals("Type: GPS", bubble(map, R.id.history_speed));
        await(new Callable<Boolean>() {
            public Boolean call() {
                List<Overlay> markers = of(map, Marker.class);
                return markers.size() == 2 && ((Marker) markers.get(1)).getIcon().getResourceId() == R.drawable.index_foormark;
            }
        });
        awaitToast(R.string.Footmark_play_end);
        List<Overlay> markers = of(map, Marker.class);
        assertEquals(2, markers.size());
        Marker end = (Marker) markers.get(1);
        assertEquals(R.drawable.end_footmark, end.getIcon().getResourceId());
        assertEquals(31.23040, end.getPosition().latitude, 1e-9);
        List<Overlay> lines = of(map, Polyline.class);
        assertEquals(7, lines.size());
        assertEquals(8, ((Polyline) lines.get(6)).getPoints().size());
        assertEquals("Time: 2025-05-01 18:29:40", bubble(map, R.id.history_time));

        ShadowToast.reset();
        click(screen, R.id.btn_footmark_yesterday);
        awaitToast(R.string.Footmark_noData);
        assertEquals("2025-4-30", day.getText().toString());
        assertEquals("2025-4-30 00:00", StubServer.lastParams("GetDevicesHistory").get("StartTime"));
        assertEquals(0, map.getOverlays().size());
        assertTrue(screen.findViewById(R.id.btn_footmark_postnatal).isEnabled());

        click(screen, R.id.btn_footmark_postnatal);
        assertEquals("2025-5-1", day.getText().toString());
        assertEquals("2025-5-1 00:00", HomeTest.awaitNew("GetDevicesHistory", 4).get("StartTime"));
        // Playback has begun before the screen closes, so closing stops it.
        awaitMarkerAt(map, 31.22710);
    }

    // Rules: a day after today in the picker is ignored: no reload, same day shown.
    @Test
    public void futureDayIgnored() {
        FootmarkActivity screen = openTrack();
        click(screen, R.id.tv_baby_footprint_time);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pick(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals(today(0), text(screen, R.id.tv_baby_footprint_time));
        assertEquals(1, HomeTest.count("GetDevicesHistory"));
    }

    // Rules: every load clears the map, also after a one-point day that never played back; a day
    // picked while another plays back plays from its own first point.
    @Test
    public void newDayStartsAfresh() {
        FootmarkActivity screen = openTrack();
        BaiduMap map = ((MapView) screen.findViewById(R.id.footmark_mapview)).getMap();
        click(screen, R.id.tv_baby_footprint_time);
        pick(2025, Calendar.APRIL, 29);
        awaitMarkerAt(map, 31.22500);
        click(screen, R.id.btn_footmark_yesterday);
        assertPlayedBack(map, 31.22600, 31.22800);

        click(screen, R.id.tv_baby_footprint_time);
        pick(2025, Calendar.MAY, 1);
        awaitMarkerAt(map, 31.22985);
        click(screen, R.id.tv_baby_footprint_time);
        awaitMarkerAt(map, 31.23502);
        pick(2025, Calendar.APRIL, 28);
        assertPlayedBack(map, 31.22600, 31.22800);
    }

    // Rules: ticks that pile up while the screen is busy still end on the last point; the day
    // picker opened and cancelled during playback lets it go on; the history DAL asks the history
    // service.
    @Test
    public void playbackGoesOn() throws Exception {
        FootmarkActivity screen = openTrack();
        BaiduMap map = ((MapView) screen.findViewById(R.id.footmark_mapview)).getMap();
        click(screen, R.id.tv_baby_footprint_time);
        pick(2025, Calendar.APRIL, 28);
        awaitMarkerAt(map, 31.22600);
        Thread.sleep(2500);
        idle();
        assertPlayedBack(map, 31.22600, 31.22800);

        click(screen, R.id.tv_baby_footprint_time);
        pick(2025, Calendar.MAY, 1);
        awaitMarkerAt(map, 31.22985);
        click(screen, R.id.tv_baby_footprint_time);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_NEGATIVE).performClick();
        assertPlayedBack(map, 31.22710, 31.23040);
        List<Overlay> lines = of(map, Polyline.class);
        assertEquals(8, ((Polyline) lines.get(lines.size() - 1)).getPoints().size());

        GetHistoryDAL history = new GetHistoryDAL();
        history.getHistory(1326563, "2025-5-1 00:00", "2025-5-1 23:59", 1);
        assertEquals("0", history.returnstate());
        assertEquals("2025-5-1 00:00", StubServer.lastParams("GetDevicesHistory").get("StartTime"));
    }

    private static void awaitMarkerAt(final BaiduMap map, final double latitude) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Overlay marker : of(map, Marker.class)) {
                    if (((Marker) marker).getPosition().latitude == latitude) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Once the end point shows, the map holds only the day's start and end markers. */
    private static void assertPlayedBack(BaiduMap map, double start, double end) {
        awaitMarkerAt(map, end);
        List<Overlay> markers = of(map, Marker.class);
        assertEquals(2, markers.size());
        assertEquals(start, ((Marker) markers.get(0)).getPosition().latitude, 1e-9);
        assertEquals(R.drawable.end_footmark, ((Marker) markers.get(1)).getIcon().getResourceId());
    }
}
