/*
 * All calls share one lock. serve parses a POST or PUT body and keeps the first value of each
 * parameter. A URI without "rest/m/" is answered from the stored pictures; any other URI goes to
 * handle, which needs a token issued by user/login for every call except login and register. API
 * answers use HTTP 200, except an unknown path, which gives 404; a RuntimeException becomes a
 * failed reply. New user and row ids continue from the highest id in the seed.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's REST server: a small in-memory implementation of the
 * "rest/m/..." protocol (users, events, dangers and their progress, devices,
 * location logs, picture upload/download) seeded from a JSON file and the
 * pictures in the folder "pictures" beside it.
 * Every answer is {"status": true|false, "msg": ...} computed from the store.
 */
public class StubServer extends NanoHTTPD {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String EVENT = "0";
    private static final String DANGER = "1";
    private static final String[] DEVICE_KINDS = {"architecture", "sense", "manhole", "gates", "pipe"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Object lock = new Object();
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> codes;
    /** Events (code "0") and dangers (code "1") in one list, in insertion order. */
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    /** Danger progress entries, oldest first. */
    private final List<Map<String, Object>> dangerInfos;
    private final List<Map<String, Object>> locationLogs = new ArrayList<Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> devices = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private int nextUserId;
    private int nextRowId;

    /** Binds 127.0.0.1:port (0 = any free port) and loads the seed file and its pictures into memory. */
    public StubServer(int port, String seedPath) throws IOException {
        super("127.0.0.1", port);
        JsonObject seed;
        try (Reader r = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException("bad seed file " + seedPath + ": " + e.getMessage(), e);
        }
        users = list(seed, "users");
        codes = list(seed, "activeCodes");
        rows.addAll(list(seed, "events"));
        rows.addAll(list(seed, "dangers"));
        dangerInfos = list(seed, "dangerInfos");
        JsonObject dev = seed.has("devices") ? seed.getAsJsonObject("devices") : new JsonObject();
        for (String kind : DEVICE_KINDS) {
            devices.put(kind, list(dev, kind));
        }
        nextUserId = maxId(users) + 1;
        nextRowId = maxId(rows) + 1;
        File[] seedPictures = new File(new File(seedPath).getAbsoluteFile().getParentFile(), "pictures").listFiles();
        for (File picture : seedPictures == null ? new File[0] : seedPictures) {
            pictures.put(picture.getName(), Files.readAllBytes(picture.toPath()));
        }
    }

    /** Runs the stand-in: port = args[0] or 8080, seed = -Dstub.seed or stubs/seed.json. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer(port, System.getProperty("stub.seed", "stubs/seed.json"));
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("Server stand-in listening on http://127.0.0.1:" + server.getListeningPort() + "/");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    /** A copy of the stored location log rows (lng, lat, address, userId, createTime). */
    public List<Map<String, Object>> locationLogs() {
        synchronized (lock) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> row : locationLogs) {
                out.add(new LinkedHashMap<String, Object>(row));
            }
            return out;
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<String, String>();
        if (Method.POST.equals(session.getMethod()) || Method.PUT.equals(session.getMethod())) {
            try {
                session.parseBody(files);
            } catch (Exception e) {
                return reply(Response.Status.OK, false, "请求体无法解析: " + e.getMessage());
            }
        }
        Map<String, String> p = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            if (!e.getValue().isEmpty()) {
                p.put(e.getKey(), e.getValue().get(0));
            }
        }
        byte[] upload = null;
        if (files.get("file") != null) {
            try {
                upload = Files.readAllBytes(Paths.get(files.get("file")));
            } catch (IOException e) {
                return reply(Response.Status.OK, false, "文件读取失败: " + e.getMessage());
            }
        }
        String uri = session.getUri() == null ? "/" : session.getUri();
        int at = uri.indexOf("rest/m/");
        synchronized (lock) {
            if (at < 0) {
                return picture(uri);
            }
            try {
                return handle(uri.substring(at + "rest/m/".length()), p, upload);
            } catch (RuntimeException e) {
                return reply(Response.Status.OK, false, "服务器错误: " + e);
            }
        }
    }

    /** Dispatches one API call; runs under the store lock. */
    private Response handle(String path, Map<String, String> p, byte[] upload) {
        if (path.equals("user/login")) {
            return login(p.get("loginName"), p.get("pwd"));
        }
        if (path.equals("user/register")) {
            return register(p.get("loginName"), p.get("pwd"), p.get("activeCode"));
        }
        Map<String, Object> user = p.get("token") == null ? null : userById(tokens.get(p.get("token")));
        if (user == null) {
            return fail("请先登录");
        }
        switch (path) {
            case "more/selectSysuserDetail": {
                Map<String, Object> u = userById(toInt(p.get("id")));
                return u == null ? fail("用户不存在") : ok(publicUser(u));
            }
            case "index/insertEventInfo":
                return ok(addRow(user, p, EVENT, "事件"));
            case "index/insertDanger": {
                Map<String, Object> row = addRow(user, p, DANGER, "危险源");
                addInfo(user, str(p.get("content")), str(p.get("pic")), "0", (Integer) row.get("id"));
                return ok(row);
            }
            case "index/insertDangerInfo": {
                Map<String, Object> danger = findRow(toInt(p.get("dangerID")), DANGER);
                if (danger == null) {
                    return fail("危险源不存在");
                }
                String status = empty(p.get("status")) ? (String) danger.get("status") : p.get("status");
                danger.put("status", status);
                return ok(addInfo(user, str(p.get("content")), str(p.get("pic")), status, (Integer) danger.get("id")));
            }
            case "index/selectDangerInfoList": {
                Integer id = toInt(p.get("dangerID"));
                List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> info : dangerInfos) {
                    if (id != null && id.equals(info.get("dangerID"))) {
                        out.add(info);
                    }
                }
                Collections.reverse(out);
                return ok(out);
            }
            case "index/updateEventInfo": {
                Map<String, Object> event = findRow(toInt(p.get("id")), EVENT);
                if (event == null) {
                    return fail("事件不存在");
                }
                for (String key : new String[] {"title", "content", "status"}) {
                    if (p.get(key) != null) {
                        event.put(key, p.get(key));
                    }
                }
                return ok(event);
            }
            case "information/selectAll":
                return ok(filter(rowsOf(null), p, "title", "address", "content"));
            case "information/selectDangerList":
                return ok(rowsOf(DANGER));
            case "information/selectEventInfoList":
                return ok(rowsOf(EVENT));
            case "information/selectUndo": {
                List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> row : rows) {
                    if (empty(p.get("status")) || p.get("status").equals(row.get("status"))) {
                        out.add(row);
                    }
                }
                return ok(out);
            }
            case "index/selectEventInfoList":
                return ok(filter(rowsOf(EVENT), p, "title", "address"));
            case "index/selectDangerList":
                return ok(filter(rowsOf(DANGER), p, "title", "address"));
            case "index/selectArchitectureList":
                return ok(filter(devices.get("architecture"), p, "name", "address"));
            case "index/selectSenseList":
                return ok(filter(devices.get("sense"), p, "name", "address"));
            case "index/selectManholeList":
                return ok(filter(devices.get("manhole"), p, "name", "address"));
            case "index/selectGatesList":
                return ok(filter(devices.get("gates"), p, "name", "address"));
            case "index/selectPipeList":
                return ok(filter(devices.get("pipe"), p, "name", "startAddress"));
            case "locationLog/insertLocationLog": {
                Map<String, Object> log = new LinkedHashMap<String, Object>();
                log.put("lng", str(p.get("lng")));
                log.put("lat", str(p.get("lat")));
                log.put("address", str(p.get("address")));
                log.put("userId", user.get("id"));
                log.put("createTime", now());
                locationLogs.add(log);
                return ok("ok");
            }
            case "common/upload": {
                if (upload == null) {
                    return fail("未收到文件");
                }
                String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                pictures.put(name, upload);
                return ok(name);
            }
            default:
                return reply(Response.Status.NOT_FOUND, false, "接口不存在: " + path);
        }
    }

    private Response login(String loginName, String pwd) {
        for (Map<String, Object> u : users) {
            if (loginName != null && loginName.equals(u.get("loginName")) && pwd != null && pwd.equals(u.get("pwd"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, (Integer) u.get("id"));
                Map<String, Object> msg = new LinkedHashMap<String, Object>();
                msg.put("token", token);
                msg.put("sysuser", publicUser(u));
                return ok(msg);
            }
        }
        return fail("用户名或密码错误");
    }

    private Response register(String loginName, String pwd, String activeCode) {
        if (empty(loginName)) {
            return fail("用户名不能为空");
        }
        if (empty(pwd)) {
            return fail("密码不能为空");
        }
        Map<String, Object> code = null;
        for (Map<String, Object> c : codes) {
            if (c.get("code") != null && c.get("code").equals(activeCode)) {
                code = c;
            }
        }
        if (code == null) {
            return fail("激活码无效");
        }
        if (Boolean.TRUE.equals(code.get("used"))) {
            return fail("激活码已使用");
        }
        for (Map<String, Object> u : users) {
            if (loginName.equals(u.get("loginName"))) {
                return fail("用户名已存在");
            }
        }
        Map<String, Object> u = new LinkedHashMap<String, Object>();
        u.put("id", nextUserId++);
        u.put("loginName", loginName);
        u.put("pwd", pwd);
        u.put("nickName", loginName);
        u.put("department", "");
        u.put("phone", "");
        u.put("userIcon", "");
        users.add(u);
        code.put("used", Boolean.TRUE);
        code.put("usedBy", u.get("id"));
        return ok("注册成功");
    }

    /** Adds an event or danger row reported by user, from the request's fields. */
    private Map<String, Object> addRow(Map<String, Object> user, Map<String, String> p, String code, String type) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("id", nextRowId++);
        row.put("title", str(p.get("title")));
        row.put("type", type);
        row.put("code", code);
        row.put("status", "0");
        row.put("lng", str(p.get("lng")));
        row.put("lat", str(p.get("lat")));
        row.put("address", str(p.get("address")));
        row.put("createTime", now());
        row.put("createUser", user.get("nickName"));
        row.put("pic", str(p.get("pic")));
        row.put("content", str(p.get("content")));
        rows.add(row);
        return row;
    }

    /** Adds a danger progress entry written by user. */
    private Map<String, Object> addInfo(Map<String, Object> user, String content, String pic, String status, int dangerId) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("content", content);
        info.put("pic", pic);
        info.put("status", status);
        info.put("dangerID", dangerId);
        info.put("createTime", now());
        info.put("nickName", user.get("nickName"));
        info.put("department", user.get("department"));
        info.put("userIcon", user.get("userIcon"));
        dangerInfos.add(info);
        return info;
    }

    /** Serves a stored picture by its name (last path segment), or 404. */
    private Response picture(String uri) {
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        byte[] bytes = pictures.get(name);
        if (bytes == null) {
            return reply(Response.Status.NOT_FOUND, false, "文件不存在: " + name);
        }
        return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(bytes), bytes.length);
    }

    private List<Map<String, Object>> rowsOf(String code) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            if (code == null || code.equals(row.get("code"))) {
                out.add(row);
            }
        }
        return out;
    }

    private Map<String, Object> findRow(Integer id, String code) {
        for (Map<String, Object> row : rows) {
            if (id != null && id.equals(row.get("id")) && code.equals(row.get("code"))) {
                return row;
            }
        }
        return null;
    }

    /** Keeps the rows whose named fields contain the same-named request parameters (when given). */
    private static List<Map<String, Object>> filter(List<Map<String, Object>> in, Map<String, String> p, String... keys) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : in) {
            boolean keep = true;
            for (String key : keys) {
                String want = p.get(key);
                Object have = row.get(key);
                if (!empty(want) && (have == null || !String.valueOf(have).contains(want))) {
                    keep = false;
                }
            }
            if (keep) {
                out.add(row);
            }
        }
        return out;
    }

    private Map<String, Object> userById(Integer id) {
        for (Map<String, Object> u : users) {
            if (id != null && id.equals(u.get("id"))) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> publicUser(Map<String, Object> u) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"id", "loginName", "nickName", "department", "phone"}) {
            out.put(key, u.get(key));
        }
        return out;
    }

    private Response ok(Object msg) {
        return reply(Response.Status.OK, true, msg);
    }

    private Response fail(String msg) {
        return reply(Response.Status.OK, false, msg);
    }

    private Response reply(Response.Status httpStatus, boolean status, Object msg) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("status", status);
        body.put("msg", msg);
        return newFixedLengthResponse(httpStatus, JSON, gson.toJson(body));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int maxId(List<Map<String, Object>> list) {
        int max = 0;
        for (Map<String, Object> m : list) {
            if (m.get("id") instanceof Integer) {
                max = Math.max(max, (Integer) m.get("id"));
            }
        }
        return max;
    }

    /** The array at o[key] as a list of plain maps (empty when absent). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(JsonObject o, String key) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (Object item : (List<Object>) plain(o.get(key))) {
                out.add((Map<String, Object>) item);
            }
        }
        return out;
    }

    /** Converts parsed JSON into maps, lists, strings, booleans and numbers (whole numbers as Integer). */
    private static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<Object>();
            for (JsonElement x : e.getAsJsonArray()) {
                l.add(plain(x));
            }
            return l;
        }
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                m.put(x.getKey(), plain(x.getValue()));
            }
            return m;
        }
        JsonPrimitive prim = e.getAsJsonPrimitive();
        if (prim.isBoolean()) {
            return prim.getAsBoolean();
        }
        if (prim.isNumber()) {
            double d = prim.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE ? (Object) (int) d : (Object) d;
        }
        return prim.getAsString();
    }
}
