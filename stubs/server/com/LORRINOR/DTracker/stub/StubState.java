/*
 * Keeps a simulated tracker service's state in static fields shared by every caller, with each
 * entry point synchronized on the class. load() must run before anything else, because the other
 * methods read the data it parses with Gson; it also empties the request log and the texted codes,
 * drops all geofences and restarts geofence IDs at 1. call() first logs the request, then
 * dispatches on the method name and builds a reply map whose "state" starts at "0" and which a
 * branch may overwrite with another code. Unknown names return null but stay logged. Most branches
 * look up users and devices by linear search and may change them in place, so later calls see
 * those changes.
 */
package com.LORRINOR.DTracker.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * State and methods of the test stand-in for the app's SOAP web service (see StubServer).
 * Accounts, SMS codes, trackers, bindings, command values, geofences and voice reminders are kept
 * in memory; trackers, their track points and alarms, seeded accounts and the time-zone and
 * language lists come from the data file named by the system property "dtracker.data"
 * (default stubs/server/devices.json, relative to the working directory). Each reply is the JSON
 * the app's beans read, with "state" "0" for success.
 */
public class StubState {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String STAMP = "yyyy-MM-dd HH:mm:ss";
    private static final Random RANDOM = new Random();

    /** One request received: the method and its parameters as sent. */
    public static class Request {
        public final String method;
        public final Map<String, String> params;

        Request(String method, Map<String, String> params) {
            this.method = method;
            this.params = Collections.unmodifiableMap(params);
        }
    }

    // The data file's shape; field names are those of the file.
    static class Data {
        String Version;
        List<User> Users = new ArrayList<>();
        List<Device> Devices = new ArrayList<>();
        List<Map<String, String>> TimeZone = new ArrayList<>();
        List<Map<String, String>> Language = new ArrayList<>();
    }

    static class User {
        String Name;
        String Password;
        int UserID;
        List<String> Devices = new ArrayList<>();
    }

    static class Device {
        String DeviceID, SerialNumber, PhoneNum, DeviceType, NickName, Height, Weight, Birthday;
        String Latitude, Longitude, Battery, WorkeModel, DataType, CarNowStatus, Address;
        String LastCommunication, isFirst;
        List<Point> Track = new ArrayList<>();
        List<Alarm> Alarms = new ArrayList<>();
        Map<String, String> Commands = new HashMap<>();
    }

    static class Point {
        String Time, Latitude, Longitude, DataType;
    }

    static class Alarm {
        String AlarmType, AlarmName, GeofenceName, Date;
    }

    static class Geofence {
        int id;
        String deviceID, lat, lng, name, radius, address, isOpen;
    }

    private static Data data;
    private static final List<Request> requests = new ArrayList<>();
    private static final Map<String, String> sms = new HashMap<>();
    private static final Map<Integer, Geofence> geofences = new TreeMap<>();
    private static int nextGeofenceID;

    static synchronized void load() {
        String path = System.getProperty("dtracker.data", "stubs/server/devices.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read data file " + path, e);
        }
        requests.clear();
        sms.clear();
        geofences.clear();
        nextGeofenceID = 1;
    }

    static synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    static synchronized Map<String, String> lastParams(String method) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).method.equals(method)) {
                return requests.get(i).params;
            }
        }
        return null;
    }

    static synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    static synchronized int addUser(String name, String password) {
        User user = new User();
        user.Name = name;
        user.Password = password;
        user.UserID = 54190;
        for (User u : data.Users) {
            user.UserID = Math.max(user.UserID, u.UserID + 1);
        }
        data.Users.add(user);
        return user.UserID;
    }

    static synchronized int bind(int userID, String serial, int type, String nick, String phone) {
        Device device = bySerial(serial);
        device.DeviceType = String.valueOf(type);
        device.NickName = nick;
        device.PhoneNum = phone;
        device.isFirst = "0";
        User user = byID(userID);
        if (!user.Devices.contains(serial)) {
            user.Devices.add(serial);
        }
        return Integer.parseInt(device.DeviceID);
    }

    /** Answers one call; null for a method the service does not have. */
    static synchronized String call(String method, Map<String, String> p) throws ParseException {
        requests.add(new Request(method, p));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("state", "0");
        User user;
        Device device;
        switch (method) {
            case "CheckLoginNameOrEmail":
                if (byName(p.get("Name")) != null) {
                    r.put("state", "1003");
                }
                break;
            case "SendSMSCode":
                text(p.get("PhoneNum"), String.format(Locale.US, "%06d", RANDOM.nextInt(1000000)));
                break;
            case "Register":
                if (byName(p.get("Name")) != null) {
                    r.put("state", "1003");
                } else if (p.get("SMSCode") == null || !p.get("SMSCode").equals(sms.get(p.get("Name")))) {
                    r.put("state", "1005");
                } else {
                    sms.remove(p.get("Name"));
                    r.put("UserID", String.valueOf(addUser(p.get("Name"), p.get("Password"))));
                }
                break;
            case "Login":
            case "Login_V2":
                user = byName(p.get("Name"));
                if (user == null || !user.Password.equals(p.get("Pass"))) {
                    r.put("state", "1001");
                } else {
                    r.put("userID", user.UserID);
                    r.put("DeviceCount", user.Devices.size());
                }
                break;
            case "FindPassword":
                user = byName(p.get("PhoneNum"));
                if (user == null) {
                    r.put("state", "1001");
                } else {
                    text(user.Name, user.Password);
                }
                break;
            case "ResetPassword":
                device = bySerial(p.get("IMEI"));
                user = null;
                if (device != null) {
                    for (User u : data.Users) {
                        if (u.Devices.contains(device.SerialNumber) && user == null
                                && (!"1".equals(p.get("IsHavePhone")) || u.Name.equals(p.get("PhoneNum")))) {
                            user = u;
                        }
                    }
                }
                if (device == null) {
                    r.put("state", "1007");
                } else if (user == null) {
                    r.put("state", "1001");
                } else {
                    user.Password = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
                    text(user.Name, user.Password);
                }
                break;
            case "UpdatePassword":
                user = byName(p.get("LoginName"));
                if (user == null || !user.Password.equals(p.get("OldPwd"))) {
                    r.put("state", "1001");
                } else {
                    user.Password = p.get("NewPwd");
                }
                break;
            case "CheckIMEI":
                device = bySerial(p.get("Serialnumber"));
                user = byID(Integer.parseInt(p.get("UserID")));
                if (device == null) {
                    r.put("state", "1007");
                } else if (user != null && user.Devices.contains(device.SerialNumber)) {
                    r.put("state", "1009");
                } else {
                    r.put("DeviceID", Integer.parseInt(device.DeviceID));
                    r.put("Phone", device.PhoneNum);
                }
                break;
            case "AddDevices":
                device = bySerial(p.get("Serialnumber"));
                user = byID(Integer.parseInt(p.get("UserID")));
                if (device == null) {
                    r.put("state", "1007");
                } else if (user == null) {
                    r.put("state", "1001");
                } else if (user.Devices.contains(device.SerialNumber)) {
                    r.put("state", "1009");
                } else {
                    bind(user.UserID, device.SerialNumber, Integer.parseInt(p.get("DeviceType")),
                            p.get("NickName"), p.get("PhoneNum"));
                }
                break;
            case "GetDeviceList":
                List<Map<String, Object>> arr = new ArrayList<>();
                user = byID(Integer.parseInt(p.get("UserID")));
                for (String serial : user == null ? new ArrayList<String>() : user.Devices) {
                    device = bySerial(serial);
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("DeviceID", device.DeviceID);
                    d.put("SerialNumber", device.SerialNumber);
                    d.put("NickName", device.NickName);
                    d.put("DeviceType", device.DeviceType);
                    d.put("PhoneNum", device.PhoneNum);
                    d.put("Latitude", device.Latitude);
                    d.put("Longitude", device.Longitude);
                    d.put("Battery", device.Battery);
                    d.put("WorkeModel", device.WorkeModel);
                    d.put("DataType", device.DataType);
                    d.put("Address", device.Address);
                    d.put("LastCommunication", device.LastCommunication);
                    d.put("DeviceUtcDate", device.LastCommunication);
                    d.put("CarNowStatus", device.CarNowStatus);
                    d.put("isFirst", device.isFirst);
                    arr.add(d);
                }
                r.put("DeviceArr", arr);
                break;
            case "UpdateDeviceIsLogin":
                device = bySerial(p.get("SerialNumber"));
                if (device == null) {
                    r.put("state", "1007");
                } else {
                    device.isFirst = "1";
                }
                break;
            case "GetDeviceInfo":
                device = bySerial(p.get("Serialnumber"));
                if (device == null) {
                    r.put("state", "1007");
                } else {
                    r.put("ID", device.DeviceID);
                    r.put("Serialnumber", device.SerialNumber);
                    r.put("PhoneNum", device.PhoneNum);
                    r.put("NickName", device.NickName);
                    r.put("Height", device.Height);
                    r.put("Weight", device.Weight);
                    r.put("Birthday", device.Birthday);
                    r.put("DeviceType", device.DeviceType);
                }
                break;
            case "UpdateDeviceInfo":
                device = byDeviceID(p.get("ID"));
                if (device == null) {
                    r.put("state", "1007");
                } else {
                    device.NickName = p.get("NickName");
                    device.DeviceType = p.get("DeviceType");
                    device.Birthday = p.get("Birthday");
                    device.Height = p.get("Height");
                    device.Weight = p.get("Weight");
                    device.PhoneNum = p.get("PhoneNum");
                }
                break;
            case "UnboundDevices_V2":
                device = byDeviceID(p.get("DeviceID"));
                user = byID(Integer.parseInt(p.get("UserID")));
                if (device == null || user == null || !user.Devices.remove(device.SerialNumber)) {
                    r.put("state", "1002");
                }
                break;
            case "GetDeviceMainPhone":
                device = byDeviceID(p.get("DeviceID"));
                if (device == null || device.Commands.get("D001") == null) {
                    r.put("state", "1013");
                } else {
                    r.put("Phone", device.Commands.get("D001"));
                }
                break;
            case "GetDevicesHistory":
                history(byDeviceID(p.get("DeviceID")), p, r);
                break;
            case "GetAlarmList":
                alarms(byDeviceID(p.get("DeviceID")), Integer.parseInt(p.get("PageNo")),
                        Integer.parseInt(p.get("PageCount")), r);
                break;
            case "ClearAlarms":
                device = byDeviceID(p.get("DeviceID"));
                if (device == null) {
                    r.put("state", "1007");
                } else {
                    device.Alarms.clear();
                }
                break;
            case "GetUserTimeZoneUTC":
                r.put("TimeZone", data.TimeZone);
                r.put("Language", data.Language);
                break;
            case "GetDTrackVersion_Android":
                r.put("Version", data.Version);
                break;
            case "GetAddress":
                r.put("Address", address(p.get("Latutide"), p.get("Longitude")));
                break;
            case "GetWeathInfo":
                weather(p.get("OLat"), p.get("OLng"), r);
                break;
            case "SendCommand":
                device = byDeviceID(p.get("DeviceID"));
                if (device == null) {
                    r.put("state", "1007");
                } else if (!"1".equals(device.CarNowStatus)) {
                    r.put("state", "1012");
                } else if ("D002".equals(p.get("CmdType"))) {
                    device.Commands.put("D002", phoneBook(device.Commands.get("D002"), p.get("CmdValue")));
                } else {
                    device.Commands.put(p.get("CmdType"), p.get("CmdValue") == null ? "" : p.get("CmdValue"));
                }
                break;
            case "GetSendCommandValue":
                device = byDeviceID(p.get("DeviceID"));
                if (device == null || p.get("CmdType") == null || device.Commands.get(p.get("CmdType")) == null) {
                    r.put("state", "1013");
                } else {
                    r.put("CommandValue", device.Commands.get(p.get("CmdType")));
                }
                break;
            case "SaveIntelligenceTips":
            case "DeleteIntelligenceTips":
                tips(method, byDeviceID(p.get("DeviceID")), p, r);
                break;
            case "SendTelephoneBookVoice":
                break;
            case "CreateGeofence":
                int id = Integer.parseInt(p.get("GeofenceID"));
                Geofence fence = id == 0 ? new Geofence() : geofences.get(id);
                if (fence == null) {
                    r.put("state", "1002");
                    break;
                }
                if (id == 0) {
                    fence.id = nextGeofenceID++;
                    fence.deviceID = String.valueOf(Integer.parseInt(p.get("DeviceID")));
                    geofences.put(fence.id, fence);
                }
                fence.lat = p.get("PointLat");
                fence.lng = p.get("PointLng");
                fence.name = p.get("GeofenceName");
                fence.radius = p.get("Radius");
                fence.address = p.get("Address");
                fence.isOpen = "false".equalsIgnoreCase(p.get("IsOpen")) ? "False" : "True";
                r.put("GeofenceID", String.valueOf(fence.id));
                break;
            case "GetGeofenceList":
                List<Map<String, Object>> list = new ArrayList<>();
                String deviceID = String.valueOf(Integer.parseInt(p.get("DeviceID")));
                for (Geofence g : geofences.values()) {
                    if (g.deviceID.equals(deviceID)) {
                        Map<String, Object> f = new LinkedHashMap<>();
                        f.put("GeofenceID", String.valueOf(g.id));
                        f.put("GeofenceName", g.name);
                        f.put("FenceType", "1");
                        f.put("BaiduPoint", g.lat + "," + g.lng);
                        f.put("AlarmType", "3");
                        f.put("Radius", g.radius);
                        f.put("IsOpen", g.isOpen);
                        f.put("Address", g.address);
                        list.add(f);
                    }
                }
                r.put("geofences", list);
                break;
            case "DeletedGeofence":
                if (geofences.remove(Integer.parseInt(p.get("GeofenceID"))) == null) {
                    r.put("state", "1002");
                }
                break;
            default:
                return null;
        }
        return GSON.toJson(r);
    }

    // Points of the tracker inside StartTime..EndTime (minute precision, end minute included),
    // oldest first; the stored times are compared as they are written in the data file.
    private static void history(Device device, Map<String, String> p, Map<String, Object> r) throws ParseException {
        SimpleDateFormat window = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.US);
        SimpleDateFormat stamp = new SimpleDateFormat(STAMP, Locale.US);
        long start = window.parse(p.get("StartTime")).getTime();
        long end = window.parse(p.get("EndTime")).getTime() + 60000;
        List<Point> points = new ArrayList<>();
        for (Point point : device == null ? new ArrayList<Point>() : device.Track) {
            long t = stamp.parse(point.Time).getTime();
            if (t >= start && t < end && ("1".equals(p.get("ShowLBS")) || "1".equals(point.DataType))) {
                points.add(point);
            }
        }
        points.sort((a, b) -> a.Time.compareTo(b.Time));
        List<Map<String, Object>> devices = new ArrayList<>();
        for (Point point : points) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("LocationID", String.valueOf(device.Track.indexOf(point) + 1));
            d.put("DeviceUTCTime", point.Time);
            d.put("Latitude", point.Latitude);
            d.put("Longitude", point.Longitude);
            d.put("DataType", point.DataType);
            devices.add(d);
        }
        if (devices.isEmpty()) {
            r.put("state", "1015");
        } else {
            r.put("devices", devices);
        }
    }

    // Page PageNo (from 1) of PageCount alarms, newest first; 1015 when the page is empty.
    private static void alarms(Device device, int pageNo, int pageCount, Map<String, Object> r) throws ParseException {
        List<Alarm> all = new ArrayList<>(device == null ? new ArrayList<Alarm>() : device.Alarms);
        all.sort((a, b) -> b.Date.compareTo(a.Date));
        SimpleDateFormat stamp = new SimpleDateFormat(STAMP, Locale.US);
        SimpleDateFormat created = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        List<Map<String, Object>> arr = new ArrayList<>();
        for (int i = (pageNo - 1) * pageCount; i >= 0 && i < all.size() && i < pageNo * pageCount; i++) {
            Alarm alarm = all.get(i);
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("ID", String.valueOf(device.Alarms.indexOf(alarm) + 1));
            a.put("DeviceName", device.NickName);
            a.put("GeofenceName", alarm.GeofenceName == null ? "" : alarm.GeofenceName);
            a.put("AlarmType", alarm.AlarmType);
            a.put("AlarmName", alarm.AlarmName);
            a.put("DeviceDate", alarm.Date);
            a.put("CreateDate", created.format(stamp.parse(alarm.Date)));
            arr.add(a);
        }
        if (arr.isEmpty()) {
            r.put("state", "1015");
        } else {
            r.put("resSize", String.valueOf(all.size()));
            r.put("nowPage", String.valueOf(pageNo));
            r.put("arr", arr);
        }
    }

    // The voice reminder list is command D012: "slot,type,yyyyMMddHHmm,weekflags,text" entries
    // joined by "|", kept in slot order; an empty list is no value at all.
    private static void tips(String method, Device device, Map<String, String> p, Map<String, Object> r) {
        if (device == null) {
            r.put("state", "1007");
            return;
        }
        if (!"1".equals(device.CarNowStatus)) {
            r.put("state", "1012");
            return;
        }
        TreeMap<Integer, String> entries = new TreeMap<>();
        String value = device.Commands.get("D012");
        if (value != null && !value.isEmpty()) {
            for (String entry : value.split("\\|")) {
                entries.put(Integer.parseInt(entry.split(",")[0]), entry);
            }
        }
        int slot = Integer.parseInt(p.get("NowIndex"));
        if (method.equals("SaveIntelligenceTips")) {
            entries.put(slot, slot + "," + p.get("PromptType") + "," + p.get("RemindTime") + ","
                    + p.get("WeekValue") + "," + p.get("Context"));
        } else {
            entries.remove(slot);
        }
        if (entries.isEmpty()) {
            device.Commands.remove("D012");
        } else {
            device.Commands.put("D012", String.join("|", entries.values()));
        }
    }

    // The phone book D002 is kept as "slot,name,number,type[,userID]" records joined by "|", in
    // slot order. Each record written replaces its slot: "slot,name,number" keeps the slot's type
    // and user ID (type 0 for a new slot), "slot,," empties the slot, a longer record is stored
    // as written.
    private static String phoneBook(String stored, String written) {
        TreeMap<Integer, String> entries = new TreeMap<>();
        if (stored != null && !stored.isEmpty()) {
            for (String entry : stored.split("\\|")) {
                entries.put(Integer.parseInt(entry.split(",")[0]), entry);
            }
        }
        for (String entry : (written == null ? "" : written).split("\\|")) {
            String[] f = entry.split(",", -1);
            int slot = Integer.parseInt(f[0].trim());
            if (f.length == 3 && f[1].isEmpty() && f[2].isEmpty()) {
                entries.remove(slot);
            } else if (f.length == 3) {
                String old = entries.get(slot);
                String rest = old == null ? "0" : old.split(",", 4)[3];
                entries.put(slot, entry + "," + rest);
            } else {
                entries.put(slot, entry);
            }
        }
        return String.join("|", entries.values());
    }

    // An address that names the coordinates sent.
    private static String address(String lat, String lng) {
        double la = Double.parseDouble(lat);
        double lo = Double.parseDouble(lng);
        return String.format(Locale.US, "Near %.5f%s, %.5f%s", Math.abs(la), la < 0 ? "S" : "N",
                Math.abs(lo), lo < 0 ? "W" : "E");
    }

    // Weather derived from the position; an empty position (before the phone's first fix) is 0,0.
    private static void weather(String lat, String lng, Map<String, Object> r) {
        double la = lat == null || lat.isEmpty() ? 0 : Double.parseDouble(lat);
        double lo = lng == null || lng.isEmpty() ? 0 : Double.parseDouble(lng);
        String[][] kinds = {{"00", "Sunny"}, {"01", "Cloudy"}, {"02", "Overcast"}, {"03", "Shower"},
                {"07", "Light rain"}, {"08", "Moderate rain"}, {"14", "Light snow"}, {"18", "Fog"}};
        String[] kind = kinds[(int) (Math.abs(la * 10) + Math.abs(lo * 10)) % kinds.length];
        r.put("Tfa", kind[0]);
        r.put("Tfb", kind[0]);
        r.put("Tweather", kind[1]);
        r.put("Ttemperature", String.valueOf(Math.round(30 - Math.abs(la) / 2)));
        r.put("Tdate_y", new SimpleDateFormat("yyyy/M/d", Locale.US).format(new Date()));
        r.put("Tweek", new SimpleDateFormat("EEEE", Locale.US).format(new Date()));
    }

    // Stands in for an SMS: the text is kept for lastSmsCode and written to the log.
    private static void text(String phone, String message) {
        sms.put(phone, message);
        System.out.println("[DTracker stub] SMS to " + phone + ": " + message);
    }

    private static User byName(String name) {
        for (User u : data.Users) {
            if (u.Name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private static User byID(int userID) {
        for (User u : data.Users) {
            if (u.UserID == userID) {
                return u;
            }
        }
        return null;
    }

    private static Device bySerial(String serial) {
        for (Device d : data.Devices) {
            if (d.SerialNumber.equals(serial)) {
                return d;
            }
        }
        return null;
    }

    private static Device byDeviceID(String id) {
        String key = String.valueOf(Integer.parseInt(id.trim()));
        for (Device d : data.Devices) {
            if (d.DeviceID.equals(key)) {
                return d;
            }
        }
        return null;
    }
}
