/*
 * Stand-in for the tracker platform's server (its protocol: api.md), which cannot be had here.
 * It keeps everything in memory and listens on 127.0.0.1 (port 8080 by default): accounts,
 * verification codes (the SMS gateway's part: it prints "mobile code" on System.out), trackers and
 * their reports (the `report` call stands in for a tracker), tracks, bindings, safe areas,
 * authorizations, alarm messages, picture uploads and the newest app version.
 * JDK only: com.sun.net.httpserver; Http.java holds the query, multipart and JSON helpers.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import static server.Http.obj;

public class PlatformServer {

    private static final long ONLINE_MS = 30L * 60 * 1000;
    private static final long VCODE_LIFETIME_MS = 10L * 60 * 1000;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final int MAX_AREAS = 5;
    private static final String JSON = "application/json; charset=utf-8";

    /** An answer with a non-zero code. */
    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class Account {
        String id, mobile, pwd;
        int isNotify = 1;
        final List<Msg> msgs = new ArrayList<>();
    }

    private static class PendingCode {
        String serial, code, purpose;
        long expires;
    }

    private static class Point {
        long time;
        double lat, lng;

        Point(long time, double lat, double lng) {
            this.time = time;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static class Tracker {
        String sn;
        double lat, lng;
        long time;
        int battery = 100, signal = 5;
        final List<Point> points = new ArrayList<>();   // sorted by time
        Device device;                                   // null while unbound
    }

    private static class Device {
        String id, name, facelogo;
        Tracker tracker;
        Account owner;
        int freqModel = 2;
        final List<Area> areas = new ArrayList<>();
        final List<Auth> auths = new ArrayList<>();
    }

    private static class Area {
        String id, name;
        double lat, lng;
        int radius;
    }

    private static class Auth {
        int id;
        String mobile;
    }

    private static class Msg {
        String deviceId, title, msg;
        int alarmType;
        long time, seq;
    }

    private static class StoredFile {
        final byte[] bytes;
        final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String newestVersion;
    private final String downloadUrl;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, Account> accountsByMobile = new HashMap<>();
    private final Map<String, PendingCode> codes = new HashMap<>();
    private final Map<String, Tracker> trackers = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();    // bind order
    private final Map<String, StoredFile> files = new HashMap<>();
    private long nextAccount = 10001, nextDevice = 20001, nextArea = 30001, nextMsg = 1, nextFile = 1;
    private int nextAuth = 1;

    private PlatformServer(int port, String newestVersion, String downloadUrl) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        this.newestVersion = newestVersion != null ? newestVersion : "1.0.0";
        this.downloadUrl = downloadUrl != null ? downloadUrl : base() + "files/app.apk";
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static PlatformServer start(int port, String newestVersion, String downloadUrl) {
        try {
            PlatformServer server = new PlatformServer(port, newestVersion, downloadUrl);
            System.out.println("PlatformServer listening on 127.0.0.1:" + server.port());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Args: [port] [newest version] [download url]. Blocks. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String version = args.length > 1 ? args[1] : "1.0.0";
        String url = args.length > 2 ? args[2] : null;
        start(port, version, url);
        new CountDownLatch(1).await();
    }

    private String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            byte[] body = Http.readAll(ex.getRequestBody());
            if (path.startsWith("files/") && "GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path.substring("files/".length()));
                return;
            }
            Object answer;
            try {
                Map<String, String> q;
                try {
                    q = Http.parseQuery(ex.getRequestURI().getRawQuery());
                } catch (IllegalArgumentException e) {
                    throw new ApiError(1, "bad query encoding");
                }
                Object data = dispatch(path, ex.getRequestMethod(), q, ex.getRequestHeaders().getFirst("Content-Type"), body);
                answer = obj("code", 0, "msg", "ok", "data", data);
            } catch (ApiError e) {
                answer = obj("code", e.code, "msg", e.getMessage(), "data", null);
            }
            Http.send(ex, 200, JSON, Http.json(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            Http.send(ex, 500, JSON, Http.json(obj("code", 1, "msg", "server error: " + e, "data", null))
                    .getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object dispatch(String path, String method, Map<String, String> q, String contentType, byte[] body) {
        if (path.equals("upload")) {
            if (!"POST".equals(method)) {
                throw new ApiError(1, "upload must be a POST");
            }
            Http.Part file = Http.formPart(contentType, body, "file");
            if (file == null) {
                throw new ApiError(1, "multipart/form-data with a part named file expected");
            }
            return storeFile(file.filename, file.contentType, file.bytes);
        }
        synchronized (this) {
            switch (path) {
                case "vcode": return vcode(q);
                case "account": return account(q);
                case "gps": return gps(q);
                case "device": return device(q);
                case "msg": return msg(q);
                case "gpsconfig": return gpsconfig(q);
                case "report": return report(q);
                case "version": return obj("version", newestVersion, "url", downloadUrl);
                default: throw new ApiError(1, "unknown path: " + path);
            }
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        StoredFile f;
        synchronized (this) {
            f = files.get(name);
        }
        if (f == null) {
            Http.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            Http.send(ex, 200, f.contentType, f.bytes);
        }
    }

    // ---------------------------------------------------------------- parameters

    private static String req(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(1, "missing parameter: " + name);
        }
        return v;
    }

    private static int reqInt(Map<String, String> q, String name, int min, int max) {
        try {
            return (int) inRange(name, Integer.parseInt(req(q, name).trim()), min, max);
        } catch (NumberFormatException e) {
            throw new ApiError(1, "bad parameter: " + name);
        }
    }

    private static double reqDouble(Map<String, String> q, String name, double min, double max) {
        try {
            return inRange(name, Double.parseDouble(req(q, name).trim()), min, max);
        } catch (NumberFormatException e) {
            throw new ApiError(1, "bad parameter: " + name);
        }
    }

    private static double inRange(String name, double v, double min, double max) {
        if (!(v >= min && v <= max)) {
            throw new ApiError(1, "bad parameter: " + name);
        }
        return v;
    }

    private static String act(Map<String, String> q) {
        return q.containsKey("act") ? q.get("act") : "";
    }

    private static ApiError unknownAct(Map<String, String> q) {
        return new ApiError(1, "unknown act: " + act(q));
    }

    private Account account(String accountId) {
        Account a = accountsById.get(accountId);
        if (a == null) {
            throw new ApiError(1, "unknown account");
        }
        return a;
    }

    /** The device as the asking account sees it: its own, or shared with it unless ownerOnly. */
    private Device device(Account asker, String deviceId, boolean ownerOnly) {
        Device d = devices.get(deviceId);
        if (d == null || !(d.owner == asker || (!ownerOnly && isSharedWith(d, asker)))) {
            throw new ApiError(8, ownerOnly ? "not your device" : "no such device");
        }
        return d;
    }

    private static boolean isSharedWith(Device d, Account a) {
        return d.owner != a && d.auths.stream().anyMatch(auth -> auth.mobile.equals(a.mobile));
    }

    // ---------------------------------------------------------------- vcode and account

    private Object vcode(Map<String, String> q) {
        String act = act(q);
        if (!act.matches("reg|pwd")) {
            throw unknownAct(q);
        }
        String mobile = req(q, "mobile").trim();
        boolean registered = accountsByMobile.containsKey(mobile);
        if (act.equals("reg") && registered) {
            throw new ApiError(3, "mobile already registered");
        }
        if (act.equals("pwd") && !registered) {
            throw new ApiError(4, "mobile not registered");
        }
        PendingCode p = new PendingCode();
        p.serial = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        p.code = String.format("%04d", random.nextInt(10000));
        p.purpose = act;
        p.expires = System.currentTimeMillis() + VCODE_LIFETIME_MS;
        codes.put(mobile, p);
        System.out.println(mobile + " " + p.code);
        return obj("serial", p.serial);
    }

    /** A code is good once, for its mobile and purpose, with the serial it was sent with. */
    private void useCode(String mobile, String purpose, Map<String, String> q) {
        String serial = req(q, "serial").trim();
        String vcode = req(q, "vcode").trim();
        PendingCode p = codes.get(mobile);
        if (p == null || !p.purpose.equals(purpose) || !p.serial.equals(serial) || !p.code.equals(vcode)
                || System.currentTimeMillis() > p.expires) {
            throw new ApiError(5, "wrong or stale verification code");
        }
        codes.remove(mobile);
    }

    private Object account(Map<String, String> q) {
        switch (act(q)) {
            case "login": {
                String mobile = req(q, "mobile").trim();
                String pwd = req(q, "pwd");
                Account a = accountsByMobile.get(mobile);
                if (a == null || !a.pwd.equals(pwd)) {
                    throw new ApiError(2, "wrong mobile or password");
                }
                return accountInfo(a);
            }
            case "reg": {
                String mobile = req(q, "mobile").trim();
                String pwd = req(q, "pwd");
                if (accountsByMobile.containsKey(mobile)) {
                    throw new ApiError(3, "mobile already registered");
                }
                useCode(mobile, "reg", q);
                Account a = new Account();
                a.id = String.valueOf(nextAccount++);
                a.mobile = mobile;
                a.pwd = pwd;
                accountsById.put(a.id, a);
                accountsByMobile.put(mobile, a);
                return accountInfo(a);
            }
            case "modifyPwd": {
                String mobile = req(q, "mobile").trim();
                String pwd = req(q, "pwd");
                Account a = accountsByMobile.get(mobile);
                if (a == null) {
                    throw new ApiError(4, "mobile not registered");
                }
                useCode(mobile, "pwd", q);
                a.pwd = pwd;
                return accountInfo(a);
            }
            case "getConfig":
                return obj("isNotify", account(req(q, "accountId")).isNotify);
            case "setConfig": {
                Account a = account(req(q, "accountId"));
                a.isNotify = reqInt(q, "isNotify", 0, 1);
                return obj("isNotify", a.isNotify);
            }
            default:
                throw unknownAct(q);
        }
    }

    private static Map<String, Object> accountInfo(Account a) {
        return obj("accountId", a.id, "accountName", a.mobile);
    }

    // ---------------------------------------------------------------- gps

    private Object gps(Map<String, String> q) {
        String act = act(q);
        if (!act.matches("list|info|his")) {
            throw unknownAct(q);
        }
        Account a = account(req(q, "accountId"));
        if (act.equals("list")) {
            List<Object> self = new ArrayList<>();
            List<Object> share = new ArrayList<>();
            for (Device d : devices.values()) {
                if (d.owner == a) {
                    self.add(deviceInfo(d, a));
                } else if (isSharedWith(d, a)) {
                    share.add(deviceInfo(d, a));
                }
            }
            return obj("self", self, "share", share);
        }
        Device d = device(a, req(q, "deviceId"), false);
        if (act.equals("info")) {
            return deviceInfo(d, a);
        }
        long dayStart = utcDay(req(q, "date").trim());
        return obj("list", d.tracker.points.stream().filter(p -> p.time >= dayStart && p.time < dayStart + DAY_MS)
                .map(p -> obj("time", p.time, "lat", p.lat, "lng", p.lng)).collect(Collectors.toList()));
    }

    /** The start of a yyyyMMdd UTC day, epoch ms. */
    private static long utcDay(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        try {
            if (date.matches("\\d{8}")) {
                return f.parse(date).getTime();
            }
        } catch (ParseException ignored) {
            // falls through
        }
        throw new ApiError(1, "bad parameter: date");
    }

    private Map<String, Object> deviceInfo(Device d, Account asker) {
        Tracker t = d.tracker;
        Map<String, Object> m = deviceEditInfo(d, asker);
        m.put("lat", t.lat);
        m.put("lng", t.lng);
        m.put("recordTime", t.time);
        m.put("freqModel", d.freqModel);
        m.put("signalLevel", t.signal);
        m.put("chargePercentage", t.battery);
        m.put("hasArea", d.areas.isEmpty() ? 0 : 1);
        m.put("online", System.currentTimeMillis() - t.time < ONLINE_MS ? 1 : 0);
        return m;
    }

    private static Map<String, Object> deviceEditInfo(Device d, Account asker) {
        return obj("deviceId", d.id, "deviceName", d.name, "deviceType", d.owner == asker ? 1 : 2,
                "facelogo", d.facelogo, "sn", d.tracker.sn, "deviceAccountId", d.owner.id);
    }

    // ---------------------------------------------------------------- device

    private Object device(Map<String, String> q) {
        String act = act(q);
        if (!act.matches("check|add|modify|del|authList|auth|authDel")) {
            throw unknownAct(q);
        }
        Account a = account(req(q, "accountId"));
        switch (act) {
            case "check":
            case "add": {
                String sn = req(q, "sn").trim();
                Tracker t = trackers.get(sn);
                if (t == null) {
                    throw new ApiError(6, "no device has that SN");
                }
                if (t.device != null) {
                    throw new ApiError(7, "the device is already bound");
                }
                if (act.equals("check")) {
                    return obj("sn", sn);
                }
                Device d = new Device();
                d.name = req(q, "deviceName");
                d.facelogo = q.containsKey("facelogo") ? q.get("facelogo") : "";
                d.id = String.valueOf(nextDevice++);
                d.tracker = t;
                d.owner = a;
                t.device = d;
                devices.put(d.id, d);
                return deviceEditInfo(d, a);
            }
            case "modify": {
                Device d = d(a, q);
                d.name = req(q, "deviceName");
                if (q.containsKey("facelogo")) {
                    d.facelogo = q.get("facelogo");
                }
                return deviceEditInfo(d, a);
            }
            case "del": {
                Device d = d(a, q);
                devices.remove(d.id);
                d.tracker.device = null;
                d.areas.clear();
                d.auths.clear();
                return obj("deviceId", d.id);
            }
            case "authList": {
                return obj("list", d(a, q).auths.stream().map(auth -> obj("id", auth.id, "authName", auth.mobile))
                        .collect(Collectors.toList()));
            }
            case "auth": {
                Device d = d(a, q);
                String mobile = req(q, "mobile").trim();
                if (mobile.equals(a.mobile)) {
                    throw new ApiError(1, "cannot authorize the owner's own mobile");
                }
                if (d.auths.stream().noneMatch(auth -> auth.mobile.equals(mobile))) {
                    Auth auth = new Auth();
                    auth.id = nextAuth++;
                    auth.mobile = mobile;
                    d.auths.add(auth);
                }
                return null;
            }
            default: // authDel
                String name = req(q, "authName").trim();
                if (!d(a, q).auths.removeIf(auth -> auth.mobile.equals(name))) {
                    throw new ApiError(8, "no such authorization");
                }
                return null;
        }
    }

    /** The asking account's own device named by the deviceId parameter. */
    private Device d(Account a, Map<String, String> q) {
        return device(a, req(q, "deviceId"), true);
    }

    // ---------------------------------------------------------------- msg

    private Object msg(Map<String, String> q) {
        Account a = account(req(q, "accountId"));
        int pageSize = reqInt(q, "pageSize", 1, 1000);
        int pageNo = reqInt(q, "pageNo", 1, Integer.MAX_VALUE);
        List<Msg> sorted = new ArrayList<>(a.msgs);
        Collections.sort(sorted, (x, y) -> x.time != y.time ? Long.compare(y.time, x.time) : Long.compare(y.seq, x.seq));
        return sorted.stream().skip((long) (pageNo - 1) * pageSize).limit(pageSize)
                .map(m -> obj("deviceId", m.deviceId, "alarmType", m.alarmType, "alarmTitle", m.title,
                        "alarmMsg", m.msg, "gpsTime", m.time))
                .collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- gpsconfig

    private Object gpsconfig(Map<String, String> q) {
        String act = act(q);
        if (!act.matches("freqSet|freqQuery|areaList|areaAdd|areaModify|areaDel")) {
            throw unknownAct(q);
        }
        Account a = account(req(q, "accountId"));
        Device d = device(a, req(q, "deviceId"), !act.equals("freqQuery"));
        switch (act) {
            case "freqSet":
                d.freqModel = reqInt(q, "freqModel", 1, 4);
                return obj("deviceId", d.id, "freqModel", d.freqModel);
            case "freqQuery":
                return obj("deviceId", d.id, "freqModel", d.freqModel);
            case "areaList":
                return d.areas.stream().map(PlatformServer::area).collect(Collectors.toList());
            case "areaAdd": {
                Area area = readArea(q);
                if (d.areas.size() >= MAX_AREAS) {
                    throw new ApiError(9, "a device has at most 5 safe areas");
                }
                area.id = String.valueOf(nextArea++);
                d.areas.add(area);
                return area(area);
            }
            case "areaModify": {
                Area area = findArea(d, req(q, "areaId").trim());
                Area edited = readArea(q);
                edited.id = area.id;
                d.areas.set(d.areas.indexOf(area), edited);
                return area(edited);
            }
            default: // areaDel
                d.areas.remove(findArea(d, req(q, "areaId").trim()));
                return null;
        }
    }

    private static Area readArea(Map<String, String> q) {
        Area area = new Area();
        area.lat = reqDouble(q, "lat", -90, 90);
        area.lng = reqDouble(q, "lng", -180, 180);
        area.radius = (int) Math.round(reqDouble(q, "radius", 1, 1e7));
        area.name = req(q, "name");
        return area;
    }

    private static Area findArea(Device d, String areaId) {
        return d.areas.stream().filter(area -> area.id.equals(areaId)).findFirst()
                .orElseThrow(() -> new ApiError(8, "no such safe area"));
    }

    private static Map<String, Object> area(Area a) {
        return obj("areaId", a.id, "name", a.name, "lat", a.lat, "lng", a.lng, "radius", a.radius);
    }

    // ---------------------------------------------------------------- trackers

    private Object report(Map<String, String> q) {
        String sn = req(q, "sn").trim();
        double lat = reqDouble(q, "lat", -90, 90);
        double lng = reqDouble(q, "lng", -180, 180);
        long time = System.currentTimeMillis();
        if (q.containsKey("time")) {
            try {
                time = Long.parseLong(req(q, "time").trim());
            } catch (NumberFormatException e) {
                throw new ApiError(1, "bad parameter: time");
            }
        }
        Integer battery = q.containsKey("battery") ? reqInt(q, "battery", 0, 100) : null;
        Integer signal = q.containsKey("signal") ? reqInt(q, "signal", 1, 5) : null;
        Integer alarmType = q.containsKey("alarmType") ? reqInt(q, "alarmType", Integer.MIN_VALUE, Integer.MAX_VALUE) : null;

        Tracker t = trackers.get(sn);
        if (t == null) {
            t = new Tracker();
            t.sn = sn;
            t.time = Long.MIN_VALUE;
            trackers.put(sn, t);
        }
        Point p = new Point(time, lat, lng);
        int at = t.points.size();
        while (at > 0 && t.points.get(at - 1).time > time) {
            at--;
        }
        t.points.add(at, p);
        if (time >= t.time) {
            t.time = time;
            t.lat = lat;
            t.lng = lng;
            if (battery != null) {
                t.battery = battery;
            }
            if (signal != null) {
                t.signal = signal;
            }
        }
        Device d = t.device;
        if (alarmType != null && d != null) {
            List<Account> to = new ArrayList<>();
            to.add(d.owner);
            for (Auth auth : d.auths) {
                Account a = accountsByMobile.get(auth.mobile);
                if (a != null && a != d.owner) {
                    to.add(a);
                }
            }
            for (Account a : to) {
                Msg m = new Msg();
                m.deviceId = d.id;
                m.alarmType = alarmType;
                m.title = q.containsKey("alarmTitle") ? q.get("alarmTitle") : "";
                m.msg = q.containsKey("alarmMsg") ? q.get("alarmMsg") : "";
                m.time = time;
                m.seq = nextMsg++;
                a.msgs.add(m);
            }
        }
        return obj("sn", sn, "deviceId", d != null ? d.id : null, "time", time);
    }

    // ---------------------------------------------------------------- uploads

    private synchronized Object storeFile(String filename, String type, byte[] bytes) {
        String ext = "";
        if (filename != null) {
            int dot = filename.lastIndexOf('.');
            if (dot >= 0 && filename.substring(dot + 1).matches("[A-Za-z0-9]{1,8}")) {
                ext = "." + filename.substring(dot + 1).toLowerCase();
            }
        }
        if (type == null || type.isEmpty() || type.equals("application/octet-stream")) {
            type = ext.equals(".png") ? "image/png" : ext.equals(".jpg") || ext.equals(".jpeg") ? "image/jpeg"
                    : ext.equals(".gif") ? "image/gif" : "application/octet-stream";
        }
        String name = "f" + (nextFile++) + ext;
        files.put(name, new StoredFile(bytes, type));
        return obj("url", base() + "files/" + name);
    }
}
