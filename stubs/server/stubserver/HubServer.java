/*
 * STUB: a stand-in for the company's chat server and file server, which can't be had here. It is
 * not the real service: one small program with its own data file (stubs/server/data.json) and its
 * own encoding for encrypt.php. It serves, on one port (7070 unless told otherwise):
 *   POST /HubTalk_API/...            the ApiInterface endpoints (form fields in, {"result","message","data"} out;
 *                                    result "1" is success, "0" failure)
 *   GET  /encrypt.php?passwd=BASE64  its own encoding of the text, which /user/login then accepts
 *   POST /                           multipart upload (UploadThread); answers the stored path in <h2></h2>
 *   GET  /<path>                     an uploaded file, or one from stubs/server/files/
 *   GET  /hubAPI/tokenRequest.php, /hubAPI/appIOT.php   token, beacon locations, in/out and door open
 * Login sets a session cookie and, as the company's server does, writes the user's presence document
 * user_status/{seq} into the process's Firestore (isLogin 1, device; intro and photo "" when new).
 * /user/getUserList leaves out the user who asks. State changes (rooms, messages, friends, flags) live in memory.
 * Start: HubServer.start(port, dataFile) from tests, or main([port] [dataFile]).
 */
package stubserver;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class HubServer {

    static class Company { int seq; String name; String host; }
    static class User {
        int seq; int companySeq; int depart; int isSearchYN;
        String id, password, userName, duty, email, mPhone, phone, memo, cdate, mdate, pushId, device;
        List<Integer> friends = new ArrayList<>();
    }
    static class Department { int idx; int pIdx; int companySeq; String partName; }
    static class Notice { long id; int companySeq; String name, text, link, cdate; }
    static class Popup { int seq; int useYn; String image, startDate, endDate; }
    static class Location { int idx; int companySeq; String region, beacon, iot; }
    static class Room { String id, name; List<Integer> members = new ArrayList<>(); List<Map<String, String>> messages = new ArrayList<>(); }
    static class Data {
        List<Company> companies = new ArrayList<>(); List<User> users = new ArrayList<>();
        List<Department> departments = new ArrayList<>(); List<Notice> notices = new ArrayList<>();
        Popup popup; List<Location> locations = new ArrayList<>();
    }

    private final Data data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path uploadDir;
    private final Path staticDir;
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();     // hubAPI token -> user seq
    private final Map<Integer, String> checkedIn = new HashMap<>();  // user seq -> location region
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String lastCookie;
    private int roomCount;

    private HubServer(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        staticDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files").toPath();
        uploadDir = Files.createTempDirectory("hubserver-files");
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static HubServer start(int port, File dataFile) throws IOException {
        HubServer hub = new HubServer(port, dataFile);
        hub.server.start();
        return hub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Folder of served files: put a file here to have it served at /name. */
    public Path getFileDir() {
        return uploadDir;
    }

    /** How many requests have arrived. */
    public int getRequestCount() {
        return requests.get();
    }

    /** The Cookie header of the latest chat-server request, null if it had none. */
    public String getLastCookie() {
        return lastCookie;
    }

    /** The push id the user's latest login sent, null before any. */
    public synchronized String getPushId(String id) {
        for (User u : data.users) if (u.id.equals(id)) return u.pushId;
        return null;
    }

    /** This server's encoding (what encrypt.php answers): hex SHA-256 of the text. */
    public static String encrypt(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(("hubtalk:" + text).getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7070;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        start(port, dataFile);
        System.out.println("HubServer listening on port " + port + " with " + dataFile);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            requests.incrementAndGet();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/HubTalk_API/")) lastCookie = ex.getRequestHeaders().getFirst("Cookie");
            String method = ex.getRequestMethod();
            if (path.startsWith("/HubTalk_API/")) {
                Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                JsonObject reply;
                synchronized (this) {
                    reply = api(ex, path.substring("/HubTalk_API".length()), form);
                }
                if (reply == null) send(ex, 404, "text/plain", "Not found");
                else send(ex, 200, "application/json; charset=utf-8", reply.toString());
            } else if (path.equals("/encrypt.php")) {
                send(ex, 200, "text/plain; charset=utf-8", encrypt(decodeBase64Param(ex.getRequestURI().getRawQuery())));
            } else if (path.startsWith("/hubAPI/")) {
                JsonObject reply;
                synchronized (this) {
                    reply = hubApi(path.substring("/hubAPI/".length()), parseForm(ex.getRequestURI().getRawQuery()));
                }
                send(ex, 200, "application/json; charset=utf-8", reply.toString());
            } else if (method.equals("POST") && path.equals("/")) {
                upload(ex);
            } else {
                serveFile(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---------------------------------------------------------------- HubTalk_API

    private JsonObject api(HttpExchange ex, String path, Map<String, String> f) {
        switch (path) {
            case "/user/login": {
                User user = null;
                for (User u : data.users)
                    if (u.id.equalsIgnoreCase(f.getOrDefault("id", "")) && String.valueOf(u.companySeq).equals(f.get("companySeq")))
                        user = u;
                if (user == null || !encrypt(user.password).equals(f.get("passwd")))
                    return fail("Wrong id or password");
                user.pushId = f.get("pushId");
                user.device = f.get("device");
                DocumentReference status = FirebaseFirestore.getInstance().collection("user_status").document(String.valueOf(user.seq));
                Map<String, Object> fields = new HashMap<>();
                fields.put("intro", "");
                fields.put("photo", "");
                Map<String, Object> old = status.get().getResult().getData();
                if (old != null) fields.putAll(old);
                fields.put("isLogin", 1L);
                fields.put("device", user.device);
                status.set(fields);
                ex.getResponseHeaders().add("Set-Cookie", "HUBSESSION=" + UUID.randomUUID() + "; Max-Age=86400; Path=/");
                return ok(userJson(user, null));
            }
            case "/user/getCompanySeq": {
                JsonArray list = new JsonArray();
                String name = f.getOrDefault("companyName", "").trim().toLowerCase(Locale.ROOT);
                for (Company c : data.companies) {
                    if (name.isEmpty() || !c.name.toLowerCase(Locale.ROOT).contains(name)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("seq", c.seq);
                    o.addProperty("companyName", c.name);
                    o.addProperty("host", c.host);
                    list.add(o);
                }
                return ok(list);
            }
            case "/user/getUserInfo": {
                User user = user(f.get("seq"));
                return user == null ? fail("No such user") : ok(userJson(user, null));
            }
            case "/user/getUserList": {
                User me = user(f.get("seq"));
                JsonArray list = new JsonArray();
                for (User u : data.users)
                    if (u != me && (String.valueOf(u.companySeq).equals(f.get("companySeq")) || (me != null && me.friends.contains(u.seq))))
                        list.add(userJson(u, me));
                return ok(list);
            }
            case "/user/search": {
                String keyword = f.getOrDefault("searchKeyword", "").toLowerCase(Locale.ROOT);
                JsonArray list = new JsonArray();
                for (User u : data.users)
                    if (u.isSearchYN == 1 && !keyword.isEmpty() && (u.userName.toLowerCase(Locale.ROOT).contains(keyword)
                            || u.email.toLowerCase(Locale.ROOT).contains(keyword)))
                        list.add(userJson(u, null));
                return ok(list);
            }
            case "/user/addFriend":
            case "/user/deleteFriend": {
                User me = user(f.get("seq"));
                User you = user(f.get("yourSeq"));
                if (me == null || you == null) return fail("No such user");
                boolean add = path.endsWith("addFriend");
                if (add == me.friends.contains(you.seq)) return fail(add ? "Already a friend" : "Not a friend");
                if (add) me.friends.add(you.seq);
                else me.friends.remove(Integer.valueOf(you.seq));
                return ok(null);
            }
            case "/user/updateUserSearch": {
                User me = user(f.get("seq"));
                if (me == null) return fail("No such user");
                me.isSearchYN = "1".equals(f.get("isSearchYN")) ? 1 : 0;
                return ok(null);
            }
            case "/part/getPartList": {
                JsonArray list = new JsonArray();
                addParts(list, 0, 1, f.get("seq"));
                return ok(list);
            }
            case "/notice/getList":
            case "/notice/getList2": {
                User me = user(f.get("seq"));
                if (me == null) return fail("No such user");
                JsonArray list = new JsonArray();
                for (Notice n : data.notices) {
                    if (n.companySeq != me.companySeq) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", n.id);
                    o.addProperty("name", n.name);
                    o.addProperty("text", n.text);
                    o.addProperty("link", n.link);
                    o.addProperty("cdate", n.cdate);
                    list.add(o);
                }
                return ok(list);
            }
            case "/popUp/getPopUp": {
                Popup p = data.popup;
                if (p == null) return ok(null);
                String today = LocalDate.now().toString();
                boolean on = p.useYn == 1 && today.compareTo(p.startDate) >= 0 && today.compareTo(p.endDate) <= 0;
                JsonObject o = new JsonObject();
                o.addProperty("seq", p.seq);
                o.addProperty("image", p.image);
                o.addProperty("useYn", on ? 1 : 0);
                o.addProperty("startDate", p.startDate);
                o.addProperty("endDate", p.endDate);
                return ok(o);
            }
            case "/message/createChatRoom": {
                List<Integer> members = seqList(f.get("userSeqList"));
                if (user(f.get("seq")) == null || members.isEmpty()) return fail("No members");
                if (!members.contains(Integer.valueOf(f.get("seq")))) members.add(0, Integer.valueOf(f.get("seq")));
                if (members.size() == 2) {
                    for (Room r : rooms.values())
                        if (r.members.size() == 2 && r.members.containsAll(members)) return ok(r.id);
                }
                Room room = new Room();
                room.id = "room" + System.currentTimeMillis() + "_" + (++roomCount);
                room.name = f.getOrDefault("roomName", "");
                room.members.addAll(members);
                rooms.put(room.id, room);
                return ok(room.id);
            }
            case "/message/addMember": {
                Room room = rooms.get(f.get("chatId"));
                if (room == null || !room.members.contains(Integer.valueOf(f.getOrDefault("seq", "0"))))
                    return fail("Not a member");
                for (Integer seq : seqList(f.get("userSeqList"))) if (!room.members.contains(seq)) room.members.add(seq);
                return ok(null);
            }
            case "/message/deleteMember": {
                Room room = rooms.get(f.get("chatId"));
                if (room == null || !room.members.remove(Integer.valueOf(f.getOrDefault("seq", "0"))))
                    return fail("Not a member");
                if (room.members.isEmpty()) rooms.remove(room.id);
                return ok(null);
            }
            case "/message/sendMessage": {
                Room room = rooms.get(f.get("chatId"));
                if (room == null || !room.members.contains(Integer.valueOf(f.getOrDefault("seq", "0"))))
                    return fail("Not a member");
                room.messages.add(f);
                return ok(null);
            }
        }
        return null;
    }

    private void addParts(JsonArray list, int parent, int level, String companySeq) {
        for (Department d : data.departments) {
            if (d.pIdx != parent || !String.valueOf(d.companySeq).equals(companySeq)) continue;
            boolean hasMember = false;
            for (User u : data.users) {
                if (u.depart != d.idx) continue;
                JsonObject o = part(d, level);
                o.addProperty("userName", u.userName);
                o.addProperty("duty", u.duty);
                o.addProperty("seq", u.seq);
                list.add(o);
                hasMember = true;
            }
            if (!hasMember) list.add(part(d, level));
            addParts(list, d.idx, level + 1, companySeq);
        }
    }

    private JsonObject part(Department d, int level) {
        JsonObject o = new JsonObject();
        o.addProperty("idx", d.idx);
        o.addProperty("partName", d.partName);
        o.addProperty("pIdx", d.pIdx);
        o.addProperty("level", level);
        return o;
    }

    private JsonObject userJson(User u, User viewer) {
        Company c = company(u.companySeq);
        JsonObject o = new JsonObject();
        o.addProperty("seq", u.seq);
        o.addProperty("id", u.id);
        o.addProperty("userName", u.userName);
        o.addProperty("memo", u.memo);
        o.addProperty("cdate", u.cdate);
        o.addProperty("mdate", u.mdate);
        o.addProperty("mPhone", u.mPhone);
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        o.addProperty("companySeq", String.valueOf(u.companySeq));
        o.addProperty("host", c == null ? null : c.host);
        o.addProperty("companyName", c == null ? null : c.name);
        o.addProperty("duty", u.duty);
        for (Department d : data.departments) if (d.idx == u.depart) o.addProperty("depart", d.partName);
        o.addProperty("isSearchYN", u.isSearchYN);
        o.addProperty("isFriend", viewer != null && viewer.friends.contains(u.seq) ? "Y" : "N");
        return o;
    }

    private User user(String seq) {
        for (User u : data.users) if (String.valueOf(u.seq).equals(seq)) return u;
        return null;
    }

    private Company company(int seq) {
        for (Company c : data.companies) if (c.seq == seq) return c;
        return null;
    }

    private static List<Integer> seqList(String csv) {
        List<Integer> list = new ArrayList<>();
        if (csv != null)
            for (String s : csv.split(","))
                if (!s.trim().isEmpty() && !list.contains(Integer.valueOf(s.trim()))) list.add(Integer.valueOf(s.trim()));
        return list;
    }

    private static JsonObject ok(Object payload) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "1");
        o.addProperty("message", "success");
        if (payload instanceof JsonElement) o.add("data", (JsonElement) payload);
        else if (payload != null) o.addProperty("data", payload.toString());
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "0");
        o.addProperty("message", message);
        return o;
    }

    // ---------------------------------------------------------------- hubAPI (beacon attendance)

    private JsonObject hubApi(String script, Map<String, String> q) {
        JsonObject o = new JsonObject();
        User user = null;
        for (User u : data.users) if (u.id.equals(q.get("id")) || u.id.equals(q.get("userid"))) user = u;
        if (script.equals("tokenRequest.php")) {
            if (user == null) return result(o, "0", "Unknown user");
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, user.seq);
            o.addProperty("token", token);
            return result(o, "1", "ok");
        }
        if (!script.equals("appIOT.php")) return result(o, "0", "Unknown request");
        if (user == null || !Integer.valueOf(user.seq).equals(tokens.get(q.get("token"))))
            return result(o, "0", "Invalid token");
        String ac = q.getOrDefault("ac", "");
        Location here = null;
        for (Location l : data.locations)
            if (l.companySeq == user.companySeq && (l.region.equals(q.get("region")) || l.beacon.equalsIgnoreCase(q.getOrDefault("beacon", ""))))
                here = l;
        switch (ac) {
            case "list": {
                JsonArray list = new JsonArray();
                Company c = company(user.companySeq);
                for (Location l : data.locations)
                    if (l.companySeq == user.companySeq && c != null && c.name.equals(q.get("region")))
                        list.add(new Gson().toJsonTree(l));
                o.add("list", list);
                return result(o, "1", "ok");
            }
            case "in":
                if (here == null) return result(o, "0", "Unknown location");
                checkedIn.put(user.seq, here.region);
                o.addProperty("iot", here.iot == null ? "" : here.iot);
                return result(o, "1", "in");
            case "out":
                if (here == null) return result(o, "0", "Unknown location");
                checkedIn.remove(user.seq);
                return result(o, "1", "out");
            case "open":
                // The door opens only for a user checked in at the beacon's location
                boolean permitted = here != null && here.iot != null && here.region.equals(checkedIn.get(user.seq));
                o.addProperty("iot", permitted ? here.iot : "");
                return result(o, permitted ? "1" : "0", permitted ? "open" : "Not permitted");
        }
        return result(o, "0", "Unknown action");
    }

    private static JsonObject result(JsonObject o, String result, String msg) {
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        return o;
    }

    // ---------------------------------------------------------------- files

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            send(ex, 400, "text/plain", "Not multipart");
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        byte[] delimiter = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] content = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = headerValue(headers, "name");
            String file = headerValue(headers, "filename");
            byte[] value = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (file != null) {
                fileName = Paths.get(file).getFileName().toString();
                content = value;
            } else if (name != null) {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
            start = next;
        }
        if (fileName == null || fileName.isEmpty()) {
            send(ex, 400, "text/plain", "No file");
            return;
        }
        String seq = fields.getOrDefault("userSeq", "0").replaceAll("[^0-9A-Za-z_-]", "");
        String stored = "upload/" + (seq.isEmpty() ? "0" : seq) + "/" + fileName;
        Path target = uploadDir.resolve(stored);
        Files.createDirectories(target.getParent());
        Files.write(target, content);
        send(ex, 200, "text/html; charset=utf-8", "<html><body><h2>" + stored + "</h2></body></html>");
    }

    private static String headerValue(String headers, String key) {
        for (String part : headers.split("[;\r\n]")) {
            part = part.trim();
            if (part.startsWith(key + "=\"")) return part.substring(key.length() + 2, part.length() - 1);
        }
        return null;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String relative = URLDecoder.decode(path, "UTF-8").replaceFirst("^/+", "");
        for (Path root : new Path[]{uploadDir, staticDir}) {
            Path file = root.resolve(relative).normalize();
            if (!relative.isEmpty() && file.startsWith(root) && Files.isRegularFile(file)) {
                String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
                byte[] bytes = Files.readAllBytes(file);
                ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                ex.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
                return;
            }
        }
        send(ex, 404, "text/plain", "Not found");
    }

    // ---------------------------------------------------------------- helpers

    // encrypt.php reads the Base64 text as any query value: URL-decoded, so a bare '+' is a space
    private static String decodeBase64Param(String rawQuery) throws Exception {
        String value = "";
        if (rawQuery != null)
            for (String pair : rawQuery.split("&"))
                if (pair.startsWith("passwd=")) value = pair.substring(7);
        value = URLDecoder.decode(value, "UTF-8");
        return new String(Base64.getMimeDecoder().decode(value.trim()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (body == null || body.isEmpty()) return map;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) map.put(URLDecoder.decode(pair, "UTF-8"), "");
            else map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
