/*
 * Drives the geofence screen under Robolectric against StubServer. Fences are seeded through
 * CreateGeofenceDAL before a GeofenceActivity starts, and the tests then assert on list rows,
 * editor fields, toasts and the CreateGeofence and DeletedGeofence parameters the server received.
 * The helpers poll through await, so their order matters: awaitRows before row(), awaitEditor
 * before reading or moving the seek bar, and save() before reading what was sent.
 */
package com.LORRINOR.DTracker;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.LORRINOR.DTracker.activity.GeofenceActivity;
import com.LORRINOR.DTracker.logic.CreateGeofenceDAL;
import com.LORRINOR.DTracker.stub.StubServer;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Geofences of the selected tracker: the list, adding one on the map, editing, switching off and
 * deleting.
 */
public class GeofenceTest extends AppTest {

    /** Stores a fence through the app's own DAL (the service numbers fences from 1). */
    static void fence(String name, int radius, String isOpen) {
        // Sends GeofenceID 0, which listAndAddOnTheMap also expects the editor to send for a new
        // fence, together with a fixed device, point, address and creating user; isOpen goes in as
        // a string.
        new CreateGeofenceDAL().CreateGeofence(0, 1326563, "31.2304", "121.4737", name, radius,
                "People's Square", 54190, isOpen);
    }

    static RecyclerView list(Activity a) {
        // Returns null while the activity has no such view, which awaitRows checks before using
        // it.
        return (RecyclerView) a.findViewById(R.id.smRecyclerView);
    }

    /** Waits until the list shows these fence names, in order. */
    static void awaitRows(final Activity a, final String... names) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView rv = list(a);
                // Checking the item count first keeps the loop from asking for a row the adapter
                // lacks. An empty names array matches an empty list, which is how geofenceRules
                // waits for no fences.
                if (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() != names.length) {
                    return false;
                }
                // Forces a measure and layout at a fixed 1080 by 1920 pixels so view holders get
                // bound; row() finds them through findViewHolderForAdapterPosition, which only
                // returns laid-out holders.
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1080, 1920);
                for (int i = 0; i < names.length; i++) {
                    if (!names[i].equals(text(row(a, i), R.id.tv_geofence_item_title))) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    static View row(Activity a, int i) {
        // Throws a NullPointerException when position i has no bound holder, so call it only after
        // awaitRows has laid out at least i + 1 rows.
        return list(a).findViewHolderForAdapterPosition(i).itemView;
    }

    /** Waits for the fence editor to finish opening (address looked up, radius bar set). */
    static void awaitEditor(final Activity a, final int radius) {
        await(new Callable<Boolean>() {
            public Boolean call() {
                SeekBar bar = (SeekBar) a.findViewById(R.id.sb_add_safe_region);
                // Both conditions must hold: a set radius alone doesn't mean the address lookup
                // has filled in the "Near" text.
                return bar != null && bar.getProgress() == radius
                        && text(a, R.id.tv_add_geofence_address).startsWith("Near");
            }
        });
    }

    /** Saves the open editor under this name through the name dialog. */
    static Map<String, String> save(Activity a, String name) {
        // Kept so the wait can tell a fresh request from the one already recorded. The comparison
        // is by reference, so it ends once lastParams returns a different map object.
        final Map<String, String> before = StubServer.lastParams("CreateGeofence");
        // The same title-right button opens the editor from the list, and inside the editor it
        // opens the name dialog.
        click(a, R.id.iv_title_right);
        TextView field = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_name);
        field.setText(name);
        DeviceTest.confirm();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.lastParams("CreateGeofence") != before;
            }
        });
        return StubServer.lastParams("CreateGeofence");
    }

    @Test
    public void listAndAddOnTheMap() {
        DeviceTest.grandpa();
        fence("Home", 300, "true");
        Activity screen = start(GeofenceActivity.class);
        awaitRows(screen, "Home");
        // The row text puts the radius in metres in brackets, followed by the fence's stored
        // address.
        assertEquals("【Radius: 300 m】People's Square", text(row(screen, 0), R.id.tv_geofence_item_radius));

        click(screen, R.id.iv_title_right);
        awaitEditor(screen, 300);
        // Coordinates show five decimals with N and E suffixes, so 31.2304 becomes 31.23040N.
        assertEquals("Near 31.23040N, 121.47370E", text(screen, R.id.tv_add_geofence_address));
        ((SeekBar) screen.findViewById(R.id.sb_add_safe_region)).setProgress(500);
        assertEquals("Radius: 500 m", text(screen, R.id.tv_add_geofence_radius));
        ((MapView) screen.findViewById(R.id.add_geofence_mapview)).getMap()
                .animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.24, 121.49)));
        DeviceTest.awaitText(screen, R.id.tv_add_geofence_address, "Near 31.24000N, 121.49000E");

        Map<String, String> sent = save(screen, "School");
        // A fence added from the editor is sent with GeofenceID 0, the same as the fences seeded
        // by fence().
        assertEquals("0", sent.get("GeofenceID"));
        assertEquals("1326563", sent.get("DeviceID"));
        assertEquals("31.24", sent.get("PointLat"));
        assertEquals("121.49", sent.get("PointLng"));
        assertEquals("School", sent.get("GeofenceName"));
        assertEquals("500", sent.get("Radius"));
        assertEquals("Near 31.24000N, 121.49000E", sent.get("Address"));
        assertEquals("54190", sent.get("CreatedUser"));
        assertEquals("true", sent.get("IsOpen"));
        awaitToast(R.string.Geofence_create_success);
        awaitRows(screen, "Home", "School");
    }

    @Test
    public void editSwitchOffAndDelete() {
        DeviceTest.grandpa();
        fence("Home", 300, "true");
        fence("Park", 800, "true");
        Activity screen = start(GeofenceActivity.class);
        awaitRows(screen, "Home", "Park");

        // Tapping a row opens the editor for that fence with its radius already set, 300 here.
        row(screen, 0).performClick();
        awaitEditor(screen, 300);
        Map<String, String> sent = save(screen, "Home 2");
        // Editing sends the existing fence's ID, "1", so the list still has two rows afterwards
        // instead of three.
        assertEquals("1", sent.get("GeofenceID"));
        assertEquals("300", sent.get("Radius"));
        awaitRows(screen, "Home 2", "Park");

        CompoundButton on = (CompoundButton) row(screen, 1).findViewById(R.id.swith_geofence_item);
        assertTrue(on.isChecked());
        // The switch alone sends a CreateGeofence request that keeps the fence's other fields and
        // sets IsOpen to "false".
        on.performClick();
        awaitToast(R.string.Geofence_edit_success);
        sent = StubServer.lastParams("CreateGeofence");
        assertEquals("2", sent.get("GeofenceID"));
        assertEquals("Park", sent.get("GeofenceName"));
        assertEquals("800", sent.get("Radius"));
        assertEquals("false", sent.get("IsOpen"));
        // An edit after the switch keeps the fence off.
        row(screen, 1).performClick();
        awaitEditor(screen, 800);
        assertEquals("False", save(screen, "Park").get("IsOpen"));
        awaitRows(screen, "Home 2", "Park");

        // The swipe menu's first item, found by its tag, deletes the row, and the confirm dialog
        // must be accepted before DeletedGeofence is sent.
        row(screen, 0).findViewWithTag("swipe_menu_item_0").performClick();
        DeviceTest.confirm();
        assertEquals("1", awaitCall("DeletedGeofence").get("GeofenceID"));
        awaitToast(R.string.WarningMessage_delete);
        awaitRows(screen, "Park");
        // After the delete reloads the list, the remaining Park row still shows as switched off.
        assertFalse(((CompoundButton) row(screen, 0).findViewById(R.id.swith_geofence_item)).isChecked());
    }

    @Test
    public void geofenceRules() {
        DeviceTest.grandpa();
        // No fences: the add prompt shows.
        Activity empty = start(GeofenceActivity.class);
        // With no names given, this waits for an adapter holding zero items.
        awaitRows(empty);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_add).getVisibility());

        // The radius never goes under 100 m, and an edit keeps a switched-off fence off.
        fence("Home", 300, "false");
        Activity screen = start(GeofenceActivity.class);
        awaitRows(screen, "Home");
        // The add prompt hides once at least one fence exists.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_add).getVisibility());
        row(screen, 0).performClick();
        awaitEditor(screen, 300);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.sb_add_safe_region);
        // A value of 40 is raised to the 100 m minimum, both in the bar and in the radius label.
        bar.setProgress(40);
        assertEquals(100, bar.getProgress());
        assertEquals("Radius: 100 m", text(screen, R.id.tv_add_geofence_radius));
        Map<String, String> sent = save(screen, "Home");
        assertEquals("100", sent.get("Radius"));
        assertEquals("False", sent.get("IsOpen"));
        awaitToast(R.string.Geofence_create_success);
        awaitRows(screen, "Home");
        // After a save from the editor, the row shows the editor's "Near ..." address instead of
        // the seeded one.
        assertEquals("【Radius: 100 m】Near 31.23040N, 121.47370E", text(row(screen, 0), R.id.tv_geofence_item_radius));
    }
}
